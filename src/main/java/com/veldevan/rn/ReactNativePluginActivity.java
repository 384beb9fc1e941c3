/*
 * React Native activity bound to a plugin device: attach records the DeviceInfo and then asks the
 * subclass to build its typed device object.
 */
package com.veldevan.rn;

import com.veldevan.base.IPlugBaseActivity;
import com.veldevan.base.ImiBaseDevice;
import com.veldevan.comm.bean.DeviceInfo;

public abstract class ReactNativePluginActivity<T extends ImiBaseDevice<T>> extends ReactNativeBaseActivity implements IPlugBaseActivity {
    protected T device;
    public DeviceInfo mDeviceInfo;

    @Override
    public void attach(DeviceInfo deviceInfo) {
        // mDeviceInfo is assigned before getDevice() runs so the subclass can build its device
        // from it.
        mDeviceInfo = deviceInfo;
        device=getDevice();
    }

    public abstract T getDevice();
}
