/*
 * Joins a Wi-Fi access point by SSID and password and reports the outcome to a WifiDelegateCall.
 * The constructor initialises the shared WifiAutoConnectManager and takes its ConnectivityManager
 * and WifiManager from it. connect wraps the caller's callbacks in a WifiConnectCallback, keeps it
 * in a field and hands it to WifiDelegateV2.connectToAP. unregisterNetworkCallback later uses that
 * stored callback to unregister and then clears the process network binding, so it belongs after a
 * connect.
 */
package com.veldevan.link.telvelia.wifimanager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.wifi.WifiManager;

import com.veldevan.link.telvelia.wifimanager.connect.WifiAutoConnectManager;
import com.veldevan.link.telvelia.wifimanager.connect.WifiUtil;

/**
 * Joins a device's access point and tells the caller when its network is there, lost, or could
 * not be joined.
 */
public class WifiDelegate {

    /**
     * Only Available is ever passed to success here; loss and failure go through lost and error
     * instead.
     */
    public enum ConnectState {
        Available, Lost, Unavailable
    }

    /**
     * Both failure paths call error with a message that names the SSID, so callers tell them apart
     * only by that text.
     */
    public interface WifiDelegateCall {
        void error(String info);

        void success(ConnectState status, Network network);

        void lost(Network network);
    }

    /**
     * May be null; every forward checks it, so a null call silently drops all results.
     */
    private final WifiDelegateCall call;
    private final Context context;
    private final ConnectivityManager connManager;
    private final WifiManager wifiManager;
    /**
     * Replaced on each connect, so unregisterNetworkCallback reaches only the most recent one.
     */
    private WifiConnectCallback connectCallback;

    public WifiDelegate(WifiDelegateCall call, Context context) {
        this.call = call;
        // Holding the application context keeps an Activity passed in from being retained.
        this.context = context.getApplicationContext();
        // init must run before the two getters below, which read the managers from the initialised
        // singleton.
        WifiAutoConnectManager.getInstance().init(this.context);
        this.connManager = WifiAutoConnectManager.getInstance().getConnManager();
        this.wifiManager = WifiAutoConnectManager.getInstance().getWifiManager();
    }

    public void removeWifi(String ssid) {
        new WifiUtil(context).removeWifi(ssid);
    }

    public void connect(String ssid, String password) {
        connectCallback = new WifiConnectCallback() {
            @Override
            public void onAvailable(Network network) {
                if (call != null) call.success(ConnectState.Available, network);
            }

            @Override
            public void onFailed() {
                if (call != null) call.error("connect " + ssid + " failed");
            }

            @Override
            public void onLost(Network network) {
                if (call != null) call.lost(network);
            }

            @Override
            public void onUnavailable() {
                if (call != null) call.error(ssid + " unavailable");
            }
        };
        // No scan result is at hand: below Android Q a keyed access point is joined as WPA, as WifiUtil does.
        WifiDelegateV2.connectToAP(context, connManager, wifiManager, ssid, password, "", "WPA",
                connectCallback, true, password != null && !password.isEmpty());
    }

    public void unregisterNetworkCallback() {
        if (connectCallback != null && connectCallback.callback != null && connManager != null) {
            try {
                connManager.unregisterNetworkCallback(connectCallback.callback);
            } catch (IllegalArgumentException ignored) {
                // already unregistered by the system after onUnavailable
            }
            connectCallback.callback = null;
        }
        // Runs on every call, even when nothing was registered, clearing any network bound
        // earlier.
        WifiDelegateV2.bindNetwork(connManager, null);
    }
}
