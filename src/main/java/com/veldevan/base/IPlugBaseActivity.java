/*
 * The contract through which the host passes a plugin screen its current device, via attach.
 */
package com.veldevan.base;

import com.veldevan.common.model.DeviceInfo;

/**
 * A device plugin's screen: the app hands it the current device before the screen's onCreate
 * body runs.
 */
public interface IPlugBaseActivity {

    void attach(DeviceInfo deviceInfo);
}
