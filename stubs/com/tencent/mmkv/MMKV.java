// Stand-in for Tencent MMKV (its jar needs JNI): a working key-value store over SharedPreferences,
// one preferences file per MMKV id.
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class MMKV {

    public static final int SINGLE_PROCESS_MODE = 1;
    public static final int MULTI_PROCESS_MODE = 2;
    private static final String DEFAULT_ID = "mmkv.default";

    private static Context sContext;
    private static String sRootDir;

    private final SharedPreferences preferences;
    private final String mmapID;

    private MMKV(String mmapID) {
        if (sContext == null) {
            throw new IllegalStateException("You should Call MMKV.initialize() first.");
        }
        this.mmapID = mmapID;
        this.preferences = sContext.getSharedPreferences("mmkv_" + mmapID, Context.MODE_PRIVATE);
    }

    /** Returns the root dir the data would live in. */
    public static String initialize(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Only the directory path is computed and nothing is created there, since the data goes to
        // SharedPreferences; MMKV's own initialize also loads its native library and keeps its
        // files in this directory.
        sRootDir = sContext.getFilesDir().getAbsolutePath() + "/mmkv";
        return sRootDir;
    }

    public static String getRootDir() {
        return sRootDir;
    }

    public static MMKV defaultMMKV() {
        return new MMKV(DEFAULT_ID);
    }

    public static MMKV mmkvWithID(String mmapID) {
        return new MMKV(mmapID);
    }

    public static MMKV mmkvWithID(String mmapID, int mode) {
        // The mode is ignored, so this gives the same single-process SharedPreferences store as
        // the one-argument overload, whereas MMKV's MULTI_PROCESS_MODE shares one store across
        // processes.
        return new MMKV(mmapID);
    }

    public String mmapID() {
        return mmapID;
    }

    public boolean encode(String key, boolean value) { return preferences.edit().putBoolean(key, value).commit(); }
    public boolean encode(String key, int value) { return preferences.edit().putInt(key, value).commit(); }
    public boolean encode(String key, long value) { return preferences.edit().putLong(key, value).commit(); }
    public boolean encode(String key, float value) { return preferences.edit().putFloat(key, value).commit(); }
    public boolean encode(String key, double value) { return preferences.edit().putLong(key, Double.doubleToRawLongBits(value)).commit(); }
    public boolean encode(String key, String value) { return preferences.edit().putString(key, value).commit(); }
    public boolean encode(String key, Set<String> value) { return preferences.edit().putStringSet(key, value).commit(); }

    public boolean decodeBool(String key) { return decodeBool(key, false); }
    public boolean decodeBool(String key, boolean def) { return get(() -> preferences.getBoolean(key, def), def); }
    public int decodeInt(String key) { return decodeInt(key, 0); }
    public int decodeInt(String key, int def) { return get(() -> preferences.getInt(key, def), def); }
    public long decodeLong(String key) { return decodeLong(key, 0L); }
    public long decodeLong(String key, long def) { return get(() -> preferences.getLong(key, def), def); }
    public float decodeFloat(String key) { return decodeFloat(key, 0f); }
    public float decodeFloat(String key, float def) { return get(() -> preferences.getFloat(key, def), def); }
    public double decodeDouble(String key) { return decodeDouble(key, 0d); }
    public double decodeDouble(String key, double def) {
        return preferences.contains(key) ? get(() -> Double.longBitsToDouble(preferences.getLong(key, 0L)), def) : def;
    }
    public String decodeString(String key) { return decodeString(key, null); }
    public String decodeString(String key, String def) { return get(() -> preferences.getString(key, def), def); }
    public Set<String> decodeStringSet(String key) { return decodeStringSet(key, null); }
    public Set<String> decodeStringSet(String key, Set<String> def) { return get(() -> preferences.getStringSet(key, def), def); }

    public boolean containsKey(String key) { return preferences.contains(key); }
    public String[] allKeys() { return preferences.getAll().keySet().toArray(new String[0]); }
    public long count() { return preferences.getAll().size(); }
    public void removeValueForKey(String key) { preferences.edit().remove(key).commit(); }
    public void removeValuesForKeys(String[] keys) {
        SharedPreferences.Editor editor = preferences.edit();
        for (String key : keys) editor.remove(key);
        editor.commit();
    }
    public void clearAll() { preferences.edit().clear().commit(); }

    private interface Getter<T> {
        T get();
    }

    /** A value stored under the key with another type reads as the default. */
    private static <T> T get(Getter<T> getter, T def) {
        try {
            return getter.get();
        } catch (ClassCastException e) {
            return def;
        }
    }
}
