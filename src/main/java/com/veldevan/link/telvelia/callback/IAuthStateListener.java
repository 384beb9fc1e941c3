/*
 * Callback for the BLE login and registration flow: onState reports progress codes, then the flow
 * ends with onFailure or with onSuccess.
 */
package com.veldevan.link.telvelia.callback;

import com.veldevan.link.telvelia.auth.crypto.ILBleCrypto;
import com.veldevan.link.telvelia.exception.ILBleAuthException;
import com.veldevan.link.telvelia.model.ILBlePeripheral;

/**
 * Steps of logging in to or registering a BLE device: intermediate states, a failure, or the
 * peripheral with the session crypto once the device is trusted.
 */
public interface IAuthStateListener {

    /**
     * Codes passed to onState while registration waits for the device to commit the bind, and once
     * it has.
     */
    final class AuthBindState {
        public static final int WAIT_DEV_COMMIT = 0x1c21;

        public static final int WAIT_DEV_COMMIT_SUCCESS = 0x1c22;
    }

    void onState(int state);

    void onFailure(ILBleAuthException bleAuthException);

    void onSuccess(ILBlePeripheral peripheral, ILBleCrypto crypto);
}
