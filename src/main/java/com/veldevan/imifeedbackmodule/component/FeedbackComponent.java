/*
 * Routes page requests from the component manager to the feedback module's screens. Each to*
 * method builds an Intent for one activity and hands it to startActivity, which copies the request
 * bundle into the intent and then starts the activity either normally or for a result. toFeedback
 * and toCommonHelp first look in the bundle for a DeviceInfo parcelable, and they change the
 * extras or the target screen when one is present. init does nothing, so the class holds no state
 * and its methods can be called in any order.
 */
package com.veldevan.imifeedbackmodule.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.aliyun.iot.commonapp.componentmanager.Component;
import com.aliyun.iot.commonapp.componentmanager.ComponentInterface;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.imifeedbackmodule.activity.FAQFeedbackActivity;
import com.veldevan.imifeedbackmodule.activity.FeedbackDetailActivity;
import com.veldevan.imifeedbackmodule.activity.FeedbackEditActivity;
import com.veldevan.imifeedbackmodule.activity.FeedbackRecordListActivity;
import com.veldevan.imifeedbackmodule.activity.IMICommFaqActivity;
import com.veldevan.independent.utils.IntentConstant;

public class FeedbackComponent implements ComponentInterface {

    /**
     * Left empty: none of the routing methods depend on any setup done here.
     */
    @Override
    public void init(Context context) {

    }

    /**
     * 跳转到feedback edit界面
     *
     * @param context     context
     * @param pageRequest pageRequest
     */
    public void toFeedback(Context context, Component.PageRequest pageRequest) {
        Intent intent = new Intent(context, FeedbackEditActivity.class);
        Bundle inputBundle = pageRequest.getBundle();
        if (inputBundle != null) {
            // A bundle without a DeviceInfo under this key yields null, which sends control to the
            // else branch below.
            DeviceInfo info = inputBundle.getParcelable(IntentConstant.INTENT_KEY_DEVICE_INFO);
            if (info != null) {
                // With a device present, the edit screen gets feedback type 1, the device model as
                // the location and the device ID. startActivity later merges the whole bundle as
                // well, so the DeviceInfo parcelable also reaches the activity.
                intent.putExtra("INTENT_KEY_FEEDBACK_TYPE", 1);
                intent.putExtra("INTENT_KEY_FEEDBACK_LOCATION", info.getModel());
                intent.putExtra("INTENT_KEY_FEEDBACK_IOT_ID", info.getDeviceId());
            } else {
                // Without a device, the request extras are copied as they are. startActivity
                // copies the same bundle again, which only rewrites the same keys with the same
                // values.
                intent.putExtras(pageRequest.getBundle());
            }
        }
        startActivity(intent, context, pageRequest);
    }

    /**
     * 跳转到feedback record list界面
     *
     * @param context     context
     * @param pageRequest pageRequest
     */
    public void toFeedbackRecordList(Context context, Component.PageRequest pageRequest) {
        Intent intent = new Intent(context, FeedbackRecordListActivity.class);
        startActivity(intent, context, pageRequest);
    }

    /**
     * 跳转到feedback detail界面
     *
     * @param context     context
     * @param pageRequest pageRequest
     */
    public void toFeedbackDetail(Context context, Component.PageRequest pageRequest) {
        Intent intent = new Intent(context, FeedbackDetailActivity.class);
        startActivity(intent, context, pageRequest);
    }

    /**
     * 跳转到常见问题界面
     *
     * @param context     context
     * @param pageRequest pageRequest
     */
    public void toCommFaq(Context context, Component.PageRequest pageRequest) {
        Intent intent = new Intent(context, IMICommFaqActivity.class);
        startActivity(intent, context, pageRequest);
    }

    /**
     * 建议以及问题反馈界面
     *
     * @param context     context
     * @param pageRequest pageRequest
     */
    public void toFAQFeedback(Context context, Component.PageRequest pageRequest) {
        Intent intent = new Intent(context, FAQFeedbackActivity.class);
        startActivity(intent, context, pageRequest);
    }

    /**
     * 这儿提供了一个公共的入口用来，用来跳转到知识库FAQ，Bundle中的device info不为NULL的时候，跳转到FAQ
     *
     * @param context     context
     * @param pageRequest pageRequest
     */
    public void toCommonHelp(Context context, Component.PageRequest pageRequest) {

        Bundle inputBundle = pageRequest.getBundle();

        // A missing bundle is handled like a bundle with no device, so the call falls through to
        // the FAQ feedback screen.
        DeviceInfo deviceInfo = inputBundle != null
                ? inputBundle.getParcelable(IntentConstant.INTENT_KEY_DEVICE_INFO)
                : null;
        Intent intent;

        if (deviceInfo != null) {
            // With a device, the common FAQ screen is built through its companion factory from the
            // device model, the device name and the constant 1.
            intent = IMICommFaqActivity.Companion.createIntent(context, deviceInfo.getModel(), deviceInfo.getName(),
                    1);
        } else {
            intent = new Intent(context, FAQFeedbackActivity.class);
        }

        startActivity(intent, context, pageRequest);
    }

    /**
     * Shared launcher for every route above. The bundle is merged last, so its keys override any
     * extras set earlier under the same name.
     */
    public void startActivity(Intent intent, Context context, Component.PageRequest pageRequest) {

        if (pageRequest.getBundle() != null) {
            intent.putExtras(pageRequest.getBundle());
        }

        // For-result launches cast context to Activity. A caller that asks for a result must pass
        // an Activity, otherwise the cast throws ClassCastException.
        if (pageRequest.isNeedForResult()) {
            ((Activity) context).startActivityForResult(intent, pageRequest.getRequestCode());
        } else {
            context.startActivity(intent);
        }
    }
}
