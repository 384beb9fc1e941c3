/*
 * Forwards cloud-storage member requests to the IPCManager device looked up by id, through one
 * lazily created instance. Both requests follow the same pattern. A failure is reported with code
 * -1 and the exception text. A success reply is mapped by fastjson onto GiveMemberInfoResponse and
 * handed to the caller's callback.
 */
package com.melvenex.cameralib.alibaba.cloudstorage;

import com.alibaba.fastjson.JSON;
import com.veldevan.common.exception.ILException;
import com.veldevan.iotplan.telvelia.iot.api.IPCManager;
import com.veldevan.netkit.callback.ILRequestCallback;
import com.melvenex.cameralib.alibaba.cloudstorage.bean.GiveMemberInfoResponse;

public class ICloudStorageMemberImpl implements ICloudStorageMember {

    private static ICloudStorageMember mICloudStorageMemberImpl = null;
    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static ICloudStorageMember getInstance() {
        if (mICloudStorageMemberImpl == null) {
            mICloudStorageMemberImpl = new ICloudStorageMemberImpl();
        }
        return mICloudStorageMemberImpl;
    }

    @Override
    public void getGiveMemberInfo(String did, ICloudStorageCallback<GiveMemberInfoResponse> callback) {
        IPCManager.getInstance().getDevice(did).getGiveMemberInfo(new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                callback.onFailed(-1, e.toString());
            }

            @Override
            public void onSuccess(String s) {
                // fastjson maps matching JSON keys onto the bean. Parse errors are not caught
                // here, so they propagate out of this success callback instead of reaching
                // callback.onFailed.
                GiveMemberInfoResponse giveMemberInfoResponse = JSON.parseObject(s, GiveMemberInfoResponse.class);
                callback.onSuccess(giveMemberInfoResponse);
            }
        });
    }

    @Override
    public void giveMember(String did, ICloudStorageCallback<GiveMemberInfoResponse> callback) {
        IPCManager.getInstance().getDevice(did).giveMember(new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                callback.onFailed(-1, e.toString());
            }

            @Override
            public void onSuccess(String s) {
                GiveMemberInfoResponse giveMemberInfoResponse = JSON.parseObject(s, GiveMemberInfoResponse.class);
                callback.onSuccess(giveMemberInfoResponse);
            }
        });
    }
}
