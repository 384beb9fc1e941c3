/*
 * Implements the automation-manager interface with empty method bodies. Each call returns at once,
 * without doing any work and without invoking the callback it is given.
 */
package com.veldevan.iotplan.aliyun.iot;

import com.veldevan.comm.request.ImiCallback;
import com.veldevan.independent.bean.timer.AutomationInfo;
import com.veldevan.independent.iot.ICommAutoManager;
import com.google.gson.Gson;

import java.util.List;

public class ALAutoManager implements ICommAutoManager {
    private Gson gson = new Gson();

    @Override
    public void getDeviceAutoList(String iotId, ImiCallback<List<AutomationInfo>> callback) {

    }

    @Override
    public void operateAuto(AutomationInfo automationInfo, ImiCallback callback) {

    }

    @Override
    public void updateAuto(AutomationInfo automationInfo, ImiCallback callback) {

    }

    @Override
    public void settingAuto(AutomationInfo automationInfo, ImiCallback callback) {

    }

    @Override
    public void removeAuto(int autoId, ImiCallback<String> callback) {

    }


}
