/*
 * Plug properties implementation that supplies PlugPropertiesHelper, which gives the base class
 * its get_/set_ method naming. The typed int and string getters and the subscribe list return
 * fixed values rather than reading the cache.
 */
package com.veldevan.imihome.plugbasesdk.hm205;

import com.veldevan.comm.bean.DeviceInfo;
import com.veldevan.comm.iot.properties.BasePropertiesHelper;
import com.veldevan.imihome.plugbasesdk.BasePlugDeviceProperties;
import com.veldevan.imihome.plugbasesdk.PlugProperties;
import com.veldevan.imihome.plugbasesdk.PlugPropertiesHelper;

import java.util.List;

public class PlugDeviceProperties205 extends BasePlugDeviceProperties {
    public PlugDeviceProperties205(DeviceInfo nDeviceInfo) {
        super(nDeviceInfo);
    }

    /**
     * Invoked from the base constructor, so it creates a fresh helper without touching instance
     * fields.
     */
    @Override public BasePropertiesHelper getPropertiesHelper() {
        return new PlugPropertiesHelper();
    }

    @Override public List<String> generateSubscribeList() {
        return null;
    }

    @Override public int getIntProperty(PlugProperties propertiesEnum, int defaultValue) {
        return 0;
    }

    @Override public String getStringProperty(PlugProperties propertiesEnum, String defaultValue) {
        return null;
    }

}
