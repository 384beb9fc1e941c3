/*
 * Declares the device onboarding operations: discovery, activation and adding a found device, with
 * results delivered through callbacks. Discovery has two entry points, one with a type and timeout
 * and one with only a callback, and stopDiscovery ends either. Activation results reach the
 * callback given to setBindCallback, while addDeviceWithWindow takes its own callback.
 */
package com.veldevan.iot.protocol;

import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.iot.model.enums.ILDiscoveryType;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.iot.constant.ILDeviceBindHomeConfig;
import com.veldevan.link.telvelia.callback.ILBindCallback;
import com.veldevan.link.telvelia.model.ILBindDeviceModel;

import java.util.List;

public interface IBinderCenter {

    /**
     * Separate from stopDiscovery, which ends only the search.
     */
    void stop();
    /**
     * 注册激活回调
     * @param callback
     */
    void setBindCallback(ILBindCallback callback);

    /**
     * 开始搜索
     *  @param timeout 超时时间
     * @param callback
     */
    void startDiscoveryDevice(ILDiscoveryType type, int timeout, ILCallback<List<DeviceInfo>> callback);

    /**
     * Same callback type as the typed overload; the discovery type and timeout are not supplied
     * here.
     */
    void startDiscoveryDevice(ILCallback<List<DeviceInfo>> callback);


    /**
     * 停止搜索
     */
    void stopDiscovery();

    /**
     * 开始激活
     * @param deviceInfo
     */
    void startActivateDevice(ILBindDeviceModel deviceInfo, ILDeviceBindHomeConfig homeConfig);

    /**
     * 添加设备到UI
     * @param info
     */
    void addDeviceWithWindow(DeviceInfo info, ILDeviceBindHomeConfig homeConfig, ILBindCallback callback);


}
