/*
 * Plain holder for a device's cloud plan status: the device's identity, the plan it is on with its
 * expiry time, and flags for what the plan includes. Only a no-argument constructor, getters,
 * setters and toString are defined.
 */
package com.veldevan.independent.iot.api.req.bean;

public class CloudStateInfos {

    /**
     * 当前状态
     */
    private int state;
    private String deviceId;

    /**
     * MONTH_VIP and YEAR_VIP give the two named values, 1 and 2. Nothing in this class checks
     * vipType against them, so any int is stored as given.
     */
    private int vipType;
    public final static int MONTH_VIP = 1;
    public final static int YEAR_VIP = 2;

    /**
     * 会员计划套餐名称，月会员、年会员
     */
    private String planName;
    private int planId;

    /**
     * 套餐到期时间
     */
    private long expireTime;

    /**
     * 是否有购物模版
     */
    private boolean hasShape;

    /**
     * 是否包含云存服务
     */
    private boolean includeCloudStorage;

    private boolean able;

    private String model;

    private String deviceName;

    private int lifecycle;

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public int getLifecycle() {
        return lifecycle;
    }

    public String getModel() {
        return model;
    }

    public int getPlanId() {
        return planId;
    }

    public String getPlanName() {
        return planName;
    }

    public int getState() {
        return state;
    }

    public int getVipType() {
        return vipType;
    }


    public boolean isAble() {
        return able;
    }

    public boolean isHasShape() {
        return hasShape;
    }

    public boolean isIncludeCloudStorage() {
        return includeCloudStorage;
    }

    public void setAble(boolean able) {
        this.able = able;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public void setHasShape(boolean hasShape) {
        this.hasShape = hasShape;
    }

    public void setIncludeCloudStorage(boolean includeCloudStorage) {
        this.includeCloudStorage = includeCloudStorage;
    }

    public void setLifecycle(int lifecycle) {
        this.lifecycle = lifecycle;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setPlanId(int planId) {
        this.planId = planId;
    }

    public void setPlanName(String planName) {
        this.planName = planName;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setVipType(int vipType) {
        this.vipType = vipType;
    }

    /**
     * Leaves every field at its Java default: 0 for the ints and the long, false for the booleans
     * and null for the strings.
     */
    public CloudStateInfos() {
    }

    @Override
    public String toString() {
        // Prints only state, vipType, deviceId, model, deviceName and lifecycle. The plan name and
        // id, the expiry time and the boolean flags do not appear in its output.
        return "CloudStateInfos{" +
                "state=" + state +
                ", vipType=" + vipType +
                ", deviceId='" + deviceId + '\'' +
                ", model='" + model + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", lifecycle=" + lifecycle +
                '}';
    }
}
