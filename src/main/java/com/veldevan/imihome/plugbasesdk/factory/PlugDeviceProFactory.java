/*
 * Creates the properties object for a device, and every model gets PlugDeviceProperties205. The
 * model is dereferenced first, so a null deviceInfo or model throws NullPointerException.
 */
package com.veldevan.imihome.plugbasesdk.factory;

import com.veldevan.comm.ImiFactory;
import com.veldevan.comm.bean.DeviceInfo;
import com.veldevan.imihome.plugbasesdk.BasePlugDeviceProperties;
import com.veldevan.imihome.plugbasesdk.hm205.PlugDeviceProperties205;

public class PlugDeviceProFactory implements ImiFactory<BasePlugDeviceProperties, DeviceInfo> {
    @Override public BasePlugDeviceProperties create(DeviceInfo deviceInfo) {
        deviceInfo.getModel().hashCode();
        return new PlugDeviceProperties205(deviceInfo);
    }
}
