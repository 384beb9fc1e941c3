/*
 * Receives the progress of one authentication run: integer state codes, a failure wrapped in
 * BleAuthException, or success with the device info and an ImiBleCrypto instance.
 */
package com.veldevan.wearable.core.bl.auth;

import com.veldevan.wearable.core.bl.bean.WDConnectDevInfo;
import com.veldevan.wearable.core.bl.impl.telvelia.auth.crypto.ImiBleCrypto;

public interface IAuthStateListener {

    /**
     * Holds the bind-phase state codes passed to onState.
     */
    final class AuthBindState {
        /**
         * 需要通知 设备 将授权TOKEN 信息 发送给设备
         */
        public static final int WAIT_DEV_COMMIT = 0x1c21;

        /**
         * 通知设备授权TOKEN 发送成功
         */
        public static final int WAIT_DEV_COMMIT_SUCCESS = 0x1c22;
    }

    void onState(int state);
    void onFailure(BleAuthException bleAuthException);
    void onSuccess(WDConnectDevInfo connectDevInfo, ImiBleCrypto imiBleCrypto);
}
