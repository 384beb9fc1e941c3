/*
 * Plain get/set holder for one device's cloud storage state. The int and long fields read 0 and
 * able reads false when never set, while orderId, being an Integer, stays null, which lets a
 * caller tell a missing order from an order id of 0.
 */
package com.veldevan.independent.iot.api.req.bean;

/**
 * The cloud storage state of one device (api/app/storage/state): the plan, whether it is active and until when.
 */
public class CloudStateInfoResult {

    private String deviceId;
    private String deviceName;
    private String model;
    /**
     * Kept as the raw int given to it; this class attaches no meaning to its values.
     */
    private int state;
    private int vipType;
    private String planName;
    private int planId;
    /**
     * A long, so a millisecond timestamp fits; no unit conversion happens here.
     */
    private long expireTime;
    private boolean able;
    /** Days the cloud keeps recordings of this plan (the alarm / housekeeping date range). */
    private int lifecycle;
    /** 1: event (alarm) recording, 2: continuous recording. */
    private int storageType;
    /** The order of the plan, for renewing it. */
    private Integer orderId;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getVipType() {
        return vipType;
    }

    public void setVipType(int vipType) {
        this.vipType = vipType;
    }

    public String getPlanName() {
        return planName;
    }

    public void setPlanName(String planName) {
        this.planName = planName;
    }

    public int getPlanId() {
        return planId;
    }

    public void setPlanId(int planId) {
        this.planId = planId;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public boolean isAble() {
        return able;
    }

    public void setAble(boolean able) {
        this.able = able;
    }

    @Override
    public String toString() {
        // Prints the fields up to able only; lifecycle, storageType and orderId do not appear in
        // the log line.
        return "CloudStateInfoResult{" + "deviceId=" + deviceId + ", deviceName=" + deviceName + ", model=" + model + ", state=" + state + ", vipType=" + vipType + ", planName=" + planName + ", planId=" + planId + ", expireTime=" + expireTime + ", able=" + able + "}";
    }

    public int getLifecycle() {
        return lifecycle;
    }

    public void setLifecycle(int lifecycle) {
        this.lifecycle = lifecycle;
    }

    public int getStorageType() {
        return storageType;
    }

    public void setStorageType(int storageType) {
        this.storageType = storageType;
    }

    /**
     * May return null when no order was set; unboxing that into an int throws a
     * NullPointerException.
     */
    public Integer getOrderId() {
        return orderId;
    }

    public void setOrderId(Integer orderId) {
        this.orderId = orderId;
    }
}
