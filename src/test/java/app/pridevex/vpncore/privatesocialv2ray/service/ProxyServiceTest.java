/*
 * Drives ProxyService under Robolectric through its start, its server thread and its stop. It
 * checks the port taken from the start intent or the default, that the server accepts a connection
 * and hands it to a handler that closes it, and that the port is free again after destroy. Each
 * test lets onStartCommand run until it throws at the notification step, then calls startServer
 * itself to run the step the start would run next. The static ProxyService.running flag is read
 * across instances, and serverThread exposes the current server thread.
 */
package app.pridevex.vpncore.privatesocialv2ray.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import app.pridevex.vpncore.privatesocialv2ray.activities.wifiTethering;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class ProxyServiceTest {

    /**
     * Retries a loopback connection up to 100 times, 20 ms apart (about two seconds in all),
     * because the server binds on its own thread. A refused connect throws IOException and is
     * retried. After the last try the test fails with an AssertionError that names the port.
     */
    private static Socket connect(int port) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            try {
                return new Socket("127.0.0.1", port);
            } catch (IOException e) {
                Thread.sleep(20);
            }
        }
        throw new AssertionError("nothing accepts on port " + port);
    }

    /**
     * Binding port 0 lets the system pick a free port. Try-with-resources closes the probe before
     * returning, so the service can bind the same number.
     */
    private static int freePort() throws IOException {
        try (ServerSocket probe = new ServerSocket(0)) {
            return probe.getLocalPort();
        }
    }

    @Test
    public void startedWithAFreePortAcceptsAConnectionAndHandsItToAClientHandler() throws Exception {
        int port = freePort();
        // The port extra's name is hidden (empty), as wifiTethering puts it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProxyService.class).putExtra("", port);
        ServiceController<ProxyService> controller = Robolectric.buildService(ProxyService.class, intent).create();
        // The start stops at the notification: the notification service's name is hidden (empty), so it is null
        assertThrows(NullPointerException.class, () -> controller.startCommand(0, 1));
        ProxyService service = controller.get();
        // The port extra is read before the throw, so the field holds the intent's port even
        // though the start failed.
        assertEquals(port, service.port);

        // What the start runs next: the server thread on that port
        service.startServer();
        assertTrue(ProxyService.running);
        try (Socket client = connect(port)) {
            // A five-second read timeout turns a handler that never closes into a
            // SocketTimeoutException instead of a test that hangs.
            client.setSoTimeout(5000);
            // A CONNECT request to port 9 on loopback, ended by the blank CRLF line. ISO-8859-1
            // writes each character as exactly one byte.
            client.getOutputStream().write("CONNECT 127.0.0.1:9 HTTP/1.1\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            // The handler reads the request; the CONNECT pattern is hidden (empty), so it matches nothing and the
            // handler closes the connection (without a handler the connection would stay open and time out)
            assertEquals(-1, client.getInputStream().read());
        }

        // destroy runs the service's stop path, and running must be false once it returns.
        controller.destroy();
        assertFalse(ProxyService.running);
        wifiTethering.PortCheckTask portCheck = new wifiTethering.PortCheckTask();
        // Polls isPortFree up to 100 times, 20 ms apart, because the server socket may close on
        // its own thread after destroy has returned.
        for (int i = 0; i < 100 && !portCheck.isPortFree(port); i++) {
            Thread.sleep(20);
        }
        assertTrue(portCheck.isPortFree(port));
    }

    @Test
    public void aRestartWithNoIntentTakesTheDefaultPortAndADestroyBeforeTheServerStartsKeepsItStopped() {
        ProxyService service = Robolectric.buildService(ProxyService.class).create().get();
        // the system restarts a sticky service with no intent; the start then stops at the notification, as above
        assertThrows(NullPointerException.class, () -> service.onStartCommand(null, 0, 1));
        // With a null intent the service falls back to port 8080.
        assertEquals(8080, service.port);
        // destroy's thread runs before the start's thread has made the server, which then is not made
        service.stopServer();
        service.startServer();
        // running false together with a null serverThread means no server thread was created at
        // all, not one that started and then exited.
        assertFalse(ProxyService.running);
        assertNull(service.serverThread);
    }

    @Test
    public void aSecondStartStopsTheServerOfTheFirst() throws Exception {
        int port = freePort();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProxyService.class).putExtra("", port);
        ProxyService service = Robolectric.buildService(ProxyService.class, intent).create().get();
        assertThrows(NullPointerException.class, () -> service.onStartCommand(intent, 0, 1));
        service.startServer();
        // One successful connect shows the first server is listening before it is replaced.
        // Closing at once leaves its handler nothing to read.
        connect(port).close();
        // Keeps the first thread, because the second startServer replaces the serverThread field.
        ProxyService.ProxySocketServer first = service.serverThread;
        // a second start command while the first server runs, then the stop
        assertThrows(NullPointerException.class, () -> service.onStartCommand(intent, 0, 2));
        service.startServer();
        service.stopServer();
        // Waits up to five seconds for the first thread to end. isAlive false shows it was stopped
        // rather than left running beside the second server.
        first.join(5000);
        assertFalse(first.isAlive());
    }
}
