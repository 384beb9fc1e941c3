/*
 * Runs a daemon thread that listens on the search port and answers every datagram containing the
 * search method name with a JSON reply carrying this phone's model and data port. The responder
 * field both marks the state as started and lets the loop check that it is still the current
 * thread. Clearing it in stop() therefore ends the loop within one 500 ms receive timeout, and a
 * later start() gets a new thread.
 */
package com.fentaria.link;

import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

/**
 * Whether this phone answers other phones' LAN searches: while started it replies to every
 * search request with its own description.
 */
public class SearchState {

    private static final String TAG = "SearchState";
    private static volatile Thread responder;

    public static synchronized void start() {
        if (responder != null) return;
        responder = new Thread(SearchState::answerLoop, "SearchState");
        responder.setDaemon(true);
        responder.start();
    }

    public static synchronized void stop() {
        Thread t = responder;
        responder = null;
        if (t != null) t.interrupt();
    }

    public static boolean isStarted() {
        return responder != null;
    }

    private static void answerLoop() {
        try (DatagramSocket socket = new DatagramSocket(null)) {
            // Address reuse must be set before bind to take effect, which is why the socket is
            // created unbound.
            socket.setReuseAddress(true);
            socket.bind(new InetSocketAddress(SearchTask.SEARCH_PORT));
            // Without the timeout, receive would block indefinitely and the loop would never
            // recheck whether stop() was called.
            socket.setSoTimeout(500);
            byte[] buffer = new byte[1024];
            while (responder == Thread.currentThread()) {
                DatagramPacket request = new DatagramPacket(buffer, buffer.length);
                try {
                    socket.receive(request);
                } catch (SocketTimeoutException timeout) {
                    continue;
                }
                String text = new String(request.getData(), 0, request.getLength(), StandardCharsets.UTF_8);
                // A plain substring test: any packet containing the quoted method name is
                // answered, whatever else it holds.
                if (!text.contains("\"device.search\"")) continue;
                byte[] reply = ("{\"method\":\"device.search.reply\",\"params\":{\"name\":\"" + android.os.Build.MODEL
                        + "\",\"port\":" + ScanController.DATA_PORT + "}}").getBytes(StandardCharsets.UTF_8);
                // The reply goes back to the requester's address and source port, which is where
                // SearchTask's socket waits for answers.
                socket.send(new DatagramPacket(reply, reply.length, request.getSocketAddress()));
            }
        } catch (Exception e) {
            Log.w(TAG, "search responder stopped: " + e);
        }
    }
}
