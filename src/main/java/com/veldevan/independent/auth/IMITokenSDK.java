/*
 * Listens for access-token refresh events and turns authorization failures into a local broadcast.
 * onInit, in the main process only, keeps the context and registers a listener with
 * ILTokenManager; that listener logs each outcome and broadcasts "ACTION_authorized_fail" when a
 * refresh fails with error code -1 or when the refresh token has expired. onDestroy removes every
 * token listener through ILAuthKit's token manager.
 */
package com.veldevan.independent.auth;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.veldevan.auth.ILAuthKit;
import com.veldevan.comm.IBaseSdk;
import com.veldevan.netkit.model.ILAuthInfo;
import com.veldevan.netkit.token.ILTokenManager;
import com.veldevan.netkit.token.message.ITokenListener;
import com.veldevan.netkit.token.message.TokenManageError;
import com.veldevan.sdk.utils.ActivityUtils;
import com.fentaria.loglib.Ilog;

/**
 * Token相关操作 Sdk
 */
public class IMITokenSDK implements IBaseSdk {

    private Context mContext;
    @Override
    public void onInit(Context context) {
        // In any other process the method returns early, leaving mContext null and no listener
        // registered.
        if (!ActivityUtils.isMainProcess(context)) {
            return;
        }
        // Must be stored before the listener is registered, since both broadcast paths use
        // mContext.
        mContext = context;

        Log.i("ILTokenManager", " TelveLiaTokenSDK enter ");
        ILTokenManager.getInstance().registerTokenListener(mITokenListener);
    }

    @Override
    public void onDestroy() {
        ILAuthKit.getDefault().getTokenManager().unRegisterAllTokenListener();
    }

    private final ITokenListener mITokenListener = new ITokenListener() {
        @Override
        public void onRefreshSuccess(ILAuthInfo newAuthInfo) {
            Ilog.i("ILTokenManager","imi token onRefreshSuccess.");
        }

        @Override
        public void onRefreshFailed(TokenManageError error) {
            //Accesstoken刷新失败
            Ilog.e("ILTokenManager","imi token onRefreshFailed: " + error.getErrorInfo());

            // Only error code -1 triggers the broadcast; every other failure code is just logged.
            if (error.getErrorCode() == -1) {
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(
                        new Intent("ACTION_authorized_fail"));
            }

        }

        @Override
        public void onRefreshTokenExpired() {
            //刷新token过期
            Ilog.i("ILTokenManager","imi token onTokenExpired.");

            // Unlike a refresh failure, expiry broadcasts unconditionally.
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(
                    new Intent("ACTION_authorized_fail"));
        }
    };
}
