/*
 * Opens AddTimingActivity for a page request. It passes the JSON timer found in the request bundle
 * or, when there is none, the whole bundle as extras, and starts the activity for a result when
 * the request asks for one.
 */
package com.veldevan.automationmodule.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.aliyun.iot.commonapp.componentmanager.Component;
import com.aliyun.iot.commonapp.componentmanager.ComponentInterface;
import com.veldevan.automationmodule.activity.AddTimingActivity;

/**
 * Routes the automation module's page requests. The sleep-timer page takes the timer to edit as
 * JSON: the sleep settings and the automation editor send it under "IMI_DEVICE_AUTOMATION_INFO".
 */
public class AutomationComponent implements ComponentInterface {

    @Override
    public void init(Context context) {

    }

    /**
     * 跳转到定时设置界面
     *
     * @param context     context
     * @param pageRequest pageRequest
     */
    public void toAddSleepTiming(Context context, Component.PageRequest pageRequest) {
        Bundle bundle = pageRequest.getBundle();
        String json = bundle != null ? bundle.getString("IMI_DEVICE_AUTOMATION_INFO") : null;
        // With JSON present only the JSON travels; the other bundle entries are not copied onto
        // the intent.
        Intent intent = json != null ? AddTimingActivity.createIntent(context, json) : AddTimingActivity.createIntent(context);
        if (json == null && bundle != null) {
            intent.putExtras(bundle);
        }
        // For a result the context must be an Activity, because of the cast on the next line.
        if (pageRequest.isNeedForResult()) {
            ((Activity) context).startActivityForResult(intent, pageRequest.getRequestCode());
        } else {
            // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK, because Android requires a task
            // to start the activity in.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }
}
