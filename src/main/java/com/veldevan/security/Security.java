/*
 * Immutable pair of the signature and the app id from one signing run. toString prints only the
 * app id, so logging the object leaves the signature out.
 */
package com.veldevan.security;

/**
 * The result of signing with the security image: the signature ("app key" sent as the request's
 * sign header) and the app id the image belongs to.
 */
public class Security {

    private final String appKey;
    private final String appId;

    public Security(String appKey, String appId) {
        this.appKey = appKey;
        this.appId = appId;
    }

    /** The signature. */
    public String getAppKey() {
        return appKey;
    }

    public String getAppId() {
        return appId;
    }

    @Override
    public String toString() {
        return "Security{appId=" + appId + '}';
    }
}
