/*
 * Listens for Wi-Fi broadcasts through one static receiver and forwards them to a single static
 * NetStateChangeObserver. registerReceiver stores the observer and registers the receiver,
 * unRegisterReceiver removes it, and a second registerReceiver replaces the observer. Wi-Fi switch
 * states other than enabled report ERROR_DEVICE_NOT_HAVE_WIFI, network states go through
 * setWifiState, and a supplicant authentication error reports ERROR_PASSWORD. The constructor does
 * nothing; all working members are static.
 */
package com.veldevan.link.telvelia.wifimanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import com.veldevan.common.utils.ILThreadPool;
import com.veldevan.link.telvelia.wifimanager.connect.WifiAutoConnectManager;

/**
 * 通过监听连接状态变化的广播接受者
 */
public class NetworkChange {

    public static final String TAG = "NetworkChange";
    /**
     * One observer is shared by all callers; each registerReceiver call overwrites it, and every
     * notify method skips a null observer.
     */
    private static NetStateChangeObserver netStateChangeObserver;
    /**
     * Set by registerReceiver; unRegisterReceiver only attempts unregistering while it is true.
     */
    private static boolean isRegister;

    private static final BroadcastReceiver mWifiConnectBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
                // Every state but ENABLED, including ENABLING, DISABLING and UNKNOWN, is reported
                // as ERROR_DEVICE_NOT_HAVE_WIFI.
                switch (wifiState) {
                    case WifiManager.WIFI_STATE_ENABLED:
                        break;
                    default:
                        if (netStateChangeObserver != null) {
                            netStateChangeObserver.onStatusChange(NetStateChangeObserver.ERROR_DEVICE_NOT_HAVE_WIFI);
                        }
                        break;
                }
            } else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                final NetworkInfo netInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                NetworkInfo.DetailedState state = netInfo.getDetailedState();
                setWifiState(state);
            } else if (action.equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
                // When the extra is absent, 123 is returned, which does not match
                // ERROR_AUTHENTICATING, so only an explicit authentication error reaches the
                // observer.
                int supl_error = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, 123);
                if (supl_error == WifiManager.ERROR_AUTHENTICATING) {
                    if (netStateChangeObserver != null) {
                        netStateChangeObserver.onStatusChange(NetStateChangeObserver.ERROR_PASSWORD);
                    }
                }
            }
        }
    };

    public NetworkChange(Context context) {
    }

    /**
     * Strips the first and last characters, which removes the quotes around an SSID, so "\"Home\""
     * becomes Home. A null SSID is returned unchanged.
     */
    public static String getSSID(Context context) {

        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiinfo = wifiManager.getConnectionInfo();
        String ssid = wifiinfo.getSSID();
        if (ssid != null) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    private static void log(String msg) {
        Log.d(TAG, msg);
    }

    private static void notifyDisconnect() {

        if (netStateChangeObserver != null) {
            netStateChangeObserver.onDisconnect();
        }
    }

    private static void notifyOnMobileConnect() {
        if (netStateChangeObserver != null) {
            netStateChangeObserver.onMobileConnect();
        }
    }

    private static void notifyOnStatusChange(int status) {
        if (netStateChangeObserver != null) {
            netStateChangeObserver.onStatusChange(status);
        }
    }

    /**
     * Unlike the other notify methods, which call the observer on the thread running onReceive,
     * onWifiConnect runs on a thread from ILThreadPool.DefaultThreadPool, so the observer cannot
     * assume the main thread here.
     */
    private static void notifyOnWifiConnect() {
        ILThreadPool.DefaultThreadPool.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                if (netStateChangeObserver != null) {
                    netStateChangeObserver.onWifiConnect();
                }
            }
        });
    }

    public static void registerReceiver(Context mContext, NetStateChangeObserver mNetStateChangeObserver) {

        netStateChangeObserver = mNetStateChangeObserver;
        IntentFilter filter = new IntentFilter();
        // PICK_WIFI_NETWORK and SUPPLICANT_CONNECTION_CHANGE_ACTION have no branch in onReceive,
        // so those intents are received and ignored.
        filter.addAction("android.net.wifi.PICK_WIFI_NETWORK");
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
        filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);


        // From UPSIDE_DOWN_CAKE on, the receiver is registered with RECEIVER_NOT_EXPORTED; earlier
        // versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            mContext.registerReceiver(mWifiConnectBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(mWifiConnectBroadcastReceiver, filter);
        }

        isRegister = true;
    }

    /**
     * Only CONNECTED, DISCONNECTED and FAILED reach the observer; the other listed states are just
     * logged, and unlisted states such as VERIFYING_POOR_LINK do nothing.
     */
    private static void setWifiState(NetworkInfo.DetailedState state) {
        if (state == NetworkInfo.DetailedState.AUTHENTICATING) {
            log("认证中");
        } else if (state == NetworkInfo.DetailedState.BLOCKED) {
            log("阻塞");
        } else if (state == NetworkInfo.DetailedState.CONNECTED) {
            log("连接成功");
            notifyOnWifiConnect();
        } else if (state == NetworkInfo.DetailedState.CONNECTING) {
            // The SSID from WifiAutoConnectManager is used only in the log line.
            log("连接中: " + WifiAutoConnectManager.getInstance().getSSID());
        } else if (state == NetworkInfo.DetailedState.DISCONNECTED) {
            notifyDisconnect();
        } else if (state == NetworkInfo.DetailedState.DISCONNECTING) {
            log("断开连接中");
        } else if (state == NetworkInfo.DetailedState.FAILED) {
            // FAILED is passed as the enum's ordinal, a non-negative number, so it cannot collide
            // with the negative error codes in NetStateChangeObserver.
            notifyOnStatusChange(NetworkInfo.DetailedState.FAILED.ordinal());
        } else if (state == NetworkInfo.DetailedState.IDLE) {
            log("idle");
        } else if (state == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
            log("obtaining ip addr");
        } else if (state == NetworkInfo.DetailedState.SCANNING) {
            log("搜索中");
        } else if (state == NetworkInfo.DetailedState.SUSPENDED) {
            log("suspended");
        }
    }

    /**
     * Unregisters through the given context, falling back to the application context. A receiver
     * registered on neither makes this throw, and the exception is caught and logged.
     */
    public static void unRegisterReceiver(Context mContext) {
        try {
            if (isRegister) {
                try {
                    mContext.unregisterReceiver(mWifiConnectBroadcastReceiver);
                } catch (IllegalArgumentException e) {
                    mContext.getApplicationContext().unregisterReceiver(mWifiConnectBroadcastReceiver);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "unRegisterReceiver " + e.toString());
        }
    }

    /**
     * onStatusChange receives either one of the negative codes below or a DetailedState ordinal
     * from setWifiState.
     */
    public interface NetStateChangeObserver {

        int ERROR_DEVICE_NOT_HAVE_WIFI = -1;
        int ERROR_PASSWORD = -11;

        void onWifiConnect();

        void onMobileConnect();

        void onStatusChange(int status);

        void onDisconnect();

    }

}
