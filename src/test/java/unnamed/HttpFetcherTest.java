/*
 * Runs HttpFetcher against a local HttpServer and checks which listener method hears the result:
 * onFetched with the body for a 200, onFailure for a refused connection or an error status, and
 * nothing at all after cancel. fetch launches a fetcher whose listener appends one line to heard.
 * awaitAnswer pumps the main looper until an answer arrives. The release latch holds /slow until
 * the test or tearDown counts it down.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

// The callers read the fetched body in the listener's onFetched and a failure in its onFailure.
@RunWith(RobolectricTestRunner.class)
public class HttpFetcherTest {

    private final List<String> heard = new ArrayList<>();
    /**
     * A single count. Extra countDown calls after zero do nothing, so tearDown can always call it.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    private HttpServer server;

    @After
    public void tearDown() {
        // Releasing before stopping lets a /slow handler that is still waiting finish, so stop(0)
        // leaves no handler thread blocked.
        release.countDown();
        if (server != null) {
            server.stop(0);
        }
    }

    // A server of the test's own: /list answers two lines, /missing 404, /slow waits for the test.
    private String serve(String path) throws Exception {
        // Port 0 picks a free port, and a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String at = exchange.getRequestURI().getPath();
            if (at.equals("/slow")) {
                try {
                    release.await();
                } catch (InterruptedException ignored) {
                }
            }
            byte[] body = "vless://one\nvmess://two".getBytes(StandardCharsets.UTF_8);
            // A 404 still sends the same body, so the failure must come from the status, not from
            // an empty reply.
            exchange.sendResponseHeaders(at.equals("/missing") ? 404 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private HttpFetcher fetch(String url) {
        HttpFetcher fetcher = new HttpFetcher(url, "", false, new HttpFetcher.Listener() {
            @Override
            public void onFailure(String failureText) {
                heard.add("failure " + failureText);
            }

            @Override
            public void onFetched(String body) {
                heard.add("body " + body);
            }
        });
        // The fetch is launched before the fetcher is returned, so cancel in a caller always comes
        // after launch.
        fetcher.launchFetch();
        return fetcher;
    }

    private void awaitAnswer() throws InterruptedException {
        // Polls up to 500 times, 10 ms apart (about five seconds), idling the main looper because
        // results are posted there. Exactly one answer is required, so a double delivery fails.
        for (int i = 0; i < 500 && heard.isEmpty(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, heard.size());
    }

    @Test
    public void fetchesTheServersBody() throws Exception {
        fetch(serve("/list"));
        awaitAnswer();
        assertEquals("body vless://one\nvmess://two", heard.get(0));
    }

    @Test
    public void aRefusedConnectionAndAFailureStatusGoToTheFailureMethod() throws Exception {
        int closedPort;
        // Once the socket is closed, connects to this loopback port are refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        fetch("http://127.0.0.1:" + closedPort + "/list");
        awaitAnswer();
        // The text starts with the exception's class name, so onFailure receives the exception's
        // string form.
        assertTrue(heard.get(0), heard.get(0).startsWith("failure java.net.ConnectException"));

        // Clearing makes awaitAnswer wait for the second fetch instead of seeing the first one's
        // answer.
        heard.clear();
        fetch(serve("/missing"));
        awaitAnswer();
        assertEquals("failure HTTP error: 404", heard.get(0));
    }

    @Test
    public void cancelBeforeTheAnswerDeliversNothing() throws Exception {
        HttpFetcher fetcher = fetch(serve("/slow"));
        // Cancel comes while the handler is still blocked on the latch, so no response can have
        // arrived yet.
        fetcher.cancel();
        release.countDown();
        // 300 ms gives the released request time to finish. Idling then runs anything posted, so
        // an empty list shows cancel suppressed the delivery.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertTrue(heard.isEmpty());
    }
}
