/*
 * Connects the phone to a device access point and tears that connection down, using the
 * ConnectivityManager and WifiManager of the shared WifiAutoConnectManager. connectAp and
 * connectAfterQ record the target SSID and pass it to WifiDelegateV2 with an empty key and the
 * caller's WifiConnectCallback. disconnect unregisters the NetworkCallback stored on that callback
 * and then calls WifiDelegateV2.bindNetwork with null. requestSpecifiedNetwork requests a network
 * through a WifiNetworkSpecifier. Its NetworkCallback binds the process when the network is
 * available and unregisters itself when it is lost or unavailable. connectWifi is a separate
 * WifiUtil-based path that only logs the outcome.
 */
package com.fentaria.iot;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.ConnectivityManager.NetworkCallback;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.veldevan.common.application.BaseApp;
import com.veldevan.link.telvelia.wifimanager.WifiConnectCallback;
import com.veldevan.link.telvelia.wifimanager.WifiDelegateV2;
import com.veldevan.link.telvelia.wifimanager.connect.OnWifiConnectStatusChangeListener;
import com.veldevan.link.telvelia.wifimanager.connect.WifiAutoConnectManager;
import com.veldevan.link.telvelia.wifimanager.connect.WifiInfo;
import com.veldevan.link.telvelia.wifimanager.connect.WifiUtil;
import com.fentaria.loglib.Ilog;

public class ApConnectHelper {

    public final String TAG = "APDeviceConnectHelper";
    /**
     * Built on the first connectWifi call and reused afterwards.
     */
    public WifiUtil wifiUtil;//连接管理类
    public String connectedSsid;//连接到的ssid
    public ConnectivityManager connManager;
    public WifiManager wifiManager;
    /**
     * Its callback field holds the registered NetworkCallback that disconnect unregisters.
     */
    public WifiConnectCallback connectCallback;
    public WifiAutoConnectManager autoConnectManager;

    public ApConnectHelper(Context context, WifiConnectCallback callback) {
        // init must run before the accessors below are read; each new helper calls it again with
        // the given context.
        WifiAutoConnectManager.getInstance().init(context);
        autoConnectManager = WifiAutoConnectManager.getInstance();
        connManager = autoConnectManager.getConnManager();
        wifiManager = autoConnectManager.getWifiManager();
        connectCallback = callback;
    }


    /**
     * Needs both a device running API 29 or higher and an app targeting API 29 or higher.
     */
    public boolean canUseNetworkSpecifier(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && isTargetSdkAtLeastQ(context);
    }

    public boolean isTargetSdkAtLeastQ(Context context) {
        // A null context or application info counts as not targeting Q.
        if (context == null || context.getApplicationInfo() == null || context.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.Q) {
            return false;
        }
        Ilog.i("targetSdkVersion", context.getApplicationInfo().targetSdkVersion + "");
        return true;
    }

    @RequiresApi(api = Build.VERSION_CODES.Q)
    public static void requestSpecifiedNetwork(ConnectivityManager connManager,
                                               String ssid, String key, WifiConnectCallback wifiCallback,
                                               boolean cache, boolean force) {
        // Does nothing unless cache is true and a callback is given, because the callback is where
        // the request is stored and reported.
        if (!cache || wifiCallback == null) {
            return;
        }
        WifiNetworkSpecifier specifier;
        // Without force the specifier has only the SSID; with force it also carries the WPA2
        // passphrase from key.
        if (!force) {
            specifier = new WifiNetworkSpecifier.Builder()
                    .setSsid(ssid)
                    .build();
        } else {
            specifier = new WifiNetworkSpecifier.Builder()
                    .setSsid(ssid)
                    .setWpa2Passphrase(key)
                    .build();
        }

        NetworkRequest request = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_TRUSTED)
                .setNetworkSpecifier(specifier)
                .build();


        NetworkCallback networkCallback = new NetworkCallback() {
            @Override
            public void onAvailable(@NonNull Network network) {
                super.onAvailable(network);
                // The process is bound before wifiCallback is told, so sockets opened in that
                // callback already use the device network.
                connManager.bindProcessToNetwork(network);
                wifiCallback.onAvailable(network);
            }

            @Override
            public void onLost(@NonNull Network network) {
                super.onLost(network);
                //如果断开，回调参数传null
                connManager.unregisterNetworkCallback(this);
                wifiCallback.callback = null;
                wifiCallback.onLost(network);
            }

            @Override
            public void onUnavailable() {
                super.onUnavailable();
                connManager.unregisterNetworkCallback(this);
                wifiCallback.callback = null;
                wifiCallback.onUnavailable();
            }
        };
        // Stored before requestNetwork, so disconnect can find the request even before any
        // callback fires.
        wifiCallback.callback = networkCallback;
        connManager.requestNetwork(request, networkCallback);
    }

    @RequiresApi(api = Build.VERSION_CODES.Q)
    public void connectAfterQ(String ssid) {
        connectedSsid = ssid;
        WifiDelegateV2.connectToAPAfterQ(connManager, wifiManager, ssid, "", connectCallback, true, false);
    }

    public void connectAp(Context context, String ssid, ScanResult scanResult) {
        connectedSsid = ssid;
        // The key is empty; with no scan result, the BSSID and capabilities are passed as empty
        // strings.
        WifiDelegateV2.connectToAP(context, connManager, wifiManager, ssid, "",
                scanResult == null ? "" : scanResult.BSSID,
                scanResult == null ? "" : scanResult.capabilities,
                connectCallback, true, false);
    }


    public void disconnect() {
        ConnectivityManager connManager = autoConnectManager.getConnManager();
        // Unregisters only when a NetworkCallback is still recorded; bindNetwork is called either
        // way.
        if (connectCallback != null && connectCallback.callback != null) {
            connManager.unregisterNetworkCallback(connectCallback.callback);
        }
        WifiDelegateV2.bindNetwork(connManager, null);
    }

    public final void connectWifi(final String apsSid, @io.reactivex.annotations.NonNull final String key, @io.reactivex.annotations.NonNull String capabilities, String bssid, String capbilitytes) {
        if (wifiUtil == null) {
            wifiUtil = new WifiUtil(BaseApp.getContext());
        }
        Ilog.e(TAG, "onConnect  开始连接 apsSid " + apsSid);
        // Removes any saved configuration for this SSID first, then connects with an empty
        // password.
        wifiUtil.removeWifi(apsSid);
        wifiUtil.connectWifi(apsSid, "", new OnWifiConnectStatusChangeListener() {
            @Override
            public void onConnect(WifiInfo wifiInfo) {
                String name = wifiInfo.getName();
                Ilog.i(TAG, "onConnect: " + name + "  apsSid " + apsSid);
                // A different connected name is only logged; no caller is notified.
                if (!TextUtils.equals(apsSid, name)) {
                    Ilog.e(TAG, "onConnect 错误：连接超时，自动切换到了主WIFI");
                }
            }

            @Override
            public void onStatusChange(boolean connect, int status) {
                // Status codes are only logged, and any status not listed here is ignored.
                switch (status) {
                    case WifiUtil.STATUS_CONNECTED:
                        Ilog.i(TAG, "已连接");
                        break;
                    case WifiUtil.STATUS_DISCONNECTED:
                        //断开wifi
                        Ilog.i(TAG, "已断开连接");
                        break;
                    case WifiUtil.ERROR_NO_WIFI:
                        Ilog.i(TAG, "错误：设备无Wifi");
                        break;
                    case WifiUtil.ERROR_CONNECT:
                        Ilog.e(TAG, "错误：连接失败");
                        break;
                    case WifiUtil.ERROR_CONFIG_EXISTS:
                        Ilog.i(TAG, "错误：设备已存在相同Wifi配置");
                        break;
                }
            }
        });

        // stopScan is called right after the connect call is issued, without waiting for its
        // result.
        wifiUtil.stopScan();
    }

}
