/*
 * Builds a flat string map of device and app facts from Build constants, the package manager and
 * the display metrics. The device id comes from the loglib Utils class.
 */
package com.telvelia.statistics.main.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.HashMap;
import java.util.Map;

/**
 * Device facts sent with every statistics event.
 */
public class Utils {

    public static String getDeviceIdInner() {
        return com.fentaria.loglib.utils.Utils.getDeviceIdInner();
    }

    public static Map<String, String> getDeviceInfos(Context context) {
        Map<String, String> infos = new HashMap<>();
        infos.put("brand", String.valueOf(Build.BRAND));
        infos.put("deviceModel", String.valueOf(Build.MODEL));
        infos.put("osVersion", String.valueOf(Build.VERSION.RELEASE));
        // When the package lookup throws, the map is returned without appVersion and packageName,
        // and the rest of the call still completes.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            infos.put("appVersion", String.valueOf(info.versionName));
            infos.put("packageName", context.getPackageName());
        } catch (Exception ignored) {
            // not installed as a package (tests): no app version
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Width by height in pixels, for example "1080x2340".
        infos.put("resolution", metrics.widthPixels + "x" + metrics.heightPixels);
        return infos;
    }
}
