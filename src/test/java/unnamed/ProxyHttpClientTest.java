/*
 * Runs ProxyHttpClient against a local HttpServer and records which callback fires: a 200 answer
 * should reach onRedirect with the posted text and OK, a refused connection onError, a 404 onStop,
 * and close() before any answer onPause. Each test builds the server with serve, starts a client
 * with load, then lets awaitAnswer pump the main looper until the shared heard list gets an entry.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ProxyHttpClientTest {

    private final List<String> heard = new ArrayList<>();
    private final CountDownLatch release = new CountDownLatch(1);
    private HttpServer server;

    @After
    public void tearDown() {
        // Opening the latch first lets a handler parked on /slow return; otherwise its thread
        // would stay blocked.
        release.countDown();
        if (server != null) {
            server.stop(0);
        }
    }

    // A server of the test's own: /echo answers the posted text, /missing 404, /slow waits for the test.
    private String serve(String path) throws Exception {
        // Port 0 lets the system pick a free port, and the returned URL reads that port back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            String at = exchange.getRequestURI().getPath();
            if (at.equals("/slow")) {
                try {
                    release.await();
                } catch (InterruptedException ignored) {
                }
            }
            // A length of -1 tells HttpServer there is no body, which is used when nothing was
            // posted; /missing still echoes the body, only with status 404.
            exchange.sendResponseHeaders(at.equals("/missing") ? 404 : 200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private ProxyHttpClient load(String url) {
        ProxyHttpClient client = new ProxyHttpClient(url, "user=alice&pass=s3cret", "", false, new ProxyHttpClient.Callback() {
            @Override
            public void onRedirect(String body, String message) {
                heard.add("redirect " + body + " " + message);
            }

            @Override
            public void onError(String failureText) {
                heard.add("error " + failureText);
            }

            @Override
            public void onStop() {
                heard.add("stop");
            }

            @Override
            public void onPause() {
                heard.add("pause");
            }
        });
        client.startLoad();
        return client;
    }

    private void awaitAnswer() throws InterruptedException {
        // Up to 500 rounds of 10 ms, about five seconds; each round idles the main looper to run
        // any tasks queued on it before heard is checked again.
        for (int i = 0; i < 500 && heard.isEmpty(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // No callback within the limit, or more than one, fails here.
        assertEquals(1, heard.size());
    }

    @Test
    public void postsTheParamsAndDeliversTheServersBody() throws Exception {
        load(serve("/echo"));
        awaitAnswer();
        assertEquals("redirect user=alice&pass=s3cret OK", heard.get(0));
    }

    @Test
    public void aRefusedConnectionGoesToOnErrorAndAFailureStatusToOnStop() throws Exception {
        int closedPort;
        // Binding port 0 and closing the socket at once leaves a free port that nothing listens
        // on, so the connect is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        load("http://127.0.0.1:" + closedPort + "/login");
        awaitAnswer();
        assertTrue(heard.get(0), heard.get(0).startsWith("error java.net.ConnectException"));

        // Clearing the list makes awaitAnswer count only the second client's callback.
        heard.clear();
        load(serve("/missing"));
        awaitAnswer();
        assertEquals("stop", heard.get(0));
    }

    @Test
    public void closeBeforeTheAnswerGoesToOnPause() throws Exception {
        ProxyHttpClient client = load(serve("/slow"));
        // /slow holds its answer until tearDown opens the latch, so close() comes before any
        // answer.
        client.close();
        awaitAnswer();
        assertEquals("pause", heard.get(0));
    }
}
