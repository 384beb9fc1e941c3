/*
 * The user types the account (initialAccount is null), and the template sends the code with the
 * default login subject and sets loginType from the account's format. When the intent has
 * is_second_verify set to true, onVerify returns the account and code to the caller with no server
 * check. Otherwise it calls checkNewPhoneCode3 with them, the country code and that loginType,
 * finishing with RESULT_OK on success and showing the error on failure.
 */
package com.veldevan.iot.aep.oa.page.changemobile;

import android.content.Context;
import android.content.Intent;

import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.model.BaseBean;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.iot.aep.oa.page.IMICodeVerifyTemplate;
import com.veldevan.iot.login.R;

/**
 * Binds a new phone (or e-mail) to the account: the user types it and proves it with a
 * verification code. For the second verification (is_second_verify) the account and code go back
 * to the caller ("mobile", "code"); otherwise the account is changed on the server.
 */
public class IMICheckNewPhoneActivity extends IMICodeVerifyTemplate {

    public static Intent createIntent(Context context) {
        return new Intent(context, IMICheckNewPhoneActivity.class);
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.imi_account_bind_new_phone);
    }

    @Override
    protected String initialAccount() {
        return null;
    }

    @Override
    protected void onVerify(String account, String code) {
        // A missing extra counts as false, so the server path is the default.
        if (getIntent().getBooleanExtra("is_second_verify", false)) {
            Intent data = new Intent();
            data.putExtra("mobile", account);
            data.putExtra("code", code);
            setResult(RESULT_OK, data);
            finish();
            return;
        }
        // loginType is the one the last sendCode set from the account's format.
        IndependentHelper.getCommUser().checkNewPhoneCode3(account, code, countryCode(), loginType, new ILCallback<BaseBean>() {
            @Override
            public void onSuccess(BaseBean result) {
                runOnUiThread(() -> {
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
