/*
 * Builds and sends automation-scene requests through the shared ILNetKit instance: list query,
 * single-scene fetch, delete and update. Each method assembles its own parameter map from its
 * arguments. Every request uses MODEL_2, with a path and API version taken from the constants or
 * inline literals. The response string or ILException goes to the caller's ILCallback. All fields
 * are static final constants, so the methods share no mutable state and can be called in any
 * order.
 */
package com.veldevan.automationmodule.model.mvp;

import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;

import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.net.model.ILNetItem;
import com.veldevan.net.model.enums.ILHTTPMethod;
import com.veldevan.net.model.enums.ILNetModel;
import com.veldevan.netkit.ILNetKit;
import com.veldevan.netkit.callback.ILRequestCallback;

import java.util.List;
import java.util.Map;

public class AutomationListModel {
    /**
     * Tag for the Log calls in the failure and success handlers below.
     */
    private static final String TAG = AutomationListModel.class.getSimpleName();
    /**
     * 自动化(列表获取)场景-2
     */
    private static final String AUTOMATION_LIST_PATH = "/living/scene/query";
    /**
     * 获取单个自动化场景
     */
    private static final String SCENE_INFO_GET = "/living/scene/info/get";
    /**
     * apiversion 1.0.1
     */
    private static final String API_VERSION_101 = "1.0.1";
    /**
     * apiVersion 1.0.0
     */
    private static final String API_VERSION_100 = "1.0.0";

    private static final String API_VERSION_105 = "1.0.5";

    private static final String API_VERSION_102 = "1.0.2";

    private static final int LOGIN_OUT_DELETE_SCENES_FAIL_CODE = 401;

    /**
     * 获取自动化列表信息
     *
     * @param catalogId 类目id
     * @param homeId    家庭id
     * @param mCallback 回调
     */
    public void getAutomationListModel(String catalogId, String homeId, final ILCallback<String> mCallback) {
        // Paging is fixed, so only page 1 with a page size of 20 is requested and this method
        // cannot fetch later pages. "type" is always the literal "ilop".
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("catalogId", catalogId);
        params.put("type", "ilop");
        params.put("pageNo", 1);
        params.put("pageSize", 20);
        params.put("homeId", homeId);
        ILNetItem item = new ILNetItem.Builder()
                .model(ILNetModel.MODEL_2)
                .apiUrl(AUTOMATION_LIST_PATH)
                .apiVersion(API_VERSION_101)
                .params(params)
                .create();
        ILNetKit.getDefault().request(item, new ILRequestCallback() {

            @Override
            public void onFailed(ILException e) {
                // The code and message are only logged; the exception itself goes to the caller
                // unchanged.
                int code = e.getCode();
                Log.i(TAG, "onFailed: " + code);
                Log.i(TAG, "onFailed: " + e.getMessage());
                mCallback.onFailed(e);
            }

            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);
                // The caller is notified before the response is logged, so a callback that throws
                // skips the log line.
                mCallback.onSuccess(data);
                Log.i(TAG, "onSuccess: " + data);
            }
        });
    }

    /**
     * 获取场景信息
     *
     * @param sceneId   场景id
     * @param catalogId 类目id
     * @param mCallback 回调
     */
    public void getSceneInfo(String sceneId, String catalogId, final ILCallback<String> mCallback) {
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("catalogId", catalogId);
        params.put("sceneId", sceneId);
        // Unlike the list request, this one sets POST explicitly and uses API version 1.0.0.
        ILNetItem item = new ILNetItem.Builder()
                .model(ILNetModel.MODEL_2)
                .method(ILHTTPMethod.POST)
                .apiUrl(SCENE_INFO_GET)
                .apiVersion(API_VERSION_100)
                .params(params)
                .create();
        ILNetKit.getDefault().request(item, new ILRequestCallback() {

            @Override
            public void onFailed(ILException e) {
                mCallback.onFailed(e);
            }

            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);
                // TextUtils.isEmpty is true for both null and "". An empty response therefore
                // triggers neither onSuccess nor onFailed, and the caller gets no callback at all.
                if (!TextUtils.isEmpty(data)) {
                    mCallback.onSuccess(data);
                }

            }
        });
    }

    /**
     * 删除场景
     *
     * @param sceneId   场景id
     * @param mCallback 回调
     */
    public void removeScene(String sceneId, ILCallback<String> mCallback) {
        ArrayMap<String, Object> param = new ArrayMap<>();
        param.put("sceneId", sceneId);
        // The anonymous callback below captures this final local, which holds the same reference
        // as mCallback.
        final ILCallback<String> callback = mCallback;
        ILNetItem item = new ILNetItem.Builder()
                .model(ILNetModel.MODEL_2)
                .apiUrl("/scene/delete")
                .apiVersion(API_VERSION_102)
                .params(param)
                .create();
        ILNetKit.getDefault().request(item, new ILRequestCallback() {

            @Override
            public void onFailed(ILException e) {
                Log.i(TAG, "onFailed: " + e.getCode());
                Log.i(TAG, "onFailed: " + e.getMessage());
                callback.onFailed(e);
            }

            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);
                Log.i(TAG, "onSuccess: " + data);
                callback.onSuccess(data);
            }
        });
    }

    /**
     * 更新场景
     *
     * @param catalogId    类目id
     * @param sceneId      场景id
     * @param enable       是否启用
     * @param name         场景名称
     * @param icon         场景图标
     * @param caConditions 条件数据
     * @param actions      执行数据
     * @param sceneType    场景类型
     * @param mode         类型
     * @param callback     回调
     */
    public void updateScene(String catalogId, String sceneId, boolean enable, String name, String icon, List<Map<String, Object>> caConditions, List<Map<String, Object>> actions,String sceneType, String mode, ILCallback<String> callback) {
        // Every argument is put into the map unchanged, nulls included, so the server receives
        // exactly what the caller passes. The enable argument is boxed as a Boolean.
        ArrayMap<String, Object> param = new ArrayMap<>();
        param.put("catalogId", catalogId);
        param.put("sceneId", sceneId);
        param.put("enable", enable);
        param.put("name", name);
        param.put("icon", icon);
        param.put("actions", actions);
        param.put("sceneType", sceneType);
        param.put("mode", mode);
        param.put("caConditions", caConditions);
        ILNetItem item = new ILNetItem.Builder()
                .model(ILNetModel.MODEL_2)
                .apiUrl("/living/scene/update")
                .apiVersion(API_VERSION_100)
                .params(param)
                .create();
        ILNetKit.getDefault().request(item, new ILRequestCallback() {

            @Override
            public void onFailed(ILException e) {
                callback.onFailed(e);
            }

            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);
                // Forwarded without an emptiness check, unlike getSceneInfo, so the caller sees
                // whatever string arrives.
                callback.onSuccess(data);
            }
        });
    }

}
