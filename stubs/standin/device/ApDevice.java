/*
 * Stands in for a device in access-point (soft AP) set-up mode: the provisioning service a device
 * runs on its own hotspot, here a UDP endpoint on 127.0.0.1 (the run points the device-centre
 * SDK's device AP host and port, AddDeviceBiz.fallbackDeviceApHost / deviceProvisionPort, at it).
 * It takes {"method":"awss.device.switchap","params":{ssid, passwd, token, productKey, ...}}, joins
 * the Wi-Fi when the name and password are those of a network it can reach, and then announces
 * itself on the LAN with the app's token ({"method":"device.info.notify",...} to
 * LocalDeviceMgr.notifyPort, repeated for ten seconds), as a provisioned device does. A wrong
 * password leaves it silent.
 */
package standin.device;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ApDevice implements AutoCloseable {

    public final String productKey;
    public final String deviceName;
    private final int announcePort;
    private final DatagramSocket socket;
    private final Map<String, String> reachableWifi = new ConcurrentHashMap<>();
    /** The Wi-Fi names and passwords the app sent, in order. */
    public final List<String> attempts = new CopyOnWriteArrayList<>();
    public volatile String joinedSsid;

    public ApDevice(String productKey, String deviceName, int announcePort) throws SocketException {
        this.productKey = productKey;
        this.deviceName = deviceName;
        this.announcePort = announcePort;
        socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::serve, "ap-device-" + deviceName);
        t.setDaemon(true);
        t.start();
    }

    /** The UDP port of the device's provisioning service. */
    public int port() {
        return socket.getLocalPort();
    }

    /** A Wi-Fi network in the device's reach. */
    public ApDevice reaches(String ssid, String password) {
        reachableWifi.put(ssid, password);
        return this;
    }

    private void serve() {
        byte[] buf = new byte[4096];
        while (!socket.isClosed()) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                socket.receive(p);
                JSONObject req = JSON.parseObject(new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8));
                if (req == null || !"awss.device.switchap".equals(req.getString("method"))) {
                    continue;
                }
                JSONObject params = req.getJSONObject("params");
                String ssid = params.getString("ssid");
                String passwd = params.getString("passwd");
                attempts.add(ssid + "/" + passwd);
                if (ssid == null || passwd == null || !passwd.equals(reachableWifi.get(ssid))) {
                    continue;
                }
                joinedSsid = ssid;
                JSONObject info = new JSONObject();
                info.put("productKey", productKey);
                info.put("deviceName", deviceName);
                info.put("token", params.getString("token"));
                info.put("apSsid", ssid);
                JSONObject notify = new JSONObject();
                notify.put("method", "device.info.notify");
                notify.put("params", info);
                byte[] out = notify.toJSONString().getBytes(StandardCharsets.UTF_8);
                // a device on the network repeats its announcement for a while, as listeners may
                // start after it joined
                Thread announcer = new Thread(() -> {
                    try (DatagramSocket s = new DatagramSocket()) {
                        for (int i = 0; i < 40 && !socket.isClosed(); i++) {
                            s.send(new DatagramPacket(out, out.length, InetAddress.getLoopbackAddress(), announcePort));
                            Thread.sleep(250);
                        }
                    } catch (Exception ignored) {
                        // closed with the device
                    }
                }, "ap-device-announce");
                announcer.setDaemon(true);
                announcer.start();
            } catch (Exception e) {
                if (socket.isClosed()) {
                    return;
                }
            }
        }
    }

    @Override
    public void close() {
        socket.close();
    }
}
