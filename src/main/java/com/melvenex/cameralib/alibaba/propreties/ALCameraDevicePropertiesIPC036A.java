/*
 * IPC036A variant of IPC016 with the same keys and subscriptions but its own list of unsupported
 * features.
 */
package com.melvenex.cameralib.alibaba.propreties;

import com.melvenex.cameralib.propreties.CameraPropertiesMethod;

import java.util.HashMap;
import java.util.Map;

/**
 * IPC036A的支持的属性键值
 *
 */
public class ALCameraDevicePropertiesIPC036A extends ALCameraDevicePropertiesIPC016 {

    public ALCameraDevicePropertiesIPC036A(String did) {
        super(did);
    }

    @Override
    public Map<CameraPropertiesMethod, Boolean> notSupportMap() {
        // Wide dynamic range is listed here, while loud switch and distortion correction are not,
        // because this map replaces IPC016's instead of extending it.
        Map<CameraPropertiesMethod, Boolean> map = new HashMap<>();
        map.put(CameraPropertiesMethod.CRY_SWITCH, false);
        map.put(CameraPropertiesMethod.ATTR_FULL_COLOR, false);
        map.put(CameraPropertiesMethod.ATTR_KEY_WDR, false);
        map.put(CameraPropertiesMethod.ATTR_TRACK_SWITCH, false);
        map.put(CameraPropertiesMethod.NOBODY_DETECT, false);
        map.put(CameraPropertiesMethod.CRUISE_SWITCH, false);
        return map;
    }
}
