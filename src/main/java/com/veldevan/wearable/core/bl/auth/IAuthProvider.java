/*
 * Declares how a device gets authenticated: log in or register a connected device with progress
 * reported to a state listener, acknowledge a bind result, and release resources.
 */
package com.veldevan.wearable.core.bl.auth;

import android.content.Context;

import com.veldevan.wearable.core.bl.bean.WDConnectDevInfo;

public interface IAuthProvider {

    boolean isLogin();

    void loginDevice(Context context, WDConnectDevInfo devConnectInfo, IAuthStateListener listener);

    void registerDevice(Context context, WDConnectDevInfo devConnectInfo, IAuthStateListener listener);

    void bindResultAck(boolean isOk, IAuthProviderListener observeListener);

    void release();
}
