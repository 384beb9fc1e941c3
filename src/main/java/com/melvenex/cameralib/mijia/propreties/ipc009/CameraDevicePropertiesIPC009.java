/*
 * Configures the IPC009 model for the shared camera-properties code: it supplies the key helper, a
 * map of two properties set to false, and no subscription list. Each call builds a fresh helper
 * and a fresh map, so a caller may change what it gets without affecting others. The subclasses
 * for other models reuse the helper and override only the map.
 */
package com.melvenex.cameralib.mijia.propreties.ipc009;

import com.veldevan.iot.manager.properties.base.BasePropertiesHelper;
import com.melvenex.cameralib.mijia.propreties.MJBaseCameraDeviceProperties;
import com.melvenex.cameralib.propreties.CameraPropertiesMethod;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Properties of the IPC009 camera (and of any Mi-protocol model the factory does not know):
 * the IPC009 helper keys, no subscription; full colour and WDR are not supported.
 */
public class CameraDevicePropertiesIPC009 extends MJBaseCameraDeviceProperties {

    /**
     * did is passed unchanged to the base class.
     */
    public CameraDevicePropertiesIPC009(String did) {
        super(did);
    }

    @Override
    public BasePropertiesHelper<CameraPropertiesMethod> getPropertiesHelper() {
        // A new helper instance is returned on every call.
        return new PropertiesHelperIPC009();
    }

    @Override
    public Map<CameraPropertiesMethod, Boolean> notSupportMap() {
        // Full colour and WDR are both listed with false; what that value means is decided by
        // whoever reads notSupportMap.
        Map<CameraPropertiesMethod, Boolean> notSupportMap = new HashMap<>();
        notSupportMap.put(CameraPropertiesMethod.ATTR_FULL_COLOR, false);
        notSupportMap.put(CameraPropertiesMethod.ATTR_KEY_WDR, false);
        return notSupportMap;
    }

    @Override
    public List<String> generateSubscribeList() {
        // null means no subscription list, not an empty one; callers must handle null.
        return null;
    }

}
