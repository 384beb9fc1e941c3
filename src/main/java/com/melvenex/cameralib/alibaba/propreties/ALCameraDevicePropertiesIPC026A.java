/*
 * IPC026A variant of IPC016 that shares its keys and subscriptions and declares a wider set of
 * unsupported features.
 */
package com.melvenex.cameralib.alibaba.propreties;

import com.melvenex.cameralib.propreties.CameraPropertiesMethod;

import java.util.HashMap;
import java.util.Map;

/**
 * IPC026A的支持的属性键值
 *
 */
public class ALCameraDevicePropertiesIPC026A extends ALCameraDevicePropertiesIPC016 {

    public ALCameraDevicePropertiesIPC026A(String did) {
        super(did);
    }

    @Override
    public Map<CameraPropertiesMethod, Boolean> notSupportMap() {
        // This map holds IPC016's three unsupported entries plus people detection, nobody
        // detection and cruise, and it fully replaces the parent map.
        Map<CameraPropertiesMethod, Boolean> map = new HashMap<>();
        map.put(CameraPropertiesMethod.ATTR_FULL_COLOR, false);
        map.put(CameraPropertiesMethod.LOUD_SWITCH, false);
        map.put(CameraPropertiesMethod.ATTR_KEY_DISTORTION_CORRECTION, false);
        map.put(CameraPropertiesMethod.PEOPLES_SWITCH, false);
        map.put(CameraPropertiesMethod.NOBODY_DETECT, false);
        map.put(CameraPropertiesMethod.CRUISE_SWITCH, false);
        return map;
    }
}
