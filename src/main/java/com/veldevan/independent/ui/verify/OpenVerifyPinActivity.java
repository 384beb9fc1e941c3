/*
 * Sets a new device PIN by asking for it twice. The first four digits are held in mOnePwd, the
 * input is cleared, and the second entry must match before setPinCode is called. An optional old
 * PIN, supplied by CloseUpdateVerifyPinActivity on the change path, is sent alongside; without it
 * an empty string is sent. A mismatch or a non-"0" reply goes through showError, which wipes the
 * first entry so the user starts over.
 */
package com.veldevan.independent.ui.verify;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.independent.R;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.iot.manager.properties.DeviceInfoChangeManager;

public class OpenVerifyPinActivity extends DevicePinActivity {

    public static final String INTENT_KEY_OLD_PWD = "intent_key_old_pwd";

    /**
     * Null or empty means the first entry is still pending. showError resets it to "" to restart
     * the two-step entry.
     */
    private String mOnePwd;

    private String mOldPwd = "";

    public static Intent createIntent(Context context, DeviceInfo deviceInfo) {
        Intent intent = new Intent(context, OpenVerifyPinActivity.class);
        intent.putExtra("key_device_deviceinfo", deviceInfo);
        return intent;
    }

    public static Intent createIntent(Context context, DeviceInfo deviceInfo, String oldPwd) {
        Intent intent = new Intent(context, OpenVerifyPinActivity.class);
        intent.putExtra("key_device_deviceinfo", deviceInfo);
        intent.putExtra(INTENT_KEY_OLD_PWD, oldPwd);
        return intent;
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        mOldPwd = intent.getStringExtra(INTENT_KEY_OLD_PWD);
        // Turns a missing extra (null) into "", so setPinCode never receives null for the old PIN.
        if (TextUtils.isEmpty(mOldPwd)) mOldPwd = "";
    }



    @Override
    public void initView() {
        super.initView();
        updateTitleDesc(getResources().getString(R.string.device_more_add_pin_desc1));
    }

    @Override
    protected void onPinEntered(final String pin) {
        // Example: entering 1234 stores it and changes the prompt. Entering 1234 again then calls
        // setPinCode, while entering 1235 shows the error and clears the stored 1234.
        if (TextUtils.isEmpty(mOnePwd)) {
            mOnePwd = pin;
            resetInput();
            updateTitleDesc(getResources().getString(R.string.device_more_add_pin_desc2));
        } else {
            if (TextUtils.equals(pin, mOnePwd)) {
                //重复输入的一样
                showLoadingDialog();
                IndependentHelper.getCommDeviceManager().setPinCode(mDeviceInfo, mOnePwd, mOldPwd, new ILCallback<String>() {
                    @Override
                    public void onFailed(ILException e) {
                        // A failed call ends the screen with RESULT_CANCELED instead of letting
                        // the user retry.
                        ToastUtil.showMessage(activity(), R.string.action_fail);
                        dismissLoadingDialog();
                        setResult(RESULT_CANCELED);
                        finish();
                    }

                    @Override
                    public void onSuccess(String t) {
                        dismissLoadingDialog();
                        if (TextUtils.equals(t, "0")) {
                            // Tells listeners on this device id that isSetPinCode changed from
                            // false to true.
                            DeviceInfoChangeManager.getInstance(mDeviceInfo.getDeviceId()).firePropertyChange("isSetPinCode", false, true);
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            showError();
                        }
                    }
                });
            } else {
                //不一样
                showError();
            }
        }
    }


    @Override
    public void showError() {
        super.showError();
        updateTitleDesc(getResources().getString(R.string.device_more_add_pin_error));
        mOnePwd = "";
    }
}
