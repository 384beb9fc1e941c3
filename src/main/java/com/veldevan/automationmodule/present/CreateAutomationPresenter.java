/*
 * Sends create, fetch and update requests for automation scenes from the scene-creation screen.
 * Create and fetch go straight to a CreateAutomationModule. Update builds its own request instead:
 * it packs the arguments into a parameter map, wraps it in a network item for the scene update
 * endpoint, sends it through the default network kit, and relays the outcome to the caller's
 * callback.
 */
package com.veldevan.automationmodule.present;

import android.util.ArrayMap;

import com.veldevan.automationmodule.activity.CreateSceneActivity;
import com.veldevan.automationmodule.model.mvp.CreateAutomationModule;
import com.veldevan.base.mvp.BasePresenter;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.net.model.ILNetItem;
import com.veldevan.net.model.enums.ILNetModel;
import com.veldevan.netkit.ILNetKit;
import com.veldevan.netkit.callback.ILRequestCallback;

import java.util.List;
import java.util.Map;

public class CreateAutomationPresenter extends BasePresenter<CreateSceneActivity, CreateAutomationModule, Object> {

    public void createScene(String catalogId, boolean enable, String sceneName, String icon,
                            List<Map<String, Object>> jsonObject,
                            List<Map<String, Object>> actionJsonObject, String sceneType, String mode
            , String extra, ILCallback<String> callBack) {
        model.createScene(catalogId, enable, sceneName, icon, jsonObject, actionJsonObject, sceneType, mode, extra, callBack);
    }

    public void getSceneInfo(String modelId, String sceneID, ILCallback<String> callback) {
        model.getSceneInfo(modelId, sceneID, callback);
    }

    public void updateScene(String modelId, String id, boolean enable, String name, String icon, List<Map<String, Object>> caConditions,
                            List<Map<String, Object>> actions, String sceneType, String mode, ILCallback<String> callBack) {
        // These key names are the request fields the update endpoint receives; modelId is sent as
        // catalogId and id is sent as sceneId.
        ArrayMap<String, Object> paramMap = new ArrayMap<>();
        paramMap.put("catalogId", modelId);
        paramMap.put("sceneId", id);
        paramMap.put("enable", enable);
        paramMap.put("name", name);
        paramMap.put("icon", icon);
        paramMap.put("actions", actions);
        paramMap.put("sceneType", sceneType);
        paramMap.put("mode", mode);
        paramMap.put("caConditions", caConditions);
        ILNetItem item = new ILNetItem.Builder()
                .model(ILNetModel.MODEL_2)
                .apiUrl("/living/scene/update")
                .apiVersion("1.0.0")
                .params(paramMap)
                .create();
        ILNetKit.getDefault().request(item, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                // Failures reach the caller's callback with the same exception object.
                callBack.onFailed(e);
            }

            @Override
            public void onSuccess(String data) {
                // The base callback's onSuccess runs first, then the caller's callback receives
                // the same raw data string.
                super.onSuccess(data);
                callBack.onSuccess(data);
            }
        });
    }


    @Override
    public CreateAutomationModule getModel() {
        // A new model object is returned on each call.
        return new CreateAutomationModule();
    }

    @Override
    public Object getContract() {
        return null;
    }
}
