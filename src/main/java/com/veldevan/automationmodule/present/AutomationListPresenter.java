package com.veldevan.automationmodule.present;

import com.veldevan.automationmodule.fragment.AutomationFragment;
import com.veldevan.automationmodule.model.mvp.AutomationListModel;
import com.veldevan.base.mvp.BasePresenter;
import com.veldevan.common.callback.ILCallback;

import java.util.List;
import java.util.Map;

/**
 * Presenter for the automation list fragment; every method delegates straight to
 * AutomationListModel without validating its arguments.
 */
public class AutomationListPresenter extends BasePresenter<AutomationFragment, AutomationListModel, Object> {

    /**
     * 场景列表
     * @param modelId
     * @param pageSize
     * @param callback
     */
    public void getAutomationList(String modelId, String pageSize, ILCallback<String> callback) {
        // The page size is passed as a String, and any parsing of it is left to the model.
        model.getAutomationListModel(modelId, pageSize, callback);
    }

    /**
     * 获取场景信息
     * @param modelId
     * @param sceneID
     * @param callback
     */
    public void getSceneInfo(String modelId, String sceneID, ILCallback<String> callback) {
        model.getSceneInfo(modelId, sceneID, callback);
    }

    /**
     * 更新场景
     * @param catalogId
     * @param sceneID
     * @param enable
     * @param name
     * @param icon
     * @param caConditionsList
     * @param actionsList
     * @param sceneType
     * @param mode
     * @param callback
     */
    public void updateScene(String catalogId, String sceneID, boolean enable, String name, String icon
            , List<Map<String, Object>> caConditionsList, List<Map<String, Object>> actionsList
            , String sceneType, String mode, ILCallback<String> callback) {
        // The arguments are forwarded in the same order the model expects; swapping two String
        // parameters would not be caught at compile time.
        model.updateScene(catalogId, sceneID, enable, name, icon, caConditionsList, actionsList, sceneType, mode, callback);
    }

    /**
     * 删除一个场景
     * @param sceneId
     * @param callback
     */
    public void removeScene(String sceneId, ILCallback<String> callback) {
        model.removeScene(sceneId, callback);
    }


    @Override
    public AutomationListModel getModel() {
        // A fresh model instance is created on each call rather than cached.
        return new AutomationListModel();
    }

    @Override
    public Object getContract() {
        // Returns null because this presenter has no contract object.
        return null;
    }
}
