/*
 * Times one HTTP request and stores the result as the latency to show. getPing waits for the
 * response code and returns the elapsed milliseconds, or -1 on any IOException, including a
 * malformed URL. testConnection runs getPing on a new thread, and only when connected is true,
 * then stores the result as text through AppPreferences.setPing.
 */
package com.v2ray.ang.util;

import android.content.Context;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import unnamed.AppPreferences;

/**
 * Measures the round trip of an HTTP request, and stores the latency of the connection for the main screen.
 */
public class SpeedtestUtil {

    public static final String TEST_URL = "https://www.gstatic.com/generate_204";
    public static final String TEST_TIMEOUT = "10";

    /**
     * @param url     The address asked
     * @param timeout The time allowed to connect and to read, in seconds
     * @return The milliseconds from the request to the answer, or -1 when it fails
     */
    public static long getPing(String url, String timeout) {
        // timeout is whole seconds as decimal text: "10" gives 10000 ms for the connect and again
        // for the read. A non-numeric value throws NumberFormatException, which is not caught
        // here.
        int timeoutMs = Integer.parseInt(timeout) * 1000;
        long start = System.nanoTime();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(timeoutMs);
            connection.setReadTimeout(timeoutMs);
            connection.setUseCaches(false);
            try {
                connection.getResponseCode();
            } finally {
                connection.disconnect();
            }
            // Nanoseconds become whole milliseconds, truncated: 123,456,789 ns gives 123.
            return (System.nanoTime() - start) / 1000000L;
        } catch (IOException e) {
            return -1L;
        }
    }

    /**
     * Measures the latency through the connection once it is up, in the background, and stores it.
     */
    public static void testConnection(Context context, boolean connected) {
        if (!connected) {
            return;
        }
        new Thread(() -> AppPreferences.getInstance(context)
                .setPing(String.valueOf(getPing(TEST_URL, TEST_TIMEOUT)))).start();
    }
}
