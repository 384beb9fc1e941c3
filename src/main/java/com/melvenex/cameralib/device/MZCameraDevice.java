package com.melvenex.cameralib.device;

import com.veldevan.common.iot.protocol.properties.PropertiesChangedListener;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.iot.manager.properties.base.BaseDeviceProperties;
import com.melvenex.cameralib.manager.CameraManagerSDK;
import com.melvenex.cameralib.propreties.CameraPropertiesMethod;

/**
 * The camera device of the native camera pages: property changes are heard on the camera's
 * property store (CameraManagerSDK).
 */
public class MZCameraDevice extends CameraDeviceI {

    public MZCameraDevice(DeviceInfo deviceInfo) {
        super(deviceInfo);
    }

    public BaseDeviceProperties<CameraPropertiesMethod> getProperties() {
        return CameraManagerSDK.getCameraDeviceProperties(mDeviceInfo);
    }

    @Override
    public void addPropertyChangeListener(PropertiesChangedListener listener) {
        getProperties().addStateChangedListener(listener);
    }

    @Override
    public void removePropertyChangeListener(PropertiesChangedListener listener) {
        getProperties().removeStateChangedListener(listener);
    }
}
