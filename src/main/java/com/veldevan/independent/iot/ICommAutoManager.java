/*
 * Contract for listing, changing, setting and removing the automations of a device. Each operation
 * reports through an ImiCallback.
 */
package com.veldevan.independent.iot;

import com.veldevan.comm.request.ImiCallback;
import com.veldevan.independent.bean.timer.AutomationInfo;

import java.util.List;

/**
 * Timers and automations of a device.
 */
public interface ICommAutoManager {

    /**
     * The device is named by iotId and the list arrives as AutomationInfo items.
     */
    void getDeviceAutoList(String iotId, ImiCallback<List<AutomationInfo>> callback);

    void operateAuto(AutomationInfo automationInfo, ImiCallback callback);

    void updateAuto(AutomationInfo automationInfo, ImiCallback callback);

    void settingAuto(AutomationInfo automationInfo, ImiCallback callback);

    /**
     * Removal takes the numeric automation id, not an AutomationInfo.
     */
    void removeAuto(int autoId, ImiCallback<String> callback);
}
