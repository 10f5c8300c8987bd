/*
 * Serves one accepted client connection as a proxy on its own thread. run reads the first line
 * with readLine and passes it to handleConnect when it starts with a decoded prefix, or to
 * handleHttpRequest otherwise. Both handlers open a remote socket and start a second thread that
 * copies remote bytes to the client with copyData. Client bytes are copied to the remote on the
 * current thread, which joins the other thread before closing the remote socket.
 * carriageReturnSeen is shared between readLine and both handlers, and run's finally block closes
 * the client socket.
 */
package unnamed;

import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProxyClientHandler extends Thread {

    /**
     * Must match the whole request line in handleConnect; the code uses three groups: group 1 as
     * host, group 2 as port text, group 3 echoed into the reply.
     */
    public static final Pattern connectPattern = Pattern.compile(StringDecoder.decode("", ""), Pattern.CASE_INSENSITIVE);

    /**
     * Both copy directions use this socket, so it is closed only in run, after each relay has
     * finished.
     */
    public final Socket clientSocket;

    // Set when the last line ended with '\r', so that a following '\n' is skipped
    public boolean carriageReturnSeen = false;

    public ProxyClientHandler(Socket clientSocket) {
        this.clientSocket = clientSocket;
    }

    // Copies everything from src to dst until EOF, then half-closes both sides
    public static void copyData(Socket src, Socket dst) {
        try {
            InputStream in = src.getInputStream();
            try {
                OutputStream out = dst.getOutputStream();
                try {
                    // Up to 4096 bytes move per read; a read of 0 writes nothing and loops, and -1
                    // ends the loop.
                    byte[] buffer = new byte[4096];
                    int read;
                    do {
                        read = in.read(buffer);
                        if (read > 0) {
                            out.write(buffer, 0, read);
                            // Flushing only when nothing more is already available batches bursts:
                            // if 6000 bytes arrive together, the first 4096 are written without a
                            // flush while 1904 remain, and the flush follows the second write.
                            if (in.available() < 1) {
                                out.flush();
                            }
                        }
                    } while (read >= 0);
                } finally {
                    // A half-close tells the peer no more data follows, while the other direction
                    // of dst stays open for the opposite copying thread.
                    if (!dst.isOutputShutdown()) {
                        dst.shutdownOutput();
                    }
                }
            } finally {
                // This still runs after an IOException during copying; the exception is then
                // caught and printed, not rethrown.
                if (!src.isInputShutdown()) {
                    src.shutdownInput();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Relays a plain request to port 80. The target is the second space-separated token, so "GET x
     * HTTP/1.1" gives "x". Only a rebuilt request line is written first, and every later client
     * byte, headers included, is copied unchanged.
     */
    public final void handleHttpRequest(String requestLine) {
        InputStream proxyToClientIS;
        OutputStream proxyToClientOS;
        final Socket remoteSocket;
        try {
            proxyToClientIS = clientSocket.getInputStream();
            proxyToClientOS = clientSocket.getOutputStream();
            System.out.println(requestLine);
            String hostToConnectTo;
            try {
                // A line without a space, such as the empty line readLine returns at EOF, throws
                // here, and the client is closed without a reply.
                hostToConnectTo = requestLine.split(" ")[1];
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
                clientSocket.close();
                return;
            }
            System.out.println(hostToConnectTo);
            // Targets that fail the decoded pattern are dropped without any reply.
            if (!hostToConnectTo.matches(StringDecoder.decode("", ""))) {
                proxyToClientIS.close();
                proxyToClientOS.close();
                clientSocket.close();
                return;
            }
            OutputStreamWriter osw = new OutputStreamWriter(clientSocket.getOutputStream(), StandardCharsets.ISO_8859_1);
            String httpHostName;
            // The host is token 2 or token 0 of the split, depending on whether the target matches
            // this second decoded pattern.
            if (hostToConnectTo.matches(StringDecoder.decode("", ""))) {
                httpHostName = hostToConnectTo.split(StringDecoder.decode("", ""))[2];
            } else {
                httpHostName = hostToConnectTo.split(StringDecoder.decode("", ""))[0];
            }
            try {
                remoteSocket = new Socket(httpHostName, 80);
                System.out.println(remoteSocket);
            } catch (IOException | NumberFormatException e) {
                e.printStackTrace();
                // When the connection fails, the client gets an error text naming the host and a
                // blank line, and run then closes the client socket.
                osw.write(StringDecoder.decode("", "") + httpHostName + StringDecoder.decode("", ""));
                osw.write(StringDecoder.decode("", ""));
                osw.write("\r\n");
                osw.flush();
                return;
            }
            try {
                // This thread is started before the request line goes out, so the remote reply is
                // read as soon as it arrives.
                Thread remoteToClient = new Thread() {
                    @Override
                    public void run() {
                        copyData(remoteSocket, clientSocket);
                    }
                };
                remoteToClient.start();
                System.out.println(hostToConnectTo.replaceAll(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
                // getBytes() encodes the rebuilt line in the platform default charset, not
                // ISO-8859-1.
                remoteSocket.getOutputStream().write((StringDecoder.decode("", "") + hostToConnectTo.replaceAll(StringDecoder.decode("", ""), StringDecoder.decode("", "")) + StringDecoder.decode("", "")).getBytes());

                try {
                    // A request line ending in '\r' may leave its '\n' unread. One byte is read so
                    // that a '\n' is dropped and any other byte is forwarded, while EOF
                    // half-closes both directions instead.
                    if (carriageReturnSeen) {
                        int nextChar = clientSocket.getInputStream().read();
                        if (nextChar == -1) {
                            if (!remoteSocket.isOutputShutdown()) {
                                remoteSocket.shutdownOutput();
                            }
                            if (!clientSocket.isInputShutdown()) {
                                clientSocket.shutdownInput();
                            }
                        } else {
                            if (nextChar != '\n') {
                                remoteSocket.getOutputStream().write(nextChar);
                            }
                            copyData(clientSocket, remoteSocket);
                        }
                    } else {
                        copyData(clientSocket, remoteSocket);
                    }
                } finally {
                    try {
                        // Joining keeps the remote socket open until the remote-to-client copy has
                        // ended.
                        remoteToClient.join();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } finally {
                remoteSocket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles tunnel requests. A line that does not match connectPattern gets no reply and is
     * closed by run. Otherwise the headers are skipped and a success reply with group 3 is sent
     * before any bytes are relayed.
     */
    public final void handleConnect(String connectString) throws IOException {
        Matcher matcher = connectPattern.matcher(connectString);
        if (matcher.matches()) {
            // Skip the remaining request headers up to the empty line
            String line;
            do {
                line = readLine(clientSocket);
            } while (!"".equals(line));
            OutputStreamWriter osw = new OutputStreamWriter(clientSocket.getOutputStream(), StandardCharsets.ISO_8859_1);
            final Socket remoteSocket;
            try {
                // A non-numeric port fails in parseInt and gets the same error reply as a failed
                // connection.
                remoteSocket = new Socket(matcher.group(1), Integer.parseInt(matcher.group(2)));
                System.out.println(remoteSocket);
            } catch (IOException | NumberFormatException e) {
                e.printStackTrace();
                osw.write(StringDecoder.decode("", "") + matcher.group(3) + StringDecoder.decode("", ""));
                osw.write(StringDecoder.decode("", ""));
                osw.write("\r\n");
                osw.flush();
                return;
            }
            try {
                // The reply and its blank line are flushed before relaying starts, so the client
                // can begin sending tunneled bytes right away.
                osw.write(StringDecoder.decode("", "") + matcher.group(3) + StringDecoder.decode("", ""));
                osw.write("\r\n");
                osw.flush();
                Thread remoteToClient = new Thread() {
                    @Override
                    public void run() {
                        copyData(remoteSocket, clientSocket);
                    }
                };
                remoteToClient.start();

                try {
                    if (carriageReturnSeen) {
                        int nextChar = clientSocket.getInputStream().read();
                        if (nextChar == -1) {
                            if (!remoteSocket.isOutputShutdown()) {
                                remoteSocket.shutdownOutput();
                            }
                            if (!clientSocket.isInputShutdown()) {
                                clientSocket.shutdownInput();
                            }
                        } else {
                            if (nextChar != '\n') {
                                remoteSocket.getOutputStream().write(nextChar);
                            }
                            copyData(clientSocket, remoteSocket);
                        }
                    } else {
                        copyData(clientSocket, remoteSocket);
                    }
                } finally {
                    try {
                        remoteToClient.join();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } finally {
                remoteSocket.close();
            }
        }
    }

    /**
     * Reads one byte at a time, so no bytes past the line are consumed that must instead reach the
     * remote. A line ends at '\n', '\r' or EOF. For "AB\r\nC", the first call returns "AB" and
     * sets the flag; the next call skips the '\n' and returns "C" at EOF.
     */
    public final String readLine(Socket socket) throws IOException {
        int next;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        readerLoop:
        while (true) {
            next = socket.getInputStream().read();
            if (next == -1) {
                break;
            }
            if (carriageReturnSeen) {
                if (next == '\n') {
                    carriageReturnSeen = false;
                    continue;
                }
            }
            // Any byte other than '\n' after a '\r' clears the flag and is handled normally, so
            // "\r\r" yields two empty lines.
            carriageReturnSeen = false;
            switch (next) {
                case '\n':
                    break readerLoop;
                case '\r':
                    carriageReturnSeen = true;
                    break readerLoop;
                default:
                    baos.write(next);
                    break;
            }
        }
        // Both branches give the same ISO-8859-1 string; Android has
        // ByteArrayOutputStream.toString(Charset) only from API level 33.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return baos.toString(StandardCharsets.ISO_8859_1);
        }
        return new String(baos.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    @Override
    public void run() {
        try {
            String requestLine = readLine(clientSocket);
            System.out.println(requestLine);
            if (requestLine.startsWith(StringDecoder.decode("", ""))) {
                handleConnect(requestLine);
            } else {
                handleHttpRequest(requestLine);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                clientSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
