// Stand-in for FastBle (com.clj.fastble), the BLE library the app links against; not served by any
// registry. Written from the app's calls, over Android's own Bluetooth API (Robolectric shadows it).
package com.clj.fastble.exception;

import java.io.Serializable;

/**
 * A failed BLE operation: a code and what went wrong.
 */
public class BleException implements Serializable {

    public static final int ERROR_CODE_TIMEOUT = 100;
    public static final int ERROR_CODE_GATT = 101;
    public static final int ERROR_CODE_OTHER = 102;

    public int errorCode;
    private String description;

    /**
     * Built directly in this stub, while in FastBle the class is abstract and failures arrive as
     * subclasses such as TimeoutException or GattException.
     */
    public BleException(int code, String description) {
        this.errorCode = code;
        this.description = description;
    }

    public int getCode() {
        return errorCode;
    }

    public BleException setCode(int code) {
        this.errorCode = code;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public BleException setDescription(String description) {
        this.description = description;
        return this;
    }

    @Override
    public String toString() {
        return "BleException { code=" + errorCode + ", description='" + description + "'}";
    }
}
