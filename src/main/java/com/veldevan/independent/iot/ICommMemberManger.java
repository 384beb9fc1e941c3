/*
 * Contract for device sharing between accounts. It covers sharing, listing users and shares,
 * replying to a share and cancelling one, with every result delivered through an IMemberCallback.
 * Results come typed as a String, lists of ShareUserInfo, ShareInfoBean or ShareInfoBeanV2, or
 * Void, depending on the call.
 */
package com.veldevan.independent.iot;

import com.veldevan.independent.bean.share.IMIShareStatus;
import com.veldevan.independent.bean.share.ShareInfoBean;
import com.veldevan.independent.bean.share.ShareInfoBeanV2;
import com.veldevan.independent.bean.share.ShareUserInfo;
import com.veldevan.independent.iot.listener.IMemberCallback;

import java.util.List;

/**
 * Device sharing: share a device with another account, list shares, accept a share, take one back.
 */
public interface ICommMemberManger {

    /**
     * @param deviceId         device to share
     * @param targetIdentityId account that receives it
     */
    void shareDevice(String deviceId, String targetIdentityId, IMemberCallback<String> callback);

    /**
     * Takes an iotId and returns the users a device is shared with.
     */
    void queryShareDeviceUserV2(String iotId, IMemberCallback<List<ShareUserInfo>> callback);

    /**
     * No device argument, so the list covers the current account as a whole.
     */
    void queryAllShareUserList(IMemberCallback<List<ShareUserInfo>> callback);

    /**
     * Shares sent and received by the current account.
     */
    void queryShareDeviceList(IMemberCallback<List<ShareInfoBean>> callback);

    /**
     * Same ShareInfoBean item type as queryShareDeviceList.
     */
    void queryReceiveShareDeviceListV2(IMemberCallback<List<ShareInfoBean>> callback);

    /**
     * Returns ShareInfoBeanV2 items instead of ShareInfoBean.
     */
    void queryShareDeviceListV2(IMemberCallback<List<ShareInfoBeanV2>> callback);

    /**
     * Accounts a device is shared with.
     */
    void queryDeviceShareUserList(String deviceId, IMemberCallback<List<ShareUserInfo>> callback);

    /**
     * Replies to one share record, identified by recordId, with an IMIShareStatus; success carries
     * no value.
     */
    void replyShared(String recordId, IMIShareStatus status, IMemberCallback<Void> callback);

    /**
     * The owner takes a shared device back from an account.
     */
    void cancelDeice(String iotId, String targetIdentityId, IMemberCallback callback);
}
