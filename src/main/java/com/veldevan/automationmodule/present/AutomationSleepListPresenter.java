/*
 * Passes smart-sleep list, timing-info, item-change and removal requests from the sleep settings
 * screen to an AutomationSleepListModel, each with the caller's parameter map and callback
 * unchanged. Only the list request takes a network ILRequestCallback; the other three take an
 * ILCallback of String.
 */
package com.veldevan.automationmodule.present;

import android.util.ArrayMap;

import com.veldevan.automationmodule.activity.SettingSleepActivity;
import com.veldevan.automationmodule.model.mvp.AutomationSleepListModel;
import com.veldevan.base.mvp.BasePresenter;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.netkit.callback.ILRequestCallback;

import java.io.Serializable;

public class AutomationSleepListPresenter extends BasePresenter<SettingSleepActivity, AutomationSleepListModel, Object> implements Serializable {

    /**
     * 获取智能睡眠列表
     * @param paramsMap
     * @param callback
     */
    public void getSleepList(ArrayMap<String, Object> paramsMap, ILRequestCallback callback) {
        model.getSleepList(paramsMap, callback);
    }

    public void getSleepTimingInfo(ArrayMap<String, Object> paramsMap, ILCallback<String> callback) {
        model.getSleepTimingInfo(paramsMap, callback);
    }

    public void changeItemInfo(ArrayMap<String, Object> paramMap, ILCallback<String> callback) {
        model.changeItemInfo(paramMap, callback);
    }


    public void removeScene(ArrayMap<String, Object> paramMap, ILCallback<String> callback) {
        model.removeScene(paramMap, callback);
    }

    @Override
    public AutomationSleepListModel getModel() {
        // A new model object is returned on each call rather than a cached one.
        return new AutomationSleepListModel();
    }

    @Override
    public Object getContract() {
        // No contract object exists here, so callers of getContract get null.
        return null;
    }
}
