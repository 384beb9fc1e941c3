/*
 * Only an intent factory with no extras; the whole code and password flow is inherited from
 * NewIMISettingPasswordActivity.
 */
package com.veldevan.iot.aep.oa.page;

import android.content.Context;
import android.content.Intent;

/**
 * Sets the password of a newly registered account (code, then the password twice; the flow of NewIMISettingPasswordActivity).
 */
public class NewIMISettingNewPasswordActivity extends NewIMISettingPasswordActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, NewIMISettingNewPasswordActivity.class);
    }
}
