/*
 * Stands in for wired/LAN devices waiting to be added (the WN link type): a UDP endpoint on
 * 127.0.0.1 that listens for the app's region broadcast ({"hid","version","region"}, which
 * LocalDiscoveryBindAction sends to port 50134) and answers it the way devices on the LAN do: each
 * device announces {"method":"device.info.notify","params":{productKey, deviceName, token, mac}} to
 * the port the device-centre SDK listens on (LocalDeviceMgr.notifyPort). A device's bind token is
 * made when it first hears the broadcast; the region heard is kept for a run to read.
 */
package standin.device;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LanDevice implements AutoCloseable {

    private final int announcePort;
    private final DatagramSocket socket;
    private final List<String[]> devices = new CopyOnWriteArrayList<>();
    /** deviceName -> the bind token it announced. */
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    public volatile Integer regionHeard;

    /** Listens on 127.0.0.1:listenPort and announces to 127.0.0.1:announcePort. */
    public LanDevice(int listenPort, int announcePort) throws SocketException {
        this.announcePort = announcePort;
        socket = new DatagramSocket(null);
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), listenPort));
        Thread t = new Thread(this::serve, "lan-devices");
        t.setDaemon(true);
        t.start();
    }

    /** A device on this LAN waiting to be bound. */
    public LanDevice add(String productKey, String deviceName, String mac) {
        devices.add(new String[]{productKey, deviceName, mac});
        return this;
    }

    private void serve() {
        byte[] buf = new byte[2048];
        while (!socket.isClosed()) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                socket.receive(p);
                String text = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8);
                JSONObject req = JSON.parseObject(text.substring(text.indexOf('{')));
                if (req == null || !req.containsKey("region")) {
                    continue;
                }
                regionHeard = req.getInteger("region");
                for (String[] d : devices) {
                    announce(d[0], d[1], d[2], tokens.computeIfAbsent(d[1],
                            k -> UUID.randomUUID().toString().replace("-", "").substring(0, 16)));
                }
            } catch (Exception e) {
                if (socket.isClosed()) {
                    return;
                }
            }
        }
    }

    private void announce(String productKey, String deviceName, String mac, String token) throws Exception {
        JSONObject params = new JSONObject();
        params.put("productKey", productKey);
        params.put("deviceName", deviceName);
        params.put("token", token);
        params.put("mac", mac);
        JSONObject notify = new JSONObject();
        notify.put("method", "device.info.notify");
        notify.put("params", params);
        byte[] out = notify.toJSONString().getBytes(StandardCharsets.UTF_8);
        try (DatagramSocket s = new DatagramSocket()) {
            s.send(new DatagramPacket(out, out.length, InetAddress.getLoopbackAddress(), announcePort));
        }
    }

    @Override
    public void close() {
        socket.close();
    }
}
