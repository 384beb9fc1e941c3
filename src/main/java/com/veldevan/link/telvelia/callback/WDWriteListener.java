package com.veldevan.link.telvelia.callback;

import com.clj.fastble.exception.BleException;

/**
 * Progress of one write: onWriteSuccess is called per packet sent, with its index and the packet
 * count, until current equals total.
 */
public interface WDWriteListener {
    void onWriteSuccess(int current, int total, byte[] justWrite);

    void onWriteFailure(BleException exception);
}
