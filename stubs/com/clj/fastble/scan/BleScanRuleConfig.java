// Stand-in for FastBle (com.clj.fastble), the BLE library the app links against; not served by any
// registry. Written from the app's calls, over Android's own Bluetooth API (Robolectric shadows it).
package com.clj.fastble.scan;

import java.util.UUID;

/**
 * What a scan looks for: services, a name or an address, and how long it runs.
 */
public class BleScanRuleConfig {

    public static final long DEFAULT_SCAN_TIME = 10000;

    private UUID[] mServiceUuids;
    private String[] mDeviceNames;
    private String mDeviceMac;
    private long mScanTimeOut = DEFAULT_SCAN_TIME;

    public UUID[] getServiceUuids() {
        return mServiceUuids;
    }

    public String[] getDeviceNames() {
        return mDeviceNames;
    }

    public String getDeviceMac() {
        return mDeviceMac;
    }

    public long getScanTimeOut() {
        return mScanTimeOut;
    }

    public static class Builder {
        private UUID[] serviceUuids;
        private String[] deviceNames;
        private String deviceMac;
        private long timeOut = DEFAULT_SCAN_TIME;

        public Builder setServiceUuids(UUID[] uuids) {
            this.serviceUuids = uuids;
            return this;
        }

        /**
         * The fuzzy flag is dropped here, while FastBle keeps it and then matches a device whose
         * name contains the given one rather than only an exact match.
         */
        public Builder setDeviceName(boolean fuzzy, String... name) {
            this.deviceNames = name;
            return this;
        }

        public Builder setDeviceMac(String mac) {
            this.deviceMac = mac;
            return this;
        }

        public Builder setScanTimeOut(long timeOut) {
            this.timeOut = timeOut;
            return this;
        }

        public BleScanRuleConfig build() {
            BleScanRuleConfig config = new BleScanRuleConfig();
            config.mServiceUuids = serviceUuids;
            config.mDeviceNames = deviceNames;
            config.mDeviceMac = deviceMac;
            config.mScanTimeOut = timeOut;
            return config;
        }
    }
}
