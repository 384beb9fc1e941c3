/*
 * Plain data holder for one device's iotId, productKey and name and the accounts it is shared
 * with. Every field is set and read through bare accessors with no checks or copies.
 */
package com.veldevan.independent.bean.share;

import java.util.List;

/**
 * A device the current account shares, with the accounts it is shared with
 * (the app server's share list).
 */
public class ShareInfoBeanV2 {

    private String iotId;
    private String deviceName;
    private String productKey;
    /**
     * Stays null until setShareUsers is called. The getter returns this same list object, so
     * changes made through it change this bean.
     */
    private List<IMIShareInfoBean> shareUsers;

    public String getIotId() {
        return iotId;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getProductKey() {
        return productKey;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public List<IMIShareInfoBean> getShareUsers() {
        return shareUsers;
    }

    public void setShareUsers(List<IMIShareInfoBean> shareUsers) {
        this.shareUsers = shareUsers;
    }
}
