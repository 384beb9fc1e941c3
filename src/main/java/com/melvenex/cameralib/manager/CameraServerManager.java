package com.melvenex.cameralib.manager;

import com.veldevan.common.model.DeviceInfo;
import com.melvenex.cameralib.alibaba.apiimpl.ALCameraServerMessage;
import com.melvenex.cameralib.device.ICameraServerMessage;

/**
 * Gives the cloud API (ICameraServerMessage: alarm / event lists, picture and video files) for a
 * camera. Every camera of this app goes through the Aliyun LinkVisual API, so all get the one
 * ALCameraServerMessage (it keeps no per-device state; the device id is passed per call).
 */
public class CameraServerManager {

    private static final CameraServerManager INSTANCE = new CameraServerManager();

    private ICameraServerMessage mServerMessage;

    public static CameraServerManager get() {
        return INSTANCE;
    }

    private CameraServerManager() {
    }

    public synchronized ICameraServerMessage getFactory(DeviceInfo deviceInfo) {
        if (mServerMessage == null) {
            mServerMessage = new ALCameraServerMessage();
        }
        return mServerMessage;
    }
}
