/*
 * The account comes from the intent (EXTRA_ACCOUNT) and is locked in the field. sendCode is
 * replaced, so the code comes from the user service's logout-code call instead of OauthNetApi.
 * onVerify checks the code with logoutValidateCodeCheck, and on success the page returns
 * RESULT_OK, finishes and calls IMILogoutManager.notifyLogout.
 */
package com.veldevan.iot.aep.oa.page;

import android.content.Context;
import android.content.Intent;

import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.iot.aep.utils.IMILogoutManager;
import com.veldevan.iot.login.R;

/**
 * Confirms, with a verification code sent to the account, that the user wants to withdraw the
 * agreement and close the account; once the server accepts the code the app logs out.
 */
public class SecurityValidationActivity extends IMICodeVerifyTemplate {

    public static final String EXTRA_ACCOUNT = "extra_account";
    public static final String EXTRA_IS_PHONE = "extra_is_phone";

    public static void start(Context context, String account, boolean isPhone) {
        Intent intent = new Intent(context, SecurityValidationActivity.class);
        intent.putExtra(EXTRA_ACCOUNT, account);
        intent.putExtra(EXTRA_IS_PHONE, isPhone);
        context.startActivity(intent);
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.imi_account_security_validation);
    }

    @Override
    protected String initialAccount() {
        // A non-empty value locks the account field (see IMICodeVerifyTemplate.onCreate).
        return getIntent().getStringExtra(EXTRA_ACCOUNT);
    }

    /**
     * The code comes from the account-closing code service.
     */
    @Override
    public void sendCode() {
        // Unlike the template, success starts no countdown, so the button stays disabled; only a
        // failure turns it back on. loginType is not set here.
        sendButton.setEnabled(false);
        // account() is the locked value taken from the intent.
        IndependentHelper.getCommUser().sendLogoutValidateCode(account(), countryCode(), new ILCallback<String>() {
            @Override
            public void onSuccess(String result) {
                runOnUiThread(() -> codeInput.requestFocus());
            }

            @Override
            public void onFailed(ILException e) {
                runOnUiThread(() -> {
                    sendButton.setEnabled(true);
                    showError(e);
                });
            }
        });
    }

    @Override
    protected void onVerify(String account, String code) {
        // The server check takes only the code; the account argument is not sent.
        IndependentHelper.getCommUser().logoutValidateCodeCheck(code, new ILCallback<String>() {
            @Override
            public void onSuccess(String result) {
                runOnUiThread(() -> {
                    setResult(RESULT_OK);
                    finish();
                    // Listeners are notified after this page has been told to finish.
                    IMILogoutManager.getInstance().notifyLogout();
                });
            }

            @Override
            public void onFailed(ILException e) {
                runOnUiThread(() -> showError(e));
            }
        });
    }
}
