/*
 * Reuses the IPC009 helper and subscription settings and overrides only the map of properties set
 * to false.
 */
package com.melvenex.cameralib.mijia.propreties.v2;

import com.melvenex.cameralib.mijia.propreties.ipc009.CameraDevicePropertiesIPC009;
import com.melvenex.cameralib.propreties.CameraPropertiesMethod;

import java.util.HashMap;
import java.util.Map;

/**
 * Properties of the "veldevan.camera.v2" camera: the IPC009 property set without full colour,
 * WDR, distortion correction and the cruise functions (a fixed camera).
 */
public class CameraDevicePropertiesV2 extends CameraDevicePropertiesIPC009 {

    public CameraDevicePropertiesV2(String did) {
        super(did);
    }

    @Override
    public Map<CameraPropertiesMethod, Boolean> notSupportMap() {
        // Built from scratch rather than from the parent's map: the two parent entries are
        // repeated and three more are added, ATTR_TRACK_SWITCH among them.
        Map<CameraPropertiesMethod, Boolean> map = new HashMap<>();
        map.put(CameraPropertiesMethod.ATTR_FULL_COLOR, false);
        map.put(CameraPropertiesMethod.ATTR_KEY_WDR, false);
        map.put(CameraPropertiesMethod.ATTR_KEY_DISTORTION_CORRECTION, false);
        map.put(CameraPropertiesMethod.CRUISE_SWITCH, false);
        map.put(CameraPropertiesMethod.ATTR_TRACK_SWITCH, false);
        return map;
    }
}
