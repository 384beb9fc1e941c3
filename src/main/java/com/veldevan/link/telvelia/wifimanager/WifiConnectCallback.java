package com.veldevan.link.telvelia.wifimanager;

import android.net.ConnectivityManager;
import android.net.Network;

/**
 * Outcome of joining a device's access point. callback holds the system network callback while
 * the request is live, so it can be unregistered later.
 */
public abstract class WifiConnectCallback {

    /**
     * Set by WifiDelegateV2 just before requestNetwork, and cleared on onUnavailable below Q...
     */
    public ConnectivityManager.NetworkCallback callback;

    public void onAvailable(Network network) {
    }

    public void onFailed() {
    }

    public void onLost(Network network) {
    }

    public void onUnavailable() {
    }
}
