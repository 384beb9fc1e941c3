/*
 * Receives the login SDK's logout result for ILUserManager.logout. Failure is forwarded with the
 * SDK's code and message; success clears the device and token caches, then reports an empty
 * string.
 */
package com.veldevan.iot.manager;

import com.aliyun.alink.linksdk.tmp.api.DeviceManager;
import com.aliyun.iot.aep.sdk.login.ILogoutCallback;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.netkit.token.ILTokenManager;

public class LogoutCallbackImpl implements ILogoutCallback {
    private final ILUserManager manager;
    private final ILCallback callback;

    public LogoutCallbackImpl(ILUserManager manager, ILCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onLogoutFailed(int code, String message) {
        callback.onFailed(new ILException(code ,message));
    }

    @Override
    public void onLogoutSuccess() {
        //清除设备相关数据
        DeviceManager.getInstance().clearAccessTokenCache();
        // Both caches are cleared before the callback runs.
        ILTokenManager.getInstance().clear();
        callback.onSuccess("");
    }
}
