/*
 * Queries which devices are offered for scenes and which actions a given device supports, via the
 * shared ILNetKit instance with MODEL_2. Each method builds its parameter map from its arguments.
 * Failure code and message are logged with android.util.Log, and the ILException is passed to the
 * caller's ILCallback. The device list suppresses empty responses, while the action list forwards
 * every success string.
 */
package com.veldevan.automationmodule.model.mvp;

import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;

import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.net.model.ILNetItem;
import com.veldevan.net.model.enums.ILNetModel;
import com.veldevan.netkit.ILNetKit;
import com.veldevan.netkit.callback.ILRequestCallback;

public class DeviceListModel {
    /**
     * v1.0.5
     * 支持的设备列表
     */
    private static final String SCENE_THING_LIST = "scene/thing/list";

    /**
     * This is an instance field, so each model object holds its own copy of the tag.
     */
    private String TAG = DeviceListModel.class.getSimpleName();

    public void supportDeviceList(int pageNum, int pageSize, boolean authType, String homeId, int flowType, ILCallback<String> mCallback) {
        // All five arguments are sent as given. pageNum and pageSize are not checked, so zero or
        // negative values reach the server unchanged.
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("pageNum", pageNum);
        params.put("pageSize", pageSize);
        params.put("authType", authType);
        params.put("homeId", homeId);
        params.put("flowType", flowType);
        // Uses API version 1.0.5, while the action list below uses 1.0.2.
        ILNetItem iLNetItem = new ILNetItem.Builder()
                .model(ILNetModel.MODEL_2)
                .apiUrl(SCENE_THING_LIST)
                .apiVersion("1.0.5")
                .params(params)
                .create();
        ILNetKit.getDefault().request(iLNetItem, new ILRequestCallback() {

            @Override
            public void onFailed(ILException e) {
                Log.i(TAG, "onFailed: " + e.getCode());
                Log.i(TAG, "onFailed: " + e.getMessage());
                mCallback.onFailed(e);
            }

            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);
                Log.i(TAG, "onSuccess: " + data);
                // A null or empty body is logged but not forwarded, so the caller gets no callback
                // in that case.
                if (!TextUtils.isEmpty(data)) {
                    mCallback.onSuccess(data);
                }
            }
        });
    }

    /**
     * 获取设备对应的动作列表
     *
     * @param iotId     设备id
     * @param flowType  流程类型
     * @param mCallback 回调
     */
    public void getDeviceActionList(String iotId, int flowType, ILCallback<String> mCallback) {
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("iotId", iotId);
        params.put("flowType", flowType);
        ILNetItem iLNetItem = new ILNetItem.Builder()
                .model(ILNetModel.MODEL_2)
                .apiUrl("/iotid/scene/ability/tsl/list")
                .apiVersion("1.0.2")
                .params(params)
                .create();
        ILNetKit.getDefault().request(iLNetItem, new ILRequestCallback() {

            @Override
            public void onFailed(ILException e) {
                // Here the caller is notified before logging, the reverse of the order in
                // supportDeviceList's failure handler.
                mCallback.onFailed(e);
                Log.i(TAG, "onFailed: " + e.getCode());
                Log.i(TAG, "onFailed: " + e.getMessage());
            }

            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);
                // Forwarded without an emptiness check or logging, so the caller receives whatever
                // string arrives, empty or not.
                mCallback.onSuccess(data);
            }
        });
    }
}
