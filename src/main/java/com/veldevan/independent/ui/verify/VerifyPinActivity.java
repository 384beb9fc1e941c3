/*
 * Asks for the device's PIN and checks it with checkPinCode before letting the caller continue. A
 * "0" reply broadcasts ACTION_verify_pin_success through LocalBroadcastManager and returns
 * RESULT_OK. Any other reply shows the error and keeps the screen open for another try, while a
 * failed call closes it with RESULT_CANCELED.
 */
package com.veldevan.independent.ui.verify;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.independent.R;
import com.veldevan.independent.utils.IndependentHelper;

public class VerifyPinActivity extends DevicePinActivity {

    public static Intent createIntent(Context context, DeviceInfo deviceInfo) {
        Intent intent = new Intent(context, VerifyPinActivity.class);
        intent.putExtra("key_device_deviceinfo", deviceInfo);
        return intent;
    }

    @Override
    public void initView() {
        super.initView();
        updateTitleDesc(getResources().getString(R.string.device_more_verify_enter_device_desc));
    }

    @Override
    protected void onPinEntered(String pin) {
        showLoadingDialog();
        IndependentHelper.getCommDeviceManager().checkPinCode(mDeviceInfo, pin, new ILCallback<String>() {
            @Override
            public void onFailed(ILException e) {
                ToastUtil.showMessage(activity(), R.string.action_fail);
                setResult(RESULT_CANCELED);
                finish();
            }

            @Override
            public void onSuccess(String t) {
                dismissLoadingDialog();
                if (TextUtils.equals(t, "0")) {
                    //验证成功
                    LocalBroadcastManager.getInstance(activity()).sendBroadcast(new Intent("ACTION_verify_pin_success"));
                    setResult(RESULT_OK);
                    finish();
                } else {
                    //验证失败
                    showError();
                }
            }
        });
    }

    @Override
    public void showError() {
        super.showError();
        // Called after super so that the error text replaces the prompt set in initView.
        updateTitleDesc(getResources().getString(R.string.device_more_verify_pin_error));
    }
}
