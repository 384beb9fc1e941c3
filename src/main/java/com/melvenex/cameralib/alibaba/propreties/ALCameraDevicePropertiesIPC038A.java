/*
 * IPC038A variant of IPC016 that shares its keys and subscriptions and declares its own
 * unsupported features.
 */
package com.melvenex.cameralib.alibaba.propreties;

import com.melvenex.cameralib.propreties.CameraPropertiesMethod;

import java.util.HashMap;
import java.util.Map;

/**
 * IPC038A的支持的属性键值
 *
 */
public class ALCameraDevicePropertiesIPC038A extends ALCameraDevicePropertiesIPC016 {

    public ALCameraDevicePropertiesIPC038A(String did) {
        super(did);
    }

    @Override
    public Map<CameraPropertiesMethod, Boolean> notSupportMap() {
        // The entries match IPC036A except that cruise is left out, so cruise is not marked
        // unsupported on this model.
        Map<CameraPropertiesMethod, Boolean> map = new HashMap<>();
        map.put(CameraPropertiesMethod.CRY_SWITCH, false);
        map.put(CameraPropertiesMethod.ATTR_FULL_COLOR, false);
        map.put(CameraPropertiesMethod.ATTR_KEY_WDR, false);
        map.put(CameraPropertiesMethod.ATTR_TRACK_SWITCH, false);
        map.put(CameraPropertiesMethod.NOBODY_DETECT, false);
        return map;
    }
}
