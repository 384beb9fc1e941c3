// Stand-in for the Aliyun IoT device-center SDK (device provisioning and LAN discovery); not served by
// any registry. Written from the app's calls: it provisions over UDP to the device's access point and
// listens for the devices' LAN announcements, as the real SDK does, with no canned answers.
package com.aliyun.alink.business.devicecenter.api.add;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.business.devicecenter.api.config.ProvisionConfigCenter;
import com.aliyun.alink.business.devicecenter.api.config.ProvisionConfigParams;
import com.aliyun.alink.business.devicecenter.api.discovery.DiscoveryType;
import com.aliyun.alink.business.devicecenter.api.discovery.GetTokenParams;
import com.aliyun.alink.business.devicecenter.api.discovery.GetTokenResult;
import com.aliyun.alink.business.devicecenter.api.discovery.IOnTokenGetListerner;
import com.aliyun.alink.business.devicecenter.api.discovery.LocalDeviceMgr;
import com.aliyun.alink.business.devicecenter.base.DCErrorCode;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

/**
 * Provisions one device onto the user's Wi-Fi. For a soft-AP link the phone joins the device's
 * hotspot and the Wi-Fi name, password and a fresh app token go to the device over UDP (at the
 * hotspot's gateway, the address the phone got from it); for a broadcast link they go out as a LAN
 * broadcast. The device then joins the Wi-Fi and announces itself with the token, which ends the
 * provisioning.
 */
public class AddDeviceBiz {

    private static final String TAG = "AddDeviceBiz";
    /** UDP port a device's provisioning service listens on. */
    public static int deviceProvisionPort = 5683;
    /** Used when the phone's network does not say its gateway (no DHCP lease). */
    public static String fallbackDeviceApHost = "localhost";

    private static final AddDeviceBiz INSTANCE = new AddDeviceBiz();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Context context;
    private DeviceInfo device;
    private IAddDeviceListener listener;
    private volatile boolean running;
    private String appToken;

    public static AddDeviceBiz getInstance() {
        return INSTANCE;
    }

    public void setDevice(DeviceInfo deviceInfo) {
        this.device = deviceInfo;
    }

    public void startAddDevice(Context context, IAddDeviceListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
        if (device == null || device.productKey == null || device.productKey.isEmpty()) {
            listener.onPreCheck(false, new DCErrorCode("PARAMS_ERROR", "101600").setMsg("device productKey empty").setSubcode("101600"));
            return;
        }
        running = true;
        listener.onPreCheck(true, null);
        listener.onProvisionPrepare(1);
    }

    /**
     * The Wi-Fi the device should join; timeout in seconds (0 for the default 60).
     */
    public void toggleProvision(String ssid, String password, int timeout) {
        if (!running || listener == null) return;
        final IAddDeviceListener l = listener;
        final DeviceInfo d = device;
        final int timeoutMs = (timeout <= 0 ? 60 : timeout) * 1000;
        appToken = newToken();
        boolean softAp = LinkType.ALI_SOFT_AP.getName().equals(d.linkType);
        if (softAp) {
            l.onProvisionStatus(ProvisionStatus.SAP_NEED_USER_TO_CONNECT_DEVICE_AP);
        }
        l.onProvisioning();
        new Thread(() -> {
            boolean sent = sendWifiInfo(softAp, ssid, password, d);
            if (!running) return;
            if (!sent) {
                finish(false, null, new DCErrorCode("SEND_ERROR", "101602").setMsg("could not send Wi-Fi info to the device").setSubcode("101602"));
                return;
            }
            handler.post(() -> {
                if (!running) return;
                l.onProvisionStatus(ProvisionStatus.PROVISION_APP_TOKEN);
                ProvisionConfigParams config = ProvisionConfigCenter.getInstance().getProvisionConfiguration();
                if (softAp && !config.ignoreSoftAPRecoverWiFi) {
                    l.onProvisionStatus(ProvisionStatus.SAP_NEED_USER_TO_RECOVER_WIFI);
                }
            });
            waitForDevice(d, timeoutMs);
        }, "provision").start();
    }

    private boolean sendWifiInfo(boolean softAp, String ssid, String password, DeviceInfo d) {
        JSONObject params = new JSONObject();
        params.put("ssid", ssid);
        params.put("passwd", password);
        params.put("token", appToken);
        params.put("productKey", d.productKey);
        params.put("deviceName", d.deviceName);
        if (d.regionInfo != null) params.put("regionId", d.regionInfo.shortRegionId);
        JSONObject body = new JSONObject();
        body.put("method", softAp ? "awss.device.switchap" : "awss.device.broadcast");
        body.put("params", params);
        byte[] data = body.toJSONString().getBytes(StandardCharsets.UTF_8);
        try (DatagramSocket socket = new DatagramSocket()) {
            InetAddress target;
            if (softAp) {
                target = InetAddress.getByName(deviceApHost());
            } else {
                socket.setBroadcast(true);
                target = InetAddress.getByName(broadcastHost());
            }
            socket.send(new DatagramPacket(data, data.length, target, deviceProvisionPort));
            Log.i(TAG, "Wi-Fi info sent to " + target + ":" + deviceProvisionPort);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "send Wi-Fi info failed: " + e);
            return false;
        }
    }

    private String deviceApHost() {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = wifi == null ? null : wifi.getDhcpInfo();
        if (dhcp != null && dhcp.gateway != 0) {
            int g = dhcp.gateway;
            return (g & 0xFF) + "." + ((g >> 8) & 0xFF) + "." + ((g >> 16) & 0xFF) + "." + ((g >> 24) & 0xFF);
        }
        return fallbackDeviceApHost;
    }

    private String broadcastHost() {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = wifi == null ? null : wifi.getDhcpInfo();
        if (dhcp != null && dhcp.ipAddress != 0) {
            int b = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
            return (b & 0xFF) + "." + ((b >> 8) & 0xFF) + "." + ((b >> 16) & 0xFF) + "." + ((b >> 24) & 0xFF);
        }
        return fallbackDeviceApHost;
    }

    private void waitForDevice(DeviceInfo d, int timeoutMs) {
        GetTokenParams params = new GetTokenParams();
        params.productKey = d.productKey;
        params.deviceName = d.deviceName;
        params.timeout = timeoutMs;
        handler.post(() -> LocalDeviceMgr.getInstance().getDeviceToken(context, params, new IOnTokenGetListerner() {
            @Override
            public void onSuccess(GetTokenResult result) {
                DeviceInfo provisioned = new DeviceInfo();
                provisioned.productKey = result.productKey;
                provisioned.deviceName = result.deviceName;
                provisioned.token = result.token;
                provisioned.linkType = d.linkType;
                finish(true, provisioned, null);
            }

            @Override
            public void onFail(DCErrorCode errorCode) {
                finish(false, null, new DCErrorCode("ProvisionTimeout", "101603").setMsg(errorCode.msg).setSubcode("101603"));
            }
        }));
    }

    private void finish(boolean success, DeviceInfo info, DCErrorCode error) {
        handler.post(() -> {
            if (!running) return;
            running = false;
            IAddDeviceListener l = listener;
            listener = null;
            if (l != null) l.onProvisionedResult(success, info, error);
        });
    }

    /**
     * Stops the provisioning; a provisioning still waiting gets no further events.
     */
    public void stopAddDevice() {
        running = false;
        listener = null;
    }

    private static String newToken() {
        byte[] bytes = new byte[16];
        new SecureRandom().nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02X", b & 0xFF));
        return sb.toString();
    }
}
