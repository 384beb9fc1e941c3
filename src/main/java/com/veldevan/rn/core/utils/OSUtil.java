/*
 * Detects vendor ROMs from a system property read by reflection and from Build fields. Version
 * checks parse the first run of digits in the text, and every failure ends in false.
 */
package com.veldevan.rn.core.utils;

import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * ROM checks of the plug-in pages' status bar code (TitleBarUtil): MIUI and its version
 * (ro.miui.ui.version.name, "V6", "V12"...), and Flyme with its version (from Build.DISPLAY,
 * e.g. "Flyme OS 4.5.4.2U"). MIUI 6+ and Flyme 4+ have their own dark-status-bar switches.
 */
public final class OSUtil {

    private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";

    private OSUtil() {
    }

    public static boolean isMiui() {
        // Either a non-empty version property or a manufacturer match (case ignored) counts, so a
        // device without the property can still qualify.
        return !TextUtils.isEmpty(getSystemProperty(KEY_MIUI_VERSION_NAME))
                || "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** MIUI with UI version 6 or later. */
    public static boolean isMIUI6Later() {
        String name = getSystemProperty(KEY_MIUI_VERSION_NAME);
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        // Unlike isMiui, only the property counts here; e.g. "V12" gives 12, true, and "V5" gives
        // 5, false.
        return firstNumber(name) >= 6;
    }

    public static boolean isFlyme() {
        String display = Build.DISPLAY;
        return display != null && display.toLowerCase().contains("flyme");
    }

    /** Flyme with version 4 or later. */
    public static boolean isFlymeOS4Later() {
        if (!isFlyme()) {
            return false;
        }
        return firstNumber(Build.DISPLAY) >= 4;
    }

    private static int firstNumber(String text) {
        // Takes only the first run of digits, e.g. "Ver 4.5.2" yields 4. Text with no digits, or
        // digits too long for an int, yields 0.
        Matcher m = Pattern.compile("(\\d+)").matcher(text);
        if (m.find()) {
            try {
                return Integer.parseInt(m.group(1));
            } catch (NumberFormatException ignored) {
                return 0;
            }
        }
        return 0;
    }

    private static String getSystemProperty(String key) {
        try {
            // SystemProperties is not public API, so it is reached by reflection. Any failure of
            // class, method or call ends in null, which callers treat as empty.
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Exception e) {
            return null;
        }
    }
}
