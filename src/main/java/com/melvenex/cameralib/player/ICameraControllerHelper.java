/*
 * Fetches a device's client password asynchronously, by device id alone or together with a channel
 * id.
 */
package com.melvenex.cameralib.player;

import com.veldevan.comm.request.ImiCallback;

public interface ICameraControllerHelper {

    /**
     * 获取设备密码
     */
    void getClientPassword(String deviceId, ImiCallback<Object> callback);

    /**
     * 获取设备密码
     */
    void getClientPassword(String deviceId, String channelId, ImiCallback<Object> callback);

}
