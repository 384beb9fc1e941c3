/*
 * A variant of the 016 client whose only change is marking controlPTZ as unsupported.
 */
package com.melvenex.cameralib.alibaba.device;

import com.veldevan.common.model.DeviceInfo;

import java.util.HashMap;
import java.util.Map;

public class ALCameraClientMessage031 extends ALCameraClientMessage016 {
    public ALCameraClientMessage031(DeviceInfo deviceInfo) {
        super(deviceInfo);
    }
    @Override
    public Map<String, Boolean> notSupportMap() {
        // Built on each call; the base constructor stores it, so isSupport("controlPTZ") returns
        // false.
        Map<String, Boolean> map = new HashMap<>();
        map.put("controlPTZ", false);
        return map;
    }

}
