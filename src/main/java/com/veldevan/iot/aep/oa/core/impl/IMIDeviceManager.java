/*
 * Implements the device-manager interface, in which only removeDevice and the two renameDevice
 * methods call the server, each through IMIUserManager. Removal clears the device's own
 * SharedPreferences file and resets an event-log flag before it reports success. Renaming by id
 * alone first looks up the device's isAli flag in the shared device list. After the server accepts
 * the new name, the cached DeviceInfo is patched and a "nickName" property change is fired.
 */
package com.veldevan.iot.aep.oa.core.impl;

import android.content.Context;
import android.content.SharedPreferences;

import com.veldevan.comm.bean.DeviceInfo;
import com.veldevan.comm.bean.UpdateInfo;
import com.veldevan.comm.provider.ContextProvider;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.independent.bean.DeviceLinkStatus;
import com.veldevan.independent.iot.ICommDeviceManager;
import com.veldevan.independent.iot.api.DeviceInfoChangeManager;
import com.veldevan.independent.iot.api.req.bean.PinCodeData;
import com.veldevan.independent.utils.IndependentHelper;
import com.fentaria.loglib.Ilog;
import com.fentaria.loglib.statistics.EventLogHelper;

public class IMIDeviceManager implements ICommDeviceManager {
    private final String TAG = "IMIDeviceManager";

    @Override
    public void checkPinCode(DeviceInfo deviceInfo, String pinCode, ImiCallback<String> callback) {

    }

    @Override
    public void setPinCode(DeviceInfo deviceInfo, String oldPinCode, String pinCode, ImiCallback<String> callback) {

    }

    @Override
    public PinCodeData getPinCode(String deviceId) {
        return null;
    }

    @Override
    public void checkFirmwareUpgradeInfo(DeviceInfo device, ImiCallback<UpdateInfo> callback) {

    }

    @Override
    public void queryFirmwareInfo(DeviceInfo deviceInfo, final CheckFirmwareListener callback) {
    }

    @Override
    public void updateFirmware(DeviceInfo deviceInfo, ImiCallback<Void> callback) {

    }

    @Override
    public UpdateInfo queryFirmwareInfo(DeviceInfo deviceInfo) {
        return null;
    }

    @Override
    public boolean compareVersion(String currentVersion, String newVersion) {
        return false;
    }

    @Override
    public void removeDevice(DeviceInfo deviceInfo, ImiCallback<String> callback) {

        // The unbind request takes the device id and its isAli flag; the server's failure code and
        // message are passed to the caller unchanged.
        IMIUserManager.getInstance().unBindImiAppDevice(new ImiCallback<Object>() {
            @Override
            public void onSuccess(Object o) {
                // The preferences file is named after the device id; apply() clears it in memory
                // at once and writes to disk in the background.
                SharedPreferences sp = ContextProvider.getApplication().getSharedPreferences(deviceInfo.getDeviceId(), Context.MODE_PRIVATE);
                sp.edit().clear().apply();
                // The flag is stored under the model and the device id joined with no separator,
                // so model "m1" and id "d9" give the key "m1d9"; it is reset to false.
                EventLogHelper.getEventLog().saveUserIsAddPlan(false, deviceInfo.getModel() + deviceInfo.getDeviceId());
                // The caller always receives the literal "success" here, not the server's result.
                callback.onSuccess("success");
            }

            @Override
            public void onFailed(int i, String s) {
                callback.onFailed(i, s);
            }
        }, deviceInfo.getDeviceId(), deviceInfo.isAli());
    }

    @Override
    public void addDevice(DeviceInfo deviceInfo, ImiCallback callback) {

    }

    @Override
    public void updateDeviceLinkStatus(String did, ImiCallback<DeviceLinkStatus> callBack) {

    }

    @Override
    public void renameDevice(final String deviceId, final String name, ImiCallback<String> callback) {
        // Looks up the cached device to get its isAli flag; false if the id is not in the last
        // fetched list.
        DeviceInfo cachedDev = IndependentHelper.getCommDeviceList().getDev(deviceId);
        // A device missing from the cache counts as not isAli, so the lookup never throws on an
        // unknown id.
        boolean isAli = cachedDev != null && cachedDev.isAli();
        this.renameDevice(deviceId, name, isAli, callback);
    }

    @Override
    public void renameDevice(final String deviceId, final String name, boolean isAli, ImiCallback<String> callback) {
        IMIUserManager.getInstance().setImiNicknameAppDevice(new ImiCallback<Object>() {
            @Override
            public void onSuccess(Object s) {
                //更新成功后 更新列表
                DeviceInfo devInfo = (IndependentHelper.getCommDeviceList().getDev(deviceId));
                if (devInfo != null) {
                    // The change fires before setNickName, so listeners get the cached name as the
                    // old value and the new name as the new value.
                    DeviceInfoChangeManager.getInstance().firePropertyChange("nickName",devInfo.getNickName(),name);
                    devInfo.setNickName(name);
                    // devInfo is the object already held in the cache, so updateDev puts it back
                    // at the same positions; lists that do not hold this id stay unchanged.
                    IndependentHelper.getCommDeviceList().updateDev(devInfo);
                } else {
                    Ilog.e(TAG, " renameDevice dev == nul " + s + " did " + deviceId);
                }
                callback.onSuccess(s.toString());
            }

            @Override
            public void onFailed(int i, String s) {
                callback.onFailed(i, s);
            }
        }, deviceId, name, true);
    }
}
