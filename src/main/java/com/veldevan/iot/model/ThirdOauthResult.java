/*
 * Carries a third-party sign-in response: uid and unionId, an auth code, a message, email and
 * phone binding details, and the access and refresh tokens with their lifetimes and expiry
 * timestamps. toTokenData turns the token group into an ILAuthInfo, or returns null when no token
 * came back. Several getters replace null with "", but the token fields are public and can still
 * be read raw.
 */
package com.veldevan.iot.model;

import android.text.TextUtils;

import com.veldevan.common.model.BaseBean;
import com.veldevan.netkit.model.ILAuthInfo;

import java.util.List;

/**
 * 第三方登录响应
 *
 */

@SuppressWarnings("unused")
public class ThirdOauthResult extends BaseBean {
    private String authCode;
    private String msg;
    public String refresh_token;
    /**
     * Primitive longs, so absent lifetimes and timestamps read as 0.
     */
    public long refresh_token_expires_time;
    public long refresh_token_expires_timestamp;
    public String token;
    public long token_expires_time;
    /**
     * The two expiry timestamps have no getter or setter. They are reached only as public fields
     * and through toTokenData.
     */
    public long token_expires_timestamp;
    private String uid;
    private String unionId;
    private boolean registerEmail;
    private List<String> bindEmail;
    private boolean bindTel;

    public String getAuthCode() {
        return authCode;
    }

    /**
     * 绑定的邮箱,一个或多个
     */
    public List<String> getBindEmail() {
        return bindEmail;
    }

    public String getMsg() {
        return msg;
    }

    public String getRefresh_token() {
        // Gives "" for a null refresh token, but reading the public field directly can still give
        // null.
        return refresh_token == null ? "" : refresh_token;
    }

    public long getRefresh_token_expires_time() {
        return refresh_token_expires_time;
    }

    public boolean getRegisterEmail() {
        return registerEmail;
    }

    public String getToken() {
        return token == null ? "" : token;
    }

    public long getToken_expires_time() {
        return token_expires_time;
    }

    public String getUid() {
        return uid;
    }

    public String getUnionId() {
        return unionId == null ? "" : unionId;
    }

    public boolean isBindTel() {
        return bindTel;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public void setBindEmail(List<String> bindEmail) {
        this.bindEmail = bindEmail;
    }

    public void setBindTel(boolean bindTel) {
        this.bindTel = bindTel;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    public void setRefresh_token_expires_time(long refresh_token_expires_time) {
        this.refresh_token_expires_time = refresh_token_expires_time;
    }

    public void setRegisterEmail(boolean registerEmail) {
        this.registerEmail = registerEmail;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setToken_expires_time(long token_expires_time) {
        this.token_expires_time = token_expires_time;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public ILAuthInfo toTokenData() {
        // Tests the raw field, so a null or empty token returns null. refresh_token is also passed
        // raw, so it may be null where the getter would give "".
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

    @Override
    public void transformBeanInfo(Object data) {

    }
}
