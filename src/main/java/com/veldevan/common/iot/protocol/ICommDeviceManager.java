/*
 * A contract each platform implements. The void calls report through ILCallback or
 * CheckFirmwareListener, while getPinCode, queryFirmwareInfo(DeviceInfo) and compareVersion return
 * their results directly. Firmware info comes in both a returning form and a listener form, for
 * callers that wait and callers that don't.
 */
package com.veldevan.common.iot.protocol;

import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.iot.model.DeviceLinkStatus;
import com.veldevan.common.iot.model.PinCodeData;
import com.veldevan.common.iot.model.UpdateInfo;
import com.veldevan.common.model.DeviceInfo;

/**
 * Device operations one IoT platform carries out: binding, firmware check and upgrade, online
 * status and the device pin code.
 */
public interface ICommDeviceManager {

    /**
     * A shared code, -2, that implementations and callers can compare against.
     */
    int DEVICE_OFFLINE = -2;

    void checkFirmwareUpgradeInfo(DeviceInfo deviceInfo, ILCallback<UpdateInfo> callback);

    void updateFirmware(DeviceInfo deviceInfo, ILCallback<Void> callback);

    void addDevice(DeviceInfo deviceInfo, ILCallback<String> callback);

    PinCodeData getPinCode(String deviceId);

    void setPinCode(DeviceInfo deviceInfo, String pwd, String videoSecurityLevel, ILCallback<String> callback);

    void updateDeviceLinkStatus(String did, ILCallback<DeviceLinkStatus> callback);

    void checkPinCode(DeviceInfo deviceInfo, String password, ILCallback<String> callback);

    UpdateInfo queryFirmwareInfo(DeviceInfo deviceInfo);

    void queryFirmwareInfo(DeviceInfo deviceInfo, CheckFirmwareListener listener);

    boolean compareVersion(String version1, String version2);

    /**
     * Used by the listener form of queryFirmwareInfo: it receives an UpdateInfo on success, or a
     * code and a message on failure.
     */
    interface CheckFirmwareListener {
        void onInfoSuccess(UpdateInfo info);

        void onFailed(int code, String message);
    }
}
