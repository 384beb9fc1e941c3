/*
 * Property set for IPC016 cameras, using the IPC016 helper's keys for both parsing and
 * subscription. Full color, loud switch and distortion correction are marked unsupported. The
 * other model classes extend this one and replace only its unsupported map.
 */
package com.melvenex.cameralib.alibaba.propreties;

import com.veldevan.iot.manager.properties.base.BasePropertiesHelper;
import com.melvenex.cameralib.propreties.CameraPropertiesMethod;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * IPC016的支持的属性键值
 *
 */
public class ALCameraDevicePropertiesIPC016 extends ALBaseCameraDeviceProperties {

    public ALCameraDevicePropertiesIPC016(String did) {
        super(did);
    }

    @Override
    public List<String> generateSubscribeList() {
        // The list is fixed-size and backed by the helper's key array.
        return Arrays.asList(getPropertiesHelper().getKeys());
    }

    @Override
    public Map<CameraPropertiesMethod, Boolean> notSupportMap() {
        // A new map is built on each call, and listed features map to false.
        Map<CameraPropertiesMethod, Boolean> map = new HashMap<>();
        map.put(CameraPropertiesMethod.ATTR_FULL_COLOR, false);
        map.put(CameraPropertiesMethod.LOUD_SWITCH, false);
        map.put(CameraPropertiesMethod.ATTR_KEY_DISTORTION_CORRECTION, false);
        return map;
    }

    @Override
    public BasePropertiesHelper<CameraPropertiesMethod> getPropertiesHelper() {
        // Each call builds a new helper instance.
        return new ALPropertiesHelperIPC016();
    }

}
