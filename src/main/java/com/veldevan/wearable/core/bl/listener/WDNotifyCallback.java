package com.veldevan.wearable.core.bl.listener;

import com.clj.fastble.exception.BleException;

/**
 * Result of opening a notify channel, then every raw value the characteristic sends.
 */
public interface WDNotifyCallback {
    void onSuccess();

    void onNotifyFailure(BleException exception);

    void onCharacteristicChanged(byte[] data);
}
