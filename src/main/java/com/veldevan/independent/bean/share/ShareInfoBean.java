/*
 * Holds one share message as the share pages use it: the ids and names of both sides, the state as
 * IMIShareStatus, the device, two times, and which side the current account is on. The name
 * getters turn null into an empty string; the other getters return fields as stored.
 */
package com.veldevan.independent.bean.share;

import com.veldevan.common.model.DeviceInfo;

/**
 * One share message: a device the current account shared with someone, or someone shared with it.
 */
public class ShareInfoBean {

    /** record id of the share, used to answer it */
    private String id;
    /** account id of the sender, when the service tells it */
    private String senderUserId;
    private String senderUserName;
    private String receiverUserName;
    /**
     * May be null when the object is built with the empty constructor and never set.
     */
    private IMIShareStatus shareState;
    private DeviceInfo shareDeviceInfo;
    private long modifiedTime;
    /**
     * The full constructor does not take it, so it stays 0 until setCreateTime is called.
     */
    private long createTime;
    /** 1 when the current account is the receiver, 0 when it is the sender */
    private int isReceiver;

    public ShareInfoBean() {
    }

    /**
     * This constructor is the only way to set senderUserId, which has a getter but no setter.
     */
    public ShareInfoBean(String id, String senderUserId, String senderUserName, String receiverUserName,
                         IMIShareStatus shareState, DeviceInfo shareDeviceInfo, long modifiedTime, int isReceiver) {
        this.id = id;
        this.senderUserId = senderUserId;
        this.senderUserName = senderUserName;
        this.receiverUserName = receiverUserName;
        this.shareState = shareState;
        this.shareDeviceInfo = shareDeviceInfo;
        this.modifiedTime = modifiedTime;
        this.isReceiver = isReceiver;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSenderUserId() {
        return senderUserId;
    }

    /**
     * Null becomes an empty string so the value can go straight into text.
     */
    public String getSenderUserName() {
        return senderUserName == null ? "" : senderUserName;
    }

    public void setSenderUserName(String senderUserName) {
        this.senderUserName = senderUserName;
    }

    public String getReceiverUserName() {
        return receiverUserName == null ? "" : receiverUserName;
    }

    public void setReceiverUserName(String receiverUserName) {
        this.receiverUserName = receiverUserName;
    }

    public IMIShareStatus getShareState() {
        return shareState;
    }

    public void setShareState(IMIShareStatus shareState) {
        this.shareState = shareState;
    }

    public DeviceInfo getShareDeviceInfo() {
        return shareDeviceInfo;
    }

    public void setShareDeviceInfo(DeviceInfo shareDeviceInfo) {
        this.shareDeviceInfo = shareDeviceInfo;
    }

    public long getModifiedTime() {
        return modifiedTime;
    }

    public void setModifiedTime(long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    /**
     * A plain int rather than a boolean; values other than 1 and 0 are passed through unchecked.
     */
    public int getIsReceiver() {
        return isReceiver;
    }

    public void setIsReceiver(int isReceiver) {
        this.isReceiver = isReceiver;
    }

    @Override
    public String toString() {
        // Prints the names raw, so a null name shows as null here even though its getter returns
        // an empty string. The device is shown only by its id, or as null when there is none.
        return "ShareInfoBean{id='" + id + "', sender='" + senderUserName + "', receiver='" + receiverUserName
                + "', state=" + shareState + ", device=" + (shareDeviceInfo == null ? null : shareDeviceInfo.getDeviceId())
                + ", isReceiver=" + isReceiver + '}';
    }
}
