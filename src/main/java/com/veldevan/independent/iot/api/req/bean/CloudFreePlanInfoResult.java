/*
 * Plain holder for the answer to a free-plan query: a flag, the plan it concerns, the device's
 * name and the currency of that plan's price.
 */
package com.veldevan.independent.iot.api.req.bean;

/**
 * Whether a device may claim a free cloud storage plan, which plan, and its price's currency.
 */
public class CloudFreePlanInfoResult {

    /**
     * Defaults to false, so an answer that never sets it reads as not claimable.
     */
    private boolean able;
    private CloudFreePlan plan;
    private String deviceName;
    /**
     * Applies to the text marketPrice of plan, which carries no currency of its own.
     */
    private String currency;

    public boolean isAble() {
        return able;
    }

    public void setAble(boolean able) {
        this.able = able;
    }

    public CloudFreePlan getPlan() {
        return plan;
    }

    public void setPlan(CloudFreePlan plan) {
        this.plan = plan;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    @Override
    public String toString() {
        // Prints plan through CloudFreePlan.toString, so the nested object shows in the same line.
        return "CloudFreePlanInfoResult{" + "able=" + able + ", plan=" + plan + ", deviceName=" + deviceName + ", currency=" + currency + "}";
    }
}
