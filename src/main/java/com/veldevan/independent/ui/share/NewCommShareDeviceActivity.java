/*
 * Lets the user share one device with another account, identified by an account string and a
 * country code. The screen shows the device's icon and name. It reads the current country from
 * ImiSDKManager when the country list finishes loading and whenever the screen resumes, and it
 * opens a router page to pick a different code. Pressing OK looks the account up through
 * IndependentHelper's user service; on success it opens either a sub-device picker or a share
 * confirmation for result. When either of those returns RESULT_OK, this screen returns RESULT_OK
 * to its own caller and closes.
 */
package com.veldevan.independent.ui.share;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.aliyun.iot.aep.component.router.Router;
import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.bean.DeviceInfo;
import com.veldevan.comm.bean.DeviceType;
import com.veldevan.comm.imagerequest.ImageUtils;
import com.veldevan.comm.sdk.ImiSDKManager;
import com.veldevan.comm.sdk.country.IAPPCountry;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.independent.R;
import com.veldevan.independent.bean.UserInfo;
import com.veldevan.independent.iot.api.req.IMIServerConfigApi;
import com.veldevan.independent.iot.listener.IMemberCallback;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.independent.utils.IotPlatformUtils;
import com.fentaria.view.base.IMIInputBoxWithClear;
import com.xiaomi.smarthome.common.ui.dialog.XQProgressDialog;

import java.util.List;

/**
 * - 用于分享设备给他人
 */
public class NewCommShareDeviceActivity extends BaseImiActivity implements View.OnClickListener {
    /**
     * One request code serves both follow-up screens, so onActivityResult treats a finished
     * sub-device share and a finished direct share alike.
     */
    public static final int REQUEST_CODE_SHARE_DEVICE = 1001;

    private View mReturn;
    private ImageView mDeviceIcon;
    /**
     * 设备信息
     */
    private DeviceInfo mDeviceInfo;
    private Button mOKBtn;
    private TextView mCodeChoose;
    private TextView mTvDeviceName;
    private ImageView mCloseChoose;
    private IMIInputBoxWithClear mShareAccount;
    private XQProgressDialog mXQProgressDialog;
    private LinearLayout mLlCodeSelectContent;

    /**
     * The DeviceInfo travels as a parcelable under key_device_deviceinfo; handleIntent finishes
     * the screen when it is absent.
     */
    public static Intent createIntent(Context context,
                                      DeviceInfo deviceInfo) {

        Intent intent = new Intent(context, NewCommShareDeviceActivity.class);
        intent.putExtra("key_device_deviceinfo", deviceInfo);
        return intent;
    }

    @Override
    protected void initActivityNeed() {

    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void initData() {
        //国家码列表加载完成后刷新显示

        ImiSDKManager.getInstance().getKSYunCountryList(new IAPPCountry.ICountryListCallBack() {
            @Override
            public void onSuccess(List<IAPPCountry.AppCountry> code) {
                setCountry();
            }

            @Override
            public void onFail(String errormsg, int errorcode, String type) {

            }
        });

    }


    @Override
    public void initView() {


        TextView mTitle = findView(R.id.title_bar_title);
        mTitle.setText(R.string.share_mi_user_id);

        mReturn = findView(R.id.title_bar_return);
        mDeviceIcon = findView(R.id.device_share_icon);
        mCloseChoose = findView(R.id.close_choose);
        mCloseChoose.setVisibility(View.GONE);
        mOKBtn = findView(R.id.share_ok_btn);

        mLlCodeSelectContent = findView(R.id.ll_code_select_content);
        mCodeChoose = findView(R.id.code_choose);
        mTvDeviceName = findView(R.id.tv_device_name);
        mShareAccount = findView(R.id.share_account);
        mShareAccount.setShowClearBtn(true);
        // The email-address variation only shapes the keyboard. getUserInfo checks nothing about
        // the account beyond it being non-empty.
        mShareAccount.getEditText()
                .setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);

        String deviceIcon = "";
        // Models for which IotPlatformUtils.isAL is true carry their icon URL in DeviceInfo; all
        // others take it from the model table held by IMIServerConfigApi. device_bg_default fills
        // both fallback image slots of display.
        if (IotPlatformUtils.isAL(mDeviceInfo.getModel())) {
            deviceIcon = mDeviceInfo.getIconUrl();
        } else {

            deviceIcon = IMIServerConfigApi.getInstance().getIMIModels()
                    .getModel(mDeviceInfo.getModel()).getModelIcon();
        }
        ImageUtils.getInstance().display(mDeviceIcon, deviceIcon,
                R.drawable.device_bg_default, R.drawable.device_bg_default);

        // The nickname is used when set; a null or empty nickname falls back to the device name.
        mTvDeviceName.setText(TextUtils.isEmpty(mDeviceInfo.getNickName()) ?
                mDeviceInfo.getName() : mDeviceInfo.getNickName());
    }

    @Override
    public void setListener() {
        mReturn.setOnClickListener(this);
        mOKBtn.setOnClickListener(this);
        mLlCodeSelectContent.setOnClickListener(this);
        mCloseChoose.setOnClickListener(this);

        mShareAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // OK is enabled exactly while the account box holds at least one character. The
                // empty check in getUserInfo still covers a press with no text.
                if (s.length() > 0) {
                    mOKBtn.setEnabled(true);
                } else {
                    mOKBtn.setEnabled(false);
                }
            }
        });
    }

    private void setCountry() {
        // Shows the area name, a plus sign and the code; for example, area Canada with code 1
        // becomes Canada+1. When no country is available, the label keeps its previous text.
        IAPPCountry.AppCountry Appcode = ImiSDKManager.getInstance().getCodeCountry(activity());

        if (Appcode != null)
            mCodeChoose.setText(Appcode.getAreaName() + "+" + Appcode.getCode());
    }

    @Override
    protected void handleIntent(Intent intent) {
        mDeviceInfo = intent.getParcelableExtra("key_device_deviceinfo");
        if (mDeviceInfo == null) {
            finish();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_new_comm_share_mi;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Re-reading the country on each resume is what refreshes the label after returning from
        // the code chooser, since onActivityResult does not handle REQUEST_SERVE_CHOOSE_CODE.
        setCountry();
    }

    @Override
    public void onClick(View v) {
        if (v == mReturn) {
            finish();

        } else if (v == mOKBtn) {
            getUserInfo(mShareAccount.getEditText().getText().toString());
        } else if (v == mLlCodeSelectContent) {
            Bundle bundle = new Bundle();
            Router.getInstance().toUrlForResult(activity(), "link://app/pages/toCodeChoose", REQUEST_SERVE_CHOOSE_CODE, bundle);

        }
    }

    /**
     * Looks up the account under the current country code and routes to the next share screen. An
     * empty account shows a format error without ever showing the progress dialog. Every other
     * exit path cancels the dialog it showed.
     */
    private void getUserInfo(final String account) {
        if (TextUtils.isEmpty(account)) {
            ToastUtil.showMessage(activity(), R.string.imi_account_format_error);
            return;
        }

        showXqProgressDialog(getString(R.string.wait_text));

        // Like setCountry, this does nothing more when no country code is available.
        IAPPCountry.AppCountry code = ImiSDKManager.getInstance().getCodeCountry(activity());
        if (code == null) {
            cancelXqProgressDialog();
            ToastUtil.showMessage(activity(), R.string.share_user_fail);
            return;
        }

        IndependentHelper.getCommUser().getUserInfo(account, code.getCode(), new IMemberCallback<UserInfo>() {
            @Override
            public void onSuccess(UserInfo userinfo) {
                cancelXqProgressDialog();
                if (mDeviceInfo != null) {
                    if (userinfo != null) {
                        // The typed account replaces whatever user name the lookup returned, so
                        // the next screen shows what the user entered. A null userinfo is passed
                        // on as null.
                        userinfo.setUserName(account);
                    }

                    //是否有关联设备
                    List<DeviceInfo> subDevList = IndependentHelper.getCommDeviceList()
                            .getSubDevList(mDeviceInfo.getDeviceId());

                    // Only a GATEWAY_CAMERA with at least one sub-device goes to the sub-device
                    // picker. For example, a gateway camera with two sub-devices opens
                    // ShareChildrenDeviceListActivity. The same type with a null or empty list, or
                    // any other type, goes to ShareDeviceConfirmActivity.
                    if (mDeviceInfo.getDeviceType() == DeviceType.GATEWAY_CAMERA &&
                            subDevList != null && subDevList.size() > 0) {
                        Intent intent = ShareChildrenDeviceListActivity
                                .createIntent(activity(), mDeviceInfo, userinfo);
                        startActivityForResult(intent, REQUEST_CODE_SHARE_DEVICE);
                    } else {
                        Intent intent = ShareDeviceConfirmActivity
                                .createIntent(activity(), mDeviceInfo, userinfo);
                        startActivityForResult(intent, REQUEST_CODE_SHARE_DEVICE);
                    }

                }
            }

            @Override
            public void onFailed(int code, String error) {
                // Failure code -8 gets its own message resource; every other code shows the
                // generic share-failure message.
                if (code == -8) {
                    ToastUtil.showMessage(activity(), R.string.share_user_uid_is_invalid);
                } else {
                    ToastUtil.showMessage(activity(), R.string.share_user_fail);
                }
                cancelXqProgressDialog();
            }
        });

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed follow-up screen leaves this one open so another account can be
        // tried. Only RESULT_OK for REQUEST_CODE_SHARE_DEVICE closes it.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_SHARE_DEVICE:
                setResult(RESULT_OK);
                finish();
                break;
        }
    }


    /**
     * Any dialog still showing is cancelled first, so only one is tracked. The new dialog is
     * non-cancelable, so the user cannot dismiss it while the lookup is pending.
     */
    private void showXqProgressDialog(String msg) {
        if (mXQProgressDialog != null) {
            mXQProgressDialog.cancel();
            mXQProgressDialog = null;
        }
        mXQProgressDialog = new XQProgressDialog(this);
        mXQProgressDialog.setCancelable(false);
        mXQProgressDialog.setMessage(msg);
        mXQProgressDialog.show();
    }

    /**
     * cancel dialog
     */
    private void cancelXqProgressDialog() {
        // The null check and the reset make repeated calls do nothing.
        if (mXQProgressDialog != null) {
            mXQProgressDialog.cancel();
            mXQProgressDialog = null;
        }
    }


    /**
     * Passed to the router when opening the country-code chooser; the chosen code is picked up in
     * onResume.
     */
    public static final int REQUEST_SERVE_CHOOSE_CODE = 2001;
}
