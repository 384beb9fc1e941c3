/*
 * IPC021A variant of IPC016 that keeps its keys and subscriptions but declares its own set of
 * unsupported features.
 */
package com.melvenex.cameralib.alibaba.propreties;

import com.melvenex.cameralib.propreties.CameraPropertiesMethod;

import java.util.HashMap;
import java.util.Map;

/**
 * IPC021A的支持的属性键值
 */
public class ALCameraDevicePropertiesIPC021A extends ALCameraDevicePropertiesIPC016 {


    public ALCameraDevicePropertiesIPC021A(String did) {
        super(did);
    }

    @Override
    public Map<CameraPropertiesMethod, Boolean> notSupportMap() {
        // The map replaces the parent's instead of adding to it, so full color and loud switch are
        // not marked unsupported here.
        Map<CameraPropertiesMethod, Boolean> map = new HashMap<>();
        map.put(CameraPropertiesMethod.CRY_SWITCH, false);
        map.put(CameraPropertiesMethod.ATTR_KEY_DISTORTION_CORRECTION, false);
        map.put(CameraPropertiesMethod.ATTR_TRACK_SWITCH, false);
        return map;
    }
}
