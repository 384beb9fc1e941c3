/*
 * Immutable pair of binding name and partner auth code, built by BindComponent.authCode.
 */
package com.veldevan.sdk.bind;

/**
 * Result of an account binding: which binding (biz) and the auth code the partner returned.
 */
public class BindInfo {

    /**
     * Set from the BindComponent's name when the BindInfo is created.
     */
    private final String biz;
    private final String authCode;

    public BindInfo(String biz, String authCode) {
        this.biz = biz;
        this.authCode = authCode;
    }

    public String getBiz() {
        return biz;
    }

    public String getAuthCode() {
        return authCode;
    }

    @Override
    public String toString() {
        return "BindInfo{biz='" + biz + "', authCode='" + authCode + "'}";
    }
}
