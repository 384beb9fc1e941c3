/*
 * Reads and writes single tuning values in the app's private preferences file, returning the
 * caller's default when the key is missing or no context is given.
 */
package com.veldevan.vrlib.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Tuning values of the panorama views (fisheye circle, mesh density), kept in preferences so a
 * device model can override them; the built-in default otherwise.
 */
public class Profile {

    private static final String PREFS = "vrlib_profile";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static float getFloatParam(Context context, String key, float defaultValue) {
        if (context == null) return defaultValue;
        // A key must be read with the same type it was written with, since SharedPreferences
        // throws ClassCastException otherwise.
        return prefs(context).getFloat(key, defaultValue);
    }

    public static int getIntParam(Context context, String key, int defaultValue) {
        if (context == null) return defaultValue;
        return prefs(context).getInt(key, defaultValue);
    }

    public static String getStringParam(Context context, String key, String defaultValue) {
        if (context == null) return defaultValue;
        return prefs(context).getString(key, defaultValue);
    }

    public static void setFloatParam(Context context, String key, float value) {
        // apply updates the in-memory preferences at once and writes the file in the background.
        prefs(context).edit().putFloat(key, value).apply();
    }

    public static void setIntParam(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }
}
