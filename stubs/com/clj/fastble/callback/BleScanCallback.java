// Stand-in for FastBle (com.clj.fastble), the BLE library the app links against; not served by any
// registry. Written from the app's calls, over Android's own Bluetooth API (Robolectric shadows it).
package com.clj.fastble.callback;

import com.clj.fastble.data.BleDevice;

import java.util.List;

/**
 * Events of one scan: started (or why not), each advertisement, each new device, and the whole
 * list when the scan ends.
 */
public abstract class BleScanCallback {

    public abstract void onScanStarted(boolean success, int failCode);

    public void onLeScan(BleDevice bleDevice) {
    }

    public abstract void onScanning(BleDevice bleDevice);

    public abstract void onScanFinished(List<BleDevice> scanResultList);
}
