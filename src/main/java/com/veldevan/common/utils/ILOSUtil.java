/*
 * Detects MIUI by reading a system property through reflection on the hidden SystemProperties
 * class.
 */
package com.veldevan.common.utils;

import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * Which Android variant the phone runs.
 */
public class ILOSUtil {

    /**
     * True on MIUI, which sets the ro.miui.ui.version.name system property.
     */
    public static boolean isMiui() {
        return !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"));
    }

    /**
     * Any reflection failure gives null, which isMiui treats like an empty value, so detection
     * falls back to false.
     */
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
