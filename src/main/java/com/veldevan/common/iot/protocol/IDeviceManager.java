/*
 * Declares the operations the app uses to manage IoT devices: fetching device and gateway lists,
 * tracking a current device, adding, removing and renaming devices, firmware checks and updates,
 * and PIN codes. Most operations report through an ILCallback, while getters such as getDevList,
 * getDev and getPinCode return their value at once without a callback.
 */
package com.veldevan.common.iot.protocol;

import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.iot.model.DeviceLinkStatus;
import com.veldevan.common.iot.model.PinCodeData;
import com.veldevan.common.iot.model.UpdateInfo;
import com.veldevan.common.model.DeviceInfo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public interface IDeviceManager {
    String ACTION_DEVICE_LIST_SUCCESS = "action_device_list_success";
    String ACTION_DEVICE_SHARE = "action_device_share";

    void updateDeviceLinkStatus(String did, ILCallback<DeviceLinkStatus> resultILCallback);

    /**
     * 获取网关下设备列表
     * @param owGateWayDid
     * @return
     */
    List<DeviceInfo> getSubDevList(String owGateWayDid);

    /**
     * 获取网关列表
     * @param deviceType
     * @return
     */
    List<DeviceInfo> getOWGateWayList(String deviceType);

    List<DeviceInfo> getOWGateWayWifiList(String deviceType);

    // 更新数据
    void updateDev(DeviceInfo device);

    /**
     * 同步设备
     */
    void queryDeviceList(ILCallback<List<DeviceInfo>> callback);

    /**
     * Overload of the callback-only queryDeviceList that also takes a device id.
     */
    void queryDeviceList(String deviceId, ILCallback<List<DeviceInfo>> callback);

    /**
     * 设置当前选中的设备
     * @param deviceInfo        设备信息
     */
    void setCurrentDeviceInfo(DeviceInfo deviceInfo);

    /**
     * 获取当前选中的设备
     * @return .
     */
    DeviceInfo getCurrentDeviceInfo();

    /**
     * 获取本地设备
     */
    List<DeviceInfo> getDevList();

    /**
     * 查找列表中指定设备
     */
    DeviceInfo getDev(String devId);

    /**
     * 获取有网关的所有无线设备
     */
    List<DeviceInfo> geOWDevList();

    /**
     * 添加设备
     * @param deviceInfo 设备信息
     * @param callback   .
     */
    void addDevice(DeviceInfo deviceInfo, ILCallback<String> callback);

    /**
     * 删除设备
     *
     * @param deviceInfo
     * @param callback
     */
    void removeDevice(DeviceInfo deviceInfo, ILCallback<String> callback);

    /**
     * Takes a device id and a localStatus flag in place of a whole DeviceInfo; what the flag
     * selects is left to each implementation.
     */
    void removeDevice(String deviceId, boolean localStatus, ILCallback<String> callback);

    /**
     * 重命名设备
     * @param deviceId
     * @param newName
     * @param callback
     */
    void renameDevice(String deviceId, String newName, ILCallback<String> callback);

    void renameDevice(String deviceId, String newName, boolean localStatus, ILCallback<String> callback);

    void checkFirmwareUpgradeInfo(DeviceInfo deviceInfo, ILCallback<UpdateInfo> callback);

    void updateFirmware(DeviceInfo deviceInfo, ILCallback<Void> callback);

    /**
     * Comes in a form that returns UpdateInfo directly and one that reports through an
     * ICommDeviceManager.CheckFirmwareListener rather than an ILCallback.
     */
    UpdateInfo queryFirmwareInfo(DeviceInfo info);

    void queryFirmwareInfo(DeviceInfo deviceInfo, ICommDeviceManager.CheckFirmwareListener listener);

    /**
     * Takes the device's version and an upgrade version as strings and returns a boolean; the
     * comparison rule belongs to each implementation.
     */
    boolean compareVersion(String deviceVer, String upgradeVer);


    /**
     * With SOURCE retention the annotation is dropped at compile time, so it serves as a holder
     * for the three gateway-kind string constants, which are inlined where used.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface GatewayType {
        String Ble = "Ble";
        String WIFI = "wifi";
        String ZigBee = "ZigBee";
    }


    /**
     * Needs the old PIN as well as the new one, whereas getPinCode below reads the stored data by
     * device id without a callback.
     */
    void setPinCode(DeviceInfo deviceInfo, String oldPinCode, String pinCode, ILCallback<String> iLCallback);

    PinCodeData getPinCode(String did);

    void checkPinCode(DeviceInfo deviceInfo, String pinCode, ILCallback<String> iLCallback);


    void clearCache();
}
