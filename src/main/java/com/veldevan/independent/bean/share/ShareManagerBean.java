/*
 * Pairs a DeviceInfo with the accounts it is shared with. The account list is never null: it
 * starts empty and the setter swaps a null for a new empty list.
 */
package com.veldevan.independent.bean.share;

import com.veldevan.common.model.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A device of the share manager page together with the accounts it is shared with.
 */
public class ShareManagerBean {

    private DeviceInfo deviceInfo;
    private List<ShareUserInfo> shareUserInfoList = new ArrayList<>();

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public List<ShareUserInfo> getShareUserInfoList() {
        return shareUserInfoList;
    }

    public void setShareUserInfoList(List<ShareUserInfo> shareUserInfoList) {
        // A non-null list is kept as given, not copied, so the caller and this bean share it.
        this.shareUserInfoList = shareUserInfoList == null ? new ArrayList<>() : shareUserInfoList;
    }
}
