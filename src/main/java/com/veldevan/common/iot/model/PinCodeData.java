/*
 * Holds a device pin code string. getPinCode returns "" instead of null, so an unset or JSON-null
 * code reads as empty.
 */
package com.veldevan.common.iot.model;

/**
 * pinCode数据
 */
public class PinCodeData {


    /**
     * pinCode : 1235
     */

    private String pinCode;

    public PinCodeData() {
    }

    public PinCodeData(String pinCode) {
        this.pinCode = pinCode;
    }

    public String getPinCode() {
        return pinCode == null ? "" : pinCode;
    }

    public void setPinCode(String pinCode) {
        this.pinCode = pinCode;
    }
}
