/*
 * Shared base for the PIN screens. It reads the device from the intent, binds the description
 * label, the digit display and the soft keyboard, and turns key presses into a four-digit PIN.
 * When the fourth digit lands it posts onPinEntered to the main thread after 100 ms. Subclasses
 * implement onPinEntered and the retitling, and they use showError and resetInput to reach back
 * into the input view.
 */
package com.veldevan.independent.ui.verify;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.independent.R;
import com.fentaria.view.verify.PinInputView;
import com.fentaria.view.verify.PinSoftKeyboard;
import com.xiaomi.smarthome.common.ui.dialog.XQProgressDialog;

public abstract class DevicePinActivity extends BaseImiActivity<BasePresenter> implements PinSoftKeyboard.OnPinSoftKeyboardClickListener{

    private TextView vDesc;
    private PinInputView vPinInputView;
    private PinSoftKeyboard vPinSoftKeyboard;
    private XQProgressDialog vLoadingDialog;
    /**
     * Public and read by subclasses, which pass it straight to the device manager. It is null if
     * the "key_device_deviceinfo" extra is missing.
     */
    public DeviceInfo mDeviceInfo;
    @Override
    public int getLayoutId() {
        return R.layout.activity_device_pin;
    }


    @Override
    protected void initActivityNeed() {

    }

    @Override
    public void initData() {

    }


    @Override
    protected void handleIntent(Intent intent) {
        mDeviceInfo = intent.getParcelableExtra("key_device_deviceinfo");
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void initView() {
        // Views must be bound here before setListener and updateTitleDesc use them, which is why
        // subclasses call super.initView first.
        vDesc = findView(R.id.xiaomi_sm_pin_inputs_desc);

        vPinInputView = findView(R.id.xiaomi_sm_pin_inputs);
        vPinSoftKeyboard = findView(R.id.xiaomi_sm_pin_softkeyboard);
    }

    
    protected abstract void onPinEntered(String pin);

    protected void dismissLoadingDialog() {
        if (vLoadingDialog != null)
            vLoadingDialog.dismiss();
    }

    /**
     * Does nothing when isValid() is false, leaving any earlier dialog reference in place. Each
     * call builds a fresh dialog rather than reusing the old one.
     */
    protected void showLoadingDialog() {
        if (isValid()) {
            vLoadingDialog = new XQProgressDialog(this);
            vLoadingDialog.setMessage(getString(R.string.device_more_security_loading_operation));
            vLoadingDialog.show();
        }

    }


    @Override
    public void onBackClick() {
        setResult(RESULT_CANCELED);
        finish();
    }
    @Override
    public void onDeleteClick() {
        vPinInputView.delete();

    }

    @Override
    public void onNumberClick(final int i) {

        // add returns the digits entered so far, and only a length of exactly 4 triggers
        // submission. For example, the fourth press in 1, 2, 3, 4 yields "1234".
        final String pin = vPinInputView.add(i);
        if (pin.length() == 4) {
            // 4个数字输入完成
            Handler handler = new Handler(getMainLooper());
            // Submission is deferred 100 ms on the main looper, so onPinEntered runs on the UI
            // thread after this click handler has returned.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onPinEntered(pin);
                }
            }, 100);
        }
    }

    public void resetInput() {
        if (vPinInputView != null)
            vPinInputView.reset();
    }

    final void onRetryClick() {
    }

    @Override
    public void setListener() {
        // The activity itself is the keyboard listener, so back, delete and digit presses go to
        // the methods above.
        vPinSoftKeyboard.setClickListener(this);
        findView(R.id.title_bar_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title-bar return only finishes the screen, whereas onBackClick also sets
                // RESULT_CANCELED.
                finish();
            }
        });
    }

    public void showError() {
        if (vPinInputView != null) {
            vPinInputView.showError();
        }
    }

    public void updateTitleDesc(String str) {
        vDesc.setText(str);
    }
}
