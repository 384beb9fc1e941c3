/*
 * Keeps an in-memory cache of the user's devices, keyed by device id, plus a list of sub-devices
 * per parent id, and answers queries (owned devices, gateways, sub-devices, the current device)
 * from that cache. queryDeviceList fills the cache by fetching device records through ILIotKit's
 * device API, converting each with parseIMIDeviceInfo and merging them in updateDevices. Cache
 * reads therefore show what queryDeviceList or updateDev last stored. Firmware, pin-code,
 * add-device and link-status calls go unchanged to AlDeviceManager, while removal and renaming go
 * through the device API and leave the cache as it is. One shared instance is reached through
 * getInstance.
 */
package com.veldevan.iot.manager;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.iot.model.DeviceLinkStatus;
import com.veldevan.common.iot.model.PinCodeData;
import com.veldevan.common.iot.model.UpdateInfo;
import com.veldevan.common.iot.protocol.ICommDeviceManager;
import com.veldevan.common.iot.protocol.IDeviceManager;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.common.model.enums.DeviceType;
import com.veldevan.common.utils.ILCheckUtils;
import com.veldevan.iot.ILIotKit;
import com.veldevan.link.telvelia.model.ILDeviceInfo;
import com.fentaria.iot.AlDeviceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ILDeviceManager implements IDeviceManager {

    public static final String TAG = ILDeviceManager.class.getSimpleName();
    /**
     * Holds the object passed to setCurrentDeviceInfo. getCurrentDeviceInfo uses only its id, so
     * it returns the cached entry for that id rather than this object, and null once the cache no
     * longer has that id.
     */
    public DeviceInfo currentDeviceInfo;
    /**
     * Every parsed device, parents and sub-devices alike, keyed by device id (the record's iot
     * id); as a ConcurrentHashMap, it can be iterated during a refill without a
     * ConcurrentModificationException.
     */
    public final Map<String, DeviceInfo> devices = new ConcurrentHashMap<>();
    /**
     * Sub-device lists keyed by parent iot id; a sub-device is listed here only when its parent
     * arrived in the same batch passed to updateDevices.
     */
    public final Map<String, List<DeviceInfo>> subDevices = new HashMap<>();

    /**
     * Holder idiom: INSTANCE is created when this nested class is first initialised, which class
     * loading does once.
     */
    public static class InstanceHolder {
        public static final ILDeviceManager INSTANCE = new ILDeviceManager();

        public static ILDeviceManager getInstance() {
            return INSTANCE;
        }
    }

    public static ILDeviceManager getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * The constructor is public, so a separately constructed manager starts with its own empty
     * cache, apart from the singleton's.
     */
    public ILDeviceManager() {
    }

    @Override
    public void addDevice(DeviceInfo deviceInfo, ILCallback<String> callback) {
        AlDeviceManager.getInstance().addDevice(deviceInfo, callback);
    }

    @Override
    public void checkFirmwareUpgradeInfo(DeviceInfo deviceInfo, ILCallback<UpdateInfo> callback) {
        AlDeviceManager.getInstance().checkFirmwareUpgradeInfo(deviceInfo, callback);

    }

    @Override
    public void checkPinCode(DeviceInfo deviceInfo, String pinString, ILCallback<String> callback) {
        AlDeviceManager.getInstance().checkPinCode(deviceInfo, pinString, callback);
    }

    /**
     * currentDeviceInfo is left set, so getCurrentDeviceInfo returns null until that device is
     * cached again.
     */
    @Override
    public void clearCache() {
        devices.clear();
        subDevices.clear();
    }

    @Override
    public boolean compareVersion(String newVersion, String oldVersion) {
        return AlDeviceManager.getInstance().compareVersion(newVersion, oldVersion);
    }


    /**
     * Collects owned devices, those whose share flag is false; parseIMIDeviceInfo sets the flag
     * whenever the record's owned value is not 1. The result is a new list in the map's iteration
     * order.
     */
    @Override
    public List<DeviceInfo> geOWDevList() {
        Iterator<DeviceInfo> iterator = devices.values().iterator();
        List<DeviceInfo> ownerList = new ArrayList<>();
        DeviceInfo deviceInfo;
        while (iterator.hasNext()) {
            deviceInfo = iterator.next();
            if (!deviceInfo.getShare()) {
                ownerList.add(deviceInfo);
            }
        }
        return ownerList;
    }

    @Override
    public DeviceInfo getCurrentDeviceInfo() {
        if (currentDeviceInfo == null) {
            return null;
        }
        // Looking the id up again yields the latest parsed copy, because updateDevices stores a
        // new object for each record on every query.
        return getDev(currentDeviceInfo.getDeviceId());
    }

    @Override
    public DeviceInfo getDev(String deviceId) {
        return devices.get(deviceId);
    }

    @Override
    public List<DeviceInfo> getDevList() {
        // A snapshot copy; later cache changes do not appear in the returned list.
        return new ArrayList<>(devices.values());
    }

    @Override
    public List<DeviceInfo> getOWGateWayList(String productModelBlack) {
        List<DeviceInfo> gatewayList = new ArrayList<>();
        Log.d(TAG, "getOWGateWayList:mAllDeviceList  " + devices.toString());
        for (DeviceInfo deviceInfo : devices.values()) {
            Log.d(TAG, "getOWGateWayList: "+deviceInfo.toString());
            if (!deviceInfo.getShare() && (deviceInfo.getDeviceType() == DeviceType.GATEWAY || deviceInfo.getDeviceType() == DeviceType.DOOR)) {
                gatewayList.add(deviceInfo);
            }
        }
        return gatewayList;
    }

    @Override
    public List<DeviceInfo> getOWGateWayWifiList(String productModelBlack) {
        List<DeviceInfo> gatewayWifiList = new ArrayList<>();
        for (DeviceInfo deviceInfo : devices.values()) {
            if (!deviceInfo.getShare() && deviceInfo.getDeviceType() == DeviceType.GATEWAY_CAMERA) {
                Log.d(TAG, "geOWGateWayWifiList     deviceInfo : " + deviceInfo.toString());
                gatewayWifiList.add(deviceInfo);
            }
        }
        return gatewayWifiList;
    }

    @Override
    public PinCodeData getPinCode(String deviceId) {
        return AlDeviceManager.getInstance().getPinCode(deviceId);
    }

    @Override
    public List<DeviceInfo> getSubDevList(String parentIotId) {
        // When a list exists, the stored list itself is returned, so callers see later merges into
        // it; an unknown parent gets a fresh empty list that is not stored.
        List<DeviceInfo> subDevs = subDevices.get(parentIotId);
        if (subDevs == null) {
            subDevs = new ArrayList<>();
        }
        return subDevs;
    }

    /**
     * Room keys recognised by isRoomKey: queryDeviceList gives them a page size of 100 instead of
     * 20, and ROOM_FOR_IMI also makes the room query reset the cache.
     */
    public static final String ROOM_FOR_SHARE_DEVICE = "roomForShareDevice";
    public static final String ROOM_FOR_IMI = "roomForImi";

    @Override
    public void queryDeviceList(ILCallback<List<DeviceInfo>> callback) {
        // The empty room key sends the query down the all-devices branch of the two-argument
        // overload.
        queryDeviceList("", callback);
    }

    @Override
    public void queryDeviceList(final String roomKey, ILCallback<List<DeviceInfo>> callback) {
        if (!TextUtils.isEmpty(roomKey)) {
            ILIotKit.getDeviceApi().getIMIRoomDevice(new ILCallback<List<ILDeviceInfo>>() {
                @Override
                public void onSuccess(List<ILDeviceInfo> ilDeviceInfos) {
                    // Example: roomKey "roomForShareDevice" merges without clearing, so devices
                    // from earlier queries stay cached, while "roomForImi" clears both maps first.
                    updateDevices(ilDeviceInfos, TextUtils.equals(roomKey, ROOM_FOR_IMI));
                    // This local list shadows the devices field; getDeviceMap is used below to
                    // reach the field.
                    List<DeviceInfo> devices = new ArrayList<>();
                    // Reads each result back from the map, so the caller gets the same objects the
                    // cache holds, in the order of the received records.
                    for (ILDeviceInfo deviceInfo : ilDeviceInfos) {
                        if (getDeviceMap().get(deviceInfo.getIotId()) != null) {
                            devices.add(getDeviceMap().get(deviceInfo.getIotId()));
                        }
                    }
                    callback.onSuccess(devices);
                }

                @Override
                public void onFailed(ILException exception) {
                    callback.onFailed(exception);
                }
            }, roomKey, 1, isRoomKey(roomKey) ? 100 : 20);
        } else {
            ILIotKit.getDeviceApi().getIMIDevices(new ILCallback<List<ILDeviceInfo>>() {
                @Override
                public void onSuccess(List<ILDeviceInfo> ilDeviceInfos) {
                    // A full fetch replaces the cache, so devices no longer returned by the server
                    // drop out.
                    updateDevices(ilDeviceInfos, true);
                    // The result is every cached entry, parents and sub-devices both, in map
                    // iteration order.
                    List<DeviceInfo> devices = new ArrayList<>(getDeviceMap().values());
                    callback.onSuccess(devices);
                }

                @Override
                public void onFailed(ILException exception) {
                    callback.onFailed(exception);
                }
            }, null, 1, 100);
        }
    }

    @Override
    public UpdateInfo queryFirmwareInfo(DeviceInfo deviceInfo) {
        return AlDeviceManager.getInstance().queryFirmwareInfo(deviceInfo);
    }

    @Override
    public void queryFirmwareInfo(DeviceInfo deviceInfo, ICommDeviceManager.CheckFirmwareListener listener) {
        AlDeviceManager.getInstance().queryFirmwareInfo(deviceInfo, listener);
    }

    @Override
    public void removeDevice(DeviceInfo deviceInfo, ILCallback<String> callback) {
        // A null device fails the callback with code -1 at once, without calling the device API.
        if (deviceInfo == null) {
            callback.onFailed(new ILException(-1, "deviceInfo is null!"));
            return;
        }
        removeDevice(deviceInfo.getDeviceId(), deviceInfo.isAli(), callback);
    }

    @Override
    public void removeDevice(String deviceId, boolean isAli, ILCallback<String> callback) {
        // The cached entry stays until a later query that resets the cache.
        ILIotKit.getDeviceApi().removeIMIDevice(callback, deviceId, isAli);
    }

    @Override
    public void renameDevice(String deviceId, String nickName, ILCallback<String> callback) {
        // The isAli flag comes from the cached device; an id missing from the cache is renamed
        // with isAli false.
        DeviceInfo deviceInfo = getInstance().getDev(deviceId);
        renameDevice(deviceId, nickName, deviceInfo != null && deviceInfo.isAli(), callback);
    }

    @Override
    public void renameDevice(String deviceId, String nickName, boolean isAli, ILCallback<String> callback) {
        ILIotKit.getDeviceApi().renameIMIDevice(callback, deviceId, nickName, isAli);
    }

    @Override
    public void setCurrentDeviceInfo(DeviceInfo deviceInfo) {
        currentDeviceInfo = deviceInfo;
    }

    @Override
    public void setPinCode(DeviceInfo deviceInfo, String pinCode, String oldPinCode, ILCallback<String> callback) {
        AlDeviceManager.getInstance().setPinCode(deviceInfo, pinCode, oldPinCode, callback);
    }

    @Override
    public void updateDev(@NonNull DeviceInfo device) {
        // Adds or replaces by device id; a null id makes ConcurrentHashMap throw
        // NullPointerException.
        devices.put(device.getDeviceId(), device);
    }

    @Override
    public void updateDeviceLinkStatus(String deviceId, ILCallback<DeviceLinkStatus> callback) {
        AlDeviceManager.getInstance().updateDeviceLinkStatus(deviceId, callback);
    }

    @Override
    public void updateFirmware(DeviceInfo deviceInfo, ILCallback<Void> callback) {
        AlDeviceManager.getInstance().updateFirmware(deviceInfo, callback);
    }

    /**
     * Converts each record and stores it under its id in devices; a subset record whose parent id
     * also appears in this batch is added to its parent's list in subDevices as well. With
     * isReset, both maps are cleared first and sub-devices are simply appended. Without it, an
     * existing sub-device with the same id has its fields overwritten in place, and a new one is
     * appended. A list that ILCheckUtils reports empty changes nothing beyond the reset.
     */
    public final void updateDevices(List<ILDeviceInfo> devInfos, boolean isReset) {
        if (isReset) {
            subDevices.clear();
            devices.clear();
        }
        if (!ILCheckUtils.isEmpty(devInfos)) {
            for (int i = 0; i < devInfos.size(); i++) {
                ILDeviceInfo devInfo = devInfos.get(i);
                DeviceInfo deviceInfo = parseIMIDeviceInfo(devInfo);
                // The parent must be in devInfos itself, not merely in the cache, so a room query
                // that returns a child without its parent leaves the child out of subDevices,
                // though it still lands in devices.
                if (devInfo.isSubset() && hasIotId(devInfos, devInfo.getParentIotId())) {
                    List<DeviceInfo> subs = subDevices.get(devInfo.getParentIotId());
                    if (subs == null) {
                        subs = new ArrayList<>();
                    }
                    if (isReset) {
                        subs.add(deviceInfo);
                    } else {
                        boolean isMate = false;
                        //合并子设备性质分享还是绑定的
                        for (int m = 0; m < subs.size(); m++) {
                            DeviceInfo subDeviceInfo = subs.get(m);
                            // Updating the existing object keeps references already returned by
                            // getSubDevList current. Model, time, local-connect flag, pin-code
                            // flag, device type and subset flag are not copied and keep their old
                            // values. The devices map still receives the new object below, so the
                            // two maps then hold different objects for this id.
                            if (TextUtils.equals(subDeviceInfo.getDeviceId(), devInfo.getIotId())) {
                                isMate = true;
                                subDeviceInfo.setName(deviceInfo.getName());
                                subDeviceInfo.setShare(deviceInfo.getShare());
                                subDeviceInfo.setOnline(deviceInfo.getOnline());
                                subDeviceInfo.setNickName(deviceInfo.getNickName());
                                subDeviceInfo.setDeviceName(deviceInfo.getDeviceName());
                                subDeviceInfo.setIcon(deviceInfo.getIcon());
                                subDeviceInfo.setUseRn(deviceInfo.isUseRn());
                                subDeviceInfo.setAli(deviceInfo.isAli());
                                subDeviceInfo.setCategoryKey(deviceInfo.getCategoryKey());
                                subDeviceInfo.setIsCheckFirmware(deviceInfo.getIsCheckFirmware());
                                subDeviceInfo.setHomeId(deviceInfo.getHomeId());
                                subDeviceInfo.setHomeName(deviceInfo.getHomeName());
                                subDeviceInfo.setRoomName(deviceInfo.getRoomName());
                                subDeviceInfo.setRoomId(deviceInfo.getRoomId());
                                subDeviceInfo.setDisplay(deviceInfo.getDisplay());
                                subDeviceInfo.setPluginTag(deviceInfo.getPluginTag());
                            }
                        }
                        if (!isMate) {
                            subs.add(deviceInfo);
                        }
                    }
                    // Stored back because a list created just above is not in the map yet.
                    subDevices.put(devInfo.getParentIotId(), subs);
                }
                //父子设备都放入清单，方便查询
                devices.put(deviceInfo.getDeviceId(), deviceInfo);
            }
        }
    }

    /**
     * A linear scan, so updateDevices does work quadratic in batch size; TextUtils.equals treats
     * two nulls as equal, so a null iotId matches a record whose iot id is also null.
     */
    public final boolean hasIotId(List<ILDeviceInfo> devInfos, String iotId) {
        for (int i = 0, len = devInfos.size(); i < len; i++) {
            ILDeviceInfo devInfo = devInfos.get(i);
            if (TextUtils.equals(devInfo.getIotId(), iotId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否获取是家庭或者共享设备的roomKey
     */
    public final boolean isRoomKey(String roomKey) {
        // Matches the same literals as the two constants; any other key, including null, gives
        // false.
        return "roomForShareDevice".equals(roomKey) || "roomForImi".equals(roomKey);
    }

    private Map<String, DeviceInfo> getDeviceMap() {
        return devices;
    }

    /**
     * Builds a fresh DeviceInfo from a record, taking the id from the iot id, the name from the
     * product name and the model from the product key. share is true unless owned equals 1, and
     * online is true only when status equals 1; for example owned 0 and owned 2 both mark the
     * device as shared. The device type follows the category key, and display is LIVE only for
     * plug "live".
     */
    public static DeviceInfo parseIMIDeviceInfo(ILDeviceInfo devInfo) {
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setDeviceId(devInfo.getIotId());
        deviceInfo.setName(devInfo.getProductName());
        deviceInfo.setModel(devInfo.getProductKey());
        deviceInfo.setShare(devInfo.getOwned() != 1);
        deviceInfo.setOnline(devInfo.getStatus() == 1);
        deviceInfo.setNickName(devInfo.getNickName());
        deviceInfo.setDeviceName(devInfo.getDeviceName());
        deviceInfo.setTime(devInfo.getGmtModified());
        deviceInfo.setIcon(devInfo.getProductImage());
        deviceInfo.setUseRn(devInfo.isUseRn());
        String categoryKey = devInfo.getCategoryKey();
        deviceInfo.setAli(devInfo.isAli());
        deviceInfo.setCategoryKey(categoryKey);
        deviceInfo.setIsCheckFirmware(devInfo.getIsCheckFirmware());
        deviceInfo.setHomeId(devInfo.getHomeId());
        deviceInfo.setHomeName(devInfo.getHomeName());
        deviceInfo.setRoomName(devInfo.getRoomName());
        deviceInfo.setRoomId(devInfo.getRoomId());
        deviceInfo.setIsLocalConnect(devInfo.isUseLocalConnect());
        deviceInfo.setPluginTag(devInfo.getPluginTag());
        deviceInfo.setSetPinCode(devInfo.isSetPinCode());
        // Order matters: the gateway check with the model key comes before the plain gateway
        // check, so category "gateway" with that model becomes GATEWAY_CAMERA and any other
        // gateway becomes GATEWAY; unknown or null categories become Other.
        if (TextUtils.equals("camera", categoryKey)) {
            deviceInfo.setDeviceType(DeviceType.CAMERA);
        } else if (TextUtils.equals("gateway", categoryKey) && TextUtils.equals(deviceInfo.getModel(), "a1B1tBn2SdK")) {
            deviceInfo.setDeviceType(DeviceType.GATEWAY_CAMERA);
        } else if (TextUtils.equals("wear", categoryKey)) {
            deviceInfo.setDeviceType(DeviceType.WEAR);
        } else if (TextUtils.equals("doorbell", categoryKey)) {
            deviceInfo.setDeviceType(DeviceType.DOORBELL);
        } else if (TextUtils.equals("zigbee", categoryKey)) {
            deviceInfo.setDeviceType(DeviceType.ZIGBEE);
        } else if (TextUtils.equals("door", categoryKey)) {
            deviceInfo.setDeviceType(DeviceType.DOOR);
        } else if (TextUtils.equals("gateway", categoryKey)) {
            deviceInfo.setDeviceType(DeviceType.GATEWAY);
        } else {
            deviceInfo.setDeviceType(DeviceType.Other);
        }
        if (TextUtils.equals("live", devInfo.getPlug())) {
            // 直播卡片入口
            deviceInfo.setDisplay(DeviceInfo.DisplayType.LIVE);
        } else {
            deviceInfo.setDisplay(DeviceInfo.DisplayType.Other);
        }
        deviceInfo.setSubset(devInfo.isSubset());
        return deviceInfo;
    }

}
