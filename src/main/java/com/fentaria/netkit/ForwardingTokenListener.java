/*
 * Relays the result of an asynchronous token refresh to ILTokenManager's broadcast methods,
 * logging each outcome under IotTokenManager's tag.
 */
package com.fentaria.netkit;

import com.veldevan.netkit.model.ILAuthInfo;
import com.veldevan.netkit.token.ILTokenManager;
import com.veldevan.netkit.token.message.ITokenListener;
import com.veldevan.netkit.token.message.TokenManageError;
import com.fentaria.loglib.Ilog;

public class ForwardingTokenListener implements ITokenListener {

    public final IotTokenManager manager;

    public ForwardingTokenListener(IotTokenManager manager) {
        this.manager = manager;
    }

    @Override
    public void onRefreshFailed(TokenManageError error) {
        Ilog.e(IotTokenManager.TAG, "registerIotTokenInvalidListener  onRefreshFailed: " + error);
        ILTokenManager.getInstance().notifyAllRefreshFailed(error);
    }

    @Override
    public void onRefreshSuccess(ILAuthInfo info) {
        Ilog.i(IotTokenManager.TAG, "registerIotTokenInvalidListener  onRefreshSuccess: " + info);
        ILTokenManager.getInstance().notifyAllRefreshSuccess(info);
    }

    /**
     * An expired refresh token is neither logged nor forwarded by this listener.
     */
    @Override
    public void onRefreshTokenExpired() {
    }
}
