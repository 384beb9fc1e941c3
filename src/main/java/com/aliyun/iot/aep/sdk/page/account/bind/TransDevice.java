/*
 * Mutable holder of one transferable device's id, names, icon URL and product key. The empty
 * constructor is for filling by setters; the full one is what DeviceSyncer uses when reading the
 * list reply. toString prints only the id, device name and nickname.
 */
package com.aliyun.iot.aep.sdk.page.account.bind;

/**
 * A device of the bound third-party account that can be moved (synced) to the user's account.
 */
public class TransDevice {

    /**
     * Holds the iotId from the list reply, and is the value syncDevices sends in iotIdList.
     */
    private String id;
    private String deviceName;
    private String nickName;
    private String iconUrl;
    private String productKey;

    /**
     * Leaves every field null until the setters fill it.
     */
    public TransDevice() {
    }

    public TransDevice(String id, String deviceName, String nickName, String iconUrl, String productKey) {
        this.id = id;
        this.deviceName = deviceName;
        this.nickName = nickName;
        this.iconUrl = iconUrl;
        this.productKey = productKey;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getProductKey() {
        return productKey;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    @Override
    public String toString() {
        return "TransDevice{id='" + id + "', deviceName='" + deviceName + "', nickName='" + nickName + "'}";
    }
}
