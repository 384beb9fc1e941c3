/*
 * Joins the phone to a device's own Wi-Fi access point and later lets go of it. The constructor
 * initialises the shared WifiAutoConnectManager singleton and takes its ConnectivityManager and
 * WifiManager. The two connect methods record the SSID in mSsid and hand the work to
 * WifiDelegateV2 with an empty password; isUseQWifiConnectInterface tells the caller which of the
 * two to use. destroy unbinds the network, disconnects only while the phone is still on mSsid, and
 * then clears mSsid. The static connectToAPAfterQ builds its own network request and stores its
 * NetworkCallback on the WifiConnectCallback.
 */
package com.veldevan.iotplan.aliyun.iot.bind;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.veldevan.comm.provider.ContextProvider;
import com.veldevan.link.telvelia.wifimanager.NetworkChange;
import com.veldevan.link.telvelia.wifimanager.WifiConnectCallback;
import com.veldevan.link.telvelia.wifimanager.WifiDelegateV2;
import com.veldevan.link.telvelia.wifimanager.connect.OnWifiConnectStatusChangeListener;
import com.veldevan.link.telvelia.wifimanager.connect.WifiAutoConnectManager;
import com.veldevan.link.telvelia.wifimanager.connect.WifiInfo;
import com.veldevan.link.telvelia.wifimanager.connect.WifiUtil;
import com.fentaria.loglib.Ilog;

public class APDeviceConnectHelper {

    private final String TAG = APDeviceConnectHelper.class.getSimpleName();
    private WifiAutoConnectManager mWifiAutoConnectManager;
    private ConnectivityManager mConnectivityManager;
    private WifiManager mWifiManager;
    private WifiConnectCallback wifiConnectCallback;
    /**
     * SSID from the last connect call; destroy compares it with the live connection and then
     * resets it to null.
     */
    private String mSsid;

    public APDeviceConnectHelper(Context context, WifiConnectCallback wifiCallback) {
        // init runs on the singleton before its managers are read, so the fields below come from
        // the initialised instance.
        WifiAutoConnectManager.getInstance().init(context);
        this.mWifiAutoConnectManager = WifiAutoConnectManager.getInstance();
        this.mConnectivityManager = mWifiAutoConnectManager.getConnManager();
        this.mWifiManager = mWifiAutoConnectManager.getWifiManager();
        this.wifiConnectCallback = wifiCallback;
    }

    /**
     * 连接AP设备热点
     *
     * @param ssid     热点ssid
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    public void connectToAPQ(String ssid) {
        this.mSsid = ssid;
        // The password is empty and the callback given to the constructor receives the result from
        // WifiDelegateV2.
        WifiDelegateV2.connectToAPAfterQ(mConnectivityManager, mWifiManager, ssid, "", wifiConnectCallback, true, false);
    }

    /**
     * 连接AP设备热点
     *
     * @param ssid     热点ssid
     */
    public void connectToAP(Context context, String ssid, ScanResult result) {
        this.mSsid = ssid;
        // A null scan result becomes empty BSSID and capabilities strings, so a caller with no
        // scan result can still connect by SSID alone.
        WifiDelegateV2.connectToAP(context, mConnectivityManager, mWifiManager, ssid, "", result == null ? "" : result.BSSID, result == null ? "" : result.capabilities, wifiConnectCallback, true, false);
    }

    /**
     * 是否使用新的wifi连接接口
     */
    public boolean isUseQWifiConnectInterface(Context context) {
        // Both checks must pass. For example, an Android 11 device running an app with
        // targetSdkVersion 28 returns false, so the caller should use connectToAP.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && isTargetSDKVersionAfter29(context)) {
            return true;
        }
        return false;
    }

    /**
     * targetSdkVersion是否大于29
     */
    public boolean isTargetSDKVersionAfter29(Context context) {
        // A null context or null application info yields false. A targetSdkVersion of 29 or more
        // is logged and yields true.
        if (context != null && context.getApplicationInfo() != null && context.getApplicationInfo().targetSdkVersion >= 29) {
            Ilog.i("targetSdkVersion", context.getApplicationInfo().targetSdkVersion + "");
            return true;
        }
        return false;
    }

    /**
     * Returns without making a request when wifiSwitch is false or the callback is null.
     * needPassword chooses a WPA2 passphrase specifier; otherwise the specifier names the SSID
     * only, for an open network.
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    public static void connectToAPAfterQ(ConnectivityManager connectivityManager, String ssid, String preSharedKey, WifiConnectCallback wifiCallback, boolean wifiSwitch, boolean needPassword) {
        if (!wifiSwitch || wifiCallback == null) {
            return;
        }
        WifiNetworkSpecifier specifier;
        if (needPassword) {
            specifier = new WifiNetworkSpecifier.Builder()
                    .setSsid(ssid)
                    .setWpa2Passphrase(preSharedKey)
                    .build();
        } else {
            specifier = new WifiNetworkSpecifier.Builder()
                    .setSsid(ssid)
                    .build();
        }

        // NET_CAPABILITY_TRUSTED is removed from the request's default requirements, so the match
        // rests on TRANSPORT_WIFI and the SSID specifier.
        NetworkRequest request = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_TRUSTED)
                .setNetworkSpecifier(specifier)
                .build();

        // The callback is kept on wifiCallback so it can be found later. onUnavailable and onLost
        // unregister it and clear the field, which leaves room for a new request to attach a fresh
        // one.
        wifiCallback.callback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(@NonNull Network network) {
                super.onAvailable(network);
                // Binding the process before notifying the caller means the caller's onAvailable
                // code already runs with process traffic routed over the AP network.
                connectivityManager.bindProcessToNetwork(network);
                wifiCallback.onAvailable(network);
            }

            @Override
            public void onUnavailable() {
                super.onUnavailable();
                connectivityManager.unregisterNetworkCallback(this);
                wifiCallback.callback = null;
                wifiCallback.onUnavailable();
            }

            @Override
            public void onLost(@NonNull Network network) {
                super.onLost(network);
                connectivityManager.unregisterNetworkCallback(this);
                wifiCallback.callback = null;
                wifiCallback.onLost(network);
            }
        };

        // The result arrives later through the callback above; this method returns at once.
        connectivityManager.requestNetwork(request, wifiCallback.callback);
    }

    public void disConnect() {
        // A null network is passed to WifiDelegateV2.bindNetwork, the opposite of binding to the
        // AP network. destroy calls this first.
        WifiDelegateV2.bindNetwork(mWifiAutoConnectManager.getConnManager(), null);
    }

    private WifiUtil mWifiUtil;

    /**
     * Creates WifiUtil on first use with the provider context. It removes any saved entry for
     * apSsid before connectWifi, so the connection starts without an old configuration. The
     * password passed is empty.
     */
    private void startConnectWifiAfterQ(String apSsid, @NonNull String mApMac, @NonNull String mApCapabilities, String mApPassword, String encryType) {
        if (mWifiUtil == null) {
            mWifiUtil = new WifiUtil(ContextProvider.getContext());
        }
        Ilog.e(TAG, "onConnect  开始连接 apsSid " + apSsid);
        mWifiUtil.removeWifi(apSsid);
        mWifiUtil.connectWifi(apSsid, "", new OnWifiConnectStatusChangeListener() {
            @Override
            public void onStatusChange(boolean isFinalState, int connectState) {
                switch (connectState) {
                    case WifiUtil.ERROR_NO_WIFI: {
                        Ilog.i(TAG, "错误：设备无Wifi");
                        break;
                    }
                    case WifiUtil.ERROR_CONNECT: {
                        Ilog.e(TAG, "错误：连接失败");
                        break;
                    }
                    case WifiUtil.ERROR_CONFIG_EXISTS: {
                        Ilog.i(TAG, "错误：设备已存在相同Wifi配置");
                        break;
                    }
                    // A password error returns without logging, unlike the other states.
                    case NetworkChange.NetStateChangeObserver.ERROR_PASSWORD: {
                        return;
                    }
                    case WifiUtil.STATUS_CONNECTED: {
                        Ilog.i(TAG, "已连接");
                        break;
                    }
                    case WifiUtil.STATUS_DISCONNECTED: {
                        Ilog.i(TAG, "已断开连接");
                        break;
                    }
                }
            }

            @Override
            public void onConnect(WifiInfo wifiInfo) {
                Ilog.i(TAG, "onConnect: " + wifiInfo.getName() + "  apsSid " + apSsid);
                // A name other than apSsid means the phone joined a different network; this is
                // only logged.
                if (!TextUtils.equals(apSsid, wifiInfo.getName())) {
                    Ilog.e(TAG, "onConnect 错误：连接超时，自动切换到了主WIFI");
                }
            }
        });
        // Scanning is stopped once connectWifi has been started.
        mWifiUtil.stopScan();
    }

    public void destroy() {
        disConnect();
        WifiAutoConnectManager wifiAutoConnectManager = this.mWifiAutoConnectManager;
        WifiManager wifiManager = wifiAutoConnectManager.getWifiManager();
        ConnectivityManager connectivityManager = wifiAutoConnectManager.getConnManager();
        android.net.wifi.WifiInfo info = null;
        if (wifiManager != null) {
            info = wifiManager.getConnectionInfo();
            Log.d(TAG, "destroy getSSID: " + wifiManager.getConnectionInfo().getSSID() + " mSsid " + WifiDelegateV2.convertToQuotedString(mSsid));
        }
        // disconnectAp runs only when the current SSID equals the quoted mSsid, so the phone is
        // taken off the AP it is still joined to.
        if (info != null && TextUtils.equals(wifiManager.getConnectionInfo().getSSID(), WifiDelegateV2.convertToQuotedString(mSsid))) {
            WifiDelegateV2.disconnectAp(connectivityManager, wifiManager, mSsid, wifiConnectCallback);
        }
        // Cleared so that a repeated destroy has no SSID to match and skips disconnectAp.
        mSsid = null;
    }
}
