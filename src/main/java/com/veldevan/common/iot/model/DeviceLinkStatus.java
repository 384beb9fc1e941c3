/*
 * A bean filled through setters. status is a raw int that is not checked against the listed codes,
 * and an unset status is 0, the same value as inactive. The unit of time is not fixed here.
 */
package com.veldevan.common.iot.model;

/**
 * Online status of a device as the cloud reports it (status: 0 inactive, 1 online, 3 offline, 8 disabled; time of the last change).
 */
public class DeviceLinkStatus {

    private int status;
    private long time;

    public DeviceLinkStatus() {
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public String toString() {
        return "DeviceLinkStatus{" +
                "status=" + status +
                ", time=" + time +
                '}';
    }
}
