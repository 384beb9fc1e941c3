/*
 * Contract for the BLE trust handshake: log in to an already bound device or register a new one,
 * with progress and the session crypto reported through IAuthStateListener, then confirm the bind
 * outcome to the device. release() ends the provider's work.
 */
package com.veldevan.link.telvelia.auth;

import android.content.Context;

import com.veldevan.link.telvelia.callback.IAuthProviderListener;
import com.veldevan.link.telvelia.callback.IAuthStateListener;
import com.veldevan.link.telvelia.model.ILBlePeripheral;

/**
 * Authenticates the app to a BLE device: login to a bound device, registration of a new one,
 * and the final bind result sent back to it.
 */
public interface IAuthProvider {

    boolean isLogin();

    /**
     * On success the listener receives the peripheral together with the ILBleCrypto used for later
     * encrypted traffic.
     */
    void loginDevice(Context context, ILBlePeripheral peripheral, IAuthStateListener listener);

    void registerDevice(Context context, ILBlePeripheral peripheral, IAuthStateListener listener);

    /**
     * isOk tells the device whether the bind was accepted; the device's final answer comes back
     * through observeListener.
     */
    void bindResultAck(boolean isOk, IAuthProviderListener observeListener);

    void release();
}
