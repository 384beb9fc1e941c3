/*
 * Lazily created singleton that keeps a token, an identity id and an expiry time in the
 * "sp_filename_login" preferences file through DeviceSharePreUtil. Setters update both the
 * in-memory field and the stored value, while the getters reload the field from storage on each
 * call, so the stored value always wins. isExpiresInvalid compares the current time in
 * milliseconds with the stored expiry.
 */
package com.veldevan.independent.auth;

import android.text.TextUtils;

import com.veldevan.comm.util.DeviceSharePreUtil;
import com.veldevan.common.application.BaseApp;
import com.fentaria.loglib.Ilog;

@Deprecated
public class VeldeVanTokenManager {
    public static final String AUTH_TYPE = "VeldeVanTokenManager";
    public static final int TOKEN_ERROR_INVALIDATE = -1;
    public static final int TOKEN_ERROR_AUTHENTICATOR = -2;

    public static final String SP_USER_TOKEN_KEY = "sp_user_token_key";
    public static final String SP_USER_IDENTITYID_KEY = "sp_user_identityid_key";
    public static final String SP_EXPIRES_FLAG_KEY = "sp_login_flag";
    public static final String SP_FILENAME_LOGIN = "sp_filename_login";
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile VeldeVanTokenManager instance;
    private String mToken, mIdentityId;

    /**
     * Built from BaseApp.getContext() when the singleton is created, so that context must be set
     * up before the first getInstance call.
     */
    private DeviceSharePreUtil mSharePrefHelper = new DeviceSharePreUtil(BaseApp.getContext(), SP_FILENAME_LOGIN, "main");

    public static VeldeVanTokenManager getInstance() {
        if (instance == null) {
            synchronized (VeldeVanTokenManager.class) {
                if (instance == null) {
                    instance = new VeldeVanTokenManager();
                }
            }
        }
        return instance;
    }

    private void setIdentityId(String identityId) {
        // Skips the write when the value is unchanged; TextUtils.equals treats two nulls as equal,
        // so null followed by null also writes nothing.
        if (TextUtils.equals(mIdentityId, identityId)) {
            return;
        }
        mIdentityId = identityId;
        mSharePrefHelper.putValue(SP_USER_IDENTITYID_KEY, identityId);
    }

    public long getExpiresIn() {
        return mSharePrefHelper.getLongValue(SP_EXPIRES_FLAG_KEY);
    }

    public String getIdentityId() {
        mIdentityId = mSharePrefHelper.getStrValue(SP_USER_IDENTITYID_KEY);
        return mIdentityId;
    }

    public String getToken() {
        mToken = mSharePrefHelper.getStrValue(SP_USER_TOKEN_KEY);
        return mToken;
    }

    /**
     * Returns true while the current time is still below the stored expiry, false once it has been
     * reached; with an expiry of 1000, a time of 999 gives true and 1000 gives false.
     */
    public boolean isExpiresInvalid() {
        Ilog.i(AUTH_TYPE," isExpiresInvalid " + System.currentTimeMillis() +"getExpiresIn() " +getExpiresIn());
        // Because the comparison is against System.currentTimeMillis, the stored expiry must be an
        // absolute millisecond timestamp, not a duration.
        if (System.currentTimeMillis() >= getExpiresIn()) {
            return false;
        }
        return true;
    }

    public void setAuthInfo(String token, String identityId) {
        setToken(token);
        setIdentityId(identityId);
    }

    /**
     * Unlike setIdentityId, this writes to storage on every call, even for an unchanged token.
     */
    public void setToken(String token) {
        mToken = token;
        mSharePrefHelper.putValue(SP_USER_TOKEN_KEY, token);
    }

    /**
     * The value is stored as given, with no conversion, so callers must pass an absolute
     * millisecond timestamp for isExpiresInvalid to give correct answers.
     */
    public void setXMExpiresIn(long expiresIn) {
        mSharePrefHelper.putLong(SP_EXPIRES_FLAG_KEY, expiresIn);
    }
}
