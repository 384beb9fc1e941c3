/*
 * Adds nothing but a factory for its own intent, with no extras; the code, password and request
 * steps all come from NewIMISettingPasswordActivity.
 */
package com.veldevan.iot.aep.oa.page;

import android.content.Context;
import android.content.Intent;

/**
 * Sets a password for an account that has none yet (e.g. one that always logged in with a
 * verification code): verification code, then the password twice (the flow of
 * NewIMISettingPasswordActivity).
 */
public class IMISettingPasswordActivity extends NewIMISettingPasswordActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, IMISettingPasswordActivity.class);
    }
}
