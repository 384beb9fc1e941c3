/*
 * Carries a password-change answer in the same shape as a login answer: public token fields,
 * string getters that never return null, and toTokenData to turn the pair into an ILAuthInfo. The
 * two classes share no code, so a change to one must be repeated in the other. toString keeps the
 * token values out.
 */
package com.veldevan.iot.model;

import android.text.TextUtils;

import com.veldevan.common.model.BaseBean;
import com.veldevan.netkit.model.ILAuthInfo;

/**
 * Answer of a password change: the new token pair of the account.
 */
public class UpdatePwdResult extends BaseBean {

    private String uid;
    public String token;
    public long token_expires_time;
    public long token_expires_timestamp;
    public String refresh_token;
    public long refresh_token_expires_time;
    public long refresh_token_expires_timestamp;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Gives "" instead of null; the public field itself may still be null.
     */
    public String getToken() {
        return token == null ? "" : token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getToken_expires_time() {
        return token_expires_time;
    }

    public void setToken_expires_time(long token_expires_time) {
        this.token_expires_time = token_expires_time;
    }

    public long getToken_expires_timestamp() {
        return token_expires_timestamp;
    }

    public void setToken_expires_timestamp(long token_expires_timestamp) {
        this.token_expires_timestamp = token_expires_timestamp;
    }

    public String getRefresh_token() {
        return refresh_token == null ? "" : refresh_token;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    public long getRefresh_token_expires_time() {
        return refresh_token_expires_time;
    }

    public void setRefresh_token_expires_time(long refresh_token_expires_time) {
        this.refresh_token_expires_time = refresh_token_expires_time;
    }

    public long getRefresh_token_expires_timestamp() {
        return refresh_token_expires_timestamp;
    }

    public void setRefresh_token_expires_timestamp(long refresh_token_expires_timestamp) {
        this.refresh_token_expires_timestamp = refresh_token_expires_timestamp;
    }

    /**
     * The token pair of this answer, or null when it carries no token.
     */
    public ILAuthInfo toTokenData() {
        // TextUtils.isEmpty covers null and "", so a missing or blank token makes this return
        // null, and callers must check for that.
        if (TextUtils.isEmpty(token)) {
            return null;
        }
        // Values go in field order; the refresh token is the raw field and may be null, unlike
        // what getRefresh_token returns.
        return new ILAuthInfo(token,
                token_expires_time,
                token_expires_timestamp,
                refresh_token,
                refresh_token_expires_time,
                refresh_token_expires_timestamp);
    }

    @Override
    public void transformBeanInfo(Object data) {

    }

    @Override
    public String toString() {
        // Shows only whether a token is present and omits the refresh token, so log lines hold
        // neither credential.
        return "UpdatePwdResult{uid='" + uid + "', token=" + (TextUtils.isEmpty(token) ? "none" : "set")
                + ", token_expires_time=" + token_expires_time + '}';
    }
}
