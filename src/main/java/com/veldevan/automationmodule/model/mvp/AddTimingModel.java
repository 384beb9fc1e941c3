/*
 * Sends timing-scene create and update requests through the shared ILNetKit instance and hands the
 * result to the caller's ILCallback. Each method wraps the caller's parameter map in an ILNetItem
 * with MODEL_2 and API version 1.0.5. The request callback forwards a failure's ILException, or
 * the raw response string, unchanged.
 */
package com.veldevan.automationmodule.model.mvp;

import android.util.ArrayMap;

import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.net.model.ILNetItem;
import com.veldevan.net.model.enums.ILNetModel;
import com.veldevan.netkit.ILNetKit;
import com.veldevan.netkit.callback.ILRequestCallback;

public class AddTimingModel {
    /**
     * 创建定时场景
     */
    public void createNewScene(ArrayMap<String, Object> params, ILCallback<String> callback) {
        // The caller's map is sent as it is, with no keys added or checked here.
        ILNetItem iLNetItem = new ILNetItem.Builder()
                .apiUrl("/scene/timing/create")
                .model(ILNetModel.MODEL_2)
                .apiVersion("1.0.5")
                .params(params)
                .create();
        ILNetKit.getDefault().request(iLNetItem, new ILRequestCallback() {

            @Override
            public void onFailed(ILException e) {
                callback.onFailed(e);
            }

            @Override
            public void onSuccess(String data) {
                callback.onSuccess(data);
            }
        });
    }
    /**
     * 更新定时场景
     */
    public void changeDeviceSleepInfo(ArrayMap<String, Object> params, ILCallback<String> callback) {
        ILNetItem iLNetItem = new ILNetItem.Builder()
                .apiUrl("/scene/timing/update")
                .model(ILNetModel.MODEL_2)
                .apiVersion("1.0.5")
                .params(params)
                .create();
        ILNetKit.getDefault().request(iLNetItem, new ILRequestCallback() {

            @Override
            public void onFailed(ILException e) {
                callback.onFailed(e);
            }

            @Override
            public void onSuccess(String data) {
                // Unlike createNewScene, the base onSuccess runs before the string reaches the
                // caller.
                super.onSuccess(data);
                callback.onSuccess(data);
            }
        });
    }
}
