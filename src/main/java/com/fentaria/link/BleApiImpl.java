/*
 * Client for backend calls used around BLE device setup and locks. Each method packs its arguments
 * into an ArrayMap, serializes it to JSON with ILJsonUtils, wraps it in an ILNetItem with a
 * relative API path and sends it through ILNetKit's default instance. Failures reach the caller's
 * ILCallback unchanged. Successes are either parsed into a result bean or passed on as the raw
 * response string. No state is kept between calls, so the methods can be called in any order.
 */
package com.fentaria.link;

import android.util.ArrayMap;

import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.utils.ILJsonUtils;
import com.veldevan.wearable.core.bl.impl.telvelia.req.bean.LMTKResult;
import com.veldevan.wearable.core.bl.impl.telvelia.req.bean.TKResult;
import com.veldevan.link.protocol.IBleApiProtocol;
import com.veldevan.net.model.ILNetItem;
import com.veldevan.netkit.ILNetKit;
import com.veldevan.netkit.callback.ILRequestCallback;

import java.util.Map;

/**
 * 蓝牙设备网络接口实现
 */
public class BleApiImpl implements IBleApiProtocol {
    public static final String TAG = "o";

    /**
     * Public, so code other than getInstance can still create independent instances; there are no
     * fields to set up.
     */
    public BleApiImpl() {
    }

    /**
     * Holder idiom: the JVM initializes this nested class, and so creates INSTANCE, only on first
     * use, and class initialization runs once even with concurrent callers.
     */
    public static class SingletonHolder {

        public static final BleApiImpl INSTANCE = new BleApiImpl();

        public static BleApiImpl getInstance() {
            return BleApiImpl.SingletonHolder.INSTANCE;
        }
    }

    /**
     * Delegates to the holder, so the first call creates the shared instance and later calls
     * return that same object.
     */
    public static BleApiImpl getInstance() {
        return SingletonHolder.getInstance();
    }

    /**
     * Sends the six setup values to api/device_init/ble/tk under keys equal to the parameter names
     * and parses a successful body into TKResult. The callback is invoked without a null check on
     * both outcomes, so it must not be null.
     */
    @Override
    public void deviceInitTK(String deviceName, String productKey,
                             String devicePublicKey, String deviceSignature,
                             String appPublicKey, String appSecretText, final ILCallback<TKResult> callback) {
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("deviceName", deviceName);
        params.put("productKey", productKey);
        params.put("devicePublicKey", devicePublicKey);
        params.put("deviceSignature", deviceSignature);
        params.put("appPublicKey", appPublicKey);
        params.put("appSecretText", appSecretText);
        ILNetItem netItem = new ILNetItem.Builder()
                .apiUrl("api/device_init/ble/tk")
                .params(ILJsonUtils.parseMap2JSON(params))
                .create();
        ILNetKit.getDefault().request(netItem, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                callback.onFailed(e);
            }

            @Override
            public void onSuccess(String response) {
                TKResult tkResult = ILJsonUtils.fromJson(response, TKResult.class);
                callback.onSuccess(tkResult);
            }
        });
    }

    /**
     * Looks up extra device info by iotId; the whole response body is parsed as a JSON object into
     * a Map and passed on as is.
     */
    @Override
    public void getDeviceExtraInfo(String iotId, final ILCallback<Map<String, String>> callback) {
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("iotId", iotId);
        ILNetItem netItem = new ILNetItem.Builder()
                .apiUrl("api/app_device/extra_info")
                .params(ILJsonUtils.parseMap2JSON(params))
                .create();
        ILNetKit.getDefault().request(netItem, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                callback.onFailed(e);
            }

            @Override
            public void onSuccess(String response) {
                Map responseMap = ILJsonUtils.fromJson(response, Map.class);
                callback.onSuccess(responseMap);
            }
        });
    }

    /**
     * Requests the LMTK result from api/device_init/ble/lmtk. The iotId argument travels under the
     * key deviceName, and the app-side and cloud-side device public keys are sent as separate
     * fields.
     */
    @Override
    public void getLMTK(String iotId, String productKey,
                        String devicePublicKeyApp, String devicePublicKeyCloud,
                        String deviceSignature, String appPublicKey,
                        String appSecretText, final ILCallback<LMTKResult> callback) {
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("deviceName", iotId);
        params.put("productKey", productKey);
        params.put("devicePublicKeyApp", devicePublicKeyApp);
        params.put("devicePublicKeyCloud", devicePublicKeyCloud);
        params.put("deviceSignature", deviceSignature);
        params.put("appPublicKey", appPublicKey);
        params.put("appSecretText", appSecretText);

        ILNetItem netItem = new ILNetItem.Builder()
                .apiUrl("api/device_init/ble/lmtk")
                .params(ILJsonUtils.parseMap2JSON(params))
                .create();
        ILNetKit.getDefault().request(netItem, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                callback.onFailed(e);
            }

            @Override
            public void onSuccess(String response) {
                LMTKResult lmtkResult = ILJsonUtils.fromJson(response, LMTKResult.class);
                callback.onSuccess(lmtkResult);
            }
        });
    }

    /**
     * Asks api/app_device/lock/ciphers for lock ciphers, mapping pinCodeCount to the count key and
     * pinCodeBits to digitsPower; the response string is returned unparsed, so decoding it is the
     * caller's job.
     */
    @Override
    public void getLockCiphers(String iotId, String pinCodeCount,
                               String pinCodeBits, final ILCallback<String> callback) {
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("iotId", iotId);
        params.put("count", pinCodeCount);
        params.put("digitsPower", pinCodeBits);
        ILNetItem netItem = new ILNetItem.Builder()
                .apiUrl("api/app_device/lock/ciphers")
                .params(ILJsonUtils.parseMap2JSON(params))
                .create();
        ILNetKit.getDefault().request(netItem, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                callback.onFailed(e);
            }

            @Override
            public void onSuccess(String response) {
                callback.onSuccess(response);
            }
        });
    }

    /**
     * Posts to api/device_init/ble/lmtk/confirm and hands back the response body as an unparsed
     * string.
     */
    @Override
    public void lmtkConfirm(String iotId, String sumResponse, final ILCallback<String> callback) {
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("deviceName", iotId);
        params.put("productKey", sumResponse);
        ILNetItem netItem = new ILNetItem.Builder()
                .apiUrl("api/device_init/ble/lmtk/confirm")
                .params(ILJsonUtils.parseMap2JSON(params))
                .create();
        ILNetKit.getDefault().request(netItem, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                callback.onFailed(e);
            }

            @Override
            public void onSuccess(String response) {
                callback.onSuccess(response);
            }
        });
    }
}
