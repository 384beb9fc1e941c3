/*
 * Picks the client-message implementation for a device from its model string. A null DeviceInfo
 * gives null. Models that IotPlatformUtils.isAL accepts get ALCameraClientMessage031 for two
 * listed models and ALCameraClientMessage016 for every other one. Any model outside that check
 * also gives null, so callers must handle a null result.
 */
package com.melvenex.cameralib.factory;

import com.veldevan.comm.ImiFactory;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.independent.utils.IotPlatformUtils;
import com.melvenex.cameralib.alibaba.device.ALCameraClientMessage016;
import com.melvenex.cameralib.alibaba.device.ALCameraClientMessage031;
import com.melvenex.cameralib.device.ICameraClientMessage;

public class CameraClientMessageFactory implements ImiFactory<ICameraClientMessage, DeviceInfo> {

    public static String PTZ_CHECK = "check";

    @Override
    public ICameraClientMessage create(DeviceInfo deviceInfo) {
        if (deviceInfo == null) {
            return null; // 设备信息为空则直接返回空数据
        }
        ICameraClientMessage clientMessage = null;
        // Only this branch assigns clientMessage, so a model rejected here is returned as null.
        if (IotPlatformUtils.isAL(deviceInfo.getModel())) {
            switch (deviceInfo.getModel()) {
                case "a1MZkl613tF":
                case "a1B1tBn2SdK":
                    clientMessage = new ALCameraClientMessage031(deviceInfo);
                    break;
                default:
                    // Any AL model besides the two listed falls back to the 016 implementation.
                    clientMessage = new ALCameraClientMessage016(deviceInfo);
                    break;
            }
        }
        return clientMessage;
    }
}
