/*
 * Caches the signed-in user's device and room lists as JSON strings in AppMMKV. Each key is a
 * prefix plus the current user's ID, built again on every call, so reads and writes follow whoever
 * is signed in at that moment. The device prefix also depends on whether OEM room mode is open,
 * which keeps the device lists for the two modes apart. Reads decode with a Gson TypeToken.
 * Updates and removals load the whole list, change it, and write the whole list back.
 */
package com.veldevan.independent.utils;

import android.text.TextUtils;

import com.veldevan.comm.util.OEMUtils;
import com.veldevan.common.data.mmkv.AppMMKV;
import com.veldevan.common.iot.model.UserInfo;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.common.utils.ILCheckUtils;
import com.veldevan.common.utils.ILJsonUtils;
import com.veldevan.common.utils.ILMMKVUtils;
import com.veldevan.link.telvelia.model.RoomBean;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UserDeviceCacheManager {
    public static final String SP_KEY_USER_DEVICE_CACHE = "sp_key_user_device_cache_";
    public static final String SP_KEY_USER_ROOM_CACHE = "sp_key_user_room_cache_";
    public static final String SP_KEY_USER_ROOM_DEVICE_CACHE = "sp_key_user_room_device_cache_";

    /**
     * With no user, the key is the bare prefix, shared by every call made while no one is signed
     * in.
     */
    private static String deviceCacheKey() {
        UserInfo user = IndependentHelper.getCommUser().getUser();
        String cacheKey = OEMUtils.getInstance().isOpenRoom() ? SP_KEY_USER_ROOM_DEVICE_CACHE : SP_KEY_USER_DEVICE_CACHE;
        if (user != null) {
            cacheKey += user.getUserID();
        }
        return cacheKey;
    }


    /**
     * With no user, the key is the empty string rather than the bare prefix.
     */
    private static String roomCacheKey() {
        UserInfo user = IndependentHelper.getCommUser().getUser();
        String cacheKey = "";
        if (user != null) {
            cacheKey = SP_KEY_USER_ROOM_CACHE + user.getUserID();
        }
        return cacheKey;
    }

    /**
     * True whenever the current device key is present, even if the stored list is empty.
     */
    public static boolean existCache() {
        return ILMMKVUtils.containsKey(deviceCacheKey());
    }

    /**
     * Returns null, not an empty list, when nothing is stored for the key.
     */
    public static List<RoomBean> getRoomList() {
        String json = AppMMKV.getInstance().getString(roomCacheKey());
        List<RoomBean> list = null;
        if (!TextUtils.isEmpty(json)) {
            list = ILJsonUtils.fromJson(json, new TypeToken<List<RoomBean>>() {
            }.getType());
        }
        return list;
    }

    public static List<DeviceInfo> getDevList() {
        String json = AppMMKV.getInstance().getString(deviceCacheKey());
        List<DeviceInfo> list = null;
        if (!TextUtils.isEmpty(json)) {
            list = ILJsonUtils.fromJson(json, new TypeToken<List<DeviceInfo>>() {
            }.getType());
        }
        return list;
    }

    /**
     * An empty or missing cache is replaced by a list holding only this device. Otherwise the
     * entry with the same device id is replaced at its position; if several match, the last one is
     * replaced. If none match, the list is written back as read.
     */
    public static void updateDev(DeviceInfo device) {
        List<DeviceInfo> devList = getDevList();
        if (device == null) {
            return;
        }
        if (ILCheckUtils.isEmpty(devList)) {
            devList = new ArrayList<>();
            devList.add(device);
        } else {
            int index = -1;
            for (int i = 0; i < devList.size(); i++) {
                DeviceInfo deviceInfo = devList.get(i);

                if (TextUtils.equals(deviceInfo.getDeviceId(), device.getDeviceId())) {
                    index = i;
                }
            }
            if (index >= 0) {
                devList.remove(index);
                devList.add(index, device);
            }
        }

        Type type = new TypeToken<List<DeviceInfo>>() {
        }.getType();
        AppMMKV.getInstance().put(deviceCacheKey(), ILJsonUtils.toJson(devList, type));
    }

    /**
     * Removes every room with this id. Nothing is written when roomId is empty or no rooms are
     * cached.
     */
    public static void removeRoom(String roomId) {
        List<RoomBean> roomList = getRoomList();
        if (TextUtils.isEmpty(roomId) || ILCheckUtils.isEmpty(roomList)) {
            return;
        }
        Iterator<RoomBean> iterator = roomList.iterator();
        while (iterator.hasNext()) {
            if (TextUtils.equals(iterator.next().roomId, roomId)) {
                iterator.remove();
            }
        }
        Type type = new TypeToken<List<RoomBean>>() {
        }.getType();
        AppMMKV.getInstance().put(roomCacheKey(), ILJsonUtils.toJson(roomList, type));
    }

    /**
     * Removes every cached device whose id matches. Nothing is written when device is null or the
     * cache is empty.
     */
    public static void removeDev(DeviceInfo device) {
        List<DeviceInfo> devList = getDevList();
        if (device == null || ILCheckUtils.isEmpty(devList)) {
            return;
        }
        Iterator<DeviceInfo> iterator = devList.iterator();
        while (iterator.hasNext()) {
            if (TextUtils.equals(iterator.next().getDeviceId(), device.getDeviceId())) {
                iterator.remove();
            }
        }
        Type type = new TypeToken<List<DeviceInfo>>() {
        }.getType();
        AppMMKV.getInstance().put(deviceCacheKey(), ILJsonUtils.toJson(devList, type));
    }

    public static void updateDevList(List<DeviceInfo> devList) {
        Type type = new TypeToken<List<DeviceInfo>>() {
        }.getType();
        AppMMKV.getInstance().put(deviceCacheKey(), ILJsonUtils.toJson(devList, type));
    }


    /**
     * Compares the new JSON with the stored string and skips the write when they match, for
     * example when the same list is passed twice.
     */
    public static void updateRoomList(List<RoomBean> roomList) {
        Type type = new TypeToken<List<RoomBean>>() {
        }.getType();

        String json = AppMMKV.getInstance().getString(roomCacheKey());
        String newJson = ILJsonUtils.toJson(roomList, type);

        if (!TextUtils.equals(json, newJson)) {
            AppMMKV.getInstance().put(roomCacheKey(), ILJsonUtils.toJson(roomList, type));
        }
    }

    /**
     * Removes only the keys for the current user and the current room mode, so a device list
     * stored under the other mode's prefix is kept.
     */
    public static void clearUserCache() {
        AppMMKV.getInstance().removeKey(roomCacheKey());
        AppMMKV.getInstance().removeKey(deviceCacheKey());
    }

}
