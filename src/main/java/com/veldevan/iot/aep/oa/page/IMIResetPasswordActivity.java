/*
 * Adds only a factory for its own intent; every screen and request comes from
 * NewIMISettingPasswordActivity, and the intent carries no extras.
 */
package com.veldevan.iot.aep.oa.page;

import android.content.Context;
import android.content.Intent;

/**
 * "Forgot password" from the login page: the account gets a verification code and a new password
 * is set with it (the flow of NewIMISettingPasswordActivity).
 */
public class IMIResetPasswordActivity extends NewIMISettingPasswordActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, IMIResetPasswordActivity.class);
    }
}
