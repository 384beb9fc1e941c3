/*
 * Holds the two credential sources in static fields and gives null-safe getters over them, which
 * return null until the fields are set. It also parses a token response into ILAuthInfo with
 * fastjson.
 */
package com.veldevan.netkit.token;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.veldevan.netkit.model.ILAuthInfo;
import com.veldevan.netkit.token.message.ITokenManager;
import com.fentaria.loglib.Ilog;

/**
 * The two token managers (set by ILNetKit.onInit) and shortcuts to their tokens.
 */
public class TokenUtils {

    public static final String TAG = "TokenUtils";

    /** The app server's OAuth token (X-TELVELIA-TOKEN). */
    public static ITokenManager telveLiaTokenManager;
    /** The IoT platform's token (Authorization) and identity. */
    public static ITokenManager aliTokenManager;

    public static String getTelveLiaToken() {
        return telveLiaTokenManager == null ? null : telveLiaTokenManager.getToken();
    }

    public static String getAliToken() {
        return aliTokenManager == null ? null : aliTokenManager.getToken();
    }

    public static String getIdentityId() {
        return aliTokenManager == null ? null : aliTokenManager.getIdentityId();
    }

    /**
     * Parses the token JSON the server returns; null when it is empty or not valid.
     */
    public static ILAuthInfo parseTokenJson(String json) {
        // Null and empty text both skip parsing and return null.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // Any parse failure is logged and turned into null, so callers need to check only for
            // null.
            return JSON.parseObject(json, ILAuthInfo.class);
        } catch (Exception e) {
            Ilog.e(TAG, "parseTokenJson failed: " + e.getMessage());
            return null;
        }
    }
}
