/*
 * Keeps an up-to-date list of nearby Wi-Fi networks and reports Wi-Fi on/off, scan and connection
 * changes to up to three listeners. The constructor registers WifiReceiver, which turns system
 * broadcasts into calls to modifyWifi or into handler messages. The handler then runs the matching
 * listener on the main thread. modifyWifi() rebuilds the list from scan results and merges it with
 * the previous one, while modifyWifi(ssid, state) only relabels entries. The wifis list is shared
 * state guarded by its own monitor, and destroy must be the last call, since it unregisters the
 * receiver and nulls the fields.
 */
package com.veldevan.link.telvelia.wifimanager;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import com.veldevan.common.iot.model.WifiInfo;
import com.veldevan.common.utils.ILNetwork;
import com.veldevan.common.utils.ILToastUtil;
import com.fentaria.loglib.Ilog;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Subclasses supply the remaining IWifiManager methods, including scanWifi, which the receiver
 * calls when Wi-Fi turns on.
 */
public abstract class BaseWifiManager implements IWifiManager {

    private static final String TAG = "BaseWifiManager";
    public Context context;
    public android.net.wifi.WifiManager manager;
    /**
     * The list object is cleared and refilled rather than reassigned, so it stays the same monitor
     * for both modifyWifi methods and the same reference handed to OnWifiChangeListener.
     */
    public List<IWifi> wifis;// 所有wifi
    public OnWifiChangeListener onWifiChangeListener;// wifi 变化监听
    public OnWifiStateChangeListener onWifiStateChangeListener;// wifi 状态变化监听
    public OnWifiConnectListener onWifiConnectListener;// wifi 连接状态变化监听

    public WifiReceiver wifiReceiver;

    /**
     * Internal message codes for the handler; the receiver maps the platform's WIFI_STATE_* values
     * onto them, so they need not equal the platform constants. Codes 1 to 5 go to the state
     * listener, 6 to the list listener, and 7 and 8 to the connect listener.
     */
    public static final int WIFI_STATE_DISABLED = 1;
    public static final int WIFI_STATE_DISABLING = 2;
    public static final int WIFI_STATE_ENABLING = 3;
    public static final int WIFI_STATE_ENABLED = 4;
    public static final int WIFI_STATE_UNKNOWN = 5;
    public static final int WIFI_STATE_MODIFY = 6;
    public static final int WIFI_STATE_CONNECTED = 7;
    public static final int WIFI_STATE_UNCONNECTED = 8;

    // handler
    public Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case WIFI_STATE_MODIFY:
                    if (onWifiChangeListener != null) {
                        onWifiChangeListener.onWifiChanged(wifis);
                    }
                    break;
                case WIFI_STATE_DISABLED:
                    if (onWifiStateChangeListener != null) {
                        onWifiStateChangeListener.onStateChanged(State.DISABLED);
                    }
                    break;
                case WIFI_STATE_DISABLING:
                    if (onWifiStateChangeListener != null) {
                        onWifiStateChangeListener.onStateChanged(State.DISABLING);
                    }
                    break;
                case WIFI_STATE_ENABLED:
                    if (onWifiStateChangeListener != null) {
                        onWifiStateChangeListener.onStateChanged(State.ENABLED);
                    }
                    break;
                case WIFI_STATE_ENABLING:
                    if (onWifiStateChangeListener != null) {
                        onWifiStateChangeListener.onStateChanged(State.ENABLING);
                    }
                    break;
                case WIFI_STATE_UNKNOWN:
                    if (onWifiStateChangeListener != null) {
                        onWifiStateChangeListener.onStateChanged(State.UNKNOWN);
                    }
                    break;
                case WIFI_STATE_CONNECTED:
                    if (onWifiConnectListener != null) {
                        onWifiConnectListener.onConnectChanged(true);
                    }
                    break;
                case WIFI_STATE_UNCONNECTED:
                    if (onWifiConnectListener != null) {
                        onWifiConnectListener.onConnectChanged(false);
                    }
                    break;
            }
        }
    };

    public BaseWifiManager(Context context) {
        this.context = context;
        this.manager = (android.net.wifi.WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        this.wifis = new ArrayList<>();

        wifiReceiver = new WifiReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(android.net.wifi.WifiManager.WIFI_STATE_CHANGED_ACTION); // wifi 开关状态变化
        filter.addAction(android.net.wifi.WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);// wifi 扫描结束
        filter.addAction(android.net.wifi.WifiManager.NETWORK_STATE_CHANGED_ACTION);  // wifi 网络连接状态变化
        filter.addAction("android.net.wifi.supplicant.STATE_CHANGE");//wifi 连接状态监听
        // The receiver is live from construction on, so broadcasts can arrive before any listener
        // is set; such events still update wifis, but their callbacks are dropped by the null
        // checks in the handler.
        context.registerReceiver(wifiReceiver, filter);// 注册

    }

    @Override
    public void destroy() {
        this.onWifiStateChangeListener = null;
        this.onWifiConnectListener = null;
        this.onWifiChangeListener = null;
        // Unregistering needs context, so it happens before context is nulled below; removing
        // queued messages keeps any already-posted callback from firing after teardown.
        context.unregisterReceiver(wifiReceiver);
        handler.removeCallbacksAndMessages(null);// 移除延迟 msg
        this.manager = null;
        this.wifis = null;
        this.context = null;
    }

    /**
     * 获取当前连接的wifi信息
     */
    public WifiInfo getConnectedWifi() {

        // Every return path hands back this object; when ILNetwork.isWifi() is false its fields
        // keep their defaults.
        WifiInfo wifiInfoResult = new WifiInfo();
        if (!ILNetwork.isWifi()) {
            return wifiInfoResult;
        }
        String SSID = "";
        android.net.wifi.WifiInfo wifiInfo = ((android.net.wifi.WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();

        int version = Build.VERSION.SDK_INT;
        int frequency = wifiInfo.getFrequency();
        // is5Ghz is set before the version branches, so even the early return on API 27 without a
        // connection carries it.
        wifiInfoResult.is5Ghz = ILNetwork.is5GHz(frequency);

        // Branches by API level: 29 and above look up the configured network with the connected
        // networkId, 27 reads the SSID from the active NetworkInfo's extra info, and 26 and below,
        // and 28, use WifiInfo.getSSID() directly. Example: on API 30 with networkId 3, the
        // configuration whose networkId is 3 supplies the SSID.
        if (version > 26 && version != 28 && version != 27) {
            android.net.wifi.WifiManager mWifiManager = (android.net.wifi.WifiManager) context.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            android.net.wifi.WifiInfo connectionInfo = mWifiManager.getConnectionInfo();

            // Kept as the SSID if no configured network matches networkId; a match replaces it
            // with the configuration's SSID, which may be quoted, hence the second strip at the
            // end.
            SSID = connectionInfo.getSSID().replace("\"", "");

            int networkId = connectionInfo.getNetworkId();
            List<WifiConfiguration> configuredNetworks = mWifiManager.getConfiguredNetworks();
            for (WifiConfiguration wifiConfig : configuredNetworks) {
                if (wifiConfig.networkId == networkId) {
                    SSID = wifiConfig.SSID;
                    break;
                }
            }
        } else if (version == 27) {
            ConnectivityManager connManager = (ConnectivityManager) context.getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
            if (networkInfo.isConnected() && networkInfo.getExtraInfo() != null) {
                SSID = networkInfo.getExtraInfo();
            } else {
                // On API 27 with no connected network carrying extra info, returns with no SSID
                // set.
                return wifiInfoResult;
            }
        } else {
            SSID = wifiInfo.getSSID();
        }
        // Quotes are stripped here for every branch, so "\"Office\"" becomes Office.
        wifiInfoResult.ssid = SSID.replace("\"", "");

        return wifiInfoResult;
    }


    /**
     * 修改配置列表
     */
    public void modifyWifi() {
        Log.d(TAG, "modifyWifi: ");
        synchronized (wifis) {
            // wifi 搜索结果
            List<ScanResult> results = manager.getScanResults();
            List<IWifi> temps = new LinkedList<>();
            List<IWifi> newWifis = new ArrayList<>();
            Log.d(TAG, "modifyWifi: results " + results.toString());
            // Both fine and coarse location must be granted; if either is missing, a toast is
            // shown and the method returns without touching wifis or posting a message.
            if (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.ACCESS_FINE_LOCATION) != PermissionChecker.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) !=
                    PermissionChecker.PERMISSION_GRANTED) {
                ILToastUtil.showLongToast(context, "no Permission");
                return;
            }
            Log.d(TAG, "modifyWifi: getConfiguredNetworks");

            // Configured networks are read only below API 26; from 26 on, Wifi.create receives
            // null for configs.
            @SuppressLint("MissingPermission")
            List<WifiConfiguration> configs =
                    (Build.VERSION.SDK_INT < 26) ? manager.getConfiguredNetworks() : null; // 配置列表
            // The connected SSID and IP are read once and passed to every Wifi.create call, and
            // null results from create are skipped.
            String connected = manager.getConnectionInfo().getSSID(); // 已连接的 SSID
            int ip = manager.getConnectionInfo().getIpAddress();

            for (ScanResult result : results) {
                IWifi wifi = Wifi.create(manager, result, configs, connected, ip);
                if (wifi == null) continue;
                newWifis.add(wifi);
            }
            newWifis = WifiHelper.removeDuplicate(newWifis);// 移除重复;

            // merge old and new

            for (IWifi newWifi : newWifis) {
                boolean merge = false;
                for (IWifi wifi : wifis) {
                    if (wifi.equals(newWifi)) {
                        IWifi mw = wifi.merge(newWifi);
                        temps.add(mw);
                        merge = true;
                    }
                }
                if (!merge) temps.add(newWifi);
            }

            wifis.clear();
            wifis.addAll(temps);

            // Posted while the lock is held, but the listener runs later on the main thread and
            // receives the same wifis reference.
            handler.sendEmptyMessage(WIFI_STATE_MODIFY);
        }
    }

    /**
     * Tags the entries whose SSID equals ssid with state and moves them to the front, clearing
     * state on all others. Example: wifis [A, B, C] with ssid "B" becomes [B(state), A(null),
     * C(null)]; several matches each go to index 0, so the last matched ends first. ssid must be
     * non-null, as equals is called on it.
     */
    public void modifyWifi(String ssid, String state) {
        synchronized (wifis) {
            List<IWifi> list = new ArrayList<>();
            for (IWifi wifi : wifis) {
                if (ssid.equals(wifi.SSID())) {
                    wifi.state(state);
                    list.add(0, wifi);
                } else {
                    wifi.state(null);
                    list.add(wifi);
                }
            }

            wifis.clear();
            wifis.addAll(list);

            handler.sendEmptyMessage(WIFI_STATE_MODIFY);
        }
    }

    @Override
    public void setOnWifiChangeListener(OnWifiChangeListener onWifiChangeListener) {
        this.onWifiChangeListener = onWifiChangeListener;
    }

    @Override
    public void setOnWifiConnectListener(OnWifiConnectListener onWifiConnectListener) {
        this.onWifiConnectListener = onWifiConnectListener;
    }

    @Override
    public void setOnWifiStateChangeListener(OnWifiStateChangeListener onWifiStateChangeListener) {
        this.onWifiStateChangeListener = onWifiStateChangeListener;
    }

    @Override
    public void startWIFISetting(Context activityContext) {
        WifiHelper.startWIFISettingPage(activityContext);
    }

    /* 当wifi 配置改变时, 获取新列表, 并回调; */
    public class WifiReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();
            // Intents without an action are ignored.
            if (TextUtils.isEmpty(intentAction))
                return;

            if (intentAction.equals(android.net.wifi.WifiManager.WIFI_STATE_CHANGED_ACTION)) {

                int wifiState = intent.getIntExtra(android.net.wifi.WifiManager.EXTRA_WIFI_STATE,
                        android.net.wifi.WifiManager.WIFI_STATE_UNKNOWN);
                switch (wifiState) {
                    case android.net.wifi.WifiManager.WIFI_STATE_DISABLED:// 不可用

                        handler.sendEmptyMessage(WIFI_STATE_DISABLED);
                        break;
                    case android.net.wifi.WifiManager.WIFI_STATE_DISABLING:// 不可用中
                        handler.sendEmptyMessage(WIFI_STATE_DISABLING);
                        break;
                    case android.net.wifi.WifiManager.WIFI_STATE_ENABLING:// 可用中
                        handler.sendEmptyMessage(WIFI_STATE_ENABLING);
                        break;
                    case android.net.wifi.WifiManager.WIFI_STATE_ENABLED:// 可用
                        // scanWifi() is called on the receiver's thread before the ENABLED message
                        // is posted.
                        BaseWifiManager.this.scanWifi();
                        handler.sendEmptyMessage(WIFI_STATE_ENABLED);
                        break;
                    case android.net.wifi.WifiManager.WIFI_STATE_UNKNOWN:
                        handler.sendEmptyMessage(WIFI_STATE_UNKNOWN);
                        break;
                    default:
                        // 未识别的状态, handler 不做处理
                        handler.sendEmptyMessage(0);
                        break;
                }
            } else if (intentAction.equals(android.net.wifi.WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                // The list is rebuilt only when EXTRA_RESULTS_UPDATED is true; a scan reported
                // without new results leaves wifis as it is.
                if (intent.getBooleanExtra(android.net.wifi.WifiManager.EXTRA_RESULTS_UPDATED, false)) {
                    modifyWifi();
                }
            } else if (intentAction.equals(android.net.wifi.WifiManager.NETWORK_STATE_CHANGED_ACTION)) {

                // 获取连接详情
                NetworkInfo networkInfo = intent.getParcelableExtra(android.net.wifi.WifiManager.EXTRA_NETWORK_INFO);
                if (networkInfo == null) return;

                NetworkInfo.DetailedState state = networkInfo.getDetailedState();
                Ilog.i(TAG, "onReceive:" + "state " + state);
                if (state == null) return;

                // The SSID comes from NetworkInfo's extra info; broadcasts without it are dropped,
                // as are IDLE, SCANNING and any state not listed below, such as CONNECTING.
                String ssid = networkInfo.getExtraInfo();
                if (TextUtils.isEmpty(ssid)) return;
                String connectingState = "";
                // CONNECTED and DISCONNECTED rebuild the whole list and fire the connect listener
                // with true or false; every other listed state only attaches a status label to the
                // matching entry through modifyWifi(ssid, state).
                if (state == NetworkInfo.DetailedState.IDLE || state == NetworkInfo.DetailedState.SCANNING) {
                    return;
                } else if (state == NetworkInfo.DetailedState.AUTHENTICATING) {
                    connectingState = "身份验证中...";
                } else if (state == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
                    connectingState = "获取地址信息...";
                } else if (state == NetworkInfo.DetailedState.CONNECTED) {
                    modifyWifi();// 更新状态
                    handler.sendEmptyMessage(WIFI_STATE_CONNECTED); // 发出回调
                    return;
                } else if (state == NetworkInfo.DetailedState.SUSPENDED) {
                    connectingState = "连接中断";
                } else if (state == NetworkInfo.DetailedState.DISCONNECTING) {
                    connectingState = "断开中...";
                } else if (state == NetworkInfo.DetailedState.DISCONNECTED) {
                    modifyWifi();
                    handler.sendEmptyMessage(WIFI_STATE_UNCONNECTED);
                    return;
                } else if (state == NetworkInfo.DetailedState.FAILED) {
                    connectingState = "连接失败";
                } else if (state == NetworkInfo.DetailedState.BLOCKED) {
                    connectingState = "wifi无效";
                } else if (state == NetworkInfo.DetailedState.VERIFYING_POOR_LINK) {
                    connectingState = "信号差";
                } else if (state == NetworkInfo.DetailedState.CAPTIVE_PORTAL_CHECK) {
                    connectingState = "强制登陆门户";
                } else {
                    return;
                }
                modifyWifi(ssid, connectingState);
            } else if (intentAction.equals("android.net.wifi.supplicant.STATE_CHANGE")) {
                // 获取连接详情
                if (!intent.hasExtra(android.net.wifi.WifiManager.EXTRA_SUPPLICANT_ERROR)) return;

                // The SSID is taken from the current connection info, not from the broadcast.
                String ssid = manager.getConnectionInfo().getSSID();
                if (TextUtils.isEmpty(ssid)) return;

                String error = "";
                int supl_error = intent.getIntExtra(android.net.wifi.WifiManager.EXTRA_SUPPLICANT_ERROR, -1);
                // Every supplicant error except ERROR_AUTHENTICATING gets the generic label.
                // Broadcasts without the error extra are ignored above.
                switch (supl_error) {
                    case android.net.wifi.WifiManager.ERROR_AUTHENTICATING:
                        error = "密码错误";
                        break;
                    default:
                        error = "身份验证出现问题";
                        break;
                }
                modifyWifi(ssid, error);
            }
        }
    }
}
