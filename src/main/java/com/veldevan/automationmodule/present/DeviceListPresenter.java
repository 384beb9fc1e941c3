/*
 * Passes the scene device-list and device-action-list queries from the device list screen to a
 * DeviceListModel. Paging values, the all-devices flag, the model id and the scene type are
 * forwarded unchanged.
 */
package com.veldevan.automationmodule.present;

import com.veldevan.automationmodule.activity.DeviceListActivity;
import com.veldevan.automationmodule.model.mvp.DeviceListModel;
import com.veldevan.base.mvp.BasePresenter;
import com.veldevan.common.callback.ILCallback;

public class DeviceListPresenter extends BasePresenter<DeviceListActivity, DeviceListModel, Object> {


    /**
     * 场景支持设备列表
     * @param currentPage
     * @param pageSize
     * @param isAll
     * @param sceneType： 0-自动化场景 1-智能睡眠 2-情境
     * @param callback
     */
    public void supportDeviceList(int currentPage, int pageSize, boolean isAll, String modelId, int sceneType, ILCallback<String> callback) {
        model.supportDeviceList(currentPage, pageSize, isAll, modelId, sceneType, callback);
    }



    /**
     * 获取设备激活以及支持的动作型列表
     * @param type
     * @param deviceId
     * @param callback
     */
    public void getDeviceActionList(String type, int deviceId, ILCallback<String> callback) {
        // deviceId is an int here, unlike the String scene ids used by the other presenters.
        model.getDeviceActionList(type, deviceId, callback);
    }

    @Override
    public DeviceListModel getModel() {
        // A new model object is returned on each call.
        return new DeviceListModel();
    }

    @Override
    public Object getContract() {
        return null;
    }
}
