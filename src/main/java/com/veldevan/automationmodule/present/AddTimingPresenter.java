/*
 * Forwards scene creation and smart-sleep changes from the timing screen to an AddTimingModel.
 * Each parameter map and callback is passed through unchanged, and the presenter keeps no request
 * state of its own.
 */
package com.veldevan.automationmodule.present;

import android.util.ArrayMap;

import com.veldevan.automationmodule.activity.AddTimingActivity;
import com.veldevan.automationmodule.model.mvp.AddTimingModel;
import com.veldevan.base.mvp.BasePresenter;
import com.veldevan.common.callback.ILCallback;

public class AddTimingPresenter extends BasePresenter<AddTimingActivity, AddTimingModel, Object> {

    /**
     * Public result codes 2001 and 2002 let screens tell a saved timing from an amended one;
     * nothing in this class reads them.
     */
    public static final int SAVE_RESULT_CODE = 2001;
    public static final int AMEND_RESULT_CODE = 2002;

    /**
     * 创建场景
     * @param paramMap
     * @param callback
     */
    public void createNewScene(ArrayMap<String, Object> paramMap, ILCallback<String> callback) {
        model.createNewScene(paramMap, callback);
    }

    /**
     * 修改智能睡眠信息
     * @param paramMap
     * @param callback
     */
    public void changeDeviceSleepInfo(ArrayMap<String, Object> paramMap, ILCallback<String> callback) {
        model.changeDeviceSleepInfo(paramMap, callback);
    }

    @Override
    public AddTimingModel getModel() {
        return new AddTimingModel();
    }

    @Override
    public Object getContract() {
        return null;
    }
}
