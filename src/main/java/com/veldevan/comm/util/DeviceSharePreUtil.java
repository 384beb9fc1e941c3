/*
 * Wraps one private SharedPreferences file and prefixes every key with the owner, so several
 * owners can share the file. All writes go through apply, which commits in the background.
 */
package com.veldevan.comm.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A named SharedPreferences file whose keys are kept apart per owner (e.g. "main" or a device
 * id): every key is stored as owner + "_" + key.
 */
public class DeviceSharePreUtil {

    private final SharedPreferences sp;
    private final String owner;

    public DeviceSharePreUtil(Context context, String fileName, String owner) {
        this.sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        // A null owner becomes "", so stored keys look like "_volume".
        this.owner = owner == null ? "" : owner;
    }

    private String key(String key) {
        return owner + "_" + key;
    }

    public void putValue(String key, String value) {
        sp.edit().putString(key(key), value).apply();
    }

    public String getStrValue(String key) {
        // Missing keys read as "", 0 or the given default rather than null.
        return sp.getString(key(key), "");
    }

    public void putLong(String key, long value) {
        sp.edit().putLong(key(key), value).apply();
    }

    public long getLongValue(String key) {
        return sp.getLong(key(key), 0L);
    }

    public void putBoolean(String key, boolean value) {
        sp.edit().putBoolean(key(key), value).apply();
    }

    public boolean getBooleanValue(String key, boolean defValue) {
        return sp.getBoolean(key(key), defValue);
    }

    public void putBln(String key, boolean value) {
        // Same as putBoolean; getBlnValue reads the value back with false as its default.
        putBoolean(key, value);
    }

    /** False when the key holds nothing. */
    public boolean getBlnValue(String key) {
        return getBooleanValue(key, false);
    }

    public void remove(String key) {
        sp.edit().remove(key(key)).apply();
    }

    public void clear() {
        SharedPreferences.Editor editor = sp.edit();
        String prefix = owner + "_";
        // Removes only this owner's keys: owner "dev1" drops "dev1_volume" and leaves
        // "main_volume". All removals go into one editor and one apply.
        for (String k : sp.getAll().keySet()) {
            if (k.startsWith(prefix)) {
                editor.remove(k);
            }
        }
        editor.apply();
    }
}
