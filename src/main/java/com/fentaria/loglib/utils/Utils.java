/*
 * Provides one device id per installation and caches it in memory after the first lookup that has
 * a context.
 */
package com.fentaria.loglib.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import com.fentaria.loglib.XLog;

import java.util.UUID;

/**
 * Device helpers of the log library.
 */
public class Utils {

    private static final String SP_NAME = "xlog_device";
    private static final String KEY_DEVICE_ID = "device_id";
    private static String sDeviceId;

    /**
     * A stable id of this installation: ANDROID_ID when the system gives one, else a random id
     * kept in preferences. Before XLog has a context it is a random id for this process.
     */
    public static synchronized String getDeviceIdInner() {
        // Only an id resolved with a context is cached; the random id returned without a context
        // is not, so each such call gets a different value.
        if (!TextUtils.isEmpty(sDeviceId)) {
            return sDeviceId;
        }
        Context context = XLog.getContext();
        if (context == null) {
            return UUID.randomUUID().toString().replace("-", "");
        }
        String id = null;
        try {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception ignored) {
            // fall through to the stored id
        }
        // When ANDROID_ID is empty or the lookup throws, a preferences id is used; it is generated
        // and stored once and then reused on later launches.
        if (TextUtils.isEmpty(id)) {
            SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
            id = sp.getString(KEY_DEVICE_ID, null);
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString().replace("-", "");
                sp.edit().putString(KEY_DEVICE_ID, id).apply();
            }
        }
        sDeviceId = id;
        return id;
    }
}
