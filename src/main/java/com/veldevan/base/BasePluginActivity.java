/*
 * Binds a plugin screen to one device. attach stores the DeviceInfo in mDeviceInfo, which
 * getDeviceInfo returns and subclasses read when they build the model that getDevice returns.
 */
package com.veldevan.base;

import com.veldevan.comm.BasePresenter;
import com.veldevan.common.model.DeviceInfo;

/**
 * A device plugin's screen: it gets the current device through attach() before its onCreate
 * body runs, and builds its device model from it. Its screens (cameralib's camera pages) are
 * written against BaseImiActivity's hooks (protected handleIntent / initActivityNeed, setListener,
 * getPresenter), so it extends that base.
 */
public abstract class BasePluginActivity extends BaseImiActivity<BasePresenter> implements IPlugBaseActivity {

    /**
     * Null until attach is called.
     */
    public DeviceInfo mDeviceInfo;

    @Override
    public void attach(DeviceInfo deviceInfo) {
        mDeviceInfo = deviceInfo;
    }

    public DeviceInfo getDeviceInfo() {
        return mDeviceInfo;
    }

    /** Nothing to prepare by default. */
    @Override
    protected void initActivityNeed() {
    }

    /**
     * The device model this screen works on.
     */
    public abstract ImiBaseDevice getDevice();
}
