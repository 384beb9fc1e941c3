/*
 * Fetches the user's devices through IMIUserManager.getImiAppDevices, turns each record into a
 * DeviceInfo and caches the results in three collections: every device, the top-level devices, and
 * sub-devices grouped by parent id. queryDeviceList rebuilds all three on each successful fetch,
 * hands the full list to the listener and then sends the local broadcast
 * "action_device_list_success". The other methods read or patch these caches, so they reflect only
 * the last successful fetch; before any fetch getDev gives null and the list getters give empty
 * lists. updateDev swaps an entry by device id in every collection, so all views hold the same
 * object for a device.
 */
package com.veldevan.iot.aep.oa.core.impl;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.veldevan.comm.BaseApplication;
import com.veldevan.comm.bean.DeviceInfo;
import com.veldevan.comm.bean.DeviceType;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.independent.iot.ICommDeviceListManager;
import com.veldevan.independent.iot.api.req.IMIServerConfigApi;
import com.veldevan.independent.iot.listener.IControlCallback;
import com.veldevan.independent.iot.listener.IDeviceListListener;
import com.veldevan.iot.aep.oa.core.net.bean.IMIDeviceInfo;
import com.fentaria.loglib.Ilog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IMIDeviceListManager implements ICommDeviceListManager {
    private final String TAG = "IMIDeviceListManager";

    public static final String IPC031 = "a1B1tBn2SdK";

    /**
     * 非子设备列表
     */
    private final List<DeviceInfo> mDeviceList = new ArrayList<>();

    /**
     * 所有设备列表信息
     */
    private final List<DeviceInfo> mAllDeviceList = new ArrayList<>();
    /**
     * 子设备映射关系
     */
    private final Map<String, List<DeviceInfo>> mSubDeviceMap = new HashMap<>();


    @Override
    public void queryDeviceList(final IDeviceListListener<List<DeviceInfo>> listener) {
        // The caches are cleared only inside onSuccess, so a failed fetch leaves the lists from
        // the previous success in place.
        IMIUserManager.getInstance().getImiAppDevices(new ImiCallback<List<IMIDeviceInfo>>() {
            @Override
            public void onSuccess(List<IMIDeviceInfo> result) {
                // Clearing all three before refilling drops devices the server no longer returns;
                // the list objects themselves are kept, so a list handed out earlier by getDevList
                // shows the new contents.
                mDeviceList.clear();
                mSubDeviceMap.clear();
                mAllDeviceList.clear();
                int size = result.size();
                for (int i = 0; i < size; i++) {
                    IMIDeviceInfo info = result.get(i);
                    DeviceInfo tempDeviceInfo = new DeviceInfo();
                    tempDeviceInfo.setDeviceId(info.getIotId());
                    tempDeviceInfo.setName(info.getProductName());
                    tempDeviceInfo.setModel(info.getProductKey());
                    // An owned value of 1 marks a device the user owns; any other value marks it
                    // shared, which is the flag geOWDevList and geOWGateWayDevList filter on.
                    tempDeviceInfo.setShare(info.getOwned() != 1);
                    // Only status 1 counts as online; every other status value is treated as
                    // offline.
                    tempDeviceInfo.setOnline(info.getStatus() == 1);
                    tempDeviceInfo.setNickName(info.getNickName());
                    tempDeviceInfo.setDeviceName(info.getDeviceName());
                    tempDeviceInfo.setTime(info.getGmtModified());
                    // getModel never returns null: a product key missing from the model table gives
                    // an empty entry, so the icon is left empty.
                    tempDeviceInfo.setIcon(IMIServerConfigApi.getInstance().getIMIModels().getModel(info.getProductKey()).getModelIcon());
                    tempDeviceInfo.setUseRn(info.isUseRn());
                    String categoryKey = info.getCategoryKey();
                    Log.d(TAG, "onSuccess: categoryKey " + categoryKey);
                    tempDeviceInfo.setAli(info.isAli());
                    tempDeviceInfo.setCategoryKey(categoryKey);
                    tempDeviceInfo.setIsCheckFirmware(info.getIsCheckFirmware());

                    // Category keys are matched exactly and case-sensitively, and TextUtils.equals
                    // accepts null, so a null, unknown or differently cased key such as "Camera"
                    // falls through to DeviceType.Other.
                    if (TextUtils.equals("camera", categoryKey)) {
                        tempDeviceInfo.setDeviceType(DeviceType.CAMERA);
                    } else if (TextUtils.equals("gateway", categoryKey)) {
                        tempDeviceInfo.setDeviceType(DeviceType.GATEWAY_CAMERA);
                    } else if (TextUtils.equals("wear", categoryKey)) {
                        tempDeviceInfo.setDeviceType(DeviceType.WEAR);
                    } else if (TextUtils.equals("doorbell", categoryKey)) {
                        tempDeviceInfo.setDeviceType(DeviceType.DOORBELL);
                    } else if (TextUtils.equals("zigbee", categoryKey)) {
                        tempDeviceInfo.setDeviceType(DeviceType.ZIGBEE);
                    } else if (TextUtils.equals("door", categoryKey)) {
                        tempDeviceInfo.setDeviceType(DeviceType.DOOR);
                    } else {
                        tempDeviceInfo.setDeviceType(DeviceType.Other);
                    }
                    tempDeviceInfo.setSubset(info.isSubset());
                    if (info.isSubset()) {
                        // A sub-device is nested only if its parent id appears in this same
                        // result; otherwise it is listed at top level so it can still be reached.
                        // The parent check scans the whole result for each sub-device.
                        if (!isExistsHub(result, info.getParentIotId())) {
                            mDeviceList.add(tempDeviceInfo);
                        } else {
                            // The bucket is created on a parent's first child and reused
                            // afterwards; for example, two children with parent "P" end up as P ->
                            // [child1, child2].
                            List<DeviceInfo> list = mSubDeviceMap.get(info.getParentIotId());
                            if (list == null) {
                                list = new ArrayList<>();
                            }
                            list.add(tempDeviceInfo);
                            mSubDeviceMap.put(info.getParentIotId(), list);
                        }
                    } else {
                        mDeviceList.add(tempDeviceInfo);
                    }
                    // Every device, nested sub-devices included, goes into mAllDeviceList, so
                    // getDev and the owner filters also find children.
                    mAllDeviceList.add(tempDeviceInfo);
                }

                // The listener receives the cached mAllDeviceList itself, and the broadcast is
                // sent only after the listener returns; LocalBroadcastManager delivers it to
                // receivers in this app process only.
                listener.onSuccess(mAllDeviceList);
                Intent intent = new Intent("action_device_list_success");
                LocalBroadcastManager.getInstance(BaseApplication.getAppContext()).sendBroadcast(intent);

            }

            @Override
            public void onFailed(int code, String errorInfo) {
                Ilog.d(TAG, "getImiDeviceList errorInfo=" + errorInfo);
                // HTTP 401 and 403 are both reported as -13, so callers see one code for an
                // authorization failure; every other code passes through unchanged.
                if (code == 401 || code == 403) {
                    listener.onFailed(-13, errorInfo);
                } else {
                    listener.onFailed(code, errorInfo);
                }
            }
        });
    }


    /**
     * Linear search of the raw result by iot id; because TextUtils.equals treats two nulls as
     * equal, a null parent id matches a record whose iot id is also null.
     */
    private boolean isExistsHub(List<IMIDeviceInfo> list, String parentIotId) {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            if (TextUtils.equals(list.get(i).getIotId(), parentIotId)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void querySubDeviceList(String parentId, IDeviceListListener<List<DeviceInfo>> listener) {
        List<DeviceInfo> list = mSubDeviceMap.get(parentId);
        // The listener is called synchronously with the cached list itself when the parent has
        // children, so changes the caller makes to it alter the cache; an unknown parent gets a
        // new empty list.
        listener.onSuccess(list == null ? new ArrayList<>() : list);
    }

    @Override
    public synchronized DeviceInfo getDev(String deviceId) {
        for (DeviceInfo info : mAllDeviceList) {
            // The first entry with an equal id is returned; a null deviceId matches an entry whose
            // id is null.
            if (TextUtils.equals(deviceId, info.getDeviceId())) {
                return info;
            }
        }
        return null;
    }

    @Override
    public List<DeviceInfo> getSubDevList(String deviceId) {
        List<DeviceInfo> list = mSubDeviceMap.get(deviceId);
        return list == null ? new ArrayList<>() : list;
    }

    @Override
    public List<DeviceInfo> geOWDevList() {
        List<DeviceInfo> list = new ArrayList<>();
        for (DeviceInfo deviceInfo : mAllDeviceList) {
            if (!deviceInfo.getShare()) {
                list.add(deviceInfo);
            }
        }
        return list;
    }

    @Override
    public List<DeviceInfo> geOWGateWayDevList(String deviceId) {
        List<DeviceInfo> list = new ArrayList<>();
        for (DeviceInfo deviceInfo : mAllDeviceList) {
            // A device counts here only if it is owned and its category key was "gateway", which
            // maps to GATEWAY_CAMERA.
            if (!deviceInfo.getShare() && deviceInfo.getDeviceType() == DeviceType.GATEWAY_CAMERA) {
                list.add(deviceInfo);
            }
        }
        return list;
    }

    @Override
    public void queryDev(String deviceId, final IControlCallback callback) {

    }

    @Override
    public void queryDevice(String deviceId) {

    }

    @Override
    public synchronized void updateDev(DeviceInfo deviceInfo) {
        // Each list is patched separately; a list that does not already hold this id is left
        // unchanged, and the device is not appended to it.
        replaceDev(mAllDeviceList, deviceInfo);
        replaceDev(mDeviceList, deviceInfo);
        for (List<DeviceInfo> list : mSubDeviceMap.values()) {
            replaceDev(list, deviceInfo);
        }
    }

    private void replaceDev(List<DeviceInfo> list, DeviceInfo deviceInfo) {
        // Stops at the first matching id, so if an id appears twice in a list, only the first
        // entry is replaced.
        for (int i = 0; i < list.size(); i++) {
            if (TextUtils.equals(deviceInfo.getDeviceId(), list.get(i).getDeviceId())) {
                list.set(i, deviceInfo);
                return;
            }
        }
    }

    @Override
    public synchronized List<DeviceInfo> getDevList() {
        // The live cached list is returned, not a copy, and it changes when the next fetch
        // succeeds.
        return mAllDeviceList;
    }
}
