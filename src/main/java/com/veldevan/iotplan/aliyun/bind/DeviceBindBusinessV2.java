/*
 * Binds a device to the user's account through the cloud API, first fetching a bind token from the
 * local device when one is needed. bindDevice picks the route: devices with the WN_QR link type,
 * and devices that already carry a token, go straight to bindDeviceInternal. All others go through
 * bindWithWiFi, which gets the token and then calls bindDeviceInternal with a rebuilt Device.
 * Failed bind requests go to startReconnectBind, which re-enters bindDevice after 2 s until the
 * retry counter reaches 3, then reports the last error. The listener, counter and handler are
 * fields shared by all these steps.
 */
package com.veldevan.iotplan.aliyun.bind;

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
import com.veldevan.independent.iot.ICommLinkManger;
import com.fentaria.loglib.Ilog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 设备绑定业务逻辑
 */
public class DeviceBindBusinessV2 {

    private static final String TAG = "DeviceBindBusinessV2";
    /**
     * When set, sent as a one-element groupIds list in every bind request.
     */
    private String groupId;
    /**
     * Counts retries that have run. It is compared with 3 in startReconnectBind and raised only
     * inside the delayed retry task.
     */
    private int count = 0;
    /**
     * new Handler() binds to the Looper of the thread that builds this object, so delayed retries
     * run on that thread. startReconnectBind sets it to null once retries are exhausted.
     */
    private Handler mHandler = new Handler();
    /**
     * Replaced on each bindDevice call and read by the token and retry paths. It is set to null
     * after a final failure has been reported.
     */
    private OnBindDeviceCompletedListener onBindDeviceCompletedListener;

    /**
     * Returns this so the call can be chained before bindDevice.
     */
    public DeviceBindBusinessV2 setGroupId(String groupId) {
        this.groupId = groupId;
        return this;
    }

    /**
     * @param params 设备信息. token 为空且不是 WN_QR 配网时, 先获取 token 再绑定
     */
    public void bindDevice(final Device params, OnBindDeviceCompletedListener onBindDeviceCompletedListener) {
        this.onBindDeviceCompletedListener = onBindDeviceCompletedListener;
        Ilog.i(TAG, "  bindStatus ");
        // A token is fetched only when none is supplied and the link type is not WN_QR, because
        // the WN_QR path binds by time window rather than by token.
        boolean isNeedGetToken = TextUtils.isEmpty(params.token) && !isWNOR(params.linkType);
        if (isNeedGetToken) {
            bindWithWiFi(params);
        } else {
            bindDeviceInternal(params, onBindDeviceCompletedListener);
        }
    }

    /**
     * 内部方法.失败时通过 startReconnectBind 重试
     *
     * @param device
     */
    private void bindDeviceInternal(final Device device, final OnBindDeviceCompletedListener listener) {
        String path = getPathByDevice(device);
        if (TextUtils.isEmpty(path)) {
            listener.onFailed(new UnsupportedOperationException("ble bind is not support at present@" + device.toString()));
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("productKey", device.pk);
        params.put("deviceName", device.dn);
        // Omitted when empty, as on the WN_QR time-window path.
        if (!TextUtils.isEmpty(device.token)) {
            params.put("token", device.token);
        }

        if (!TextUtils.isEmpty(groupId)) {
            List<String> groupIds = new ArrayList<>(1);
            groupIds.add(groupId);
            params.put("groupIds", groupIds);
        }


        // API version 1.0.8 and iotAuth are used for both bind paths; only the path differs.
        IoTRequest request = new IoTRequestBuilder()
                .setPath(path)
                .setApiVersion("1.0.8")
                .setAuthType("iotAuth")
                .setParams(params)
                .build();
        Ilog.i(TAG, "bindDeviceInternal   enter :    " + params);

        new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                Ilog.e(TAG, "bindDeviceInternal  onFailure:  e " + e);
                // Transport failures count toward the same retry limit as non-200 responses.
                startReconnectBind(device, e);
            }

            @Override
            public void onResponse(final IoTRequest request, final IoTResponse response) {
                // Result handling moves to the main thread, so the listener's success callback
                // runs there.
                ThreadPool.MainThreadHandler.getInstance().post(() -> {
                    Object object = response.getData();
                    Ilog.d(TAG, "onResponse bindDeviceInternal data" + object);
                    // Success needs both code 200 and a JSON object body. optString yields an
                    // empty iotId when the field is absent. Any other response is wrapped in a
                    // BindException carrying the response message and code, then retried.
                    if (object instanceof JSONObject && 200 == response.getCode()) {
                        //创建成功，需要返回iot设备id，可以保存在业务侧标识添加成功
                        JSONObject obj = (JSONObject) object;
                        Ilog.d(TAG, "onResponse bindDeviceInternal data JSONObject" + obj.toString());
                        listener.onSuccess(obj.optString("iotId"));
                    } else {
                        startReconnectBind(device, new BindException(response.getMessage(), response.getCode()));
                    }
                });
            }
        });
    }

    /**
     * True only for WN_QR; a null link type gives false.
     */
    private boolean isWNOR(ICommLinkManger.LinkType linkType) {
        return ICommLinkManger.LinkType.WN_QR == linkType;
    }

    /**
     * WN_QR devices use the time-window bind path; every other link type uses the token bind path.
     */
    private String getPathByDevice(Device params) {
        if (isWNOR(params.linkType)) {
            // 绑定接口，时间窗口认证绑定
            return "/awss/time/window/user/bind";
        }
        return "/awss/token/user/bind";
    }

    private void bindWithWiFi(final Device params) {

        GetTokenParams getTokenParams = new GetTokenParams();
        getTokenParams.deviceName = params.dn;
        getTokenParams.productKey = params.pk;
        // Interval 3000 and timeout 60000, both written as seconds times 1000.
        getTokenParams.interval = 3 * 1000;
        getTokenParams.timeout = 60 * 1000;
        LocalDeviceMgr.getInstance().getDeviceToken(AApplication.getInstance().getApplicationContext(), getTokenParams, new IOnTokenGetListerner() {
            @Override
            public void onSuccess(GetTokenResult s) {
                Ilog.i(TAG, "getDeviceToken onSuccess: getTokenResult" + s.toString());
                // A fresh Device is built from the token result, keeping only netType and linkType
                // from the request. Because it now holds a token, a retry through bindDevice skips
                // the token step.
                Device deviceA = new Device();
                deviceA.pk = s.productKey;
                deviceA.dn = s.deviceName;
                deviceA.netType = params.netType;

                deviceA.token = s.token;
                deviceA.linkType = params.linkType;
                bindDeviceInternal(deviceA, onBindDeviceCompletedListener);
            }

            @Override
            public void onFail(final DCErrorCode dcErrorCode) {
                Ilog.e(TAG, "getDeviceToken onFail: s" + dcErrorCode.toString());
                // Reported on the main thread with the SDK error text. The listener is set to null
                // in finally, so no later callback reaches it, even if onFailed throws.
                ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (null != onBindDeviceCompletedListener) {
                                onBindDeviceCompletedListener.onFailed(new RuntimeException(dcErrorCode.toString()));
                            }
                        } catch (Exception e) {
                            Ilog.e(TAG, "exception happen when call listener.onFailed", e);
                            e.printStackTrace();
                        } finally {
                            onBindDeviceCompletedListener = null;

                        }
                    }
                });
            }

        });
    }

    /**
     * Retry gate for both failure branches of bindDeviceInternal. With count starting at 0,
     * failures at counts 0, 1 and 2 each schedule another attempt. The fourth failure, at count 3,
     * reports its error, so four bind requests are sent in all.
     */
    final void startReconnectBind(final Device device, final Exception e) {

        Ilog.e(TAG, "startReconnectBind error data" + e.toString());

        if (count >= 3) {
            // 若超过3次，取消重试
            ThreadPool.MainThreadHandler.getInstance().post(() -> {
                try {
                    if (null != onBindDeviceCompletedListener) {
                        onBindDeviceCompletedListener.onFailed(e);
                    }
                } catch (Exception ex) {
                    Ilog.e(TAG, "exception happen when call listener.onFailed", ex);
                    ex.printStackTrace();
                } finally {
                    onBindDeviceCompletedListener = null;
                }
            });
            mHandler = null;
        } else {
            // 每2s重试一次，最大重试3次
            mHandler.postDelayed(() -> {
                count++;
                Log.d(TAG, "queryProductInfo count" + count);
                bindDevice(device, onBindDeviceCompletedListener);
            }, 2000);
        }
    }
}
