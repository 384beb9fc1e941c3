package com.veldevan.common.data.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

import com.veldevan.common.application.BaseApp;

/**
 * The app's key/value store. Values are kept in one SharedPreferences file; a boolean is stored
 * as the int 1 or 0, so it can be read back with getInt as well as getBoolean.
 */
public class AppMMKV {

    private static final String NAME = "app_mmkv";

    private static volatile AppMMKV instance;

    private final SharedPreferences store;

    private AppMMKV(Context context) {
        store = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static AppMMKV getInstance() {
        if (instance == null) {
            synchronized (AppMMKV.class) {
                if (instance == null) {
                    instance = new AppMMKV(BaseApp.getContext());
                }
            }
        }
        return instance;
    }

    public SharedPreferences getMMKV() {
        return store;
    }

    public boolean containsKey(SharedPreferences kv, String key) {
        return kv.contains(key);
    }

    public void put(String key, String value) {
        store.edit().putString(key, value).apply();
    }

    public void put(String key, int value) {
        store.edit().putInt(key, value).apply();
    }

    public void put(String key, long value) {
        store.edit().putLong(key, value).apply();
    }

    public void put(String key, float value) {
        store.edit().putFloat(key, value).apply();
    }

    public void put(String key, boolean value) {
        store.edit().putInt(key, value ? 1 : 0).apply();
    }

    /**
     * Null when the key holds no string.
     */
    public String getString(String key) {
        Object value = store.getAll().get(key);
        return value instanceof String ? (String) value : null;
    }

    public int getInt(String key) {
        Object value = store.getAll().get(key);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public long getLong(String key) {
        Object value = store.getAll().get(key);
        return value instanceof Number ? ((Number) value).longValue() : 0L;
    }

    public boolean getBoolean(String key) {
        return getInt(key) == 1;
    }

    public void removeKey(String key) {
        store.edit().remove(key).apply();
    }
}
