/*
 * Shows the result of a device bind and lets the user continue from it. The extras written by
 * either createIntent overload are read in handleIntent. initView then builds one of two layouts:
 * on success, a prefilled device name field; on failure, retry and cancel buttons with an error
 * tip. initData releases the ILWDManager instance and stops the link bind. On success the main
 * button checks the typed name and runs goToDevicePlugin, which chains queryDeviceList, addDevice
 * and an optional renameDevice before opening the device through ImiHomeMainActivity, with one
 * progress dialog field shared by the show and cancel helpers.
 */
package com.veldevan.imihome.activity.link;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.aliyun.iot.commonapp.base.channel.IMIChannelHelper;
import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.network.utils.NetWorkUtils;
import com.veldevan.comm.util.RegexUtils;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.imihome.R;
import com.veldevan.imihome.activity.ImiHomeMainActivity;
import com.veldevan.imihome.iview.bindfail.BindFailUIHelper;
import com.veldevan.independent.iot.ICommApi;
import com.veldevan.independent.listener.MultiClickListener;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.independent.utils.IntentConstant;
import com.veldevan.link.telvelia.ILWDManager;
import com.fentaria.loglib.Ilog;
import com.xiaomi.smarthome.common.ui.dialog.XQProgressDialog;

import java.util.List;

public class BleDeviceBindResultActivity extends BaseImiActivity<BasePresenter> implements View.OnClickListener {

    /**
     * These keys are shared by both createIntent overloads and handleIntent, so changing one
     * without the others makes the extra read back as its default.
     */
    private static final String BIND_RESULT_CODE = "bind_result_code";
    private static final String BIND_ERROR_CODE = "bind_error_code";
    private static final String BIND_RESULT_INFO = "bind_result_info";
    private static final String BIND_RESULT_APPEND_ERROR_INFO = "bind_result_append_error_info";

    /**
     * handleIntent reads this from the parcelable extra and calls toString on it at once, so every
     * caller must put a device into the intent.
     */
    DeviceInfo mDeviceInfo;
    /**
     * A value of 0 selects the success layout in initView and the rename-and-open path in
     * handleBindSuccess; any other value selects the failure layout and retry behaviour.
     */
    private int mBindResultCode;
    /**
     * Defaults to 1001 when the extra is absent, which is always the case for the four-argument
     * createIntent.
     */
    private int bindErrorCode;
    private boolean isFromRN;

    private String mBindErrorInfoText;
    private String mDiyErrorInfoText;
    private Button cancel_bind_btn;
    private Button bind_success_use;
    private EditText mEditDevName;
    private XQProgressDialog mXQProgressDialog;

    /**
     * isValid is checked both before posting and inside the posted task, because the activity can
     * become invalid between the post and the run; callers include network callbacks that may not
     * be on the UI thread.
     */
    final void cancelXqProgressDialog(){
        if(!isValid()){
            return;
        }
        runOnUiThread(()->{
            if(!isValid()){
                return;
            }
            if(mXQProgressDialog!=null){
                mXQProgressDialog.cancel();
                mXQProgressDialog =null;
            }
        });
    }

    /**
     * deviceIDInfo is stored as the append error text, which initView shows as the warning on
     * success and prefers over the computed tip on failure.
     */
    public static Intent createIntent(Context context, int bindErrorCode, int bindResultCode, String bindResultStr, DeviceInfo deviceInfo, String deviceIDInfo, boolean isFromRN) {
        Intent intent = new Intent(context, BleDeviceBindResultActivity.class);
        intent.putExtra(BIND_RESULT_CODE, bindResultCode);
        intent.putExtra(BIND_ERROR_CODE, bindErrorCode);
        intent.putExtra(BIND_RESULT_INFO, bindResultStr);
        intent.putExtra(BIND_RESULT_APPEND_ERROR_INFO, deviceIDInfo);
        intent.putExtra("key_device_deviceinfo", deviceInfo);
        intent.putExtra(IntentConstant.INTENT_KEY_FROM_RN, isFromRN);
        return intent;
    }

    private void goToDevicePlugin(String nickName) {
        showXqProgressDialog();
        // The id is captured before the asynchronous chain so that both the rename and startDevice
        // use it.
        String deviceId = mDeviceInfo.getDeviceId();
        // The returned list is not used; the query only gates addDevice, and its failure gives the
        // same toast as a failed add.
        IndependentHelper.getCommDeviceManager().queryDeviceList(IMIChannelHelper.getRoomForImi(), new ILCallback<List<DeviceInfo>>() {
            @Override
            public void onSuccess(List<DeviceInfo> list) {
                IndependentHelper.getCommDeviceManager().addDevice(mDeviceInfo, new ILCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        // Opening the device goes through the main activity, so it is posted to
                        // the UI thread; the dialog is hidden once the add finishes either way.
                        Runnable open = () -> runOnUiThread(() -> {
                            cancelXqProgressDialog();
                            startDevice(deviceId);
                        });
                        // The name field starts with the device's name; a changed name is sent
                        // as a rename of the added device, and the device opens either way.
                        if (TextUtils.equals(nickName, mDeviceInfo.getName())) {
                            open.run();
                            return;
                        }
                        IndependentHelper.getCommDeviceManager().renameDevice(deviceId, nickName, new ILCallback<String>() {
                            @Override
                            public void onSuccess(String s) {
                                open.run();
                            }

                            @Override
                            public void onFailed(ILException e) {
                                // Only code 30000 gets the illegal name toast, and on every rename
                                // failure the device still opens under its previous name.
                                if (e.getCode() == 30000) {
                                    runOnUiThread(() -> ToastUtil.showMessage(activity(), R.string.illegal_nickname));
                                }
                                open.run();
                            }
                        });
                    }

                    @Override
                    public void onFailed(ILException e) {
                        // The failure toast appends e.getInfo() to the localized prefix, and the
                        // dialog is cancelled first so it does not stay over the message.
                        runOnUiThread(() -> {
                            cancelXqProgressDialog();
                            ToastUtil.showMessage(BleDeviceBindResultActivity.this
                                    , activity().getString(R.string.power_add_device_failed) + e.getInfo());
                        });
                    }
                });
            }

            @Override
            public void onFailed(ILException e) {
                runOnUiThread(() -> {
                    cancelXqProgressDialog();
                    ToastUtil.showMessage(BleDeviceBindResultActivity.this
                            , activity().getString(R.string.power_add_device_failed) + e.getInfo());
                });
            }
        });
    }

    /**
     * On the success path the checks run in this order: empty name, then network, then the regex.
     * For example, "   " trims to "", shows the search hint toast and sends nothing.
     */
    private void handleBindSuccess() {
        if (mBindResultCode == 0) {
            String nickName = mEditDevName.getText().toString().trim();
            if (TextUtils.isEmpty(nickName)) {
                ToastUtil.showMessage(activity(), R.string.device_search_hint);
                return;
            }
            if (!NetWorkUtils.isNetWorkAvailable()) {
                ToastUtil.showMessage(activity(), R.string.comm_network_error_retry);
                return;
            }
            // A match from matcherText means rejection, not acceptance.
            boolean isMatcher = RegexUtils.matcherText(nickName);
            if (isMatcher) {
                //设备名称包含非法字符
                ToastUtil.showMessage(activity(), R.string.illegal_nickname);
                return;
            }
            goToDevicePlugin(nickName);
        } else {
            // On failure the button reads as retry: when opened from RN it just finishes back to
            // the caller, otherwise it opens the FastLink home page with the same device info.
            if (isFromRN) {
                finish();
            } else {
                IndependentHelper.getImiHostApi().startHomePage(ICommApi.HomePage.FastLink, activity(), mDeviceInfo);
            }
        }
    }

    /**
     * Any existing dialog is cancelled before a new one is made, so the field holds at most one;
     * it is not cancelable, so the user cannot dismiss it while the requests run. It runs from the
     * click handler, on the UI thread.
     */
    private void showXqProgressDialog() {
        if(!isValid()){
            return;
        }
        if (mXQProgressDialog != null) {
            mXQProgressDialog.cancel();
            mXQProgressDialog = null;
        }
        mXQProgressDialog = new XQProgressDialog(activity());
        mXQProgressDialog.setCancelable(false);
        mXQProgressDialog.setMessage(getString(R.string.wait_text));
        mXQProgressDialog.show();
    }

    // 启动智能界面
    final void startDevice(String intentId) {
        // The looked-up device is only logged; the intent carries nothing but the id.
        DeviceInfo devInfo = IndependentHelper.getCommDeviceManager().getDev(intentId);
        Log.i(TAG, "queryDevice onSuccess: dev " + devInfo);

        Intent intent = new Intent(activity(), ImiHomeMainActivity.class);
        // This action together with the did extra tells ImiHomeMainActivity which device to enter.
        intent.setAction("start_enter_device_id");
        intent.putExtra("key_device_did", intentId);
        startActivity(intent);
    }

    @Override
    protected void handleIntent(Intent intent) {
        isFromRN = intent.getBooleanExtra(IntentConstant.INTENT_KEY_FROM_RN, false);
        // A missing result code reads as 0, so an intent without it shows the success layout.
        mBindResultCode = getIntent().getIntExtra(BIND_RESULT_CODE, 0);
        bindErrorCode = getIntent().getIntExtra(BIND_ERROR_CODE, 1001);
        mBindErrorInfoText = getIntent().getStringExtra(BIND_RESULT_INFO);
        mDiyErrorInfoText = getIntent().getStringExtra(BIND_RESULT_APPEND_ERROR_INFO);
        mDeviceInfo = intent.getParcelableExtra("key_device_deviceinfo");
        Ilog.i("BleDeviceBindResultActivity", "mDeviceInfo" + mDeviceInfo.toString());
        Ilog.i("BleDeviceBindResultActivity", "handleIntent" + intent.getExtras().toString());

    }

    /**
     * This overload leaves out the error code, the append info and the RN flag, so handleIntent
     * falls back to 1001, null and false.
     */
    public static Intent createIntent(Context context, int bindResultCode, String bindResultStr, DeviceInfo deviceInfo) {
        Intent intent = new Intent(context, BleDeviceBindResultActivity.class);
        intent.putExtra(BIND_RESULT_CODE, bindResultCode);
        intent.putExtra(BIND_RESULT_INFO, bindResultStr);
        intent.putExtra("key_device_deviceinfo", deviceInfo);
        return intent;
    }


    @Override
    protected void initActivityNeed() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_ble_bind_result_v2;
    }

    @Override
    public void initData() {
        // The bind is stopped as soon as the result screen loads data, whether the bind succeeded
        // or failed.
        ILWDManager.getInstance().release();
        Ilog.i(TAG, "initData() stopBindDevice()#");
        IndependentHelper.getCommLink().stopBindDevice();
    }

    @Override
    public BasePresenter getPresenter() {
        // No presenter is used; all work happens in this activity.
        return null;
    }

    @Override
    public void initView() {
        findViewById(R.id.title_bar_return).setVisibility(View.GONE);
        ImageView stateIcon =  findView(R.id.state_icon);
        TextView iv_state_Text =  findView(R.id.iv_state_text);
        bind_success_use =  findView(R.id.bind_success_use);
        cancel_bind_btn =  findView(R.id.cancel_bind_btn);
        mEditDevName =  findView(R.id.input_device_name);
        TextView binding_device_warning =  findView(R.id.binding_device_warning);
        Ilog.i("BleDeviceBindResultActivity", " mBindErrorCode " + mBindResultCode);
        // The name field is prefilled with the device name, so leaving it unchanged makes
        // goToDevicePlugin skip renameDevice.
        if (mBindResultCode == 0) {
            stateIcon.setImageResource(R.drawable.icon_device_bind_success);
            iv_state_Text.setText(getString(R.string.binding_device_success));
            cancel_bind_btn.setVisibility(View.GONE);
            bind_success_use.setText(getString(R.string.bind_result_success_btn));
            bind_success_use.setVisibility(View.VISIBLE);
            mEditDevName.setVisibility(View.VISIBLE);
            mEditDevName.setText(mDeviceInfo.getName());
            // Without append text, the warning view keeps whatever text the layout gives it.
            if(!TextUtils.isEmpty(mDiyErrorInfoText)){
                binding_device_warning.setText(mDiyErrorInfoText);
            }
        } else {
            mEditDevName.setVisibility(View.GONE);
            stateIcon.setImageResource(R.drawable.icon_device_bind_fail);
            iv_state_Text.setText(getString(R.string.binding_device_fail));
            cancel_bind_btn.setVisibility(View.VISIBLE);
            bind_success_use.setText(getString(R.string.binding_device_retry));
            bind_success_use.setVisibility(View.VISIBLE);
            TextView bind_fail_tips = findViewById(R.id.bind_fail_tips);
            bind_fail_tips.setVisibility(View.VISIBLE);
            // The tip is built from both codes and the passed info string, but a non-empty append
            // text replaces it below.
            String errorInfo = BindFailUIHelper.bleDevCommonFail(activity(), bindErrorCode, mBindResultCode, mBindErrorInfoText);

            // 用户自定义优先
            bind_fail_tips.setText(TextUtils.isEmpty(mDiyErrorInfoText)?errorInfo:mDiyErrorInfoText);
        }

    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {

        // Cancel and the hidden return arrow both just finish; no bind state is undone here.
        switch (v.getId()) {
            case R.id.cancel_bind_btn:
            case R.id.title_bar_return:
                finish();
                break;
            case R.id.title_bar_feed_back:
                IndependentHelper.getImiHostApi().startHomePage(ICommApi.HomePage.Feedback, activity());
                break;
            default:
                break;
        }
    }

    @Override
    public void setListener() {
        findViewById(R.id.title_bar_return).setOnClickListener(this);
        cancel_bind_btn.setOnClickListener(this);

        // One button serves as both "use" and "retry"; handleBindSuccess picks the path from
        // mBindResultCode.
        bind_success_use.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                handleBindSuccess();
            }
        });

    }
}
