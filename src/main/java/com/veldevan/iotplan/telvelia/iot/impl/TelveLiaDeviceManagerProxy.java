/*
 * Implements IDeviceManager by forwarding nearly every call to ILIotKit.getDeviceManager(), adding
 * local side effects to a few of them. queryDeviceList picks a path by the current Wi-Fi SSID: a
 * local list built from ILLocalDevicePool, or the remote query, whose success registers plugins,
 * broadcasts, refreshes UserDeviceCacheManager and, on a pool thread, preloads RN info when the
 * device-id list has changed. The static devListHash carries that change check between queries,
 * and clearCache resets it. The callback forms of removeDevice and renameDevice and updateDev also
 * keep UserDeviceCacheManager in step after the kit call.
 */
package com.veldevan.iotplan.telvelia.iot.impl;

import android.content.Intent;
import android.text.TextUtils;
import android.util.ArrayMap;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSONArray;
import com.veldevan.comm.network.utils.NetWorkUtils;
import com.veldevan.comm.util.RegexUtils;
import com.veldevan.common.application.BaseApp;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.iot.model.DeviceLinkStatus;
import com.veldevan.common.iot.model.PinCodeData;
import com.veldevan.common.iot.model.UpdateInfo;
import com.veldevan.common.iot.protocol.ICommDeviceManager;
import com.veldevan.common.iot.protocol.IDeviceManager;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.common.utils.ILJsonUtils;
import com.veldevan.common.utils.ILThreadPool;
import com.veldevan.framwork.plugin.PluginMgr;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.independent.utils.UserDeviceCacheManager;
import com.veldevan.iot.ILIotKit;
import com.veldevan.iot.link.local.ILLocalDevicePool;
import com.veldevan.net.model.ILNetItem;
import com.veldevan.netkit.ILNetKit;
import com.veldevan.netkit.callback.ILRequestCallback;
import com.veldevan.rn.ILRnKit;

import java.util.List;
import java.util.Map;

public class TelveLiaDeviceManagerProxy implements IDeviceManager {

    /**
     * Hash of the concatenated device ids from the last full-list query that triggered an RN
     * preload; 0 means none yet. It is static, so every instance shares it, and it is read and
     * written on the thread-pool task in queryDeviceList.
     */
    private static int devListHash = 0;

    /**
     * For each locally connected device, fires a separate extra_info request; nothing waits for
     * them. On success the same DeviceInfo object is filled in and pushed to both the comm device
     * manager and the local pool. Failures are ignored, leaving the device unchanged.
     */
    private void getDeviceExtra(List<DeviceInfo> deviceInfoList) {
        for (DeviceInfo deviceInfo : deviceInfoList) {
            if (deviceInfo.getIsLocalConnect()) {
                ArrayMap<String, Object> params = new ArrayMap<>();
                params.put("iotId", deviceInfo.getDeviceId());
                ILNetItem.Builder builder = new ILNetItem.Builder()
                        .apiUrl("api/app_device/extra_info")
                        .params(ILJsonUtils.parseMap2JSON(params));
                ILNetItem mDataPoint = builder.create();
                ILNetKit.getDefault().request(mDataPoint, new ILRequestCallback() {
                    @Override
                    public void onSuccess(String data) {
                        // Keys missing from the response give null, so mac and deviceName are then
                        // overwritten with null.
                        Map result = ILJsonUtils.fromJson(data, Map.class);
                        deviceInfo.mac = (String) result.get("mac");
                        deviceInfo.setDeviceName((String) result.get("deviceName"));
                        deviceInfo.isLocalUpload = true;
                        IndependentHelper.getCommDeviceManager().updateDev(deviceInfo);
                        ILLocalDevicePool.getInstance().updateDeviceToLocal(deviceInfo);
                    }

                    @Override
                    public void onFailed(ILException e) {

                    }
                });
            }
        }
    }

    @Override
    public void addDevice(DeviceInfo deviceInfo, ILCallback<String> callback) {
        ILIotKit.getDeviceManager().addDevice(deviceInfo, callback);
    }

    @Override
    public void checkFirmwareUpgradeInfo(DeviceInfo deviceInfo, ILCallback<UpdateInfo> callback) {
        ILIotKit.getDeviceManager().checkFirmwareUpgradeInfo(deviceInfo, callback);
    }

    @Override
    public void checkPinCode(DeviceInfo deviceInfo, String password, ILCallback<String> callback) {
        ILIotKit.getDeviceManager().checkPinCode(deviceInfo, password, callback);
    }

    @Override
    public void clearCache() {
        // Zeroing makes the next full query's hash differ and preload again. Exception: an empty
        // list concatenates to "", whose hashCode is 0, so that case still skips the preload.
        devListHash = 0;
    }

    @Override
    public boolean compareVersion(String versionOne, String versionTwo) {
        return ILIotKit.getDeviceManager().compareVersion(versionOne, versionTwo);
    }

    @Override
    public List<DeviceInfo> geOWDevList() {
        return ILIotKit.getDeviceManager().geOWDevList();
    }

    @Override
    public DeviceInfo getCurrentDeviceInfo() {
        return ILIotKit.getDeviceManager().getCurrentDeviceInfo();
    }

    @Override
    public DeviceInfo getDev(String deviceId) {
        return ILIotKit.getDeviceManager().getDev(deviceId);
    }

    @Override
    public List<DeviceInfo> getDevList() {
        return ILIotKit.getDeviceManager().getDevList();
    }

    @Override
    public List<DeviceInfo> getOWGateWayList(String uid) {
        return ILIotKit.getDeviceManager().getOWGateWayList(uid);
    }

    @Override
    public List<DeviceInfo> getOWGateWayWifiList(String deviceId) {
        return ILIotKit.getDeviceManager().getOWGateWayWifiList(deviceId);
    }

    @Override
    public PinCodeData getPinCode(String deviceIud) {
        return ILIotKit.getDeviceManager().getPinCode(deviceIud);
    }

    @Override
    public List<DeviceInfo> getSubDevList(String deviceId) {
        return ILIotKit.getDeviceManager().getSubDevList(deviceId);
    }

    @Override
    public void queryDeviceList(final ILCallback<List<DeviceInfo>> listener) {
        // The empty id counts as a full-list query, the only kind, with "roomForImi", that updates
        // the user cache and the RN preload.
        queryDeviceList("", listener);
    }

    @Override
    public void queryDeviceList(String deviceId, final ILCallback<List<DeviceInfo>> callback) {
        String ssid = NetWorkUtils.getSSID(BaseApp.getApplication());
        // On a local SSID the remote service is bypassed and the devices come only from
        // ILLocalDevicePool.
        if (RegexUtils.checkLocalSSID(ssid)) {
            List<DeviceInfo> list = ILLocalDevicePool.getInstance().getLocalDeviceList();
            // The comm manager cache is cleared first, then each local device is written back
            // through updateDev below.
            IndependentHelper.getCommDeviceManager().clearCache();
            for (DeviceInfo deviceInfo : list) {
                // A local device is online when its MAC ends with the last six characters of the SSID
                boolean online = false;
                if (!TextUtils.isEmpty(deviceInfo.mac)) {
                    String mac = deviceInfo.mac.replaceAll(":", "");
                    // Example: SSID ending "A1B2C3" and mac "AA:BB:CC:A1:B2:C3" gives
                    // "AABBCCA1B2C3", which ends with "A1B2C3", so the device is online. The match
                    // is case-sensitive.
                    String ssidLast = ssid.substring(ssid.length() - 6);
                    if (mac.endsWith(ssidLast)) {
                        online = true;
                    }
                }
                deviceInfo.setOnline(online);
                IndependentHelper.getCommDeviceManager().updateDev(deviceInfo);
                PluginMgr.getInstance().registerPlugin(deviceInfo.getModel(), deviceInfo.getDeviceId());
            }

            // The local path answers synchronously on the caller's thread. It sends no broadcast,
            // does not touch UserDeviceCacheManager and does no RN preload.
            if (callback != null) {
                callback.onSuccess(list);
            }
            return;
        }
        ILIotKit.getDeviceManager().queryDeviceList(deviceId, new ILCallback<List<DeviceInfo>>() {
            @Override
            public void onFailed(ILException exception) {
                if (callback != null) {
                    callback.onFailed(exception);
                }

            }

            @Override
            public void onSuccess(final List<DeviceInfo> deviceInfos) {


                for (int i = 0; i < deviceInfos.size(); i++) {
                    DeviceInfo info = deviceInfos.get(i);
                    PluginMgr.getInstance().registerPlugin(info.getModel(), info.getDeviceId());
                }
                // Listeners for "action_device_list_success" are notified before the caller's
                // callback runs.
                LocalBroadcastManager.getInstance(BaseApp.getContext()).sendBroadcast(new Intent("action_device_list_success"));

                if (callback != null) {
                    callback.onSuccess(deviceInfos);
                }

                // Only full-list queries replace the user device cache, so a query for one device
                // id cannot overwrite it with a partial list.
                if (TextUtils.isEmpty(deviceId) || TextUtils.equals(deviceId, "roomForImi")) {
                    UserDeviceCacheManager.updateDevList(deviceInfos);
                }

                // The hash comparison and the RN preload run off the callback thread.
                ILThreadPool.DefaultThreadPool.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        if (TextUtils.isEmpty(deviceId) || TextUtils.equals(deviceId, "roomForImi")) {
                            StringBuilder builder = new StringBuilder();
                            // Ids are joined without a separator and in list order, so reordering
                            // counts as a change. Lists "ab","c" and "a","bc" both give "abc",
                            // however, and match.
                            for (int i = 0; i < deviceInfos.size(); i++) {
                                builder.append(deviceInfos.get(i).mDeviceId);
                            }
                            // Preload RN info only when the device list has changed
                            if (devListHash != builder.toString().hashCode()) {
                                devListHash = builder.toString().hashCode();
                                // One entry per device holds tag (the model), iotId and
                                // checkFirmware, the same shape for every device.
                                final JSONArray jsonArray = new JSONArray();
                                for (int i = 0; i < deviceInfos.size(); i++) {
                                    Map<String, Object> map = new ArrayMap<>();
                                    map.put("tag", deviceInfos.get(i).getModel());
                                    map.put("iotId", deviceInfos.get(i).getDeviceId());
                                    map.put("checkFirmware", deviceInfos.get(i).getIsCheckFirmware());
                                    jsonArray.add(map);
                                }

                                ILRnKit.preLoadRNInfo(jsonArray);
                            }
                        }
                    }
                });
            }
        });

    }

    @Override
    public UpdateInfo queryFirmwareInfo(DeviceInfo model) {
        return ILIotKit.getDeviceManager().queryFirmwareInfo(model);
    }

    @Override
    public void queryFirmwareInfo(DeviceInfo info, ICommDeviceManager.CheckFirmwareListener callback) {
        ILIotKit.getDeviceManager().queryFirmwareInfo(info, callback);
    }

    @Override
    public void removeDevice(final DeviceInfo device, final ILCallback<String> callback) {
        // The user cache entry is dropped only after the kit reports success, and after the
        // caller's callback has run.
        ILIotKit.getDeviceManager().removeDevice(device, new ILCallback<String>() {
            @Override
            public void onFailed(ILException exception) {
                if (callback != null) {
                    callback.onFailed(exception);
                }
            }

            @Override
            public void onSuccess(String data) {
                if (callback != null) {
                    callback.onSuccess(data);
                }
                UserDeviceCacheManager.removeDev(device);
            }
        });
    }

    @Override
    public void removeDevice(String deviceId, boolean deleteLocal, ILCallback<String> callback) {
        ILIotKit.getDeviceManager().removeDevice(deviceId, deleteLocal, callback);
    }

    @Override
    public void renameDevice(final String deviceId, final String newName, final ILCallback<String> callback) {
        ILIotKit.getDeviceManager().renameDevice(deviceId, newName, new ILCallback<String>() {
            @Override
            public void onFailed(ILException exception) {
                if (callback != null) {
                    callback.onFailed(exception);
                }
            }

            @Override
            public void onSuccess(String data) {
                if (callback != null) {
                    callback.onSuccess(data);
                }
                // After a successful rename, the cached device (if the comm manager has it) gets
                // the new name. updateDev then writes it to both the kit manager and the user
                // cache; an uncached id changes nothing locally.
                DeviceInfo deviceInfo = IndependentHelper.getCommDeviceManager()
                        .getDev(deviceId);
                if (deviceInfo != null) {
                    deviceInfo.setName(newName);
                    updateDev(deviceInfo);
                }

            }
        });
    }

    @Override
    public void renameDevice(String deviceId, String newName, boolean renameCustomName, ILCallback<String> callback) {
        ILIotKit.getDeviceManager().renameDevice(deviceId, newName, renameCustomName, callback);
    }

    @Override
    public void setCurrentDeviceInfo(DeviceInfo deviceInfo) {
        ILIotKit.getDeviceManager().setCurrentDeviceInfo(deviceInfo);
    }

    @Override
    public void setPinCode(DeviceInfo deviceInfo, String password, String confirmPassword, ILCallback<String> callback) {
        ILIotKit.getDeviceManager().setPinCode(deviceInfo, password, confirmPassword, callback);
    }

    @Override
    public void updateDev(DeviceInfo device) {
        // The kit manager is updated first, then the user cache, so both hold the same DeviceInfo.
        ILIotKit.getDeviceManager().updateDev(device);

        UserDeviceCacheManager.updateDev(device);
    }

    @Override
    public void updateDeviceLinkStatus(String deviceId, ILCallback<DeviceLinkStatus> callback) {
        ILIotKit.getDeviceManager().updateDeviceLinkStatus(deviceId, callback);
    }

    @Override
    public void updateFirmware(DeviceInfo model, ILCallback<Void> callback) {
        ILIotKit.getDeviceManager().updateFirmware(model, callback);
    }
}
