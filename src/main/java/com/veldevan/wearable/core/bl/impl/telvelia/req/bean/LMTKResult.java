package com.veldevan.wearable.core.bl.impl.telvelia.req.bean;

/**
 * The cloud's part of a BLE device registration: its public key, the secret text sealed for the
 * device and the cloud's signature.
 */
public class LMTKResult {
    private String cloudPublicKey;
    private String cloudSecretText;
    private String cloudSignature;

    public String getCloudPublicKey() {
        return cloudPublicKey;
    }

    public void setCloudPublicKey(String cloudPublicKey) {
        this.cloudPublicKey = cloudPublicKey;
    }

    public String getCloudSecretText() {
        return cloudSecretText;
    }

    public void setCloudSecretText(String cloudSecretText) {
        this.cloudSecretText = cloudSecretText;
    }

    public String getCloudSignature() {
        return cloudSignature;
    }

    public void setCloudSignature(String cloudSignature) {
        this.cloudSignature = cloudSignature;
    }

    @Override
    public String toString() {
        return "LMTKResult{" +
                "cloudPublicKey='" + cloudPublicKey + '\'' +
                ", cloudSecretText='" + cloudSecretText + '\'' +
                ", cloudSignature='" + cloudSignature + '\'' +
                '}';
    }
}
