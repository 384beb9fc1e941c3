/*
 * Holds one entry of a device list as plain fields, mixing identity (iotId, productKey with
 * deviceName), display data (names and images) and state (status, owned, nodeType, gmtModified).
 * Getters and setters store and return values as given, and toString prints all twelve. No field
 * is validated, so the integer codes and the node type text stay exactly as delivered.
 */
package com.veldevan.iotplan.aliyun.iot.bean;

/**
 * One device of the account's list: ids, names, online status (1 online), owned (1 own device) and
 * node type ("GATEWAY" for a hub).
 */
public class DeviceInfoBean {
    /**
     * The same iotId is what IPCManager.getDevice and the LinkVisualAPI calls take to address a
     * device.
     */
    private String iotId;
    private String productKey;
    private String deviceName;
    /**
     * productName and nickName are both kept; there is no fallback between them here, so choosing
     * which one to show is up to the caller.
     */
    private String productName;
    private String productImage;
    private String nickName;
    /**
     * Compared as text, so the hub check depends on exact case and spelling; null when never set.
     */
    private String nodeType;
    private String categoryImage;
    private String thingType;
    /**
     * status and owned are int, so an unset value reads 0, which is neither the online value nor
     * the own-device value named above.
     */
    private int status;
    private int owned;
    /**
     * A long stored with no unit conversion; 0 when unset.
     */
    private long gmtModified;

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

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductImage() {
        return productImage;
    }

    public void setProductImage(String productImage) {
        this.productImage = productImage;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getNodeType() {
        return nodeType;
    }

    public void setNodeType(String nodeType) {
        this.nodeType = nodeType;
    }

    public String getCategoryImage() {
        return categoryImage;
    }

    public void setCategoryImage(String categoryImage) {
        this.categoryImage = categoryImage;
    }

    public String getThingType() {
        return thingType;
    }

    public void setThingType(String thingType) {
        this.thingType = thingType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getOwned() {
        return owned;
    }

    public void setOwned(int owned) {
        this.owned = owned;
    }

    public long getGmtModified() {
        return gmtModified;
    }

    public void setGmtModified(long gmtModified) {
        this.gmtModified = gmtModified;
    }

    @Override
    public String toString() {
        return "DeviceInfoBean{" +
            "iotId='" + iotId + '\'' +
            ", productKey='" + productKey + '\'' +
            ", deviceName='" + deviceName + '\'' +
            ", productName='" + productName + '\'' +
            ", productImage='" + productImage + '\'' +
            ", nickName='" + nickName + '\'' +
            ", nodeType='" + nodeType + '\'' +
            ", categoryImage='" + categoryImage + '\'' +
            ", thingType='" + thingType + '\'' +
            ", status=" + status +
            ", owned=" + owned +
            ", gmtModified=" + gmtModified +
            '}';
    }
}
