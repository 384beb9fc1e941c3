/*
 * Synchronous HTTP helpers: getInputStream fetches a URL's body into memory and returns it as a
 * stream, and convertIsToByteArray drains and closes any stream into a byte array. Both block the
 * calling thread, so they belong off the Android main thread.
 */
package com.veldevan.independent.weather;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a document over HTTP for the weather parser.
 */
public class HttpUtils {

    private static final HttpUtils INSTANCE = new HttpUtils();

    public static HttpUtils getInstance() {
        return INSTANCE;
    }

    private HttpUtils() {
    }

    /**
     * Everything the stream holds; an empty array when it is null or cannot be read. The stream
     * is closed.
     */
    public byte[] convertIsToByteArray(InputStream is) {
        if (is == null) {
            return new byte[0];
        }
        // The try-with-resources closes the stream on success and on failure. Bytes read before an
        // error are dropped and an empty array is returned, so a failed read looks the same as an
        // empty one.
        try (InputStream in = is) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return new byte[0];
        }
    }

    /**
     * The whole body of a GET of the URL, read into memory; null when the request fails.
     */
    public InputStream getInputStream(String url) {
        HttpURLConnection connection = null;
        try {
            // The URL must use http or https, because the cast fails for a connection of another
            // scheme.
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Connecting and waiting for data each give up after 10 seconds; either timeout
            // surfaces as an IOException and a null result.
            connection.setConnectTimeout(10_000);
            connection.setReadTimeout(10_000);
            // Any status other than 200 returns null, including a redirect the connection does not
            // follow itself.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
                // The body is copied into memory so the returned stream stays readable after the
                // connection is disconnected below.
                return new ByteArrayInputStream(out.toByteArray());
            }
        } catch (IOException e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
