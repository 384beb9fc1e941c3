/*
 * connectWifi is the main flow. It installs the listener, which registers a NetworkChange receiver
 * once; it switches Wi-Fi on and refuses an SSID that is already saved. It then adds and enables a
 * new configuration and reports at once if the phone is already on that network. Later joins and
 * drops arrive through the receiver and become onStatusChange and onConnect calls. release must be
 * called when done, to drop the listener and unregister the receiver.
 */
package com.veldevan.link.telvelia.wifimanager.connect;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.veldevan.link.telvelia.wifimanager.NetworkChange;

/**
 * Joins a network the legacy way (a saved configuration, then enableNetwork) and reports the
 * join through OnWifiConnectStatusChangeListener, fed by NetworkChange's broadcasts.
 */
public class WifiUtil {

    /**
     * Codes passed to onStatusChange; the negative ones always come with isSuccess false.
     */
    public static final int STATUS_CONNECTED = 2;
    public static final int STATUS_DISCONNECTED = 3;
    public static final int ERROR_NO_WIFI = -1;
    public static final int ERROR_CONNECT = -2;
    public static final int ERROR_CONFIG_EXISTS = -3;

    private final Context context;
    private final WifiAutoConnectManager autoConnectManager;
    private OnWifiConnectStatusChangeListener listener;
    /**
     * Keeps the receiver from being registered twice; only release sets it back.
     */
    private boolean receiverRegistered;

    public WifiUtil(Context context) {
        this.context = context.getApplicationContext();
        WifiAutoConnectManager.getInstance().init(this.context);
        this.autoConnectManager = WifiAutoConnectManager.getInstance();
    }

    public WifiAutoConnectManager getWifiAutoConnectManager() {
        return autoConnectManager;
    }

    public void setOnWifiConnectStatusChangeListener(OnWifiConnectStatusChangeListener listener) {
        this.listener = listener;
        // Passing null leaves the receiver registered; only release unregisters it.
        if (listener != null) {
            registerReceiver();
        }
    }

    /**
     * Name of the network the phone is on now, without quotes.
     */
    public String getNowLinkedWifiSSID() {
        return autoConnectManager.getSSID();
    }

    @SuppressLint("MissingPermission")
    public void connectWifi(String ssid, String password, OnWifiConnectStatusChangeListener listener) {
        // Set first so that every failure below reaches the new listener.
        setOnWifiConnectStatusChangeListener(listener);
        WifiManager wifiManager = autoConnectManager.getWifiManager();
        if (wifiManager == null) {
            notifyStatus(false, ERROR_NO_WIFI);
            return;
        }
        if (!wifiManager.isWifiEnabled()) {
            // Switching Wi-Fi on is asynchronous, and the steps below do not wait for it.
            wifiManager.setWifiEnabled(true);
        }
        // A saved network of that name is not joined, and the call ends with ERROR_CONFIG_EXISTS;
        // removing it with removeWifi lets a later call add it again.
        if (autoConnectManager.isExsits(ssid) != null) {
            notifyStatus(false, ERROR_CONFIG_EXISTS);
            return;
        }
        // A non-empty password always means WPA; this path never builds a WEP configuration.
        WifiAutoConnectManager.WifiCipherType type = TextUtils.isEmpty(password)
                ? WifiAutoConnectManager.WifiCipherType.WIFICIPHER_NOPASS
                : WifiAutoConnectManager.WifiCipherType.WIFICIPHER_WPA;
        WifiConfiguration config = autoConnectManager.createWifiInfo(ssid, password, type);
        int netId = wifiManager.addNetwork(config);
        boolean enabled = netId != -1 && wifiManager.enableNetwork(netId, true);
        if (!enabled) {
            notifyStatus(false, ERROR_CONNECT);
            return;
        }
        wifiManager.reconnect();
        // Only an immediate match is reported here; otherwise the receiver reports the join, so
        // the listener may hear STATUS_CONNECTED twice.
        if (TextUtils.equals(ssid, getNowLinkedWifiSSID())) {
            notifyStatus(true, STATUS_CONNECTED);
            notifyConnect();
        }
    }

    @SuppressLint("MissingPermission")
    public void removeWifi(String ssid) {
        WifiManager wifiManager = autoConnectManager.getWifiManager();
        if (wifiManager == null) {
            return;
        }
        WifiConfiguration config = autoConnectManager.isExsits(ssid);
        if (config != null) {
            wifiManager.removeNetwork(config.networkId);
            // Makes the removal persist.
            wifiManager.saveConfiguration();
        }
    }

    public void disconnect() {
        WifiManager wifiManager = autoConnectManager.getWifiManager();
        if (wifiManager != null) {
            wifiManager.disconnect();
        }
    }

    /**
     * Scans are only started by the system here, so there is nothing to stop but the listener's
     * interest in scan results; kept for the callers' order of calls.
     */
    public void stopScan() {
    }

    public void release() {
        // The listener is cleared first, so a broadcast arriving while the receiver is being
        // unregistered reports nothing.
        listener = null;
        if (receiverRegistered) {
            NetworkChange.unRegisterReceiver(context);
            receiverRegistered = false;
        }
    }

    private void registerReceiver() {
        if (receiverRegistered) {
            return;
        }
        receiverRegistered = true;
        NetworkChange.registerReceiver(context, new NetworkChange.NetStateChangeObserver() {
            @Override
            public void onWifiConnect() {
                // Fires for any Wi-Fi join, not only the SSID that was asked for; the WifiInfo
                // passed to onConnect names the actual network.
                notifyStatus(true, STATUS_CONNECTED);
                notifyConnect();
            }

            @Override
            public void onMobileConnect() {
            }

            @Override
            public void onStatusChange(int status) {
                // Passes on NetworkChange's own status code, with isSuccess false.
                notifyStatus(false, status);
            }

            @Override
            public void onDisconnect() {
                notifyStatus(false, STATUS_DISCONNECTED);
            }
        });
    }

    private void notifyStatus(boolean success, int code) {
        // Read once into a local, so a release in between cannot null it out between the check and
        // the call.
        OnWifiConnectStatusChangeListener l = listener;
        if (l != null) {
            l.onStatusChange(success, code);
        }
    }

    private void notifyConnect() {
        OnWifiConnectStatusChangeListener l = listener;
        if (l != null) {
            WifiInfo info = new WifiInfo(getNowLinkedWifiSSID());
            WifiManager wifiManager = autoConnectManager.getWifiManager();
            if (wifiManager != null && wifiManager.getConnectionInfo() != null) {
                info.setRssi(wifiManager.getConnectionInfo().getRssi());
                int ip = wifiManager.getConnectionInfo().getIpAddress();
                // The address comes as an int, low byte first, e.g. 0x0101A8C0 gives 192.168.1.1.
                // Without a manager or connection info, only the name is filled.
                info.setIp((ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF));
            }
            l.onConnect(info);
        }
    }
}
