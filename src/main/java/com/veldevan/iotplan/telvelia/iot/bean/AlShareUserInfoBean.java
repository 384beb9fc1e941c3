/*
 * Describes one account bound to a device: the account's identity id and alias, the device's iotId
 * and productKey, whether the binding is owned, and when it last changed. It is plain storage with
 * no checks, read through getters and toString.
 */
package com.veldevan.iotplan.telvelia.iot.bean;

/**
 * One account bound to a device, as the IoT platform lists it (/uc/listBindingByDev).
 */
public class AlShareUserInfoBean {

    private String identityId;
    private String identityAlias;
    private String iotId;
    private String productKey;
    /**
     * The raw int from the answer; nothing here turns it into a boolean, and an absent value reads
     * as 0.
     */
    private int owned;
    private long gmtModified;

    public String getIdentityId() {
        return identityId;
    }

    public void setIdentityId(String identityId) {
        this.identityId = identityId;
    }

    public String getIdentityAlias() {
        return identityAlias;
    }

    public void setIdentityAlias(String identityAlias) {
        this.identityAlias = identityAlias;
    }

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
        // Prints every field by concatenation, with null strings shown as null.
        return "AlShareUserInfoBean{" + "identityId=" + identityId + ", identityAlias=" + identityAlias + ", iotId=" + iotId + ", productKey=" + productKey + ", owned=" + owned + ", gmtModified=" + gmtModified + "}";
    }
}
