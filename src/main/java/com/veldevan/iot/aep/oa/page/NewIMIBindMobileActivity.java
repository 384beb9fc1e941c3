/*
 * The user types the phone, since initialAccount is null, and IMICodeVerifyTemplate sends the
 * code. onVerify then passes the SDK type and unique id from the launching intent, together with
 * the phone and code, to bindThirdPartPhone on the common user service. On success the page
 * returns RESULT_OK; on failure it shows the error and stays open for another try.
 */
package com.veldevan.iot.aep.oa.page;

import android.content.Intent;

import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.model.BaseBean;
import com.veldevan.common.model.enums.SDKType;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.iot.login.R;

/**
 * Binds a phone to an account that logged in with a third-party account (Google, Xiaomi, ...):
 * the phone is proven with a verification code and then linked to the third-party account the
 * caller names (EXTRA_SDK_TYPE, EXTRA_UNIQUE_ID).
 */
public class NewIMIBindMobileActivity extends IMICodeVerifyTemplate {

    public static final String EXTRA_SDK_TYPE = "extra_sdk_type";
    public static final String EXTRA_UNIQUE_ID = "extra_unique_id";

    @Override
    protected String getTitleText() {
        return getString(R.string.imi_account_bind_mobile);
    }

    @Override
    protected String initialAccount() {
        return null;
    }

    @Override
    protected void onVerify(String phone, String code) {
        // Cast from the serializable extra; a missing extra gives null, which is passed on as is.
        SDKType type = (SDKType) getIntent().getSerializableExtra(EXTRA_SDK_TYPE);
        String uniqueId = getIntent().getStringExtra(EXTRA_UNIQUE_ID);
        IndependentHelper.getCommUser().bindThirdPartPhone(type, phone, code, uniqueId, new ILCallback<BaseBean>() {
            @Override
            public void onSuccess(BaseBean result) {
                runOnUiThread(() -> {
                    // The caller gets the bound number under the "mobile" key.
                    setResult(RESULT_OK, new Intent().putExtra("mobile", phone));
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
