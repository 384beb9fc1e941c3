/*
 * Configures the shared cloud property logic the same way as the IPC016 class, with
 * PropertiesHelperIPC009 and the same two false entries in notSupportMap, except that it
 * subscribes to every key the helper knows.
 */
package com.melvenex.cameralib.mijia.propreties.ipc009;

import com.veldevan.iot.manager.properties.base.BasePropertiesHelper;
import com.melvenex.cameralib.mijia.propreties.MJBaseCameraDeviceProperties;
import com.melvenex.cameralib.propreties.CameraPropertiesMethod;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CameraDevicePropertiesIPC018 extends MJBaseCameraDeviceProperties {

    public CameraDevicePropertiesIPC018(String did) {
        super(did);
    }

    @Override
    public List<String> generateSubscribeList() {
        // Arrays.asList gives a fixed-size list backed by the key array, so adding or removing
        // entries throws UnsupportedOperationException.
        return Arrays.asList(getPropertiesHelper().getKeys());
    }

    @Override
    public BasePropertiesHelper<CameraPropertiesMethod> getPropertiesHelper() {
        return new PropertiesHelperIPC009();
    }

    @Override
    public Map<CameraPropertiesMethod, Boolean> notSupportMap() {
        // A new map is built on every call, so changes a caller makes to it are not kept.
        Map<CameraPropertiesMethod, Boolean> notSupportMap = new HashMap<>();
        notSupportMap.put(CameraPropertiesMethod.ATTR_FULL_COLOR, false);
        notSupportMap.put(CameraPropertiesMethod.ATTR_KEY_WDR, false);
        return notSupportMap;
    }

}
