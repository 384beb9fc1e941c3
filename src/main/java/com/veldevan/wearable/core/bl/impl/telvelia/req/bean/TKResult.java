package com.veldevan.wearable.core.bl.impl.telvelia.req.bean;

/**
 * The cloud's signature over a BLE device login, sent back to the device.
 */
public class TKResult {
    private String cloudSignature;

    public String getCloudSignature() {
        return cloudSignature;
    }

    public void setCloudSignature(String cloudSignature) {
        this.cloudSignature = cloudSignature;
    }

    @Override
    public String toString() {
        return "TKResult{" +
                "cloudSignature='" + cloudSignature + '\'' +
                '}';
    }
}
