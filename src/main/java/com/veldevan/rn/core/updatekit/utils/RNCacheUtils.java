/*
 * Stores update metadata in two key-value stores. Module version codes go to AppMMKV. Zip file
 * paths go to ACache, keyed by a prefix joined with either a version number or a pk string. Each
 * save/get pair builds its key the same way, so a read finds a value only when given the same
 * arguments as the write.
 */
package com.veldevan.rn.core.updatekit.utils;

import android.content.Context;
import android.util.Log;

import com.veldevan.common.data.mmkv.AppMMKV;

public class RNCacheUtils {
    public static final String TAG = "RNCacheUtils";

    public static void saveVersionCode(String productKey, String moduleName, int versionCode) {
        // For example, productKey "p" and moduleName "home" give the key "p_home_version".
        String key = productKey + "_" + moduleName + "_version";
        AppMMKV.getInstance().put(key, versionCode);
    }

    public static Integer getVersionCode(String productKey, String moduleName) {
        String key = productKey + "_" + moduleName + "_version";
        return AppMMKV.getInstance().getInt(key);
    }

    public static void saveZipPath(Context context, String prefix, int version, String path){
        Log.d(TAG, "saveZipPath: " + prefix + " " + version + " " + path);
        // The prefix and version are joined with no separator, so prefix "zip" and version 12 give
        // "zip12". The pk variants build keys in the same ACache store, so pk "12" with the same
        // prefix hits this entry.
        ACache.get(context).put(prefix + version, path);
    }

    public static String getZipPath(Context context, String prefix, int version){
        Log.d(TAG, "getZipPath: " + prefix + " " + version);
        return ACache.get(context).getAsString(prefix + version);
    }

    public static void saveZipPathWithPk(Context context, String prefix, String pk, String path){
        Log.d(TAG, "saveZipPathWithPk: " + prefix + " " + pk + " " + path);
        ACache.get(context).put(prefix + pk, path);
    }

    public static String getZipPathWithPk(Context context, String prefix, String pk){
        Log.d(TAG, "getZipPathWithPk: " + prefix + " " + pk);
        return ACache.get(context).getAsString(prefix + pk);
    }
}
