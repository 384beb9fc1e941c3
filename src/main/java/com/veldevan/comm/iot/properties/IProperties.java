/*
 * Contract for a device property store keyed by T: cloud reads, writes and subscriptions report
 * through IPropertiesCallback, while local getters read cached values and fall back to a default.
 */
package com.veldevan.comm.iot.properties;

import com.veldevan.comm.iot.IFutureTest;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public interface IProperties<T> extends IFutureTest<T> {

    /**
     * Negative error codes, so they stay distinct from IPropertiesCallback's 0 and 1.
     */
    int ERROR_TYPE_INFO_NULL = -1;

    int ERROR_TYPE_DEVICE_NULL = -2;

    int ERROR_FAIL = -3;

    /**
     * 列出需要订阅的属性。
     *
     * @return the string
     */
    List<String> generateSubscribeList();

    /**
     * 主动更新属性至最新值
     */
    void updatePropertyCloud(final IPropertiesCallback<String> callback);

    void updatePropertyCloud(T t[], final IPropertiesCallback<String> callback);

    /**
     * 更新单个属性
     */
    void getPropertyCloud(T propertyKey, IPropertiesCallback<String> callback);

    /**
     * 设置
     */
    void setPropertyCloud(T key, Object value, IPropertiesCallback<String> callback);


    /**
     * 仅更新本地存储的属性值
     */
    void updatePropertyLocal(T key, Object value);


    /**
     * 获取存储的属性值
     * 当该属性值不存在时返回 defaultValue
     *
     * @param propertyKey：设备属性key
     */
    String getStringProperty(T propertyKey, String defaultValue);

    /**
     * 获取存储的属性值
     * 当该属性值不存在时或者类型无法转成对应类型时返回 defaultValue
     *
     * @param propertyKey：设备属性key
     */
    int getIntProperty(T propertyKey, int defaultValue);


    /**
     * 获取存储的属性值
     * 当该属性值不存在时或者类型无法转成对应类型时
     * 返回 defaultValue
     *
     * @param propertyKey：设备属性key
     */
    public boolean getBooleanProperty(T propertyKey, boolean defaultValue);


    Object getProperty(T propertyKey);

    String getGetMethod(T propertyKey);

    String getSetMethod(T propertyKey);


    /**
     * Both overloads send a device RPC named after the key; they differ only in whether params is
     * a JSON object or a JSON array.
     */
    void callMethod(T propertyKey, JSONObject params, final IPropertiesCallback<String> callback);

    void callMethod(T propertyKey, JSONArray jsonArray, final IPropertiesCallback<String> callback);


    /**
     * Supplies the mapping from T to key strings and get/set prefixes; BaseDeviceProperties calls
     * it once from its constructor and routes every key lookup through it.
     */
    BasePropertiesHelper<T> getPropertiesHelper();
}
