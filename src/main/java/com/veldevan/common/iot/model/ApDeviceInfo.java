/*
 * A mutable bean built with the no-arg constructor and filled through setters. Both fields stay
 * null until set, and toString prints them unquoted, with nulls shown as the text null.
 */
package com.veldevan.common.iot.model;

/**
 * A device found in AP mode that the user can pick for binding.
 */
public class ApDeviceInfo {

    private String address;
    private String productKey;

    public ApDeviceInfo() {
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getProductKey() {
        return productKey;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    @Override
    public String toString() {
        return "ApDeviceInfo{" +
                "address=" + address +
                ", productKey=" + productKey +
                '}';
    }
}
