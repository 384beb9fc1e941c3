/*
 * Static helpers that check whether the phone is joined to a device's provisioning hotspot by
 * matching the current Wi-Fi SSID against a fixed name pattern.
 */
package com.veldevan.iot.utils;

import android.text.TextUtils;

import com.veldevan.common.application.BaseApp;
import com.veldevan.link.telvelia.wifimanager.connect.WifiUtil;

import java.util.regex.Pattern;

/**
 * <p>
 * 工具类
 */

public class Utils {
    /**
     * 检查配网热点连接
     *
     * @return
     */
    public static boolean checkImiAp() {
        WifiUtil wifi = new WifiUtil(BaseApp.getContext());
        String ssid = wifi.getNowLinkedWifiSSID();
        return checkLocalSSID(ssid);
    }

    /**
     * 检查连接的配网热点是否符合规则
     *
     * @param ssid
     * @return
     */
    public static boolean checkLocalSSID(String ssid) {
        // Null or empty SSID is rejected. Otherwise the whole name must match: "imi_ABCDEFGHIJK_x"
        // passes, "imi_ABC_x" fails.
        if (TextUtils.isEmpty(ssid))
            return false;
        //正则匹配配网热点名称
        return Pattern.matches("imi_[a-zA-Z0-9]{11}_.+", ssid);
    }




}
