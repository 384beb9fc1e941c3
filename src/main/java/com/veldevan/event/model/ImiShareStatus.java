/*
 * Mutable pair of flags for a device's share state: a selection mark, and a cloud flag that starts
 * false until setCloud sets it.
 */
package com.veldevan.event.model;

/**
 * 设备分享状态
 */
public class ImiShareStatus {

    private boolean isCheck;//是否选中
    private boolean hasCloud = false;

    public boolean hasCloud() {
        return hasCloud;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public void setCloud(boolean share) {
        hasCloud = share;
    }
}
