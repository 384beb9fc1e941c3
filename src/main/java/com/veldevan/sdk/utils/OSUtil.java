/*
 * Decides whether the device runs MIUI by reading a ROM system property through reflection on the
 * hidden SystemProperties class, and by falling back to the manufacturer string. Any reflection
 * failure yields null, which counts as the property being absent.
 */
package com.veldevan.sdk.utils;

import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * Tells whether the phone runs MIUI (the maker's ROM has its own notification and permission
 * rules).
 */
public class OSUtil {

    private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";

    public static boolean isMIUI() {
        return !TextUtils.isEmpty(getSystemProperty(KEY_MIUI_VERSION_NAME))
                || "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * Alias of isMIUI with the same result.
     */
    public static boolean isMiui() {
        return isMIUI();
    }

    private static String getSystemProperty(String key) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Exception e) {
            return null;
        }
    }
}
