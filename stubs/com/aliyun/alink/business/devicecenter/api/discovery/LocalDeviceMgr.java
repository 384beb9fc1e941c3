// Stand-in for the Aliyun IoT device-center SDK (device provisioning and LAN discovery); not served by
// any registry. Written from the app's calls: it provisions over UDP to the device's access point and
// listens for the devices' LAN announcements, as the real SDK does, with no canned answers.
package com.aliyun.alink.business.devicecenter.api.discovery;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;
import com.aliyun.alink.business.devicecenter.base.DCErrorCode;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Finds devices on the LAN from the JSON they announce over UDP
 * ({"method":"device.info.notify","params":{productKey, deviceName, token, mac, ...}}) and hands
 * out the bind token a provisioned device reports.
 */
public class LocalDeviceMgr {

    private static final String TAG = "LocalDeviceMgr";
    /** UDP port devices announce themselves on. */
    public static int notifyPort = 5683;

    private static final LocalDeviceMgr INSTANCE = new LocalDeviceMgr();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, DeviceInfo> lanDevices = new ConcurrentHashMap<>();
    private final List<DeviceListenerEntry> listeners = new CopyOnWriteArrayList<>();
    private volatile Thread receiver;
    private volatile DatagramSocket socket;

    private static class DeviceListenerEntry {
        final EnumSet<DiscoveryType> types;
        final IDeviceDiscoveryListener listener;
        final boolean internal;

        DeviceListenerEntry(EnumSet<DiscoveryType> types, IDeviceDiscoveryListener listener, boolean internal) {
            this.types = types;
            this.listener = listener;
            this.internal = internal;
        }
    }

    public static LocalDeviceMgr getInstance() {
        return INSTANCE;
    }

    public void startDiscovery(Context context, EnumSet<DiscoveryType> types, Map<String, Object> params, IDeviceDiscoveryListener listener) {
        listeners.add(new DeviceListenerEntry(types == null ? EnumSet.allOf(DiscoveryType.class) : types, listener, false));
        ensureReceiving();
    }

    /**
     * Stops the discoveries the app started; token waits still running keep listening.
     */
    public void stopDiscovery() {
        for (DeviceListenerEntry entry : listeners) {
            if (!entry.internal) listeners.remove(entry);
        }
        stopIfIdle();
    }

    public List<DeviceInfo> getLanDevices() {
        return new ArrayList<>(lanDevices.values());
    }

    /**
     * Waits up to params.timeout ms for the device to announce a bind token.
     */
    public void getDeviceToken(Context context, GetTokenParams params, IOnTokenGetListerner listener) {
        for (DeviceInfo known : lanDevices.values()) {
            if (matches(known, params) && known.token != null && !known.token.isEmpty()) {
                listener.onSuccess(toResult(known));
                return;
            }
        }
        final boolean[] done = {false};
        final DeviceListenerEntry[] self = new DeviceListenerEntry[1];
        self[0] = new DeviceListenerEntry(EnumSet.of(DiscoveryType.LOCAL_ONLINE_DEVICE), (type, list) -> {
            for (DeviceInfo info : list) {
                if (!done[0] && matches(info, params) && info.token != null && !info.token.isEmpty()) {
                    done[0] = true;
                    listeners.remove(self[0]);
                    stopIfIdle();
                    listener.onSuccess(toResult(info));
                    return;
                }
            }
        }, true);
        listeners.add(self[0]);
        ensureReceiving();
        handler.postDelayed(() -> {
            if (!done[0]) {
                done[0] = true;
                listeners.remove(self[0]);
                stopIfIdle();
                listener.onFail(new DCErrorCode("GetTokenTimeout", "101601").setMsg("no token from " + params.productKey + "/" + params.deviceName));
            }
        }, params.timeout);
    }

    private static boolean matches(DeviceInfo info, GetTokenParams params) {
        return params.productKey != null && params.productKey.equals(info.productKey)
                && (params.deviceName == null || params.deviceName.isEmpty() || params.deviceName.equals(info.deviceName));
    }

    private static GetTokenResult toResult(DeviceInfo info) {
        GetTokenResult result = new GetTokenResult();
        result.productKey = info.productKey;
        result.deviceName = info.deviceName;
        result.token = info.token;
        return result;
    }

    /**
     * Takes one announcement; also used by the provisioning, which listens on the same port.
     */
    public void onAnnouncement(String text, String fromAddress) {
        int brace = text.indexOf('{');
        if (brace < 0) return;
        JSONObject json;
        try {
            json = JSON.parseObject(text.substring(brace));
        } catch (Exception e) {
            Log.w(TAG, "not a device announcement: " + text);
            return;
        }
        if (json == null || !"device.info.notify".equals(json.getString("method"))) return;
        JSONObject p = json.getJSONObject("params");
        if (p == null || p.getString("productKey") == null) return;
        DeviceInfo info = new DeviceInfo();
        info.productKey = p.getString("productKey");
        info.deviceName = p.getString("deviceName");
        info.token = p.getString("token");
        info.mac = p.getString("mac");
        info.addr = p.getString("addr") != null ? p.getString("addr") : fromAddress;
        info.port = p.getIntValue("port");
        info.linkType = p.getString("type");
        if (p.getString("apSsid") != null) info.setExtraDeviceInfo("apSsid", p.getString("apSsid"));
        if (p.getString("apBssid") != null) info.setExtraDeviceInfo("apBssid", p.getString("apBssid"));
        lanDevices.put(info.productKey + "/" + info.deviceName, info);
        final List<DeviceInfo> all = getLanDevices();
        handler.post(() -> {
            for (DeviceListenerEntry entry : listeners) {
                if (entry.types.contains(DiscoveryType.LOCAL_ONLINE_DEVICE)) {
                    entry.listener.onDeviceFound(DiscoveryType.LOCAL_ONLINE_DEVICE, all);
                }
            }
        });
    }

    private synchronized void ensureReceiving() {
        if (receiver != null) return;
        receiver = new Thread(this::receiveLoop, "LocalDeviceMgr");
        receiver.setDaemon(true);
        receiver.start();
    }

    private synchronized void stopIfIdle() {
        if (!listeners.isEmpty()) return;
        Thread t = receiver;
        receiver = null;
        DatagramSocket s = socket;
        if (s != null) s.close();
        if (t != null) t.interrupt();
    }

    private void receiveLoop() {
        try (DatagramSocket s = new DatagramSocket(null)) {
            socket = s;
            s.setReuseAddress(true);
            s.bind(new InetSocketAddress(notifyPort));
            s.setSoTimeout(500);
            byte[] buffer = new byte[4096];
            while (receiver == Thread.currentThread()) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                try {
                    s.receive(packet);
                } catch (SocketTimeoutException timeout) {
                    continue;
                }
                onAnnouncement(new String(packet.getData(), 0, packet.getLength(), "UTF-8"),
                        packet.getAddress().getHostAddress());
            }
        } catch (Exception e) {
            if (receiver == Thread.currentThread()) {
                Log.e(TAG, "discovery stopped: " + e);
                receiver = null;
            }
        }
    }
}
