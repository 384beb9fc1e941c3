/*
 * Plain get/set holder for one cloud storage plan; the currency of marketPrice is kept on
 * CloudFreePlanInfoResult, which nests this object.
 */
package com.veldevan.independent.iot.api.req.bean;

/**
 * A cloud storage plan (the free one a device can claim): its id, name and price.
 */
public class CloudFreePlan {

    private int id;
    private String planName;
    /**
     * Kept as text, so no number parsing or rounding happens here.
     */
    private String marketPrice;
    private int days;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPlanName() {
        return planName;
    }

    public void setPlanName(String planName) {
        this.planName = planName;
    }

    public String getMarketPrice() {
        return marketPrice;
    }

    public void setMarketPrice(String marketPrice) {
        this.marketPrice = marketPrice;
    }

    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }

    @Override
    public String toString() {
        // Prints every field, so the whole plan can be logged on one line.
        return "CloudFreePlan{" + "id=" + id + ", planName=" + planName + ", marketPrice=" + marketPrice + ", days=" + days + "}";
    }
}
