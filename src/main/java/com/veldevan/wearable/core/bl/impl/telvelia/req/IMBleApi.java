/*
 * Sends the cloud requests of a wearable's BLE setup and hands each reply back through a callback.
 * Every call packs its arguments into a map, and post serializes that map to JSON and sends it to
 * one of the IBleService addresses through the default ILNetKit. On failure, the net callback
 * passes the exception's code and message to the caller's onFailed. On success, it passes a parsed
 * or raw reply to onSuccess. The class keeps no state between calls and is shared through
 * getInstance.
 */
package com.veldevan.wearable.core.bl.impl.telvelia.req;

import android.util.ArrayMap;

import com.veldevan.comm.request.ImiCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.utils.ILJsonUtils;
import com.veldevan.net.model.ILNetItem;
import com.veldevan.netkit.ILNetKit;
import com.veldevan.netkit.callback.ILRequestCallback;
import com.veldevan.wearable.core.bl.impl.telvelia.req.bean.LMTKResult;
import com.veldevan.wearable.core.bl.impl.telvelia.req.bean.TKResult;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * The cloud calls of a wearable's BLE registration and login: the device's extra info, the key
 * exchange results and their confirmation.
 */
public class IMBleApi {

    /**
     * Result of one call: the parsed reply, or the server's code and message.
     */
    public interface ImiBleCallback<T> {
        void onSuccess(T data);

        /**
         * errorCode is the ILException's code, or -1 when parsing turned the reply into null.
         */
        void onFailed(int errorCode, String errorMsg);
    }

    /**
     * Created when the class loads, and every caller shares this one object.
     */
    private static final IMBleApi INSTANCE = new IMBleApi();

    public static IMBleApi getInstance() {
        return INSTANCE;
    }

    private void post(String apiUrl, Map<String, Object> params, ILRequestCallback callback) {
        ILNetItem item = new ILNetItem.Builder()
                .apiUrl(apiUrl)
                .params(ILJsonUtils.parseMap2JSON(params))
                .create();
        ILNetKit.getDefault().request(item, callback);
    }

    public void getDeviceExtraInfo(String iotId, final ImiCallback<Map<String, String>> callback) {
        Map<String, Object> params = new ArrayMap<>();
        params.put("iotId", iotId);
        post(IBleService.API_APP_DEVICE_EXTRA_GET_INFO, params, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                callback.onFailed(e.getCode(), e.getMessage());
            }

            @Override
            public void onSuccess(String response) {
                // An anonymous TypeToken subclass keeps the Map<String, String> type past erasure,
                // which a Class object cannot express.
                Type type = new com.google.gson.reflect.TypeToken<Map<String, String>>() {
                }.getType();
                Map<String, String> map = ILJsonUtils.fromJson(response, type);
                // Unlike the replies handled by parsing, this map is passed on without a null
                // check.
                callback.onSuccess(map);
            }
        });
    }

    public void deviceInitTK(String deviceName, String productKey, String devicePublicKey, String deviceSignature,
                             String appPublicKey, String appSecretText, final ImiBleCallback<TKResult> callback) {
        Map<String, Object> params = new ArrayMap<>();
        params.put("deviceName", deviceName);
        params.put("productKey", productKey);
        params.put("devicePublicKey", devicePublicKey);
        params.put("deviceSignature", deviceSignature);
        params.put("appPublicKey", appPublicKey);
        params.put("appSecretText", appSecretText);
        // parsing turns the reply into a TKResult, or reports it as a failure when it parses to
        // null.
        post(IBleService.URL_BLE_DEVICE_INIT_TK, params, parsing(TKResult.class, callback));
    }

    /**
     * Like deviceInitTK, but sends two device public keys, devicePublicKeyApp and
     * devicePublicKeyCloud, and parses the reply into an LMTKResult.
     */
    public void getLMTK(String deviceName, String productKey, String devicePublicKeyApp, String devicePublicKeyCloud,
                        String deviceSignature, String appPublicKey, String appSecretText,
                        final ImiBleCallback<LMTKResult> callback) {
        Map<String, Object> params = new ArrayMap<>();
        params.put("deviceName", deviceName);
        params.put("productKey", productKey);
        params.put("devicePublicKeyApp", devicePublicKeyApp);
        params.put("devicePublicKeyCloud", devicePublicKeyCloud);
        params.put("deviceSignature", deviceSignature);
        params.put("appPublicKey", appPublicKey);
        params.put("appSecretText", appSecretText);
        post(IBleService.URL_BLE_LMTK, params, parsing(LMTKResult.class, callback));
    }

    public void lmtkConfirm(String deviceName, String productKey, final ImiBleCallback<Object> callback) {
        Map<String, Object> params = new ArrayMap<>();
        params.put("deviceName", deviceName);
        params.put("productKey", productKey);
        post(IBleService.URL_BLE_LMTK_CONFIRM, params, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                callback.onFailed(e.getCode(), e.getMessage());
            }

            @Override
            public void onSuccess(String response) {
                // The confirmation reply is not parsed, so the raw response string is the success
                // value.
                callback.onSuccess(response);
            }
        });
    }

    /**
     * Returns a net callback that parses a successful reply into type with ILJsonUtils and passes
     * it on. When parsing yields null, it reports code -1 with "empty reply" instead, while
     * failures keep the server's code and message.
     */
    private static <T> ILRequestCallback parsing(Class<T> type, ImiBleCallback<T> callback) {
        return new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                callback.onFailed(e.getCode(), e.getMessage());
            }

            @Override
            public void onSuccess(String response) {
                T result = ILJsonUtils.fromJson(response, type);
                if (result == null) {
                    callback.onFailed(-1, "empty reply");
                } else {
                    callback.onSuccess(result);
                }
            }
        };
    }
}
