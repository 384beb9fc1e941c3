package com.veldevan.independent.wifimanager;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * Small helpers around the Wi-Fi list and the system Wi-Fi settings page.
 */
public class WifiHelper {

    /**
     * Keeps the first entry of every SSID, or the stronger one when the same SSID was seen on
     * several access points.
     */
    public static List<IWifi> removeDuplicate(List<IWifi> list) {
        List<IWifi> result = new ArrayList<>();
        for (IWifi wifi : list) {
            int index = -1;
            for (int i = 0; i < result.size(); i++) {
                if (result.get(i).SSID().equals(wifi.SSID())) {
                    index = i;
                    break;
                }
            }
            if (index < 0) {
                result.add(wifi);
            } else if (result.get(index).level() < wifi.level()) {
                result.set(index, wifi);
            }
        }
        return result;
    }

    public static void startWIFISettingPage(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent fallback = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
            if (!(context instanceof android.app.Activity)) {
                fallback.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(fallback);
        }
    }
}
