/*
 * Stores and reads typed lists as JSON strings in the shared AppMMKV key-value store. Each put
 * serializes a list with ILJsonUtils under a key, and the matching get parses the string stored
 * under that key back into a list. The element type is passed as a Gson TypeToken.
 */
package com.veldevan.common.utils;

import com.veldevan.common.data.mmkv.AppMMKV;
import com.veldevan.common.model.DeviceInfo;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class ILMMKVUtils {

    /**
     * 判断是否存储了该key
     * @param key
     * @return
     */
    public static boolean containsKey(String key) {
        // Asks the AppMMKV singleton whether the key is present in the store it returns from
        // getMMKV().
        return AppMMKV.getInstance().containsKey(AppMMKV.getInstance().getMMKV(), key);
    }

    /**
     * 获取存储的设备列表
     * @param key
     * @return
     */
    public static List<DeviceInfo> getDeviceList(String key) {
        // The anonymous TypeToken subclass keeps the full List<DeviceInfo> type, so ILJsonUtils
        // can build DeviceInfo elements.
        Type listType = new TypeToken<List<DeviceInfo>>() {}.getType();
        return ILJsonUtils.fromJson(AppMMKV.getInstance().getString(key), listType);
    }

    /**
     * 获取存储的列表
     * @param key
     * @param tClass
     * @param <T>
     * @return
     */
    public static <T> List<T> getList(String key, Class<T> tClass) {
        // T is not known at runtime, so the list type is built from the Class argument:
        // getList(key, DeviceInfo.class) parses against List<DeviceInfo>.
        Type listType = TypeToken.getParameterized(List.class, tClass).getType();
        return ILJsonUtils.fromJson(AppMMKV.getInstance().getString(key), listType);
    }

    /**
     * 存储设备列表
     * @param key
     * @param deviceInfoList
     */
    public static void putDeviceList(String key, List<DeviceInfo> deviceInfoList) {
        // The list is written with the same List<DeviceInfo> type that getDeviceList reads back.
        Type listType = new TypeToken<List<DeviceInfo>>() {}.getType();
        AppMMKV.getInstance().put(key, ILJsonUtils.toJson(deviceInfoList, listType));
    }

    /**
     * 存储列表
     * @param key
     * @param list
     * @param <T>
     */
    public static <T> void putList(String key, List<T> list) {
        // Serializes the list under the key with AppMMKV.put. Read it back with getList and the
        // element class.
        Type listType = new TypeToken<List<T>>() {}.getType();
        AppMMKV.getInstance().put(key, ILJsonUtils.toJson(list, listType));
    }

}
