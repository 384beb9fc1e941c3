package com.melvenex.cameralib.device;

import android.text.TextUtils;

import com.veldevan.base.ImiBaseDevice;
import com.veldevan.common.model.DeviceInfo;

/**
 * A camera as the camera pages see it: the device info plus its property store. getDevice hands
 * out one object per camera (kept in ImiBaseDevice.DEVICE_CACHE, the latest last), updated with
 * the newest device info.
 */
public abstract class CameraDeviceI extends ImiBaseDevice<CameraDeviceI> {

    public CameraDeviceI(DeviceInfo deviceInfo) {
        super(deviceInfo);
    }

    public static synchronized CameraDeviceI getDevice(DeviceInfo deviceInfo) {
        if (deviceInfo == null) {
            return null;
        }
        for (int i = DEVICE_CACHE.size() - 1; i >= 0; i--) {
            ImiBaseDevice cached = DEVICE_CACHE.get(i);
            if (cached instanceof CameraDeviceI && cached.getBean() != null
                    && TextUtils.equals(cached.getDeviceId(), deviceInfo.getDeviceId())) {
                cached.setDeviceInfo(deviceInfo);
                // Moves to the end: the most recent device.
                DEVICE_CACHE.remove(i);
                DEVICE_CACHE.add(cached);
                return (CameraDeviceI) cached;
            }
        }
        CameraDeviceI device = new MZCameraDevice(deviceInfo);
        DEVICE_CACHE.add(device);
        return device;
    }
}
