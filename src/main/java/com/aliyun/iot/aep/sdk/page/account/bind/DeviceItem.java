/*
 * Pairs a fixed TransDevice with two mutable flags, checked and loading, both false until set. The
 * device is stored as given, null included, and the two flags are independent of each other.
 */
package com.aliyun.iot.aep.sdk.page.account.bind;

/**
 * One row of the device list: a device with its check and sync (loading) state; a row without a
 * device is the "no devices" row.
 */
public class DeviceItem {

    private final TransDevice device;
    private boolean checked;
    private boolean loading;

    public DeviceItem(TransDevice device) {
        this.device = device;
    }

    public TransDevice getDevice() {
        return device;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }
}
