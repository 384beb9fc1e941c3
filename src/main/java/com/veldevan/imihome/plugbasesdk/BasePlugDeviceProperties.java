/*
 * Turns plug property reads and writes into RPC requests for one device and caches values from
 * batched reads. Get and set build a method name from the helper's prefix and the property key,
 * then go through the private callMethod. callMethod wraps the method and params in a JSON object
 * and posts it with the device id through the shared PluginRequestHelper, and replies reach the
 * caller as raw strings. Only the array form of updatePropertyCloud fills the cache that
 * getProperty and getBooleanProperty read. The helper comes from the subclass's
 * getPropertiesHelper during construction, so it is set before any request can be made.
 */
package com.veldevan.imihome.plugbasesdk;

import com.veldevan.comm.bean.DeviceInfo;
import com.veldevan.comm.iot.properties.BasePropertiesHelper;
import com.veldevan.comm.iot.properties.IProperties;
import com.veldevan.comm.iot.properties.IPropertiesCallback;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.comm.request.PluginRequestHelper;
import com.veldevan.comm.request.RequestParams;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BasePlugDeviceProperties implements IProperties<PlugProperties> {

    /**
     * Supplies the device id attached to every request; set once by the constructor.
     */
    private DeviceInfo nDeviceInfo;

    /**
     * Maps property enums to wire names and get/set prefixes for every request built here.
     */
    private BasePropertiesHelper propertiesHelper;

    /**
     * Properties marked unsupported; isSupport checks only whether the key is present, so the
     * Boolean value is never read.
     */
    private HashMap<PlugProperties, Boolean> mNoSupportMap = new HashMap<>();
    /**
     * Values from batched reads, keyed by enum; later reads overwrite entries and nothing here
     * removes them.
     */
    private HashMap<PlugProperties, Object> mPropertiesMap = new HashMap<>();

    public BasePlugDeviceProperties(DeviceInfo nDeviceInfo) {
        this.nDeviceInfo = nDeviceInfo;
        // This overridable method runs during super construction, before subclass fields are
        // initialised, so implementations must build the helper without using their own state.
        this.propertiesHelper = getPropertiesHelper();
    }

    @Override public boolean isSupport(PlugProperties propertiesEnum) {
        return !mNoSupportMap.containsKey(propertiesEnum);
    }

    @Override public Map<PlugProperties, Boolean> notSupportMap() {
        // Returns the live map rather than a copy, so an entry a caller adds makes isSupport
        // return false for that property.
        return this.mNoSupportMap;
    }

    @Override
    public void setPropertyCloud(PlugProperties propertiesEnum, Object propertiesValue, final IPropertiesCallback<String> callback) {
        JSONArray jsonArray;
        // Normalises the value to a params array: null sends [], a JSONArray is sent as is, and
        // anything else becomes a single element. For example, true for ATTR_KEY_POWER gives
        // method set_power with params [true] under PlugPropertiesHelper.
        if (propertiesValue == null) {
            jsonArray = new JSONArray();
        } else if (propertiesValue instanceof JSONArray) {
            jsonArray = ((JSONArray) propertiesValue);
        } else {
            jsonArray = new JSONArray();
            jsonArray.put(propertiesValue);
        }
        if (jsonArray == null) {
            jsonArray = new JSONArray();
        }
        // The reply string is forwarded unparsed and the cache is not updated; callback is invoked
        // without a null check, so it must be non-null.
        this.callMethodSet(propertiesEnum, jsonArray, new ImiCallback<String>() {
            @Override public void onSuccess(String s) {
                callback.onSuccess(s);
            }

            @Override public void onFailed(int i, String s) {
                callback.onFailed(i, s);
            }
        });
    }

    @Override
    public void getPropertyCloud(PlugProperties propertiesEnum, final IPropertiesCallback<String> callback) {
        // Reads send an empty params array, e.g. ATTR_KEY_TEMPERATURE becomes
        // {"method":"get_temperature","params":[]}.
        JSONArray jsonArray = new JSONArray();
        this.callMethodGet(propertiesEnum, jsonArray, new ImiCallback<String>() {
            @Override public void onSuccess(String s) {
                callback.onSuccess(s);
            }

            @Override public void onFailed(int i, String s) {
                callback.onFailed(i, s);
            }
        });
    }

    @Override public void updatePropertyCloud(final PlugProperties[] propertiesEnums, final IPropertiesCallback<String> callback) {
        // Each requested enum becomes its wire name, e.g. {ATTR_KEY_POWER, ATTR_KEY_USB_ON} sends
        // params ["power","usb_on"] to the method named by ATTR_KEY_PROP.
        JSONArray params = new JSONArray();
        for (PlugProperties p : propertiesEnums) {
            params.put(propertiesHelper.transform(p));
        }
        callMethod(propertiesHelper.transform(PlugProperties.ATTR_KEY_PROP), params, new ImiCallback<String>() {

            @Override public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // optInt yields 0 when code is absent, so a reply without a code counts as
                    // success; any non-zero code is reported as onFailed(-1) with the code as its
                    // message.
                    int code = jsonObject.optInt("code");
                    if (code == 0) {
                        // result values come back in the order the fields were requested
                        JSONArray resultArray = jsonObject.getJSONArray("result");
                        // Each value is stored under the enum requested at the same index. A
                        // result shorter than the request throws JSONException, which is reported
                        // as onFailed(-1), and nothing is stored in the cache.
                        HashMap<PlugProperties, Object> values = new HashMap<>();
                        for (int i = 0; i < propertiesEnums.length; i++) {
                            values.put(propertiesEnums[i], resultArray.get(i));
                        }
                        mPropertiesMap.putAll(values);
                        callback.onSuccess(s);
                    } else {
                        callback.onFailed(-1, code + "");
                    }
                } catch (JSONException e) {
                    // Also reached when the reply is not JSON or has no result array.
                    callback.onFailed(-1, e.toString());
                }
            }

            @Override public void onFailed(int i, String s) {
                callback.onFailed(i, s);
            }
        });
    }

    @Override public void updatePropertyCloud(final IPropertiesCallback<String> callback) {

    }

    @Override public void updatePropertyLocal(PlugProperties propertiesEnum, Object propertiesValue) {

    }

    @Override
    public boolean getBooleanProperty(PlugProperties propertiesEnum, boolean defaultValue) {
        // Returns defaultValue when nothing is cached; a cached value that is not a Boolean, such
        // as a string, makes the cast throw ClassCastException.
        return mPropertiesMap.get(propertiesEnum) != null ? (boolean) mPropertiesMap.get(propertiesEnum) : defaultValue;
    }

    @Override
    public Object getProperty(PlugProperties propertiesEnum) {
        // Null until a batched update has stored this property.
        return mPropertiesMap.get(propertiesEnum);
    }

    @Override public String getGetMethod(PlugProperties propertiesEnum) {
        return null;
    }

    @Override public String getSetMethod(PlugProperties propertiesEnum) {
        return null;
    }

    @Override public void callMethod(PlugProperties propertiesEnum, JSONArray propertiesValue, IPropertiesCallback<String> callback) {

    }

    @Override public void callMethod(PlugProperties propertiesEnum, JSONObject propertiesValue, IPropertiesCallback<String> callback) {

    }

    private void callMethodGet(PlugProperties propertiesEnum, JSONArray params, ImiCallback<String> callback) {
        String method = propertiesHelper.transformGet(propertiesEnum) + propertiesHelper.transform(propertiesEnum);
        callMethod(method, params, callback);
    }

    private void callMethodSet(PlugProperties propertiesEnum, JSONArray params, ImiCallback<String> callback) {
        String method = propertiesHelper.transformSet(propertiesEnum) + propertiesHelper.transform(propertiesEnum);
        callMethod(method, params, callback);
    }

    private void callMethod(String method, JSONArray params, final ImiCallback<String> listener) {
        System.out.println("callMethod:method:" + method + ",params:" + params.toString());
        // The request body is {"method": name, "params": array}, sent as a string under
        // json_obj_key with the device id under device_id_key.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("method", method);
            jsonObject.put("params", params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams rp = new RequestParams();
        rp.putPostData("json_obj_key", jsonObject.toString());
        rp.putPostData("device_id_key", nDeviceInfo.getDeviceId());
        // Completion is asynchronous through this callback; when the listener is null, the result
        // is dropped.
        PluginRequestHelper.getSingleton().sendRpcMessage(rp, new ImiCallback<String>() {
            @Override public void onSuccess(String message) {
                System.out.println("callMethod:onSuccess:" + message);
                if (listener != null) {
                    listener.onSuccess(message);
                }
            }

            @Override public void onFailed(int code, String message) {
                System.out.println("callMethod:onFailed:" + code + ":" + message);
                if (listener != null) {
                    listener.onFailed(code, message);
                }
            }
        });
    }
}
