/*
 * Sign-in result callback: user info on success, or an error code and message.
 */
package com.veldevan.auth.callback;

import com.veldevan.auth.model.ILUserInfo;

/**
 * Outcome of a sign-in.
 */
public interface ILoginCallback {

    void onLoginSuccess(ILUserInfo userInfo);

    void onLoginFailed(int code, String msg);
}
