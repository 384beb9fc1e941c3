/*
 * Wraps a private SharedPreferences file with typed put and get calls.
 */
package com.veldevan.decoder.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small typed access to one preferences file.
 */
public class SharePrefHelper {

    private final SharedPreferences prefs;

    public SharePrefHelper(Context context, String name) {
        this.prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void putValue(String key, String value) {
        // Each put opens its own editor and applies asynchronously, so several puts are separate
        // writes, and a later read already sees the value in memory.
        prefs.edit().putString(key, value).apply();
    }

    public void putValue(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void putValue(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public String getStrValue(String key) {
        // A missing key gives null. A key stored with another type makes the typed getters throw
        // ClassCastException.
        return prefs.getString(key, null);
    }

    public int getIntValue(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public boolean getBoolValue(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }
}
