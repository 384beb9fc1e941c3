/*
 * Both calls take the device id and report through the same callback type, whose answer carries
 * the gift's consumed state.
 */
package com.melvenex.cameralib.alibaba.cloudstorage;

import com.melvenex.cameralib.alibaba.cloudstorage.bean.GiveMemberInfoResponse;

/**
 * The free cloud-storage gift of a device: ask whether it is still to be claimed, and claim it.
 */
public interface ICloudStorageMember {

    void getGiveMemberInfo(String did, ICloudStorageCallback<GiveMemberInfoResponse> callback);

    void giveMember(String did, ICloudStorageCallback<GiveMemberInfoResponse> callback);
}
