/*
 * Binds a device through an IoT API request and reports the resulting iotId, or a failure, to an
 * OnBindDeviceCompletedListener. bindDevice stores the listener and then either fetches a bind
 * token from the local device manager or goes straight to bindDeviceInternal. bindDeviceInternal
 * builds the request from the device fields and groupId. Failed or non-200 replies go to
 * handleBindError, which schedules retryBindDevice on handler and reports the final failure once
 * the retries are used up. All these steps share listener, retryCount and handler.
 */
package com.veldevan.link.telvelia.business;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.aliyun.alink.business.devicecenter.api.discovery.GetTokenParams;
import com.aliyun.alink.business.devicecenter.api.discovery.GetTokenResult;
import com.aliyun.alink.business.devicecenter.api.discovery.IOnTokenGetListerner;
import com.aliyun.alink.business.devicecenter.api.discovery.LocalDeviceMgr;
import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.veldevan.common.iot.model.enums.ILLinkType;
import com.veldevan.common.utils.ILStringUtils;
import com.veldevan.link.telvelia.callback.OnBindDeviceCompletedListener;
import com.veldevan.link.telvelia.exception.ILBindException;
import com.veldevan.link.telvelia.model.Device;
import com.fentaria.loglib.Ilog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * DeviceBind
 */
public class DeviceBindBusinessV2 {
    public static final String TAG = "DeviceBindBusinessV2";

    /**
     * Cleared to null once a failure has been reported by notifyListenerFailed or by the
     * token-failure path, so later reports through those paths do nothing.
     */
    public OnBindDeviceCompletedListener listener;

    /**
     * handleBindError compares this counter to 3, so a bind gets its first try plus up to three
     * retries: errors at counts 0, 1 and 2 each schedule a retry, and the error at count 3 is
     * reported.
     */
    public int retryCount = 0;
    /**
     * When non-empty, sent in the bind request as a one-element groupIds list.
     */
    public String groupId;

    /**
     * Bound to the looper of the thread that builds this object; it delays retries and is set to
     * null after the final failure.
     */
    public Handler handler = new Handler();


    /**
     * Reports the failure and clears listener in finally even if the listener itself throws; such
     * an exception is logged rather than propagated.
     */
    private void notifyListenerFailed(Exception e) {
        try {
            if (listener != null) {
                listener.onFailed(e);
            }
        } catch (Exception e2) {
            Ilog.e(TAG, "DeviceBindBusinessV2 exception happen when call listener.onFailed", e2);
            e2.printStackTrace();
        } finally {
            listener = null;
        }
    }


    /**
     * Goes back through bindDevice with the stored listener. A device whose token is still empty
     * asks for a token again, while one that already carries a token goes straight to
     * bindDeviceInternal.
     */
    private void retryBindDevice(Device device) {
        retryCount++;
        Log.d(TAG, "queryProductInfo count" + retryCount);
        bindDevice(device, this.listener);
    }


    /**
     * 请求设备token
     */
    public final void requestDeviceToken(Device device) {
        // Polls the local device manager for the device's bind token, with interval 3000 and
        // timeout 120000. On success, a copy of the device carrying the returned pk, dn and token
        // continues into bindDeviceInternal. On failure, the listener gets an ILBindException
        // built from the error message and code.
        GetTokenParams tokenParams = new GetTokenParams();
        tokenParams.deviceName = device.dn;
        tokenParams.productKey = device.pk;
        tokenParams.interval = 3000;
        tokenParams.timeout = 120000;
        LocalDeviceMgr.getInstance().getDeviceToken(AApplication.getInstance().getApplicationContext(), tokenParams, new IOnTokenGetListerner() {
            @Override
            public void onFail(DCErrorCode dcErrorCode) {
                Ilog.e(TAG, "DeviceBindBusinessV2 getDeviceToken onFail: " + dcErrorCode.toString());
                // Token failures are delivered on the main thread and, unlike bind failures, are
                // not retried.
                ThreadPool.MainThreadHandler.getInstance().post(() -> notifyFailure(dcErrorCode));
            }

            private void notifyFailure(DCErrorCode dcErrorCode) {
                try {
                    if (listener != null) {
                        listener.onFailed(new ILBindException(dcErrorCode.msg, ILStringUtils.toInt(dcErrorCode.code)));
                    }
                } catch (Exception e) {
                    Ilog.e(TAG, "DeviceBindBusinessV2 exception happen when call listener.onFailed: ", e);
                    e.printStackTrace();
                } finally {
                    listener = null;
                }
            }

            @Override
            public void onSuccess(GetTokenResult getTokenResult) {
                Ilog.i(TAG, "DeviceBindBusinessV2 getDeviceToken onSuccess: getTokenResult" + getTokenResult.toString());

                // A fresh Device is built because pk, dn and token come from the token result;
                // network type, link type and homeId are copied from the request.
                Device tmpDevice = new Device();
                tmpDevice.pk = getTokenResult.productKey;
                tmpDevice.dn = getTokenResult.deviceName;
                tmpDevice.netType = device.netType;
                tmpDevice.token = getTokenResult.token;
                tmpDevice.linkType = device.linkType;
                tmpDevice.homeId = device.homeId;

                bindDeviceInternal(tmpDevice, listener);
            }
        });
    }


    private static final String VERSION = "1.0.8";

    /**
     * 获取版本号
     */
    public final String getApiVersion(Device device) {

        return VERSION;
    }

    /**
     * 获取path
     */
    public final String getBindPath(Device device) {
        // The token-based path is the default; WN_QR time-window linking uses its own path.
        String path = "/awss/token/user/bind";
        if (isWnQrLink(device.linkType)) {
            path = "/awss/time/window/user/bind";
        }
        return path;
    }

    /**
     * 是否为时间窗口配网
     */
    public final boolean isWnQrLink(ILLinkType linkType) {
        return ILLinkType.WN_QR == linkType;
    }

    /**
     * 绑定设备
     */
    public void bindDevice(Device device, OnBindDeviceCompletedListener listener) {
        // Replaces any earlier listener; retries reuse this field.
        this.listener = listener;

        Ilog.i(TAG, "DeviceBindBusinessV2  bindStatus ");
        // A token is fetched first only when the device has none and the link is not WN_QR;
        // otherwise binding proceeds at once, with or without a token.
        if (TextUtils.isEmpty(device.token) && !isWnQrLink(device.linkType)) {
            requestDeviceToken(device);
        } else {
            bindDeviceInternal(device, this.listener);
        }
    }


    public final void bindDeviceInternal(Device device, OnBindDeviceCompletedListener listener) {
        String path = getBindPath(device);
        String version = getApiVersion(device);
        final String mAuthType = "iotAuth";

        if (TextUtils.isEmpty(path)) {
            listener.onFailed(new UnsupportedOperationException("ble bind is not support at present@" + device));
        }
        // productKey and deviceName are always sent, and homeId, token and groupIds only when
        // non-empty. For example, a WN_QR device with no token sends no token key.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("productKey", device.pk);
        params.put("deviceName", device.dn);

        if (!TextUtils.isEmpty(device.homeId)) {
            params.put("homeId", device.homeId);
        }

        if (!TextUtils.isEmpty(device.token)) {
            params.put("token", device.token);
        }

        if (!TextUtils.isEmpty(groupId)) {
            List<String> groupIdStringJsonArray = new ArrayList<>(1);
            groupIdStringJsonArray.add(groupId);
            params.put("groupIds", groupIdStringJsonArray);
        }

        IoTRequest request = new IoTRequestBuilder()
                .setPath(path)
                .setApiVersion(version)
                .setAuthType(mAuthType)
                .setParams(params)
                .build();

        Ilog.i(TAG, "DeviceBindBusinessV2 bindDeviceInternal   enter : " + params);
        // Network failures reach handleBindError on the callback thread, while responses are first
        // moved to the main thread.
        new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                Ilog.e(TAG, "DeviceBindBusinessV2 bindDeviceInternal  onFailure:  e " + e);
                handleBindError(device, e);
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                ThreadPool.MainThreadHandler.getInstance().post(() -> handleResponse(ioTResponse, device, listener));
            }

            private void handleResponse(IoTResponse ioTResponse, Device device, OnBindDeviceCompletedListener listener) {
                Object data = ioTResponse.getData();
                Ilog.d(TAG, "onResponse bindDeviceInternal data" + data);
                // Success needs both code 200 and a JSONObject body; a 200 carrying any other data
                // type is handled as an error and retried. An absent iotId becomes an empty string
                // through optString.
                if (data instanceof JSONObject && 200 == ioTResponse.getCode()) {
                    JSONObject jsonObjData = (JSONObject) data;
                    Ilog.d(TAG, "onResponse bindDeviceInternal data JSONObject" + jsonObjData.toString());

                    String iotId = jsonObjData.optString("iotId");
                    listener.onSuccess(iotId);
                    return;
                }
                // The server's message and code become the exception, so a final failure reports
                // them.
                ILBindException bindException = new ILBindException(ioTResponse.getMessage(), ioTResponse.getCode());
                handleBindError(device, bindException);
            }
        });
    }


    public final void handleBindError(Device device, Exception e) {
        Ilog.e(TAG, "DeviceBindBusinessV2 startReconnectBind error data" + e.toString());
        // Example: once retryCount has reached 3 after three retries, the next error posts the
        // failure to the main thread instead of scheduling another attempt.
        int bindErrorRetryMax = 3;
        if (retryCount >= bindErrorRetryMax) {
            ThreadPool.MainThreadHandler.getInstance().post(() -> notifyListenerFailed(e));
            handler = null;
        } else {
            // Each retry waits 2000 ms on handler before rebinding.
            long delay = 2000;
            handler.postDelayed(() -> retryBindDevice(device), delay);
        }
    }


    /**
     * 设置groupId
     */
    public DeviceBindBusinessV2 setGroupId(String groupId) {
        // Returns this for chaining; it must be called before bindDevice for groupIds to be
        // included.
        this.groupId = groupId;
        return this;
    }
}
