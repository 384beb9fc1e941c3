/*
 * Caches one CommonDeviceProperties per device ID behind a lazily created singleton.
 * getDeviceProperties returns the cached object, or creates, stores and returns a new one.
 */
package com.veldevan.iot.manager.properties;

import com.veldevan.iot.manager.properties.base.CommonDeviceProperties;

import java.util.HashMap;
import java.util.Map;

public class DevicePropertiesManager {

    public static DevicePropertiesManager instance;
    public Map<String, CommonDeviceProperties> deviceProperties;


    /**
     * 获取设备属性管理器实例对象
     *
     */
    public static synchronized DevicePropertiesManager getInstance() {
        if (instance == null) {
            instance = new DevicePropertiesManager();
        }
        return instance;
    }

    /**
     * Any lookup of an unseen ID creates and caches an entry, including the first call, when the
     * map is still null. Repeated calls with one ID then return the same object.
     */
    public CommonDeviceProperties getDeviceProperties(String did) {
        if (deviceProperties != null) {
            if (!deviceProperties.isEmpty()) {
                if (deviceProperties.containsKey(did)) {
                    return deviceProperties.get(did);
                }
            }
        } else {
            deviceProperties = new HashMap<>();
        }
        CommonDeviceProperties properties = new CommonDeviceProperties(did);
        deviceProperties.put(did,properties);
        return properties;
    }
}
