// Stand-in for FastBle (com.clj.fastble), the BLE library the app links against; not served by any
// registry. Written from the app's calls, over Android's own Bluetooth API (Robolectric shadows it).
package com.clj.fastble.scan;

import android.bluetooth.BluetoothAdapter;

/**
 * Scanner helpers.
 */
public class BleScanner {

    public static boolean isBluetoothAvailable(BluetoothAdapter adapter) {
        return adapter != null && adapter.isEnabled();
    }
}
