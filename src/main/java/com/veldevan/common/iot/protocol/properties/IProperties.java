/*
 * The calls fall into two groups. Cloud calls answer later through IPropertiesCallback, while
 * local calls return at once: the typed getters that take a default, getProperty,
 * updatePropertyLocal and the method-name lookups. The generic key T lets each device family use
 * its own key type, and the support checks come from IFutureTest.
 */
package com.veldevan.common.iot.protocol.properties;

import com.veldevan.common.protocol.IFutureTest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * A device's properties keyed by T: read from and written to the cloud, cached locally, and its
 * methods called.
 */
public interface IProperties<T> extends IFutureTest<T> {

    /**
     * Three distinct negative error codes, kept apart from the 0 and 1 codes of
     * IPropertiesCallback.
     */
    int ERROR_TYPE_INFO_NULL = -1;

    int ERROR_TYPE_DEVICE_NULL = -2;

    int ERROR_FAIL = -3;

    List<String> generateSubscribeList();

    void updatePropertyCloud(IPropertiesCallback<String> callback);

    void updatePropertyCloud(T[] t, IPropertiesCallback<String> callback);

    void getPropertyCloud(T propertyKey, IPropertiesCallback<String> callback);

    void setPropertyCloud(T key, Object value, IPropertiesCallback<String> callback);

    void updatePropertyLocal(T key, Object value);

    String getStringProperty(T propertyKey, String defaultValue);

    int getIntProperty(T propertyKey, int defaultValue);

    boolean getBooleanProperty(T propertyKey, boolean defaultValue);

    Object getProperty(T propertyKey);

    String getGetMethod(T propertyKey);

    String getSetMethod(T propertyKey);

    void callMethod(T propertyKey, JSONObject params, IPropertiesCallback<String> callback);

    /**
     * callMethod takes its parameters either as a JSON object or as a JSON array.
     */
    void callMethod(T propertyKey, JSONArray jsonArray, IPropertiesCallback<String> callback);
}
