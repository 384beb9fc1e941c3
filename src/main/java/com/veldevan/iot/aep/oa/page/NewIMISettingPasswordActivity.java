/*
 * Runs the forgot-password flow: the user enters a phone number or email, requests a verification
 * code, enters a new password twice, and on success is logged in and the screen finishes. onCreate
 * binds the views, wires the password watchers, reads the uid and mobile extras from the intent
 * and sets up the account watcher and send button, then fills the country code from the last-login
 * cache or from stored and remote region info. The send button runs getCode, which checks region
 * and account, may ask the user to confirm a phone number, prechecks whether a captcha is needed,
 * then calls sendCode. The complete button runs doNext, which checks both passwords and calls
 * updatePassword; a successful update leads to authCodeSuccess and startLogin, which saves the
 * account cache, broadcasts the login and returns RESULT_OK. mPhoneCountry, the inherited
 * loginType and mobile are shared across these steps.
 */
package com.veldevan.iot.aep.oa.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.veldevan.comm.util.RegexUtils;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.iot.model.UserInfo;
import com.veldevan.common.iot.protocol.IUserManager;
import com.veldevan.independent.bean.RegionCodeInfo;
import com.veldevan.independent.iot.api.req.compatible.CentralHelper;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.iot.aep.oa.codeprotect.CodeProtectUtils;
import com.veldevan.iot.aep.oa.core.net.OACodeTips;
import com.veldevan.iot.aep.oa.core.net.OauthNetApi;
import com.veldevan.iot.aep.utils.AccountStringUtil;
import com.veldevan.iot.aep.utils.NetworkCheckOnClickListener;
import com.veldevan.iot.aep.utils.RouterKey;
import com.veldevan.iot.aep.utils.UIUtils;
import com.veldevan.iot.login.R;
import com.veldevan.iot.model.UpdatePwdResult;
import com.veldevan.iotplan.telvelia.iot.impl.bean.login.bean.LoginAccountCache;
import com.veldevan.sdk.ComponentListener;
import com.veldevan.sdk.ImiSDKManager;
import com.veldevan.sdk.login.LoginPlatform;
import com.veldevan.third_base.country.CountryUtils;
import com.veldevan.third_base.model.ILIotCountry;
import com.fentaria.utils.AnimUtil;
import com.fentaria.utils.DensityUtil;
import com.fentaria.view.ImiDialog;
import com.fentaria.view.ImiDialogV2;
import com.fentaria.view.NextStepButtonWatcher;
import com.fentaria.view.base.IMIInputBoxWithClear;
import com.fentaria.view.base.PasswordInputBox;
import com.fentaria.view.base.SmsCodeInputBox;

/**
 * 忘记密码
 */
public class NewIMISettingPasswordActivity extends IMIAccountResetPwdTemplate
{
    /**
     * Country-code picker row; codeChooseText shows the code as "+code", and checkAccountRegion
     * reads that text back to compare it with the typed account.
     */
    protected LinearLayout codeSelectLayout;
    protected ImageView closeChooseIcon;
    protected TextView codeChooseText;
    protected LinearLayout codeSelectContent;

    protected IMIInputBoxWithClear loginAccountInput;
    protected SmsCodeInputBox smsCodeInputBox;
    protected LinearLayout smsCodeRoot;
    protected PasswordInputBox pwdInput;
    protected LinearLayout passwordRoot1;
    protected TextView setPasswordTitle;
    protected LinearLayout passwordRoot2;
    protected PasswordInputBox pwdAgainInput;
    protected LinearLayout smsCodeRoot3;
    protected TextView loginTitle;
    protected Button nextButton2;
    protected TextView titleBarTitle;
    protected TextView tipsNotReceiveCode;

    protected LinearLayout accountLayout;
    protected TextView codeHint;

    /**
     * Becomes false when the user closes the picker, which keeps the account watcher in email
     * mode; the watcher sets it back to true only when the account field is emptied.
     */
    private boolean showCodeSelect = true;
    /**
     * Region whose code goes into code requests and the password update; while null, getCode and
     * updatePassword stop with a "select area" toast.
     */
    private ILIotCountry mPhoneCountry;
    /**
     * Set alongside mPhoneCountry from the region lookup or the account cache; here it is only
     * read when the account cache is saved after login.
     */
    private ILIotCountry mServerAppCountry;
    /**
     * Last-login cache; when present its regions are used instead of the region lookup, and
     * retyping its exact account restores them.
     */
    private LoginAccountCache mLoginAccountCache;
    private TextView mPwdTips;

    // 第一次输入的密码长度是否至少 8 位
    private boolean pwdMatch;
    // 再次输入的密码长度是否至少 8 位
    private boolean pwdAgainMatch;
    /**
     * Taken from the result_auth_imi_uid extra and sent as the user ID in the password update.
     */
    protected String userId;
    /**
     * From the value_auth_imi_mobile extra; when non-empty it replaces the typed account both when
     * sending the code and when updating the password.
     */
    protected String mobileFromIntent;
    /**
     * Account chosen by the latest getCode call; the captcha and sendCode read it later, so it
     * must be set before either runs.
     */
    private String mobile;
    /**
     * Passed unchanged as the code type to every sendValidateCode call.
     */
    protected int codeType = 5;

    /**
     * One watcher is attached to both password fields; it caps their length, shakes the tip, and
     * keeps the two length flags that enable the complete button.
     */
    private final TextWatcher mTextWatcher = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {

        }

        @Override
        public void afterTextChanged(Editable s)
        {
            int length = s.toString().length();
            // 密码输入限制 16 位
            if (length > 16)
            {
                // Deleting the tail triggers afterTextChanged again with exactly 16 characters, so
                // the cap runs once per edit; e.g. pasting 20 characters removes the last 4 and
                // shakes the tip.
                s.delete(16, length);
                shake();
            }
            // 检测密码长度是否符合规则
            Editable editableText = pwdInput.getEditText().getEditableText();
            Editable editableTextAgain = pwdAgainInput.getEditText().getEditableText();
            if (s == editableText)
            {
                pwdMatch = s.length() >= 8;
            }
            if (s == editableTextAgain)
            {
                pwdAgainMatch = s.length() >= 8;
            }
            // Only length is checked here; equality and the password rule are left to doNext.
            updateNextEnableButton();
        }
    };

    /**
     * Builds an intent with no extras, so userId and mobileFromIntent stay null unless the caller
     * adds them.
     */
    public static Intent createIntent(Context context)
    {
        return new Intent(context, NewIMISettingPasswordActivity.class);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Views must be bound before the password and account setup use them, and region loading
        // comes last because it writes into codeChooseText.
        initViewAndListener();
        initPassword();
        initPhoneSmsCode();
        getDefaultRegion();
    }

    /**
     * DefaultRegion
     * <p>
     * 获取本地最后一次登录账号
     * if (null) -> 使用缓存的地区信息并远程加载地区信息
     */
    public void getDefaultRegion()
    {
        // With a cache, only its regions are used and no remote load happens; without one, the
        // stored region is shown at once and the remote result overwrites it later, while a remote
        // failure leaves the stored one.
        mLoginAccountCache = LoginAccountCache.getAccountCache(activity());
        if (mLoginAccountCache != null)
        {
            updateAccountCacheUI(mLoginAccountCache);
        }
        else
        {
            // 本地缓存的地区信息，有可能为空
            RegionCodeInfo cacheBeanInfo = CentralHelper.getRegionInfo();
            // A null stored region leaves the picker text unchanged until the remote load returns.
            setRegionCodeUI(cacheBeanInfo);
            // 远程加载地区信息
            CentralHelper.load(new CentralHelper.IPLMNLoadCallback<RegionCodeInfo>()
            {
                @Override
                public void onResult(RegionCodeInfo result)
                {
                    setRegionCodeUI(result);
                }

                @Override
                public void onFailed(int code, String msg)
                {

                }
            });
        }
    }

    /**
     * @param codeCountry 界面刷新
     */
    private void setRegionCodeUI(RegionCodeInfo codeCountry)
    {
        if (codeCountry != null)
        {
            String abbreviation = codeCountry.getNetWorkDomainAbbreviation();
            // Both countries come from the same abbreviation lookup, so right after this they hold
            // the same region.
            mPhoneCountry = ImiSDKManager.getInstance().getAppCountryMgr().getBeanByAbbreviation(abbreviation);
            mServerAppCountry = ImiSDKManager.getInstance().getAppCountryMgr().getBeanByAbbreviation(abbreviation);
            if (mPhoneCountry != null)
            {
                // A country whose code is "44" shows as "+44"; the text is left unchanged when the
                // lookup finds no country.
                codeChooseText.setText(String.format("+%s", mPhoneCountry.getCode()));
            }
        }
    }

    protected void addSendListener()
    {
        // The send button's click reaches getCode through afterCheck.
        smsCodeInputBox.addSendClickListener(new NetworkCheckOnClickListener()
        {
            @Override
            public void afterCheck(View v)
            {
                getCode();
            }
        });
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.imi_sdk_openaccount_setting_password_new;
    }

    @Override
    protected String getTitleText()
    {
        return getResources().getString(R.string.imi_account_forget_password);
    }

    @Override
    protected String getNextButtonText()
    {
        return getResources().getString(R.string.imi_account_complete);
    }

    private void initViewAndListener()
    {
        codeSelectLayout = findViewById(R.id.ll_code_select2);
        closeChooseIcon = findViewById(R.id.close_choose2);
        codeChooseText = findViewById(R.id.code_choose2);
        codeSelectContent = findViewById(R.id.ll_code_select_content2);

        loginAccountInput = findViewById(R.id.login_account);
        smsCodeRoot = findViewById(R.id.sms_code_root1);
        smsCodeInputBox = findViewById(R.id.sms_code_input_box);
        setPasswordTitle = findViewById(R.id.code_set_password_title);
        passwordRoot1 = findViewById(R.id.password_root1);
        pwdInput = findViewById(R.id.pwd_input);
        passwordRoot2 = findViewById(R.id.password_root2);
        pwdAgainInput = findViewById(R.id.pwd_input1);
        smsCodeRoot3 = findViewById(R.id.sms_code_root3);
        loginTitle = findViewById(R.id.code_login_title);
        nextButton2 = findViewById(R.id.next);
        titleBarTitle = findViewById(R.id.title_bar_title);
        tipsNotReceiveCode = findViewById(R.id.tips_not_receive_code2);
        View tipsNotReceiveCode3 = findViewById(R.id.tips_not_receive_code);
        // Only the second "code not received" tip stays visible and clickable; it opens
        // showVerifyCodeTipDialog.
        tipsNotReceiveCode3.setVisibility(View.GONE);
        accountLayout = findViewById(R.id.ll_account);
        codeHint = findViewById(R.id.tv_code_hint);

        titleBarTitle.setText(getTitleText());
        pwdInput.setInputPadding(10, 0, 10, 0);
        pwdAgainInput.setInputPadding(10, 0, 10, 0);

        // 隐藏输入验证码
        smsCodeRoot3.setVisibility(View.GONE);
        // 隐藏登录标题
        loginTitle.setVisibility(View.GONE);
        setPasswordTitle.setVisibility(View.VISIBLE);
        setPasswordTitle.setText(getResources().getString(R.string.imi_reset_password));

        // Starts disabled; updateNextEnableButton enables it once both password fields hold at
        // least 8 characters.
        nextButton2.setEnabled(false);

        // The activity itself handles these clicks, and onClick tells them apart by view id.
        codeSelectContent.setOnClickListener(this);
        closeChooseIcon.setOnClickListener(this);
        tipsNotReceiveCode.setOnClickListener(this);

        closeChooseIcon.setVisibility(View.GONE);
        // The keyboard uses email-style text even though phone numbers are accepted; the account
        // watcher decides the login type from the content.
        loginAccountInput.getEditText().setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
    }

    protected void updatePassword(String pwd, String value, String codeContent)
    {
        // A region code is required even for email accounts, since it is always sent with the
        // update.
        String codeCountry = mPhoneCountry == null ? "" : mPhoneCountry.getCode();
        if (TextUtils.isEmpty(codeCountry))
        {
            ToastUtil.showMessage(activity(), R.string.imi_login_select_area);
            return;
        }

        // The dialog stays open on success until a startLogin callback dismisses it; the failure
        // path and the non-result path dismiss it here.
        showXqProgressDialog();
        hintKbTwo();

        UserInfo info = new UserInfo();
        if (loginType == IUserManager.LoginType.Phone)
        {
            info.setMobile(value);
        }
        else
        {
            info.setEmail(value);
        }

        info.setValidateCode(codeContent);
        info.setType(loginType);
        info.setUserID(userId);

        IndependentHelper.getCommUser().updateUserPassword3(info, pwd, codeCountry, new ILCallback<Object>()
        {
            @Override
            public void onSuccess(Object data)
            {
                // Only an UpdatePwdResult goes on to the login; any other success payload just
                // closes the dialog with no message.
                if (data instanceof UpdatePwdResult)
                {
                    UpdatePwdResult updatePwdResult = (UpdatePwdResult) data;
                    onUpdatePwdSuccess(updatePwdResult);
                }
                else
                {
                    cancelXqProgressDialog();
                }
            }

            @Override
            public void onFailed(ILException e)
            {
                OACodeTips.showOACodeTips(e.getCode(), e.getInfo());
                cancelXqProgressDialog();
            }

        });
    }

    /**
     * 修改密码成功
     *
     * @param data 返回的数据
     */
    protected void onUpdatePwdSuccess(UpdatePwdResult data)
    {
        // Passes the uid returned by the update to the login step; subclasses can override this to
        // handle success differently.
        authCodeSuccess(data.getUid());
    }

    @Override
    public void doNext(Button v)
    {
        // The mismatch check runs before the rule check, so two different passwords always show
        // the mismatch message first.
        super.doNext(v);
        String pwd = pwdInput.getEditText().getText().toString();
        String pwdAgain = pwdAgainInput.getEditText().getText().toString();
        if (!TextUtils.equals(pwd, pwdAgain))
        {
            ToastUtil.showMessage(this, R.string.device_more_add_pin_error);
            return;
        }
        if (!RegexUtils.isPassword(pwd))
        {
            ToastUtil.showMessage(this, R.string.imi_sdk_open_account_text_register_password_rule);
            return;
        }
        String value = loginAccountInput.getEditText().getText().toString().trim();
        String codeContent = smsCodeInputBox.getEditText().getText().toString().trim();
        // 更新密码
        updatePassword(pwd, !TextUtils.isEmpty(mobileFromIntent) ? mobileFromIntent : value, codeContent);
    }

    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        // The fast-click guard comes after super.onClick, so the base class still handles every
        // click and only the handling below is throttled.
        if (isFastClick())
        {
            return;
        }
        int id = v.getId();
        if (id == R.id.ll_code_select_content2)
        {
            // Passes the current region abbreviation, or "" when none is set; the picker's result
            // returns through onActivityResult with REQUEST_CODE_CHOOSE.
            RouterKey.toCodeChoose(activity(),
                    mPhoneCountry == null ? "" : mPhoneCountry.getDomainAbbreviation());
        }
        else if (id == R.id.close_choose2)
        {
            // Forces email mode and hides the picker until the account field is emptied.
            showCodeSelect = false;
            loginType = IUserManager.LoginType.Email;
            codeSelectLayout.setVisibility(View.GONE);
        }
        else if (id == R.id.tips_not_receive_code2)
        {
            showVerifyCodeTipDialog();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult: requestCode " + requestCode + " resultCode " + resultCode);
        // A cancelled picker or any other request code leaves the region unchanged.
        if (resultCode == Activity.RESULT_OK)
        {
            if (requestCode == RouterKey.REQUEST_CODE_CHOOSE)
            {
                onActivityResultUpdateRegion(data);
            }
        }
    }

    private void onActivityResultUpdateRegion(Intent data)
    {
        if (data == null)
        {
            return;
        }
        String codeCountryAbbr = data.getStringExtra("key_country_result");
        ILIotCountry codeCountry = ImiSDKManager.getInstance().getAppCountryMgr().getBeanByAbbreviation(codeCountryAbbr);
        if (codeCountry == null)
        {
            // A returned abbreviation that the country manager does not know ends in an
            // IllegalStateException instead of leaving a null region.
            throw new IllegalStateException(" codeCountry can not be null country= " + codeCountryAbbr);
        }
        mPhoneCountry = codeCountry;
        codeChooseText.setText(String.format("+%s", codeCountry.getCode()));
        // Reruns the region hint with the new code against the account already typed.
        checkAccountRegion(false, loginAccountInput.getEditTextContent(), accountLayout, codeHint);
    }

    private void initPhoneSmsCode()
    {
        userId = getIntent().getStringExtra("result_auth_imi_uid");
        mobileFromIntent = getIntent().getStringExtra("value_auth_imi_mobile");
        NextStepButtonWatcher watcher = getNextStepButtonWatcher();
        // The code field is added to the shared next-step watcher alongside the two password
        // fields added in initPassword.
        watcher.addEditTexts(smsCodeInputBox.getEditText());
        smsCodeInputBox.getInputBoxWithClear().addTextChangedListener(watcher);
        loginAccountInput.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Clearing the field brings back the picker, even after the user closed it.
                if (s.length() <= 0)
                {
                    showCodeSelect = true;
                }
                // When the field is empty, reset is true and the hint is hidden.
                checkAccountRegion(s.length() <= 0, s.toString(), accountLayout, codeHint);
                boolean matchEmail = AccountStringUtil.matchEmailBool(s.toString());
                // Text that does not match the email pattern is treated as a phone number unless
                // the picker was closed; text that matches it switches to email, hides the picker
                // and hides the hint.
                if (!matchEmail && showCodeSelect)
                {
                    loginType = IUserManager.LoginType.Phone;
                    codeSelectLayout.setVisibility(View.VISIBLE);
                    if (mLoginAccountCache != null)
                    {
                        // Typing the exact cached account restores that account's regions, which
                        // can change the code compared below.
                        if (TextUtils.equals(s.toString(), mLoginAccountCache.getAccount()))
                        {
                            updateAccountCacheUI(mLoginAccountCache);
                        }
                    }
                    // Runs again after a possible region restore so the hint uses the current
                    // code.
                    checkAccountRegion(false, s.toString(), accountLayout, codeHint);
                }
                else
                {
                    loginType = IUserManager.LoginType.Email;
                    codeSelectLayout.setVisibility(View.GONE);
                    checkAccountRegion(true, "", accountLayout, codeHint);
                }
            }
        });

        // The history dropdown of the account box is hidden on this screen.
        View historyView = loginAccountInput.findViewById(R.id.open_history);
        if (historyView != null)
        {
            historyView.setVisibility(View.GONE);
        }
        addSendListener();
    }

    private void showCaptcha()
    {
        // A passed captcha goes straight to sendCode with the same mobile.
        CodeProtectUtils.showCaptcha(this, mobile, new ILCallback<Integer>()
        {
            @Override
            public void onSuccess(Integer data)
            {
                sendCode();
            }

            @Override
            public void onFailed(ILException e)
            {
                // 用户图形验证码错误
                if (e.getCode() == 5)
                {
                    return;
                }
                ToastUtil.showMessage(activity(), R.string.imi_error_system_busy);
            }
        });
    }

    protected void authCodeSuccess(String uid)
    {
        Bundle param = new Bundle();
        // The login component receives this bundle, and startLogin also returns the same bundle to
        // the caller as result extras.
        param.putInt("result_code_state", -10002);
        param.putString("result_auth_imi_uid", uid);
        startLogin(param);
    }

    private void startLogin(Bundle bundle)
    {
        // Every callback except onLoading dismisses the progress dialog that updatePassword left
        // open.
        LoginPlatform.getInstance().getLoginComponent().login(activity(), bundle, new ComponentListener<String>()
        {
            @Override
            public void onCancel()
            {
                cancelXqProgressDialog();
                ToastUtil.showMessage(activity(), R.string.launcher_login_cancel);
            }

            @Override
            public void onError(String msg, int code)
            {
                cancelXqProgressDialog();
                OACodeTips.showThirdLoginErrorTips(activity(), code, msg);
            }

            @Override
            public void onSuccess(String result)
            {
                cancelXqProgressDialog();
                // The cache stores the typed account, not mobileFromIntent, with both regions and
                // the current login type.
                String account = loginAccountInput.getEditText().getText().toString().trim();
                LoginAccountCache.saveAccountCache(activity(), account, mServerAppCountry, mPhoneCountry, loginType);
                // Other screens listening for ACTION_login_success on the local broadcast manager
                // are notified before this one finishes.
                LocalBroadcastManager.getInstance(activity()).sendBroadcast(new Intent("ACTION_login_success"));
                // RESULT_OK with the log-in's result_code_state (-10002) tells the caller that the
                // reset and the login both finished.
                Intent intent = new Intent().putExtras(bundle);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }

            @Override
            public void onLoading()
            {

            }
        });
    }

    private void sendCode()
    {
        // mobile and mPhoneCountry are already set, because getCode checks the region and stores
        // mobile before either path reaches here.
        showXqProgressDialog();

        String codeCountry = mPhoneCountry.getCode();

        OauthNetApi.getInstance().sendValidateCode(mobile,
                codeCountry, loginType, codeType, new ILCallback<Object>()
                {
                    @Override
                    public void onSuccess(Object data)
                    {
                        // On success focus moves to the code field and the input box's timer
                        // starts; on failure the error is shown and the dialog closed.
                        smsCodeInputBox.getEditText().requestFocus();
                        smsCodeInputBox.startTimer();
                        cancelXqProgressDialog();
                    }

                    @Override
                    public void onFailed(ILException e)
                    {
                        cancelXqProgressDialog();
                        OACodeTips.checkMobileCodeError(activity(), e.getCode(), e.getInfo());
                    }
                });
    }

    private void getCode()
    {
        // The region is checked first, so an empty account with no region shows the area prompt,
        // not the account prompt.
        String codeCountry = mPhoneCountry == null ? "" : mPhoneCountry.getCode();
        if (TextUtils.isEmpty(codeCountry))
        {
            ToastUtil.showMessage(activity(), R.string.imi_login_select_area);
            return;
        }
        mobile = loginAccountInput.getEditText().getText().toString().trim();
        // The intent's mobile overrides the typed account when it is present.
        if (!TextUtils.isEmpty(mobileFromIntent))
        {
            mobile = mobileFromIntent;
        }
        if (TextUtils.isEmpty(mobile))
        {
            ToastUtil.showMessage(this, R.string.imi_please_enter_phone_or_email);
            return;
        }

        // 如果是手机号码判断 - 输入的类型
        if (loginType == IUserManager.LoginType.Phone && showInputAccount(mobile))
        {
            return;
        }

        hintKbTwo();
        showXqProgressDialog();
        // 调用验证码前预校验是否需要图形验证码
        CodeProtectUtils.captchaPreCheck(mobile, new ILCallback<Boolean>()
        {
            @Override
            public void onSuccess(Boolean data)
            {
                cancelXqProgressDialog();
                if (data)
                {
                    showCaptcha();
                }
                else
                {
                    sendCode();
                }
            }

            @Override
            public void onFailed(ILException e)
            {
                cancelXqProgressDialog();
                // 预校验失败时直接发送验证码
                sendCode();
            }
        });
    }

    /**
     * One-shot flag that is true only while getCode re-runs after the user confirms; that run sets
     * it back to false so the next request can prompt again.
     */
    private boolean mHandleInputTips = false;

    /**
     * 提示用户确认输入的账号，已弹出提示时返回 true
     */
    private boolean showInputAccount(String account)
    {
        // Trace: flag false and the tip shown returns true; OK sets the flag and calls getCode,
        // where the short-circuit takes the else branch, clears the flag and returns false; a tip
        // that is not shown also returns false.
        if (!mHandleInputTips && OACodeTips.showInputAccount(activity(), account, new ImiDialog.OnClickDecisionListener()
        {
            @Override
            public void onClickCancel(View v)
            {

            }

            @Override
            public void onClickOk(View v)
            {
                mHandleInputTips = true;
                getCode();
            }
        }))
        {
            return true;
        }
        else
        {
            mHandleInputTips = false;
            return false;
        }
    }

    private void showVerifyCodeTipDialog()
    {
        ImiDialogV2 dialog = ImiDialogV2.show(activity());
        // Picks the inland or foreign "can't receive code" text from CountryUtils.isChina; the
        // dialog shows only its OK button.
        if (CountryUtils.isChina())
        {
            dialog.getTitleView().setText(R.string.imi_can_not_receive_code_region_inland);
        }
        else
        {
            dialog.getTitleView().setText(R.string.imi_can_not_receive_code_region_foreign);
        }
        // 326 dp is converted to pixels for the current screen density before it is used as the
        // content height.
        dialog.setContentHeight(DensityUtil.dip2px(activity(), 326F));
        dialog.getTitleView().setGravity(Gravity.START);
        dialog.getTitleView().setTextColor(getResources().getColor(R.color.class_V));
        dialog.setCancelButtonShow(false);
        dialog.setPositiveButton(R.string.know_button);
        // The title text may contain links, and LinkMovementMethod lets taps on them work.
        dialog.getTitleView().setMovementMethod(LinkMovementMethod.getInstance());
        dialog.setOnClickDecisionListener(new ImiDialogV2.OnClickDecisionListener()
        {
            @Override
            public void onClickCancel(View v)
            {

            }

            @Override
            public void onClickOk(View v)
            {

            }
        });
    }

    @Override
    protected void refreshOnResume()
    {
        // Adds nothing beyond the base class's refresh.
        super.refreshOnResume();
    }

    protected void initPassword()
    {
        EditText pwd = pwdInput.getEditText();
        // Long passwords are cut visually at the end; the content itself is unchanged.
        pwd.setEllipsize(TextUtils.TruncateAt.END);
        EditText pwdAgain = pwdAgainInput.getEditText();
        pwdAgain.setEllipsize(TextUtils.TruncateAt.END);
        NextStepButtonWatcher watcher = getNextStepButtonWatcher();
        // Both password fields feed the shared next-step watcher, while mTextWatcher below
        // separately keeps the length flags for the complete button.
        watcher.addEditTexts(pwd, pwdAgain);
        pwdInput.getInputBoxWithClear().addTextChangedListener(watcher);
        pwdAgainInput.getInputBoxWithClear().addTextChangedListener(watcher);
        mPwdTips = findViewById(R.id.password_tip);
        EditText pwdEditText = pwdInput.getEditText();
        EditText pwdAgainEditText = pwdAgainInput.getEditText();
        pwdEditText.addTextChangedListener(mTextWatcher);
        pwdAgainEditText.addTextChangedListener(mTextWatcher);
        // Length is checked again when a field loses focus, so a short password shakes the tip
        // even if it was never edited.
        pwdEditText.setOnFocusChangeListener((v, hasFocus) -> checkPwdVC(hasFocus, pwdEditText));
        pwdAgainEditText.setOnFocusChangeListener((v, hasFocus) -> checkPwdVC(hasFocus, pwdAgainEditText));
    }

    /**
     * 更新下一步的按钮状态
     */
    private void updateNextEnableButton()
    {
        // Only length at least 8 in both fields is required; e.g. 9 and 7 characters keeps the
        // button disabled.
        boolean enabled = pwdMatch && pwdAgainMatch;
        nextButton2.setEnabled(enabled);
    }

    // 提示文案 动画
    private boolean animationIng = false;
    private final Animation.AnimationListener animationListener = new Animation.AnimationListener()
    {
        @Override
        public void onAnimationStart(Animation animation)
        {
            animationIng = true;
            // The tip turns red for the length of the shake and returns to class_M when the
            // animation ends.
            mPwdTips.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
        }

        @Override
        public void onAnimationEnd(Animation animation)
        {
            animationIng = false;
            mPwdTips.setTextColor(getResources().getColor(R.color.class_M));
        }

        @Override
        public void onAnimationRepeat(Animation animation)
        {

        }
    };

    /**
     * 抖动提示文案
     */
    private void shake()
    {
        if (animationIng)
        {
            return;
        }
        // Called both by the 16-character cap and by the focus-loss length check.
        AnimUtil.shake(activity(), mPwdTips, animationListener);
    }

    private void checkPwdVC(boolean hasFocus, EditText editText)
    {
        // true have focus, false focus away
        Log.d(TAG, "checkPwdVC: " + hasFocus + " editText " + editText);
        // Only losing focus triggers the check; e.g. leaving "abc" (3 characters) shakes the tip,
        // and an empty field fails too.
        if (!hasFocus)
        {
            // 校验长度, 8-16位
            String text = editText.getText().toString();
            // The upper bound rarely fails here because mTextWatcher already truncates input to
            // 16.
            boolean pwdLength = text.length() >= 8 && text.length() <= 16;
            if (!pwdLength)
            {
                shake();
            }
        }
    }

    public void updateAccountCacheUI(LoginAccountCache accountCache)
    {
        if (accountCache != null)
        {
            Log.d(TAG, "updateAccountCache: RegionInfo accountCache" + accountCache);
            // Both regions come straight from the cache; a null phone country leaves the picker
            // text unchanged.
            mPhoneCountry = accountCache.getPhoneAPPCountry();
            mServerAppCountry = accountCache.getServerPPCountry();
            if (mPhoneCountry != null)
            {
                codeChooseText.setText(String.format("+%s", mPhoneCountry.getCode()));
            }
        }
    }

    private void checkAccountRegion(boolean reset, String inputValue, LinearLayout linearLayout, TextView hintText)
    {
        // The hint appears only when the SDK reports all regions; otherwise this check does
        // nothing.
        if (!ImiSDKManager.getInstance().isAllRegion())
        {
            return;
        }
        //重置，隐藏提示文案栏
        if (reset)
        {
            UIUtils.showAccountRegionHint(false, linearLayout, hintText);
            return;
        }
        //获取国家码
        String codeCountry = (String) codeChooseText.getText();
        if (!TextUtils.isEmpty(codeCountry))
        {
            boolean matches = false;
            //将+替换为空
            codeCountry = codeCountry.replace("+", "");
            //输入的账号以国家码开头时显示提示
            if (inputValue.length() >= codeCountry.length() && inputValue.startsWith(codeCountry))
            {
                matches = true;
            }
            UIUtils.showAccountRegionHint(matches, linearLayout, hintText);
        }
    }

    /**
     * Gives anonymous callbacks the Activity itself where a plain this would refer to the callback
     * object.
     */
    public Activity activity()
    {
        return this;
    }
}
