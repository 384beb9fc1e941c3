/*
 * Callbacks keyed by device model for online state, attribute status updates and network activity
 * changes.
 */
package com.veldevan.independent.iot.listener;

public interface IDeviceListener {
    void onDeviceIsOnlineChanged(String deviceModel,boolean isOnline);
    void onUpdateDeviceStatus(String deviceModel,String attr);
    void onDeviceNetWorkChanaged(String deviceModel,boolean active);
}
