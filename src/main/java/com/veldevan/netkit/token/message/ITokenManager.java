/*
 * Lets request code read, check and refresh credentials without knowing whose they are. Refresh
 * comes in a blocking form that returns the new info and an asynchronous form that reports through
 * ITokenListener.
 */
package com.veldevan.netkit.token.message;

import com.veldevan.netkit.model.ILAuthInfo;

/**
 * A source of credentials (the app server's OAuth token or the IoT platform's token).
 */
public interface ITokenManager {

    ILAuthInfo getTokenData();

    String getToken();

    String getRefreshToken();

    String getIdentityId();

    boolean isTokenExpired();

    boolean isRefreshTokenExpired();

    /** Blocking refresh; must not run on the main thread. Returns null on failure. */
    ILAuthInfo refreshToken();

    void asyncRefreshToken(ITokenListener listener);
}
