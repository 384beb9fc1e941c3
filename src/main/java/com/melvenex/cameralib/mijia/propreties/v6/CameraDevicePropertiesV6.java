/*
 * Reuses the IPC009 helper and subscription settings and overrides only the map of properties set
 * to false.
 */
package com.melvenex.cameralib.mijia.propreties.v6;

import com.melvenex.cameralib.mijia.propreties.ipc009.CameraDevicePropertiesIPC009;
import com.melvenex.cameralib.propreties.CameraPropertiesMethod;

import java.util.HashMap;
import java.util.Map;

/**
 * Properties of the "veldevan.camera.v6" camera (pan-tilt): the IPC009 property set without
 * full colour and distortion correction.
 */
public class CameraDevicePropertiesV6 extends CameraDevicePropertiesIPC009 {

    public CameraDevicePropertiesV6(String did) {
        super(did);
    }

    @Override
    public Map<CameraPropertiesMethod, Boolean> notSupportMap() {
        // A fresh map that drops the parent's ATTR_KEY_WDR entry and adds
        // ATTR_KEY_DISTORTION_CORRECTION, so WDR is not listed for this model.
        Map<CameraPropertiesMethod, Boolean> map = new HashMap<>();
        map.put(CameraPropertiesMethod.ATTR_FULL_COLOR, false);
        map.put(CameraPropertiesMethod.ATTR_KEY_DISTORTION_CORRECTION, false);
        return map;
    }
}
