/*
 * Builds and parses the SSID strings for a device's access point in the form
 * "imi_<productKey>_<mac>", and shortens MAC strings. getAPSSid writes the format, and
 * getPKMACForSSID splits it back into productKey and mac on '_'.
 */
package com.veldevan.iotplan.aliyun.iot.bind;

import android.text.TextUtils;

import io.reactivex.annotations.NonNull;

public class Utils {
    public static final String PREFIX = "imi_";

    /*获取设备相关信息*/
    public static class DevSsidInfo {
        public String productKey;
        public String mac;

        public DevSsidInfo(String productKey, String mac) {
            this.productKey = productKey;
            this.mac = mac;
        }

        public DevSsidInfo(String mac) {
            this.mac = mac;
        }
    }

    /**
     * ssid must not be null, since split is called on it directly. For example,
     * "imi_a1b2_001122334455" gives productKey "a1b2" with mac "001122334455", and
     * "imi_001122334455" gives only the mac. An SSID with no '_' returns null.
     */
    public static DevSsidInfo getPKMACForSSID(String ssid) {
        String[] items = ssid.split("_");
        if (items.length < 2) {
            return null;
        }
        // A 12-character second part is read as a bare MAC, so productKey stays null.
        if (items.length == 2 && items[1].length() == 12) {
            return new DevSsidInfo(items[1]);
        } else {
            // Two parts where the second is not 12 characters long reaches this line with an empty
            // mac, as getAPSSid produces for an empty mac.
            return new DevSsidInfo(items[1], items.length > 2 ? items[2] : "");
        }
    }

    /**
     * Example: pk "a1b2" with mac "001122334455" gives "imi_a1b2_001122334455", and an empty mac
     * gives "imi_a1b2_".
     */
    public static String getAPSSid(@NonNull String pk, @NonNull String mac) {
        if (TextUtils.isEmpty(mac)) {
            return String.format("%s%s_", PREFIX, pk);
        } else {
            return String.format("%s%s_%s", PREFIX, pk, mac);
        }
    }

    /**
     * An empty name yields just the prefix "imi_".
     */
    public static String getAPSSid(@NonNull String name) {
        if (TextUtils.isEmpty(name)) {
            return PREFIX;
        } else {
            return String.format("%s%s", PREFIX, name);
        }
    }


    /**
     * A 12-character MAC keeps its last six characters, so "001122334455" becomes "334455". Any
     * other length is returned unchanged.
     */
    public static String getSubMacAddress(String mac) {
        return mac.length() == 12 ? mac.substring(6) : mac;
    }

    /**
     * Returns the MAC unchanged, in contrast to getSubMacAddress.
     */
    public static String getSubMacAddressRaw(String mac) {
        return mac;
    }
}
