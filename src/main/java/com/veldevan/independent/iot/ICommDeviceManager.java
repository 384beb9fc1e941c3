/*
 * Declares the operations on a device once provisioning is done: firmware check and update,
 * binding and unbinding, renaming, pin code get, set and check, and link-status refresh. Most
 * results come back asynchronously through ImiCallback. getPinCode, one queryFirmwareInfo overload
 * and compareVersion return directly. The interface also carries an offline status constant, two
 * listener interfaces and the int bind-state constants.
 */
package com.veldevan.independent.iot;

import com.veldevan.comm.bean.DeviceInfo;
import com.veldevan.comm.bean.UpdateInfo;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.independent.bean.DeviceLinkStatus;
import com.veldevan.independent.iot.api.req.bean.PinCodeData;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 配网完成后增删查改等管理设备接口
 *
 */
public interface ICommDeviceManager {

    /**
     * 检查固件升级信息
     *
     * @param deviceInfo
     * @param callback
     */
    void checkFirmwareUpgradeInfo(DeviceInfo deviceInfo, ImiCallback<UpdateInfo> callback);

    /**
     * 更新固件
     * @param deviceInfo
     * @param callback
     */
    void updateFirmware(DeviceInfo deviceInfo, ImiCallback<Void> callback);

    /**
     * 设备绑定
     * @param deviceInfo
     * @param callback
     */
    void addDevice(DeviceInfo deviceInfo, ImiCallback<String> callback);

    /**
     * 设备解绑
     * @param deviceInfo
     * @param callback
     */
    void removeDevice(DeviceInfo deviceInfo, ImiCallback<String> callback);

    /**
     * 修改设备名称
     * @param deviceId 设备did
     * @param newName 新名称
     * @param callback
     */
    void renameDevice(String deviceId, String newName, ImiCallback<String> callback);

    /**
     * Same as the three-argument rename, plus an isRenameCloud flag that is passed to
     * implementations.
     */
    void renameDevice(String deviceId, String newName, boolean isRenameCloud, ImiCallback<String> callback);

    /**
     * Synchronous lookup returning pin code data for a device id rather than going through a
     * callback.
     */
    PinCodeData getPinCode(String deviceId);

    void setPinCode(DeviceInfo deviceInfo,String pwd, String videoSecurityLevel, ImiCallback<String> callback);

    void updateDeviceLinkStatus(String did, ImiCallback<DeviceLinkStatus> callback);

    void checkPinCode(DeviceInfo deviceInfo,String password, ImiCallback<String> callback);

    /**
     * Synchronous form that returns the info directly; the overload below delivers either the info
     * or an int code with a message through CheckFirmwareListener.
     */
    UpdateInfo queryFirmwareInfo(DeviceInfo deviceInfo);

    void queryFirmwareInfo(DeviceInfo deviceInfo, CheckFirmwareListener listener);

    /**
     * Returns a boolean comparison of two version strings; which ordering yields true is left to
     * implementations.
     */
    boolean compareVersion(String version1,String version2);


    /**
     * 设备离线
     */
    int DEVICE_OFFLINE = -2;


    /**
     * Callback shape for a firmware update: int progress reports, then success or failure with a
     * message.
     */
    interface updateFirmwareListener {

        void onSuccess();

        void onFailed(String message);

        void onProgress(int progress);
    }

    interface CheckFirmwareListener {
        void onInfoSuccess(UpdateInfo info);

        void onFailed(int code, String message);
    }


    /**
     * Source-only annotation grouping the int bind results 0 to 3; it is dropped at compile time
     * and adds no runtime checking.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface BindState {
        int BIND_SUCCESS = 0;

        int BIND_TIMEOUT = 1;

        int BIND_FAILED = 2;

        int BIND_NO_ACCESS = 3;
    }

}
