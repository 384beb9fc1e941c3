/*
 * Builds the device-properties object for a camera from its model string. IotPlatformUtils.isAL
 * splits the models into two groups, and each group has its own switch. In the AL group, four
 * listed models get their own ALCameraDeviceProperties classes and any other model gets the IPC016
 * variant. In the other group, four listed model names get classes from the mijia package, and
 * everything else falls back to CameraDevicePropertiesIPC009. Every path builds its result from
 * deviceInfo.getDeviceId() alone and never returns null. With no null check, a null deviceInfo
 * throws NullPointerException at the first getModel call.
 */
package com.melvenex.cameralib.factory;

import com.veldevan.comm.ImiFactory;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.independent.utils.IotPlatformUtils;
import com.veldevan.iot.manager.properties.base.BaseDeviceProperties;
import com.melvenex.cameralib.alibaba.propreties.ALCameraDevicePropertiesIPC016;
import com.melvenex.cameralib.alibaba.propreties.ALCameraDevicePropertiesIPC021A;
import com.melvenex.cameralib.alibaba.propreties.ALCameraDevicePropertiesIPC026A;
import com.melvenex.cameralib.alibaba.propreties.ALCameraDevicePropertiesIPC036A;
import com.melvenex.cameralib.alibaba.propreties.ALCameraDevicePropertiesIPC038A;
import com.melvenex.cameralib.mijia.propreties.ipc009.CameraDevicePropertiesIPC009;
import com.melvenex.cameralib.mijia.propreties.ipc009.CameraDevicePropertiesIPC016;
import com.melvenex.cameralib.mijia.propreties.ipc009.CameraDevicePropertiesIPC018;
import com.melvenex.cameralib.mijia.propreties.v2.CameraDevicePropertiesV2;
import com.melvenex.cameralib.mijia.propreties.v6.CameraDevicePropertiesV6;
import com.melvenex.cameralib.propreties.CameraPropertiesMethod;

public class CameraDeviceProFactory implements ImiFactory<BaseDeviceProperties<CameraPropertiesMethod>, DeviceInfo> {

    @Override
    public BaseDeviceProperties<CameraPropertiesMethod> create(DeviceInfo deviceInfo) {
        if (IotPlatformUtils.isAL(deviceInfo.getModel())) {
            // Switching on a String throws NullPointerException if getModel() returns null and
            // execution reaches this switch.
            switch (deviceInfo.getModel()) {
                case "a1znn6t1et8":
                    return new ALCameraDevicePropertiesIPC036A(deviceInfo.getDeviceId());
                case "a1Ikkj5vsiK":
                    return new ALCameraDevicePropertiesIPC021A(deviceInfo.getDeviceId());
                case "a1kWMNz9FH1":
                    return new ALCameraDevicePropertiesIPC038A(deviceInfo.getDeviceId());
                case "a1FKrifIRwH":
                    return new ALCameraDevicePropertiesIPC026A(deviceInfo.getDeviceId());
                default:
                    // Fallback for every AL model not listed above.
                    return new ALCameraDevicePropertiesIPC016(deviceInfo.getDeviceId());
            }
        } else {
            switch (deviceInfo.getModel()) {
                case "veldevan.camera.ipc016":
                    return new CameraDevicePropertiesIPC016(deviceInfo.getDeviceId());
                // The model name ending in ipc013 is mapped to the IPC018 properties class, not to
                // a class named for ipc013.
                case "veldevan.camera.ipc013":
                    return new CameraDevicePropertiesIPC018(deviceInfo.getDeviceId());
                case "veldevan.camera.v2":
                    return new CameraDevicePropertiesV2(deviceInfo.getDeviceId());
                case "veldevan.camera.v6":
                    return new CameraDevicePropertiesV6(deviceInfo.getDeviceId());
                default:
                    // Fallback for every model outside the AL group that is not listed above.
                    return new CameraDevicePropertiesIPC009(deviceInfo.getDeviceId());
            }
        }
    }
}
