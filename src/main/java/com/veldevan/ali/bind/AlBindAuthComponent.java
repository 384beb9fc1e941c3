/*
 * Binds an account through the Aliyun IoT account-binding page. The constructor registers the app
 * ID with AuthConfigManager when the component is created, and bind() runs the base-class step
 * first and then opens AccountBindActivity. The init, destroy and auth-code hooks do nothing here.
 */
package com.veldevan.ali.bind;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.aliyun.iot.sdk.account.bind.AuthConfigManager;
import com.aliyun.iot.sdk.page.account.bind.AccountBindActivity;
import com.veldevan.sdk.ComponentType;
import com.veldevan.sdk.bind.BindComponent;

public class AlBindAuthComponent extends BindComponent {
    /**
     * @param biz   biz
     * @param appId appId
     */
    public AlBindAuthComponent(String biz, String appId) {
        super(ComponentType.BIND, biz);
        AuthConfigManager.getInstance().setAppID(appId);
    }

    @Override
    protected void onAuthCode(String code) {

    }

    @Override
    protected void bind(Context context) {
        super.bind(context);
        // The binding page is only started from an Activity context; any other context prints a
        // stack trace and opens nothing.
        if (context instanceof Activity) {
            context.startActivity(new Intent(context, AccountBindActivity.class));
        } else {
            try {
                throw new IllegalAccessException("context muse be activity Context");
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onInit() {

    }

    @Override
    protected void onDestroy() {

    }
}
