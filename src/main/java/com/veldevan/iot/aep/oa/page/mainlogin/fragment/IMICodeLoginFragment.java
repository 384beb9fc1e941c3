/*
 * Runs a login screen where the user enters an account (phone or email) and a verification code,
 * then trades the server's auth code for a session. initInputViews (called from initView) assigns
 * the two input boxes that the other methods dereference, wires one next-step watcher to both, and
 * installs the send-code listener. The send listener requests a code with sendOverSeasValidateCode
 * and starts the box's countdown. doNext sends account and code to loginUser, and its success
 * flows through handleAuthCode, authCodeSuccess and startLogin. The shared loginType field decides
 * whether the account is filled in as mobile or email, and which input type and send-button check
 * apply.
 */
package com.veldevan.iot.aep.oa.page.mainlogin.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.veldevan.base.IFragmentBundleCallback;
import com.veldevan.common.model.BaseBean;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.sdk.ImiSDKManager;
import com.veldevan.third_base.model.ILIotCountry;
import com.veldevan.comm.util.RegexUtils;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.independent.bean.UserInfo;
import com.veldevan.independent.iot.ICommApi;
import com.veldevan.common.iot.protocol.IUserManager;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.iot.aep.oa.core.OACodeTips;
import com.veldevan.iot.model.LoginByPwdResult;
import com.veldevan.iot.aep.oa.hotkey.ALPhoneNumberAuth;
import com.veldevan.iot.aep.oa.page.IMIResetPasswordActivity;
import com.veldevan.iot.aep.utils.NetworkCheckOnClickListener;
import com.veldevan.iot.aep.widget.ImiNextStepButtonWatcher;
import com.veldevan.iot.aep.widget.ImiSmsCodeInputBox;
import com.veldevan.iot.login.R;
import com.veldevan.sdk.ComponentListener;
import com.veldevan.sdk.login.LoginPlatform;
import com.veldevan.comm.util.CPResourceUtil;
import com.fentaria.view.base.IMIInputBoxWithClear;

import java.lang.reflect.Field;

/**
 * 登陆
 */
public class IMICodeLoginFragment extends IMIAccountFragmentTemplate implements View.OnClickListener,IFragmentBundleCallback {

    protected TextView resetPasswordView;
    protected IMIInputBoxWithClear accountInputBox;
    protected ImiSmsCodeInputBox smsCodeInputBox;
    private Button mHotKeyLogin;
    private Button send;
    private final int CHINA_PHONE_LENGTH = 11;
    private final int PHONE_MIN_LENGTH = 11;

    @Override
    protected void setListener() {
    }

    @Override
    protected void initData() {
    }

    @Override
    public void initView() {
        super.initView();
        initInputViews();
    }

    protected void setupButtons() {
        // 忘记密码
        resetPasswordView = findView(R.id.reset_password);
        // Hidden for code login; the password subclass overrides setupButtons and makes it visible
        // again.
        resetPasswordView.setVisibility(View.INVISIBLE);
        resetPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = IMIResetPasswordActivity.createIntent(activity());
                // Uses the password fragment's request code so that onActivityResult below
                // recognises the reset result for both screens.
                startActivityForResult(intent, IMIPasswordLoginFragment.REQUEST_CODE_RESET_PASSWORD);
            }
        });
        // 一键登陆
        mHotKeyLogin = findView(R.id.next_hot_key_login);
        mHotKeyLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One-key login is offered only when the auth helper reports a usable environment;
                // otherwise a toast explains it and no dialog opens.
                if (!ALPhoneNumberAuth.getInstance().checkEnvAvailable()) {
                    ToastUtil.showMessage(activityContext, R.string.not_support_one_key_login);
                    return;
                }
                ALPhoneNumberAuth.getInstance().showDialog();
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results from any request are ignored before the request code is
        // examined.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == IMIPasswordLoginFragment.REQUEST_CODE_RESET_PASSWORD) {
            if (null == data) {
                return;
            }
            // A missing extra yields -1, so only an explicit -10002 closes the screen as logged
            // in; any other value leaves the user on this screen.
            int errCode = data.getIntExtra("result_code_state", -1);
            if (-10002 == errCode) {
                // Repeats startLogin's success steps: broadcast, set result, finish.
                LocalBroadcastManager.getInstance(activity()).sendBroadcast(new Intent("ACTION_login_success"));
                activity().setResult(ICommApi.RESULT_LOGIN_SUCCESS);
                activity().finish();
            }
        }
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        setupButtons();
        // The hint joins both labels with "/", since one box accepts either a phone number or an
        // email.
        accountInputBox.getEditText().setHint(getResources().getString(R.string.account_phone_v2) + "/" + getResources().getString(R.string.email_text));
        // The one-key button is shown only for phone login.
        if (loginType == IUserManager.LoginType.Phone) {
            mHotKeyLogin.setVisibility(View.VISIBLE);
        } else {
            mHotKeyLogin.setVisibility(View.GONE);
        }
    }

    @Override
    public void doNext(final Button view) {
        super.doNext(view);
        // Both values are trimmed; no emptiness check is made here before the request is sent.
        final String account = accountInputBox.getEditText().getText().toString().trim();
        String code = smsCodeInputBox.getEditText().getText().toString().trim();

        // The country from the SDK supplies the code passed to loginUser, the same one the
        // send-code request uses.
        ILIotCountry appCountry = ImiSDKManager.getInstance().getCodeCountry(getActivity());
        showLoading();
        hideKeyboard();
        UserInfo userInfo = new UserInfo();
        if (loginType == IUserManager.LoginType.Phone) {
            userInfo.setMobile(account);
        } else {
            userInfo.setEmail(account);
        }
        // An empty password plus the entered code selects code login; the password subclass passes
        // the opposite pair.
        IndependentHelper.getCommUser().loginUser(userInfo, "", appCountry.getCode(), code,loginType, new ILCallback<BaseBean>() {
            @Override
            public void onSuccess(BaseBean baseBean) {
                // Loading is not hidden on success here; it stays up until startLogin's callback
                // hides it.
                if (!isAdded())return;
                // The cast assumes loginUser delivers a LoginByPwdResult; any other BaseBean would
                // throw ClassCastException.
                LoginByPwdResult loginByPwdResult = (LoginByPwdResult) baseBean;
                String authCode = loginByPwdResult.getAuthCode();
                String uid = loginByPwdResult.getUid();
                handleAuthCode(authCode);
            }

            @Override
            public void onFailed(ILException e) {
                int errorCode = e.getCode();
                String errorMessage = e.getMessage();
                if (!isAdded())return;
                hideLoading();
                // Error 10004 only hides the loading indicator and shows no tip; the password
                // subclass shows a dialog for the same code instead.
                if (errorCode == 10004) {
                    return;
                }
                OACodeTips.showOACodeTips(activity(), errorCode, errorMessage);
            }
        });
    }

    /**
     * 使用authCode 登陆
     */
    protected void handleAuthCode(String authCode) {
        authCodeSuccess(authCode);
    }

    private void authCodeSuccess(String authCode) {
        Bundle bundle = new Bundle();
        bundle.putString("result_auth_imi_uid", authCode);
        startLogin(bundle);
    }

    private void startLogin(Bundle bundle) {
        // The auth code is handed to the login component under the key "result_auth_imi_uid"; success
        // closes the activity with result 101.
        LoginPlatform.getInstance().getLoginComponent().login(
                activity(), bundle, new ComponentListener<String>() {
                    @Override
                    public void onSuccess(String result) {
                        // Each terminal callback hides the loading indicator that doNext showed.
                        hideLoading();
                        LocalBroadcastManager.getInstance(activity()).sendBroadcast(new Intent("ACTION_login_success"));
                        activity().setResult(ICommApi.RESULT_LOGIN_SUCCESS);
                        activity().finish();
                    }

                    @Override
                    public void onError(String reason, int code) {
                        hideLoading();
                        ToastUtil.showMessage(activity(), reason + "(" + code + ")");
                    }

                    @Override
                    public void onCancel() {
                        hideLoading();
                        ToastUtil.showMessage(activity(), R.string.launcher_login_cancel);
                    }

                    // Left empty because the loading indicator is already showing from doNext.
                    @Override
                    public void onLoading() {

                    }
                });
    }


    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // No message is handled here; every message only reaches the superclass.
        switch (msg.what) {
            default:
                break;
        }
    }

    @Override
    protected void onViewsReady() {

    }

    @Override
    protected void onBundleReady(Bundle savedInstanceState) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.imi_sdk_openaccount_fragment_code_login;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    protected String getTitleText() {
        return getResources().getString(R.string.imi_account_text_sms_login_btn);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applies the input type each time the fragment resumes.
        updateInputType();
    }

    protected void updateInputType() {
        // Sets the shared loginType to Email before branching, so in this class the email branch
        // is taken and later calls such as doNext and updateSendButtonState see Email too.
        loginType = IUserManager.LoginType.Email;
        if (loginType == IUserManager.LoginType.Phone) {
            accountInputBox.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        } else {
            accountInputBox.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        }
    }

    @Override
    public void handleArguments(Bundle bundle) {
        // Pre-fills the account from the "arg2" argument and clears any previously typed code.
        String account = bundle.getString("arg2");
        accountInputBox.getEditText().setText(account);
        smsCodeInputBox.getEditText().setText("");
    }

    protected void initInputViews() {
        //添加账号输入框
        accountInputBox = findView(R.id.login_id);
        accountInputBox.setShowClearBtn(true);
        accountInputBox.getEditText().setHintTextColor(getResources().getColor(R.color.class_M));
        accountInputBox.getEditText().setTextSize(17);
        //添加验证码输入框
        smsCodeInputBox = findView(R.id.sms_code_input_box);
        smsCodeInputBox.getEditText().setEllipsize(TextUtils.TruncateAt.END);
        // The clear control of the code box is disabled.
        smsCodeInputBox.getInputBoxWithClear().getClearTextView().setEnabled(false);

        if (loginType == IUserManager.LoginType.Phone) {
            accountInputBox.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        } else {
            accountInputBox.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        }
        // The code is always entered on a numeric keypad, independent of loginType.
        smsCodeInputBox.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        // Must run before the watcher is read below; the password subclass overrides it to
        // register the password box and swap the visible rows.
        setupNextStepWatcher();
        ImiNextStepButtonWatcher nextStepButtonWatcher = getNextStepButtonWatcher();
        // The same watcher listens to both boxes, so the next-step button reacts to changes in
        // either.
        smsCodeInputBox.getInputBoxWithClear().addTextChangedListener(nextStepButtonWatcher);
        accountInputBox.addTextChangedListener(nextStepButtonWatcher);

        nextStepButtonWatcher.setTextWatcher(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any text change also re-evaluates the send-code button.
                updateSendButtonState();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        setupSendClickListener();
        View view = smsCodeInputBox.findViewById(R.id.left_icon);
        view.setVisibility(View.GONE);
        // Hides the code box's second child too, if it has one.
        view = smsCodeInputBox.getChildAt(1);
        if (view != null) {
            view.setVisibility(View.GONE);
        }
        EditText editText = smsCodeInputBox.getEditText();
        if (editText != null) {
            // The cursor color is set by reflection; see setCursorDrawableColor.
            setCursorDrawableColor(editText, CPResourceUtil.getDrawableId(activity(), "et_cursor_color"));
            editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            editText.setTextColor(Color.BLACK);
        }
        send = smsCodeInputBox.findViewById(R.id.send);
        if (send != null) {
            send.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            updateSendButtonState();
            send.setMaxLines(2);
            // Caps the button at 30% of the screen width, for example 324 px on a 1080 px wide
            // display, with up to two lines of text.
            send.setMaxWidth((int) (getResources().getDisplayMetrics().widthPixels*0.3F));
            send.setTextAlignment(View.TEXT_ALIGNMENT_INHERIT);
            send.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
            send.setText(R.string.imi_account_text_sms_code_get);
            // Resizing assumes the button's parent is a LinearLayout inside LinearLayout params;
            // any failure is logged and the default layout stays.
            try {
                LinearLayout parent = (LinearLayout)send.getParent();
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)parent.getLayoutParams();
                lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                // Margins are 5 dp on the left and right, converted with convertDp2Px.
                lp.setMargins(convertDp2Px(5), 0, convertDp2Px(5),0);//4个参数按顺序分别是左上右下
                parent.setLayoutParams(lp);
                parent.setGravity(Gravity.END);
            } catch (Exception e) {
                Log.i("","can't change sms text width");
            }
        }
        view = accountInputBox.findViewById(R.id.left_icon);
        view.setVisibility(View.GONE);
    }
    protected void updateSendButtonState() {
        // While the countdown runs, the timer owns the button, so its enabled state and color are
        // left alone.
        if (smsCodeInputBox.isRunningTimer()) {
            return;
        }
        if (loginType == IUserManager.LoginType.Phone) {
            checkPhoneLength(send);
        } else {
            checkEmailLength(send);
        }
    }

    protected void setupNextStepWatcher() {
        ImiNextStepButtonWatcher nextStepButtonWatcher = getNextStepButtonWatcher();
        nextStepButtonWatcher.addEditTexts(accountInputBox.getEditText(), smsCodeInputBox.getEditText());
        //短信登录不显示密码输入框
        View view = findView(R.id.password_root);
        view.setVisibility(View.GONE);
    }

    /**
     * The button is enabled and accent-colored only when the account is non-empty according to
     * RegexUtils.isNotEmpty; otherwise it is greyed and disabled.
     */
    private void checkEmailLength(Button nextStep) {
        String account = accountInputBox.getEditText().getText().toString();
        boolean isValid = RegexUtils.isNotEmpty(account);
        if (isValid) {
            nextStep.setTextColor(ContextCompat.getColor(activity(), R.color.common_colorAccent));
        } else {
            nextStep.setTextColor(Color.parseColor("#B2B2B2"));
        }
        nextStep.setEnabled(isValid);
    }

    private void checkPhoneLength(Button nextStep) {
        // Acts only while the button shows the "get code" or "resend" text, so any other text
        // (such as the timer's) is left untouched.
        boolean isSendText = TextUtils.equals(nextStep.getText().toString(), getResources().getString(R.string.imi_account_text_sms_code_get));
        boolean isReSendText = TextUtils.equals(nextStep.getText().toString(), getResources().getString(R.string.imi_account_text_re_sms_code_get));
        if (!isSendText&&!isReSendText) return;
        String phone = accountInputBox.getEditText().getText().toString();
        int length = phone.length();
        // When it does act, it enables the button and colors it accent without checking the
        // entered number.
        nextStep.setTextColor(ContextCompat.getColor(getActivity(),R.color.common_colorAccent));
        nextStep.setEnabled(true);
    }

    protected void setupSendClickListener() {
        smsCodeInputBox.addSendClickListener(new NetworkCheckOnClickListener() {
            @Override
            public void afterCheck(View view) {
                final String account = accountInputBox.getEditText().getText().toString().trim();
                // An empty account shows a toast and sends no request, so no loading indicator
                // appears.
                if (TextUtils.isEmpty(account)) {
                    ToastUtil.showMessage(activity(), R.string.imi_account_input_mobile);
                    return;
                }
                showLoading();
                ILIotCountry appCountry = ImiSDKManager.getInstance().getCodeCountry(getActivity());
                IndependentHelper.getCommUser().sendOverSeasValidateCode(account, appCountry.getCode(), new ILCallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        smsCodeInputBox.getEditText().requestFocus();
                        // On success the code box gets focus and its countdown starts;
                        // updateSendButtonState then skips the button while that timer runs.
                        smsCodeInputBox.startTimer();
                        hideLoading();
                    }

                    @Override
                    public void onFailed(ILException e) {
                        int code = e.getCode();
                        String message = e.getMessage();
                        // The failure tip is shown with the server's code and message, and loading
                        // is hidden in both outcomes.
                        OACodeTips.showOACodeTips(IMICodeLoginFragment.this.activity(), code, message);
                        hideLoading();
                    }
                });

            }
        });
    }

    /**
     * 通过反射修改光标的颜色
     */
    @Deprecated
    public void setCursorDrawableColor(EditText editText, int drawableRes) {
        // Writes the private TextView field mCursorDrawableRes; if the field cannot be found or
        // set, the exception is printed and the cursor keeps its default drawable.
        try {
            Field fCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            fCursorDrawableRes.setAccessible(true);
            fCursorDrawableRes.set(editText, drawableRes);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    public int convertDp2Px(float dpValue) {
        // Converts dp to pixels with the activity's display metrics; for example 5 dp at density
        // 3.0 gives 15 px, truncated by the int cast.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, activity().getResources().getDisplayMetrics());
    }

    public String getInputText(){
        // Returns the untrimmed account text, or null when the box, its EditText or its text is
        // absent.
        if (accountInputBox!=null&&accountInputBox.getEditText()!=null&&accountInputBox.getEditText().getText()!=null){
            return accountInputBox.getEditText().getText().toString();
        }
        return null;
    }
}
