/*
 * Callbacks for a token refresh, split so that an expired refresh token can be told apart from
 * other failures.
 */
package com.veldevan.netkit.token.message;

import com.veldevan.netkit.model.ILAuthInfo;

/**
 * Outcome of a token refresh.
 */
public interface ITokenListener {

    void onRefreshSuccess(ILAuthInfo authInfo);

    void onRefreshTokenExpired();

    void onRefreshFailed(TokenManageError error);
}
