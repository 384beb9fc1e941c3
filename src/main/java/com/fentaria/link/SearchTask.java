/*
 * Performs one LAN discovery: it broadcasts a JSON search request from a temporary socket, then
 * reads replies for the search window, parses each into a Device and keeps one device per ip:port.
 * The callback gets onDeviceFound for the first reply from each key. Then, even if the socket
 * failed, it gets onDevicesFound with the whole map and onSearchFinished, in that order. All
 * callbacks run on the thread that called run().
 */
package com.fentaria.link;

import android.util.Log;

import com.veldevan.link.lancomm.LanCommManager;
import com.veldevan.link.lancomm.data.Device;

import org.json.JSONObject;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * One LAN search: broadcasts a search request and collects the devices that answer within the
 * search window, reporting each as it answers and all of them at the end.
 */
public class SearchTask implements Runnable {

    private static final String TAG = "SearchTask";
    /** Port searchable devices listen on. */
    public static int SEARCH_PORT = 50133;
    /**
     * Listening time after the request is sent; like SEARCH_PORT it is mutable, and a change
     * applies to searches started afterwards.
     */
    public static int SEARCH_WINDOW_MS = 3000;

    private final DeviceSearchCallback callback;

    public SearchTask(DeviceSearchCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        HashMap<String, Device> found = new HashMap<>();
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setBroadcast(true);
            // The short receive timeout makes the loop recheck the deadline, so a search ends at
            // most about 300 ms after the window even when nothing answers.
            socket.setSoTimeout(300);
            byte[] request = "{\"method\":\"device.search\"}".getBytes(StandardCharsets.UTF_8);
            socket.send(new DatagramPacket(request, request.length,
                    InetAddress.getByName(LanCommManager.resolveHost(LanCommManager.BROADCAST_ADDRESS)), SEARCH_PORT));
            long end = System.currentTimeMillis() + SEARCH_WINDOW_MS;
            // Reused for every reply; the text is copied out using getLength() before the next
            // receive overwrites the buffer.
            byte[] buffer = new byte[2048];
            while (System.currentTimeMillis() < end) {
                DatagramPacket reply = new DatagramPacket(buffer, buffer.length);
                try {
                    socket.receive(reply);
                } catch (SocketTimeoutException timeout) {
                    continue;
                }
                Device device = parse(new String(reply.getData(), 0, reply.getLength(), StandardCharsets.UTF_8),
                        reply.getAddress().getHostAddress());
                if (device == null) continue;
                // A reply without "ip" uses the sender's address, so a sender A advertising port
                // 9000 gets the key "A:9000". A repeated reply replaces the stored device without
                // a second onDeviceFound.
                String key = device.getIp() + ":" + device.getPort();
                if (found.put(key, device) == null && callback != null) {
                    callback.onDeviceFound(device);
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "search failed: " + e);
        }
        // Reached after both a normal end and a failure, so callers always get a map, possibly
        // empty, and a finish call.
        if (callback != null) {
            callback.onDevicesFound(found);
            callback.onSearchFinished();
        }
    }

    /**
     * A search answer: {"method":"device.search.reply","params":{productKey, deviceName, mac, port}}.
     */
    static Device parse(String text, String fromAddress) {
        try {
            // Parsing starts at the first '{' and skips any leading bytes; text with no '{' makes
            // substring(-1) throw, and the catch turns that into null.
            JSONObject json = new JSONObject(text.substring(text.indexOf('{')));
            if (!"device.search.reply".equals(json.optString("method"))) return null;
            JSONObject p = json.optJSONObject("params");
            if (p == null) return null;
            // optInt yields 0 when "port" is missing or not numeric.
            Device device = new Device(p.optString("ip", fromAddress), p.optInt("port"));
            device.setProductKey(p.optString("productKey", null));
            device.setDeviceName(p.optString("deviceName", null));
            device.setMac(p.optString("mac", null));
            device.setDeviceId(p.optString("deviceId", null));
            device.setName(p.optString("name", null));
            return device;
        } catch (Exception e) {
            return null;
        }
    }
}
