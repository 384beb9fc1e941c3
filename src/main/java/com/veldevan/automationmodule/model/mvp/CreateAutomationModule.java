/*
 * Creates an automation scene and fetches one scene's details through the shared ILNetKit
 * instance, building each parameter map from the method arguments. Both requests use MODEL_2.
 * Creation goes to the create path with API version 1.0.1, while fetching goes to the info path
 * with POST and version 1.0.0. In both, the caller's onSuccess fires only for a non-empty response
 * string, and a null or empty response produces no callback.
 */
package com.veldevan.automationmodule.model.mvp;

import android.text.TextUtils;
import android.util.ArrayMap;

import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.net.model.ILNetItem;
import com.veldevan.net.model.enums.ILHTTPMethod;
import com.veldevan.net.model.enums.ILNetModel;
import com.veldevan.netkit.ILNetKit;
import com.veldevan.netkit.callback.ILRequestCallback;

import java.util.List;
import java.util.Map;

public class CreateAutomationModule {

    /**
     * 场景创建-1
     */
    private static final String SCENE_CREATE = "/living/scene/create";
    /**
     * 获取单个自动化场景
     */
    private static final String SCENE_INFO_GET = "/living/scene/info/get";
    /**
     * apiVersion
     */
    private static final String API_VERSION_101 = "1.0.1";
    /**
     * apiVersion
     */
    private static final String API_VERSION_100 = "1.0.0";

    /**
     * 创建自动化
     *
     * @param catalogId    类目id
     * @param enable       是否启用
     * @param name         场景名称
     * @param icon         场景图标
     * @param caConditions 设备条件数据
     * @param actions      执行操作数据
     * @param sceneType    场景类型
     * @param mode         模式
     * @param homeId       家庭id
     * @param mCallback    回调
     */
    public void createScene(String catalogId, boolean enable, String name, String icon, List<Map<String, Object>> caConditions, List<Map<String, Object>> actions, String sceneType, String mode, String homeId, ILCallback<String> mCallback) {
        // Arguments are stored unchanged, nulls included. Unlike AutomationListModel.updateScene,
        // this map carries homeId and no sceneId.
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("catalogId", catalogId);
        params.put("enable", enable);
        params.put("name", name);
        params.put("icon", icon);
        params.put("sceneType", sceneType);
        params.put("caConditions", caConditions);
        params.put("actions", actions);
        params.put("homeId", homeId);
        params.put("mode", mode);
        ILNetItem item = new ILNetItem.Builder()
                .model(ILNetModel.MODEL_2)
                .apiUrl(SCENE_CREATE)
                .apiVersion(API_VERSION_101)
                .params(params)
                .create();
        ILNetKit.getDefault().request(item, new ILRequestCallback() {

            @Override
            public void onFailed(ILException e) {
                // The failure is forwarded unchanged, with no logging in this class.
                mCallback.onFailed(e);
            }

            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);
                // If data is null or "", neither callback method is called, so a caller waiting on
                // this result cannot rely on always getting one.
                if (!TextUtils.isEmpty(data)) {
                    mCallback.onSuccess(data);
                }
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
        // Builds the same request as AutomationListModel.getSceneInfo: POST, version 1.0.0, with
        // catalogId and sceneId as the only parameters.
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
                if (!TextUtils.isEmpty(data)) {
                    // Guarded by the same emptiness rule as createScene, so an empty body again
                    // yields no callback.
                    mCallback.onSuccess(data);
                }
            }
        });
    }


}
