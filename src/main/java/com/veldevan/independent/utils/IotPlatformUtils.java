/*
 * Decides the platform from the model string alone.
 */
package com.veldevan.independent.utils;

import android.text.TextUtils;

/**
 * Tells which IoT platform a device model belongs to. Models of the app's own cloud are dotted
 * names (brand.category.model, e.g. "veldevan.camera.ipc016"); devices of the Aliyun IoT platform
 * carry the platform's product key instead (e.g. "a1znn6t1et8"), which has no dots.
 */
public class IotPlatformUtils {

    private IotPlatformUtils() {
    }

    public static boolean isAL(String model) {
        // Any non-empty string without a dot counts, e.g. "abc" gives true and "a.b" gives false;
        // null or "" give false.
        return !TextUtils.isEmpty(model) && !model.contains(".");
    }
}
