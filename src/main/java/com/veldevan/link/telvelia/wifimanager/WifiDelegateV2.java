/*
 * connectToAP is the entry point. From Android Q on, it hands off to connectToAPAfterQ, which asks
 * ConnectivityManager for a Wi-Fi network matching a WifiNetworkSpecifier. Below Q, it adds and
 * enables a WifiConfiguration and then requests a Wi-Fi network. Both paths store the system
 * callback in WifiConnectCallback.callback before requestNetwork so that it can be unregistered
 * later, and on onAvailable both bind the process, if asked, before telling the caller.
 */
package com.veldevan.link.telvelia.wifimanager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.veldevan.link.telvelia.wifimanager.connect.WifiAutoConnectManager;

/**
 * Joins a device's access point: through a network request with a specifier from Android Q on,
 * through a saved configuration before it; the process is bound to the device's network so its
 * sockets go there.
 */
public class WifiDelegateV2 {

    @RequiresApi(api = Build.VERSION_CODES.Q)
    public static void connectToAPAfterQ(ConnectivityManager connManager, WifiManager wifiManager, String ssid, String key,
                                         WifiConnectCallback callback, boolean bindProcess, boolean withKey) {
        // With no manager or no callback, nothing is requested and no outcome is ever reported.
        if (connManager == null || callback == null) {
            return;
        }
        WifiNetworkSpecifier.Builder builder = new WifiNetworkSpecifier.Builder().setSsid(ssid);
        // Without a key the specifier describes an open network; a key is only ever used as a WPA2
        // passphrase.
        if (withKey && !TextUtils.isEmpty(key)) {
            builder.setWpa2Passphrase(key);
        }
        // A default NetworkRequest requires internet access. Removing that capability lets a
        // device's access point, which offers none, satisfy the request.
        NetworkRequest request = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .setNetworkSpecifier(builder.build())
                .build();
        ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(@NonNull Network network) {
                // The process is bound first, so by the time the caller hears of the network its
                // sockets already use it.
                if (bindProcess) {
                    bindNetwork(connManager, network);
                }
                callback.onAvailable(network);
            }

            @Override
            public void onLost(@NonNull Network network) {
                callback.onLost(network);
            }

            @Override
            public void onUnavailable() {
                // Cleared before the caller is told, so a caller that unregisters from inside
                // onUnavailable finds nothing to unregister.
                callback.callback = null;
                callback.onUnavailable();
            }
        };
        // Stored before requestNetwork so the request can be unregistered even if a result arrives
        // at once.
        callback.callback = networkCallback;
        connManager.requestNetwork(request, networkCallback);
    }

    @SuppressLint("MissingPermission")
    public static void connectToAP(Context context, ConnectivityManager connManager, WifiManager wifiManager, String ssid, String key,
                                   String bssid, String capabilities, WifiConnectCallback callback, boolean bindProcess, boolean withKey) {
        // bssid and capabilities are used only below Q.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            connectToAPAfterQ(connManager, wifiManager, ssid, key, callback, bindProcess, withKey);
            return;
        }
        // Only this path reports onFailed. A null callback is accepted and simply hears nothing.
        if (wifiManager == null) {
            if (callback != null) callback.onFailed();
            return;
        }
        WifiAutoConnectManager manager = WifiAutoConnectManager.getInstance();
        manager.init(context);
        // withKey false forces an open configuration whatever capabilities says; otherwise
        // getCipherType picks WEP, WPA or open from capabilities.
        WifiAutoConnectManager.WifiCipherType type = withKey
                ? WifiAutoConnectManager.getCipherType(capabilities)
                : WifiAutoConnectManager.WifiCipherType.WIFICIPHER_NOPASS;
        WifiConfiguration config = manager.createWifiInfo(ssid, key, type);
        // Pins the configuration to one access point when a BSSID is given.
        if (!TextUtils.isEmpty(bssid)) {
            config.BSSID = bssid;
        }
        int netId = wifiManager.addNetwork(config);
        // addNetwork returns -1 on failure. enableNetwork with true also disables the other saved
        // networks, so the phone joins this one.
        if (netId == -1 || !wifiManager.enableNetwork(netId, true)) {
            if (callback != null) callback.onFailed();
            return;
        }
        wifiManager.reconnect();
        // The join has already been started; with no manager or no callback, it goes on
        // unreported.
        if (connManager == null || callback == null) {
            return;
        }
        // This request keeps the builder's default capabilities, and this callback has no
        // onUnavailable, so callback.callback stays set until the caller unregisters it.
        NetworkRequest request = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .build();
        ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(@NonNull Network network) {
                if (bindProcess) {
                    bindNetwork(connManager, network);
                }
                callback.onAvailable(network);
            }

            @Override
            public void onLost(@NonNull Network network) {
                callback.onLost(network);
            }
        };
        callback.callback = networkCallback;
        connManager.requestNetwork(request, networkCallback);
    }

    /**
     * Sends the process's traffic through network, or back to the default network for null.
     */
    public static boolean bindNetwork(ConnectivityManager connManager, Network network) {
        // Returns false when there is no manager; otherwise returns the result of
        // bindProcessToNetwork.
        if (connManager == null) {
            return false;
        }
        return connManager.bindProcessToNetwork(network);
    }
}
