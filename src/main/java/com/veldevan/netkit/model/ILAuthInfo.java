/*
 * Holds one set of auth tokens with their lifetimes and absolute expiry times. It decides whether
 * the access or refresh token has expired by comparing the timestamps with
 * System.currentTimeMillis, so the timestamps are in milliseconds.
 */
package com.veldevan.netkit.model;

import android.util.Log;

public class ILAuthInfo {
    public String uid;
    public String authCode;
    public String currentUtcDate;
    public String token;
    public long token_expires_time;
    public long token_expires_timestamp;
    public String refresh_token;
    public long refresh_token_expires_time;
    public long refresh_token_expires_timestamp;

    /**
     * Clears the tokens and lifetimes only. The expiry timestamps keep their values, so the expiry
     * checks still answer from them.
     */
    public void clear() {
        token = "";
        refresh_token = "";
        token_expires_time = 0;
        refresh_token_expires_time = 0;
    }

    /**
     * An expired refresh token counts as an expired access token too. A timestamp of 0 always
     * reads as expired.
     */
    public boolean isIotTokenExpire() {
        Log.i("TAG", "isIotTokenExpire: token_expires_timestamp " + token_expires_timestamp);
        return isRefreshTokenExpire() || token_expires_timestamp <= System.currentTimeMillis();
    }
    public boolean isRefreshTokenExpire() {
        Log.i("TAG", "isRefreshTokenExpire: refresh_token_expires_timestamp " + refresh_token_expires_timestamp);
        return  refresh_token_expires_timestamp <= System.currentTimeMillis();
    }

    public ILAuthInfo() {
    }

    /**
     * Stores the two long arguments in the timestamp fields, and the lifetime fields stay 0.
     */
    public ILAuthInfo(String token, long token_expires_time, String refresh_token, long refresh_token_expires_time) {
        this.token = token;
        this.token_expires_timestamp = token_expires_time;
        this.refresh_token = refresh_token;
        this.refresh_token_expires_timestamp = refresh_token_expires_time;
    }

    public ILAuthInfo(String token, long token_expires_time, long token_expires_timestamp, String refresh_token, long refresh_token_expires_time, long refresh_token_expires_timestamp) {
        this.token = token;
        this.token_expires_time = token_expires_time;
        this.refresh_token_expires_time = refresh_token_expires_time;
        this.token_expires_timestamp = token_expires_timestamp;
        this.refresh_token = refresh_token;
        this.refresh_token_expires_timestamp = refresh_token_expires_timestamp;
    }

    @Override
    public String toString() {
        // The output is labelled TokenData and includes every field.
        return "TokenData{" +
                "uid='" + uid + '\'' +
                ", authCode='" + authCode + '\'' +
                ", currentUtcDate='" + currentUtcDate + '\'' +
                ", token='" + token + '\'' +
                ", token_expires_time=" + token_expires_time +
                ", token_expires_timestamp=" + token_expires_timestamp +
                ", refresh_token='" + refresh_token + '\'' +
                ", refresh_token_expires_time=" + refresh_token_expires_time +
                ", refresh_token_expires_timestamp=" + refresh_token_expires_timestamp +
                '}';
    }
}
