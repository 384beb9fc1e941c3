/*
 * Contract for a device pairing step: action starts pairing for a device, stop halts it, and
 * setBindDeviceCallback supplies the callback it is given.
 */
package com.veldevan.independent.iot.bind;

import com.veldevan.comm.bean.DeviceInfo;
import com.veldevan.independent.iot.ICommLinkManger;

public interface IDevBindAction {
    /**
     * 配网动作
     */
    void action(DeviceInfo deviceInfo);

    /**
     * 停止配网
     */
    void stop();

    void setBindDeviceCallback(ICommLinkManger.IBindDeviceCallback bindDeviceCallback);
}
