/*
 * Stands in for a gateway's sub-device waiting to be added (the PA link type, SubDeviceBinder): a
 * TCP endpoint on 127.0.0.1 at the port the device listens on in its own hotspot (the app's
 * SubDeviceBinder.DEVICE_PORT; a run redirects the hotspot address, DEVICE_HOST, here with
 * LanCommManager.setHostRedirect). It reads the app's command frames (0x5A 0xA5, type, length
 * low/high, reserved, payload), keeps each payload (the network of the gateway to join) and
 * acknowledges each frame with the frame's header. Then it leaves its hotspot and joins that
 * gateway: the gateway reports it to the cloud stand-in (IoT API /thing/topo/add at the URL of the
 * system property standin.cloud.url), which accepts it only while the gateway is binding it.
 */
package standin.device;

import com.alibaba.fastjson.JSONObject;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class SubDevice implements AutoCloseable {

    private final ServerSocket server;
    /** The payloads of the frames received, in order. */
    public final List<String> received = new CopyOnWriteArrayList<>();
    /** The cloud's answers to the joins, in order. */
    public final List<String> joins = new CopyOnWriteArrayList<>();
    /** Run once the device has left its hotspot (what a run does with the phone's Wi-Fi then). */
    public volatile Runnable leftHotspot;
    private final String productKey;
    private final String deviceName;

    public SubDevice(int port, String productKey, String deviceName) throws IOException {
        this.productKey = productKey;
        this.deviceName = deviceName;
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        Thread t = new Thread(this::serve, "sub-device");
        t.setDaemon(true);
        t.start();
    }

    private void serve() {
        while (!server.isClosed()) {
            try (Socket s = server.accept()) {
                DataInputStream in = new DataInputStream(s.getInputStream());
                OutputStream out = s.getOutputStream();
                byte[] head = new byte[6];
                while (true) {
                    in.readFully(head);
                    if (head[0] != 0x5A || head[1] != (byte) 0xA5) {
                        break;
                    }
                    byte[] payload = new byte[(head[3] & 0xFF) | (head[4] & 0xFF) << 8];
                    in.readFully(payload);
                    received.add(new String(payload, StandardCharsets.UTF_8));
                    out.write(head, 0, 3);
                    out.flush();
                    joins.add(join(received.get(received.size() - 1)));
                    Runnable left = leftHotspot;
                    if (left != null) {
                        left.run();
                    }
                }
            } catch (IOException e) {
                // the app closed the link (or the stand-in is closing): wait for the next one
            }
        }
    }

    /** Joins the gateway named by the network it was given; returns the cloud's answer. */
    private String join(String gatewayIotId) {
        String base = System.getProperty("standin.cloud.url");
        if (base == null) {
            return "no cloud";
        }
        JSONObject params = new JSONObject();
        params.put("gatewayIotId", gatewayIotId);
        params.put("productKey", productKey);
        params.put("deviceName", deviceName);
        JSONObject request = new JSONObject();
        request.put("apiVer", "1.0.0");
        JSONObject body = new JSONObject();
        body.put("id", deviceName);
        body.put("version", "1.0");
        body.put("request", request);
        body.put("params", params);
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(base + "iot/thing/topo/add").openConnection(Proxy.NO_PROXY);
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream os = c.getOutputStream()) {
                os.write(body.toJSONString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getResponseCode() >= 400 ? c.getErrorStream() : c.getInputStream()) {
                return in == null ? "HTTP " + c.getResponseCode() : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            return String.valueOf(e);
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
