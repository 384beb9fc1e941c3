/*
 * Checks a verification code sent to the account's current phone or e-mail, inside the page frame
 * of IMICodeVerifyTemplate, which calls initialAccount for the prefilled account and onVerify when
 * the user submits. onVerify takes one of two paths. It either hands the account and code back to
 * the opener unchecked, or checks them with the common user service. On success it opens
 * IMICheckNewPhoneActivity, passing the old account on.
 */
package com.veldevan.iot.aep.oa.page.changemobile;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.iot.aep.oa.page.IMICodeVerifyTemplate;
import com.veldevan.iot.login.R;

/**
 * Proves the user owns the account's current phone (or e-mail) with a verification code. For the
 * second verification (is_second_verify) the account and code go back to the caller ("mobile",
 * "code"); otherwise the code is checked and the user goes on to enter the new phone.
 */
public class IMICheckOldPhoneActivity extends IMICodeVerifyTemplate {

    public static Intent createIntent(Context context) {
        return new Intent(context, IMICheckOldPhoneActivity.class);
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.imi_account_verify_old_phone);
    }

    @Override
    protected String initialAccount() {
        String mobile = getIntent().getStringExtra("value_auth_imi_mobile");
        // Prefers the mobile extra; an absent or empty mobile falls back to the e-mail extra, and
        // null comes back when neither is set.
        return TextUtils.isEmpty(mobile) ? getIntent().getStringExtra("value_auth_imi_email") : mobile;
    }

    @Override
    protected void onVerify(String account, String code) {
        // In the second-verification flow nothing is sent to the server here; the code only
        // travels back in the result.
        if (getIntent().getBooleanExtra("is_second_verify", false)) {
            Intent data = new Intent();
            data.putExtra("mobile", account);
            data.putExtra("code", code);
            setResult(RESULT_OK, data);
            finish();
            return;
        }
        IndependentHelper.getCommUser().checkOldPhoneCode3(account, code, countryCode(), loginType, new ILCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                // Starting the next page and finishing are moved onto the UI thread, as is showing
                // the error below.
                runOnUiThread(() -> {
                    Intent next = IMICheckNewPhoneActivity.createIntent(IMICheckOldPhoneActivity.this);
                    next.putExtra("value_auth_imi_old", account);
                    startActivity(next);
                    // RESULT_OK tells the opener the old account was proven, even though this page
                    // closes before the new phone is set.
                    setResult(RESULT_OK);
                    finish();
                });
            }

            @Override
            public void onFailed(ILException e) {
                runOnUiThread(() -> showError(e));
            }
        });
    }
}
