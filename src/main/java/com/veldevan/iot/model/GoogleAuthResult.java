/*
 * Carries the fields of one sign-in response: an account uid, an access token and a refresh token
 * (each with a lifetime and an absolute expiry timestamp), an auth code, the server's current UTC
 * date and a password-set flag. Values are filled and read through plain getters and setters.
 * toTokenData then packs the six token fields into an ILAuthInfo, or yields null when no access
 * token is present. Every field is a reference type, so any value missing from the response stays
 * null.
 */
package com.veldevan.iot.model;

import android.text.TextUtils;

import com.veldevan.common.model.BaseBean;
import com.veldevan.netkit.model.ILAuthInfo;

/**
 * Google第三方登录响应
 */
public class GoogleAuthResult extends BaseBean {

    private String uid;
    private String refresh_token;
    private Long currentUtcDate;
    private String authCode;
    /**
     * Boxed Integer and Long are used for the lifetimes and timestamps, so an absent value is null
     * rather than 0, and toTokenData hands on the same nulls.
     */
    private Integer token_expires_time;
    private Long token_expires_timestamp;
    private Integer refresh_token_expires_time;
    private Long refresh_token_expires_timestamp;
    /**
     * Kept as a String, not a boolean, so it holds whatever text the response carried.
     */
    private String isSetPwd;
    private String token;

    public String getAuthCode() {
        return authCode;
    }

    public Long getCurrentUtcDate() {
        return currentUtcDate;
    }

    public String getIsSetPwd() {
        return isSetPwd;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public Integer getRefresh_token_expires_time() {
        return refresh_token_expires_time;
    }

    public Long getRefresh_token_expires_timestamp() {
        return refresh_token_expires_timestamp;
    }

    public String getToken() {
        return token;
    }

    public Integer getToken_expires_time() {
        return token_expires_time;
    }

    public Long getToken_expires_timestamp() {
        return token_expires_timestamp;
    }

    public String getUid() {
        return uid;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public void setCurrentUtcDate(Long currentUtcDate) {
        this.currentUtcDate = currentUtcDate;
    }

    public void setIsSetPwd(String isSetPwd) {
        this.isSetPwd = isSetPwd;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    public void setRefresh_token_expires_time(Integer refresh_token_expires_time) {
        this.refresh_token_expires_time = refresh_token_expires_time;
    }

    public void setRefresh_token_expires_timestamp(Long refresh_token_expires_timestamp) {
        this.refresh_token_expires_timestamp = refresh_token_expires_timestamp;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setToken_expires_time(Integer token_expires_time) {
        this.token_expires_time = token_expires_time;
    }

    public void setToken_expires_timestamp(Long token_expires_timestamp) {
        this.token_expires_timestamp = token_expires_timestamp;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public void transformBeanInfo(Object data) {

    }

    @Override
    public String toString() {
        // Prints both tokens in full, so the result contains live credentials.
        return "GoogleAuthResult{" +
                "uid='" + uid + '\'' +
                ", refresh_token='" + refresh_token + '\'' +
                ", currentUtcDate=" + currentUtcDate +
                ", authCode='" + authCode + '\'' +
                ", token_expires_time=" + token_expires_time +
                ", token_expires_timestamp=" + token_expires_timestamp +
                ", refresh_token_expires_time=" + refresh_token_expires_time +
                ", refresh_token_expires_timestamp=" + refresh_token_expires_timestamp +
                ", isSetPwd='" + isSetPwd + '\'' +
                ", token='" + token + '\'' +
                '}';
    }

    public ILAuthInfo toTokenData() {
        // TextUtils.isEmpty treats null and "" alike, so either gives null here. The refresh
        // fields are not checked and are passed on even when null. Arguments go in the order
        // token, lifetime, timestamp, then the same three for the refresh token.
        if (TextUtils.isEmpty(token)) {
            return null;
        }
        return new ILAuthInfo(token,
                token_expires_time,
                token_expires_timestamp,
                refresh_token,
                refresh_token_expires_time,
                refresh_token_expires_timestamp);
    }
}
