/*
 * Wraps the timing-scene endpoints (delete, info fetch, list fetch and update). Each sends the
 * caller's parameter map with MODEL_2 and API version 1.0.5 through the shared ILNetKit instance.
 * Failures are logged through Ilog with their code and message before being passed on, and
 * successes are forwarded as the raw response string. getSleepList takes a plain ILRequestCallback
 * rather than an ILCallback, so its caller receives results through the network kit's own callback
 * type.
 */
package com.veldevan.automationmodule.model.mvp;

import android.util.ArrayMap;
import android.util.Log;

import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.net.model.ILNetItem;
import com.veldevan.net.model.enums.ILNetModel;
import com.veldevan.netkit.ILNetKit;
import com.veldevan.netkit.callback.ILRequestCallback;
import com.fentaria.loglib.Ilog;

public class AutomationSleepListModel {
    /**
     * This is an instance field, so each model object holds its own copy of the tag.
     */
    private String TAG = AutomationSleepListModel.class.getSimpleName();
    /**
     * 更新定时场景
     */
    private static final String SCENE_TIMING_UPDATE = "/scene/timing/update";
    /**
     * apiVersion
     */
    private static final String API_VERSION = "1.0.5";
    /**
     * 删除定时场景
     */
    private static final String SCENE_TIMING_DELETE = "/scene/timing/delete";
    /**
     * 获取定时场景列表
     */
    private static final String SCENE_TIMING_LIST_GET = "scene/timing/list/get";
    /**
     * 场景信息
     */
    private static final String SCENE_TIMING_INFO_GET = "scene/timing/info/get";

    //删除
    public void removeScene(ArrayMap<String, Object> param, ILCallback<String> mCallback) {
        // The anonymous callback below captures this final local, which holds the same reference
        // as mCallback.
        final ILCallback<String> callback = mCallback;
        ILNetItem iLNetItem = new ILNetItem.Builder()
                .apiUrl(SCENE_TIMING_DELETE)
                .model(ILNetModel.MODEL_2)
                .apiVersion(API_VERSION)
                .params(param)
                .create();
        ILNetKit.getDefault().request(iLNetItem, new ILRequestCallback() {

            @Override
            public void onFailed(ILException e) {
                // Code and message are joined with "----" into one entry; for example, code 7 with
                // message "x" logs as "onFailed：7----x".
                Ilog.e(TAG, "onFailed：" + e.getCode() + "----" + e.getMessage());
                callback.onFailed(e);
            }

            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);
                Ilog.d(TAG, "onSuccess：" + data);
                callback.onSuccess(data);
            }

        });
    }

    public void getSleepTimingInfo(ArrayMap<String, Object> params, final ILCallback<String> callback) {
        ILNetItem iLNetItem = new ILNetItem.Builder()
                .apiUrl(SCENE_TIMING_INFO_GET)
                .model(ILNetModel.MODEL_2)
                .apiVersion(API_VERSION)
                .params(params)
                .create();
        ILNetKit.getDefault().request(iLNetItem, new ILRequestCallback() {

            @Override
            public void onFailed(ILException e) {
                Ilog.e(TAG, "onFailed：" + e.getCode() + "----" + e.getMessage());
                callback.onFailed(e);
            }

            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);
                // This success path logs through android.util.Log, while failures in the same
                // method go through Ilog.
                Log.i(TAG, "onSuccess: " + data);
                callback.onSuccess(data);
            }
        });
    }

    //获取睡眠模式列表
    public void getSleepList(ArrayMap<String, Object> param, final ILRequestCallback callback) {
        // The caller's ILRequestCallback is wrapped rather than handed to the kit directly, so
        // failures are logged first. Only onFailed and onSuccess are forwarded to it.
        ILNetItem iLNetItem = new ILNetItem.Builder()
                .apiUrl(SCENE_TIMING_LIST_GET)
                .model(ILNetModel.MODEL_2)
                .apiVersion(API_VERSION)
                .params(param)
                .create();
        ILNetKit.getDefault().request(iLNetItem, new ILRequestCallback() {

            @Override
            public void onFailed(ILException e) {
                Ilog.e(TAG, "onFailed：" + e.getCode() + "----" + e.getMessage());
                callback.onFailed(e);
            }

            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);
                Log.i(TAG, "onSuccess: "+ data);
                callback.onSuccess(data);
            }
        });
    }

    //更新定时场景信息
    public void changeItemInfo(ArrayMap<String, Object> params, ILCallback<String> callback) {
        ILNetItem iLNetItem = new ILNetItem.Builder()
                .apiUrl(SCENE_TIMING_UPDATE)
                .model(ILNetModel.MODEL_2)
                .apiVersion(API_VERSION)
                .params(params)
                .create();
        ILNetKit.getDefault().request(iLNetItem, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                // This is the only logging in this method; success is not logged.
                Ilog.e(TAG, "onFailed：" + e.getCode() + "----" + e.getMessage());
                callback.onFailed(e);
            }
            @Override
            public void onSuccess(String data) {
                // Forwarded without calling the base onSuccess or logging, unlike the other
                // success handlers in this class.
                callback.onSuccess(data);
            }
        });
    }
}
