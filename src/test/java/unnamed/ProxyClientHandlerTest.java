/*
 * Checks ProxyClientHandler's line reader and byte relay on real loopback sockets. readLine splits
 * input at CRLF or a bare LF. copyData then passes the remaining bytes on until the client's end
 * of stream, and ends the remote side's stream too. One ServerSocket accepts twice, giving a
 * client/accepted pair for the handler and a remote/remoteEnd pair as the relay target.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProxyClientHandlerTest {

    @Test
    public void readsRequestLinesAndRelaysUntilTheEnd() throws Exception {
        // A backlog of 2 lets both connections wait before their accept, and try-with-resources
        // closes all five sockets in reverse order.
        try (ServerSocket server = new ServerSocket(0, 2, InetAddress.getLoopbackAddress());
             Socket client = new Socket(server.getInetAddress(), server.getLocalPort());
             Socket accepted = server.accept();
             Socket remote = new Socket(server.getInetAddress(), server.getLocalPort());
             Socket remoteEnd = server.accept()) {
            ProxyClientHandler handler = new ProxyClientHandler(accepted);
            // The Host line ends in a bare LF and the blank line in CRLF, so both endings occur
            // before "body".
            client.getOutputStream().write("CONNECT host.test:443 HTTP/1.1\r\nHost: host.test\n\r\nbody".getBytes(StandardCharsets.ISO_8859_1));
            // Shutting down output gives an end of stream after "body", so copyData finishes
            // instead of blocking.
            client.shutdownOutput();
            // CRLF, LF and a bare CRLF (the end of the headers) each end one line
            assertEquals("CONNECT host.test:443 HTTP/1.1", handler.readLine(accepted));
            assertEquals("Host: host.test", handler.readLine(accepted));
            assertEquals("", handler.readLine(accepted));
            // The flag is still set after the blank line, whose '\n' has not been read yet.
            assertTrue(handler.carriageReturnSeen);

            // The rest is copied as it is (the handler itself skips the '\n' left after a '\r') and the remote side
            // then sees the end of the stream
            ProxyClientHandler.copyData(accepted, remote);
            ByteArrayOutputStream relayed = new ByteArrayOutputStream();
            InputStream in = remoteEnd.getInputStream();
            for (int b = in.read(); b != -1; b = in.read()) {
                relayed.write(b);
            }
            // The leftover "\n" is relayed because copyData is called directly, not through the
            // handler.
            assertEquals("\nbody", relayed.toString("ISO-8859-1"));
        }
    }
}
