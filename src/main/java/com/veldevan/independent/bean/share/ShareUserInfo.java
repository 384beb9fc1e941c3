/*
 * Records one share of one device with one account: the IMIAccount, its IMIShareStatus, the
 * device's iotId and productKey, and when the share changed. It is built either empty and filled
 * through the setters, or all at once through the five-argument constructor.
 */
package com.veldevan.independent.bean.share;

import com.veldevan.sdk.login.IMIAccount;

/**
 * An account a device is shared with.
 */
public class ShareUserInfo {

    private IMIAccount imiAccount;
    private IMIShareStatus status;
    private String iotId;
    private String productKey;
    /** when the share was last changed, in seconds */
    private long time;

    public ShareUserInfo() {
    }

    /**
     * Stores the arguments exactly as given. time must already be in seconds, so a millisecond
     * value has to be divided by 1000 before it is passed in.
     */
    public ShareUserInfo(IMIAccount account, IMIShareStatus status, String iotId, String productKey, long time) {
        this.imiAccount = account;
        this.status = status;
        this.iotId = iotId;
        this.productKey = productKey;
        this.time = time;
    }

    public IMIAccount getImiAccount() {
        return imiAccount;
    }

    public void setImiAccount(IMIAccount imiAccount) {
        this.imiAccount = imiAccount;
    }

    public IMIShareStatus getStatus() {
        return status;
    }

    public void setStatus(IMIShareStatus status) {
        this.status = status;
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

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public String toString() {
        // productKey is left out. The account and status print through their own toString.
        return "ShareUserInfo{imiAccount=" + imiAccount + ", status=" + status + ", iotId='" + iotId + "', time=" + time + '}';
    }
}
