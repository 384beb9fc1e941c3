/*
 * Only an intent factory; screens and requests all come from NewIMISettingPasswordActivity, and no
 * extras are set.
 */
package com.veldevan.iot.aep.oa.page;

import android.content.Context;
import android.content.Intent;

/**
 * Changes the password of the logged-in account with a verification code (the flow of NewIMISettingPasswordActivity).
 */
public class IMISettingNewPasswordActivity extends NewIMISettingPasswordActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, IMISettingNewPasswordActivity.class);
    }
}
