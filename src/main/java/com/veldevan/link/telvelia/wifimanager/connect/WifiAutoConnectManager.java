/*
 * A process-wide singleton. init stores the application context and fetches the Wi-Fi and
 * connectivity services, which the getters then hand to WifiDelegate, WifiDelegateV2 and WifiUtil.
 * The rest serves the pre-Q connect path: isExsits finds a saved configuration by SSID,
 * getCipherType turns a capabilities string into a WifiCipherType, and createWifiInfo builds a
 * configuration for that type.
 */
package com.veldevan.link.telvelia.wifimanager.connect;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.util.List;

/**
 * Holds the system Wi-Fi and connectivity services and builds or looks up the configurations a
 * legacy (pre-Q) connect needs.
 */
public class WifiAutoConnectManager {

    public enum WifiCipherType {
        WIFICIPHER_WEP, WIFICIPHER_WPA, WIFICIPHER_NOPASS, WIFICIPHER_INVALID
    }

    /**
     * volatile so that the double-checked getInstance never hands out a half-built instance.
     */
    private static volatile WifiAutoConnectManager instance;

    private Context context;
    private WifiManager wifiManager;
    private ConnectivityManager connManager;

    private WifiAutoConnectManager() {
    }

    public static WifiAutoConnectManager getInstance() {
        if (instance == null) {
            synchronized (WifiAutoConnectManager.class) {
                if (instance == null) {
                    instance = new WifiAutoConnectManager();
                }
            }
        }
        return instance;
    }

    /**
     * Each call replaces the stored services. Until the first call the getters return null, and
     * context must not be null.
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
        this.wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
        this.connManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public WifiManager getWifiManager() {
        return wifiManager;
    }

    public ConnectivityManager getConnManager() {
        return connManager;
    }

    /**
     * Name of the network the phone is on, without the quotes the system adds; "" when unknown.
     */
    public String getSSID() {
        if (wifiManager == null) {
            return "";
        }
        android.net.wifi.WifiInfo info = wifiManager.getConnectionInfo();
        if (info == null || info.getSSID() == null) {
            return "";
        }
        // Strips every quote character, so "Home" becomes Home.
        return info.getSSID().replace("\"", "");
    }

    @SuppressLint("MissingPermission")
    public WifiConfiguration isExsits(String ssid) {
        if (wifiManager == null) {
            return null;
        }
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        if (configs == null) {
            return null;
        }
        for (WifiConfiguration config : configs) {
            // Saved SSIDs are quoted, so ssid is quoted before the comparison; the first match
            // wins.
            if (TextUtils.equals(config.SSID, "\"" + ssid + "\"")) {
                return config;
            }
        }
        return null;
    }

    public WifiConfiguration createWifiInfo(String ssid, String password, WifiCipherType type) {
        WifiConfiguration config = new WifiConfiguration();
        // The bit sets are cleared first so that only the algorithms set below remain.
        config.allowedAuthAlgorithms.clear();
        config.allowedGroupCiphers.clear();
        config.allowedKeyManagement.clear();
        config.allowedPairwiseCiphers.clear();
        config.allowedProtocols.clear();
        config.SSID = "\"" + ssid + "\"";
        // WIFICIPHER_INVALID sets no key management, so only the SSID ends up in the
        // configuration.
        if (type == WifiCipherType.WIFICIPHER_NOPASS) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else if (type == WifiCipherType.WIFICIPHER_WEP) {
            config.hiddenSSID = true;
            // The quotes mark the WEP key as ASCII text rather than hex.
            config.wepKeys[0] = "\"" + password + "\"";
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.wepTxKeyIndex = 0;
        } else if (type == WifiCipherType.WIFICIPHER_WPA) {
            // In quotes the key is read as a passphrase; without them the system would expect a
            // 64-digit hex key.
            config.preSharedKey = "\"" + password + "\"";
            // hiddenSSID makes the system probe for the name, so an access point that hides its
            // SSID can still be joined.
            config.hiddenSSID = true;
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            config.status = WifiConfiguration.Status.ENABLED;
        }
        return config;
    }

    public static WifiCipherType getCipherType(String capabilities) {
        if (TextUtils.isEmpty(capabilities)) {
            return WifiCipherType.WIFICIPHER_NOPASS;
        }
        // The tests are case-sensitive, with WEP first: "[WEP][ESS]" gives WEP,
        // "[WPA2-PSK-CCMP][ESS]" gives WPA, and "[ESS]" gives NOPASS. Any string containing WPA,
        // even an enterprise one, gives WPA.
        if (capabilities.contains("WEP")) {
            return WifiCipherType.WIFICIPHER_WEP;
        }
        if (capabilities.contains("PSK") || capabilities.contains("WPA") || capabilities.contains("SAE")) {
            return WifiCipherType.WIFICIPHER_WPA;
        }
        return WifiCipherType.WIFICIPHER_NOPASS;
    }
}
