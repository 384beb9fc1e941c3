/*
 * Checks the device's current PIN and then either clears it or hands the checked PIN to
 * OpenVerifyPinActivity so that a new one can be set, depending on how the screen was started. The
 * start mode travels as an int extra that handleIntent reads. The base class collects four digits
 * and calls onPinEntered, which runs checkPinCode and, on a "0" reply, branches on that mode.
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

public class CloseUpdateVerifyPinActivity extends DevicePinActivity {

    /**
     * Marker stored under INTENT_KEY_VERIFY_TYPE. Any other value, including the default 0 when
     * the extra is absent, selects the clear-PIN path.
     */
    public static final int UPDATE_PWD = 101;

    public static final String INTENT_KEY_VERIFY_TYPE = "intent_key_verify_type";

    private int mVerifyType;

    /**
     * Leaves out the verify-type extra, so the screen clears the PIN after a successful check.
     */
    public static Intent createIntent(Context context, DeviceInfo deviceInfo) {
        Intent intent = new Intent(context, CloseUpdateVerifyPinActivity.class);
        intent.putExtra("key_device_deviceinfo", deviceInfo);
        return intent;
    }

    public static Intent createUpdateIntent(Context context, DeviceInfo deviceInfo) {
        Intent intent = new Intent(context, CloseUpdateVerifyPinActivity.class);
        intent.putExtra("key_device_deviceinfo", deviceInfo);
        intent.putExtra(INTENT_KEY_VERIFY_TYPE, UPDATE_PWD);
        return intent;
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        // Runs after the base class has read the device, so both values are set before any PIN can
        // be entered.
        mVerifyType = intent.getIntExtra(INTENT_KEY_VERIFY_TYPE, 0);
    }

    @Override
    public void initView() {
        super.initView();
        updateTitleDesc(getResources().getString(R.string.device_more_verify_pin_desc));
    }

    @Override
    protected void onPinEntered(final String pin) {
        showLoadingDialog();
        // The loading dialog opened above is closed in each branch of onSuccess. A reply other
        // than "0" counts as a wrong PIN, and the screen stays open for another try.
        IndependentHelper.getCommDeviceManager().checkPinCode(mDeviceInfo, pin, new ILCallback<String>() {
            @Override
            public void onFailed(ILException e) {
                setResult(RESULT_CANCELED);
                finish();
            }

            @Override
            public void onSuccess(String t) {
                if (TextUtils.equals(t, "0")) {
                    //验证成功
                    if (mVerifyType != UPDATE_PWD) {
                        // Puts an empty string in the slot where OpenVerifyPinActivity sends the
                        // new PIN, and the just-checked PIN where it sends the old one. A reply
                        // other than "0" only shows a toast and keeps the screen open.
                        IndependentHelper.getCommDeviceManager().setPinCode(mDeviceInfo, "", pin, new ILCallback<String>() {
                            @Override
                            public void onFailed(ILException e) {
                                dismissLoadingDialog();
                                ToastUtil.showMessage(activity(), R.string.action_fail);
                            }

                            @Override
                            public void onSuccess(String s) {
                                dismissLoadingDialog();
                                if (!TextUtils.equals(s, "0")) {
                                    ToastUtil.showMessage(activity(), R.string.action_fail);
                                    return;
                                }
                                // Notifies listeners on this device id that isSetPinCode went from
                                // true to false, before the screen returns RESULT_OK.
                                DeviceInfoChangeManager.getInstance(mDeviceInfo.getDeviceId()).firePropertyChange("isSetPinCode", true, false);
                                setResult(RESULT_OK);
                                finish();
                            }
                        });
                    } else {
                        // Passes the verified PIN on as the old PIN. This screen then finishes
                        // without setting a result of its own.
                        Intent intent = OpenVerifyPinActivity.createIntent(activity(), mDeviceInfo, pin);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    dismissLoadingDialog();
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
