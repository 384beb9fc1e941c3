/*
 * Exposes login and account navigation targets for the component manager. Each public to or goto
 * method builds an explicit intent for one account page, either through that page's createIntent
 * factory or directly from its class. It then hands the intent to startActivity, which copies the
 * request's bundle and picks a plain or for-result launch. init does nothing, so the component
 * keeps no state.
 */
package com.veldevan.iot.commonapp.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.aliyun.iot.commonapp.componentmanager.Component;
import com.aliyun.iot.commonapp.componentmanager.ComponentInterface;
import com.veldevan.iot.aep.oa.page.BindAccountGuideActivity;
import com.veldevan.iot.aep.oa.page.IMISettingNewPasswordActivity;
import com.veldevan.iot.aep.oa.page.IMISettingPasswordActivity;
import com.veldevan.iot.aep.oa.page.NewIMIBindMobileActivity;
import com.veldevan.iot.aep.oa.page.NewIMISettingNewPasswordActivity;
import com.veldevan.iot.aep.oa.page.NewIMISettingPasswordActivity;
import com.veldevan.iot.aep.oa.page.SecurityValidationActivity;
import com.veldevan.iot.aep.oa.page.changemobile.IMICheckNewPhoneActivity;
import com.veldevan.iot.aep.oa.page.changemobile.IMICheckOldPhoneActivity;
import com.veldevan.iot.aep.oa.page.mainlogin.newLoginPage.activity.NewImiLoginActivity;
import com.veldevan.iot.aep.oa.page.register.NewRegistActivity;

public class LoginComponent implements ComponentInterface {

    /**
     * Nothing to set up; all work happens per navigation call.
     */
    @Override
    public void init(Context ctx) {
    }


    public void toUpdateNewPhone(Context context, Component.PageRequest request) {
        Intent intent = IMICheckNewPhoneActivity.createIntent(context);
        startActivity(intent, context, request);
    }




    public void toChangeUserPhone(Context context, Component.PageRequest request) {
        Intent intent = IMICheckOldPhoneActivity.createIntent(context);
        startActivity(intent, context, request);
    }

    public void toUpdatePassword(Context context, Component.PageRequest request) {
        Intent intent = IMISettingNewPasswordActivity.createIntent(context);
        startActivity(intent, context, request);
    }

    /**
     * Four targets, this one included, build the intent straight from the activity class, so it
     * carries only the extras the request adds.
     */
    public void toSecurityValidation(Context context, Component.PageRequest request) {
        Intent intent = new Intent(context, SecurityValidationActivity.class);
        startActivity(intent, context, request);
    }

    public void gotoBindPhone(Context context, Component.PageRequest request) {
        Intent intent = new Intent(context, NewIMIBindMobileActivity.class);
        startActivity(intent, context, request);
    }

    public void gotoBindAccountGuide(Context context, Component.PageRequest request) {
        Intent intent = new Intent(context, BindAccountGuideActivity.class);
        startActivity(intent, context, request);
    }

    public void toLogin(Context context, Component.PageRequest request) {
        Intent intent = NewImiLoginActivity.createIntent(context);
        startActivity(intent, context, request);
    }

    public void toRegister(Context context, Component.PageRequest request) {
        Intent intent = NewRegistActivity.createIntent(context);
        startActivity(intent, context, request);
    }

    public void toSettingPassword(Context context, Component.PageRequest request) {
        Intent intent = IMISettingPasswordActivity.createIntent(context);
        startActivity(intent, context, request);
    }

    public void toSettingPassword2(Context context, Component.PageRequest request) {
        Intent intent = NewIMISettingPasswordActivity.createIntent(context);
        startActivity(intent, context, request);
    }

    public void toSetPasswordFollowRegister(Context context, Component.PageRequest request) {
        Intent intent = new Intent(context, NewIMISettingNewPasswordActivity.class);
        startActivity(intent, context, request);
    }

    /**
     * request must be non-null since it is read directly; bundle extras merge into the intent, and
     * on a key clash the bundle value replaces what the factory set.
     */
    public void startActivity(Intent intent, Context context, Component.PageRequest request) {
        // A null bundle is skipped, so the intent keeps only what its builder put in.
        if (request.getBundle() != null) {
            intent.putExtras(request.getBundle());
        }

        // For-result launches need an Activity context, because the cast throws ClassCastException
        // for any other Context; the request code then comes back to that activity's
        // onActivityResult.
        if (request.isNeedForResult()) {
            ((Activity) context).startActivityForResult(intent, request.getRequestCode());
        } else {
            // Otherwise the launch uses whatever context was passed, and no result is returned.
            context.startActivity(intent);
        }
    }


}
