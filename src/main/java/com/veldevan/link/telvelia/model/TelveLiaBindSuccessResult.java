/*
 * Bean for the identifiers of a bound device: its IoT id, product key, device name and nickname.
 * Every field starts null and is returned exactly as it was set.
 */
package com.veldevan.link.telvelia.model;

/**
 * What the server returns for a bound device.
 */
public class TelveLiaBindSuccessResult {
    private String iotId;
    private String productKey;
    private String deviceName;
    private String nickName;

    public String getIotId() {
        return iotId;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public String getProductKey() {
        return productKey;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    @Override
    public String toString() {
        // Prints all four fields, with null ones shown as null.
        return "TelveLiaBindSuccessResult{" +
            "iotId='" + iotId + '\'' +
            ", productKey='" + productKey + '\'' +
            ", deviceName='" + deviceName + '\'' +
            ", nickName='" + nickName + '\'' +
            '}';
    }
}
