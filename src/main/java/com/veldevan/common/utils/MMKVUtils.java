/*
 * Stores lists as JSON strings in the shared AppMMKV store and reads them back, converting through
 * ILJsonUtils with a Gson Type that describes the list. A value must be read back under the same
 * key it was written with, and containsKey checks the store's MMKV for that key.
 */
package com.veldevan.common.utils;

import com.veldevan.common.data.mmkv.AppMMKV;
import com.veldevan.common.model.DeviceInfo;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class MMKVUtils {

    public static <T> void putList(String key, List<T> list){
        Type listType = new TypeToken<List<T>>() {
        }.getType();
        AppMMKV.getInstance().put(key, ILJsonUtils.toJson(list,listType));
    }

    public static <T> List<T> getList(String key, Class<T> classT){
        // Builds List<classT> at runtime, so the element type used for parsing comes from the
        // caller's Class argument.
        Type listType = TypeToken.getParameterized(List.class, classT).getType();
        String data = AppMMKV.getInstance().getString(key);
        return ILJsonUtils.fromJson(data, listType);
    }

    public static void putDeviceList(String key, List<DeviceInfo> list){
        Type listType = new TypeToken<List<DeviceInfo>>() {
        }.getType();
        AppMMKV.getInstance().put(key, ILJsonUtils.toJson(list,listType));
    }

    public static List<DeviceInfo> getDeviceList(String key){
        Type listType = new TypeToken<List<DeviceInfo>>() {
        }.getType();
        String data = AppMMKV.getInstance().getString(key);
        return ILJsonUtils.fromJson(data, listType);
    }

    public static boolean containsKey(String key){
        return AppMMKV.getInstance().containsKey(AppMMKV.getInstance().getMMKV(),key);
    }
}
