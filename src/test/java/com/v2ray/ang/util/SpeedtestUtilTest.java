/*
 * Checks that SpeedtestUtil.getPing returns the time of a request to a local HTTP server whose
 * handler waits 150 ms before answering. It also checks that getPing returns -1 when the port
 * refuses the connection.
 */
package com.v2ray.ang.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.junit.Test;

public class SpeedtestUtilTest {

    @Test
    public void getPingMeasuresTheRoundTripAndFailsOnARefusedConnection() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                Thread.sleep(150);
            } catch (InterruptedException ignored) {
            }
            // Status 204 with length -1 sends no body, matching the generate_204 path requested.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        try {
            long ping = SpeedtestUtil.getPing("http://127.0.0.1:" + server.getAddress().getPort() + "/generate_204", "5");
            // The lower bound of 150 comes from the handler's sleep, so the measured time must
            // include waiting for the reply.
            assertTrue(String.valueOf(ping), ping >= 150 && ping < 5000);
        } finally {
            server.stop(0);
        }

        int closedPort;
        // Binding and then closing a socket on port 0 gives a port with no listener left, so the
        // connect is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        assertEquals(-1L, SpeedtestUtil.getPing("http://127.0.0.1:" + closedPort + "/", "2"));
    }
}
