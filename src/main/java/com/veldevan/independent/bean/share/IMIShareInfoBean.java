/*
 * Plain holder of one share record: its record id, the device's iotId, a user's id and name, a
 * state number and two time stamps. It has no logic of its own.
 */
package com.veldevan.independent.bean.share;

/**
 * One share as the app server lists it.
 */
public class IMIShareInfoBean {

    private String recordId;
    private String iotId;
    private String userId;
    private String userName;
    /**
     * Raw number as listed; nothing here maps it to IMIShareStatus.
     */
    private int status;
    /**
     * Both times stay 0 until set; their unit is whatever the list gives.
     */
    private long gmtCreate;
    private long gmtModified;

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public String getIotId() {
        return iotId;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getGmtCreate() {
        return gmtCreate;
    }

    public void setGmtCreate(long gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public long getGmtModified() {
        return gmtModified;
    }

    public void setGmtModified(long gmtModified) {
        this.gmtModified = gmtModified;
    }
}
