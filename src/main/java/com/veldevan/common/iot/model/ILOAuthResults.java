/*
 * A mutable holder for the token set of one sign-in, filled by setters after the no-arg
 * constructor. The strings start null and the lifetimes start at 0.
 */
package com.veldevan.common.iot.model;

/**
 * Tokens a sign-in returned: the access token, the refresh token, their lifetimes in seconds and the identity they belong to.
 */
public class ILOAuthResults {

    private String accessToken;
    private String refreshToken;
    /**
     * expiresIn and refreshTokenExpiresIn are durations, not points in time, so an expiry moment
     * comes from adding them to when the tokens were received.
     */
    private long expiresIn;
    private long refreshTokenExpiresIn;
    private String identityId;

    public ILOAuthResults() {
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    public void setExpiresIn(long expiresIn) {
        this.expiresIn = expiresIn;
    }

    public long getRefreshTokenExpiresIn() {
        return refreshTokenExpiresIn;
    }

    public void setRefreshTokenExpiresIn(long refreshTokenExpiresIn) {
        this.refreshTokenExpiresIn = refreshTokenExpiresIn;
    }

    public String getIdentityId() {
        return identityId;
    }

    public void setIdentityId(String identityId) {
        this.identityId = identityId;
    }

    @Override
    public String toString() {
        // Only identityId and expiresIn are printed, so neither token nor refreshTokenExpiresIn
        // appears when the object is logged or concatenated into a string.
        return "ILOAuthResults{identityId=" + identityId + ", expiresIn=" + expiresIn + '}';
    }
}
