/*
 * Mutable holder for a Bluetooth device's name, product key and two public keys, one from the
 * device and one from the cloud. Every getter returns an empty string in place of null, so callers
 * never see null, even for keys that were never set. The constructor sets only the name and
 * product key, which leaves both keys to their setters.
 */
package com.veldevan.wearable.core.bl.impl.telvelia.bean;

public class BleDeviceTkDto {

    /** 蓝牙设备getName*/
    private String deviceName;
    /** 蓝牙设备productKey*/
    private String productKey;
    /** 蓝牙设备设备公钥 */
    private String devicePublicKey;

    /** 蓝牙设备云端公钥 */
    private String  devicePublicKeyCloud;




    public BleDeviceTkDto(String deviceName, String productKey){
        this.deviceName = deviceName;
        this.productKey = productKey;
    }


    public String getDeviceName() {
        return deviceName == null ? "" : deviceName;
    }

    public String getProductKey() {
        return productKey == null ? "" : productKey;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }


    public String getDevicePublicKey() {
        return devicePublicKey == null ? "" : devicePublicKey;
    }

    public void setDevicePublicKey(String devicePublicKey) {
        this.devicePublicKey = devicePublicKey;
    }

    public String getDevicePublicKeyCloud() {
        return devicePublicKeyCloud == null ? "" : devicePublicKeyCloud;
    }

    public void setDevicePublicKeyCloud(String devicePublicKeyCloud) {
        this.devicePublicKeyCloud = devicePublicKeyCloud;
    }

}
