// Stand-in for FastBle (com.clj.fastble), the BLE library the app links against; not served by any
// registry. Written from the app's calls, over Android's own Bluetooth API (Robolectric shadows it).
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

/**
 * Progress of a write split into packets: one success per packet (1-based index of total).
 */
public abstract class BleWriteCallback {

    public abstract void onWriteSuccess(int current, int total, byte[] justWrite);

    public abstract void onWriteFailure(BleException exception);
}
