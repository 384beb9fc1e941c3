/*
 * Registration screen where the user enters a verification code sent to the account passed in by
 * intent extras. initData reads the account, sim code, domain abbreviation and login type, then
 * calls handleSendCode. That method either resumes an unfinished 60-second countdown or goes
 * through captchaPreCheck, an optional captcha and then sendCode. A successful send stores the
 * send time in the static TimeUtils.LAST_COUNT_TIME and the account in shared preferences, and the
 * next launch reads both back to decide whether to resend. The next button checks the code with
 * the user manager and returns it to the caller as the "auth_code" extra with RESULT_OK.
 */
package com.veldevan.iot.aep.oa.page.register;

import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.util.SharePreUtil;
import com.veldevan.comm.util.TimeUtils;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.iot.protocol.IUserManager;
import com.veldevan.independent.utils.ExperiencePrivacyUtils;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.iot.aep.oa.codeprotect.CodeProtectUtils;
import com.veldevan.iot.aep.oa.core.net.OACodeTips;
import com.veldevan.iot.aep.oa.core.net.OauthNetApi;
import com.veldevan.iot.aep.utils.AccountStringUtil;
import com.veldevan.iot.login.R;
import com.veldevan.sdk.ImiSDKManager;
import com.veldevan.third_base.country.CountryUtils;
import com.fentaria.utils.DensityUtil;
import com.fentaria.view.ImiDialogV2;
import com.fentaria.view.ImiNextStepButtonWatcher;
import com.fentaria.view.base.SmsCodeWidget;
import com.fentaria.view.guideview.DimenUtil;

import java.text.MessageFormat;

public class RegistAuthActivity extends BaseImiActivity implements View.OnClickListener {
    private SmsCodeWidget smsCodeWidget;
    private TextView mLoginTips;
    private CheckBox ivAgreeCb;
    /**
     * Starts from ImiSDKManager.isAllRegion() and is copied into the checkbox in initView; after
     * that only the checkbox listener changes it.
     */
    private boolean isAgree = ImiSDKManager.getInstance().isAllRegion();
    private Button btnNext;
    private View mLlAgreeWrap;
    /**
     * Enables or disables btnNext from the contents of the code input; setListener connects it to
     * the widget's edit text and to the button.
     */
    private final ImiNextStepButtonWatcher mNextStepButtonWatcher = new ImiNextStepButtonWatcher();
    private String account;
    private IUserManager.LoginType loginType;
    private String simCode;
    private String domainAbbreviation;
    private TextView tvAuthCodeHint;
    private TextView tvNotReceiveCode;
    private Button mSend;

    @Override
    public int getLayoutId() {
        return R.layout.module_account_acitivity_register_auth;
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        // Without an intent, every extra stays null and no code is sent, because handleSendCode is
        // never reached.
        if (intent == null) {
            return;
        }
        account = intent.getStringExtra("regist_account");
        simCode = intent.getStringExtra("sim_code");
        domainAbbreviation = intent.getStringExtra("domain_abbreviation");
        loginType = (IUserManager.LoginType) intent.getSerializableExtra("login_type");
        // Runs after the extras are read because the send and hint paths use account, simCode and
        // loginType; it also uses smsCodeWidget, so initView must already have run.
        handleSendCode();
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void initView() {
        // The title bar is hidden, so leaving the screen relies on the separate R.id.back view
        // that setListener wires to onClick.
        findView(R.id.title_bar).setVisibility(View.INVISIBLE);
        smsCodeWidget = findViewById(R.id.sms_code_widget);
        mLoginTips = findViewById(R.id.login_tips);
        ivAgreeCb = findViewById(R.id.ivAgree);
        btnNext = findViewById(R.id.next);
        tvAuthCodeHint = findViewById(R.id.pwd_register_title);

        ivAgreeCb.setChecked(isAgree);
        mLlAgreeWrap = findViewById(R.id.ll_agree_wrap);
        // The agreement row stays hidden, so the user can't change the checkbox on this screen and
        // isAgree keeps its initial value.
        mLlAgreeWrap.setVisibility(View.GONE);

        tvNotReceiveCode = findViewById(R.id.regist_not_receive_code);
        tvNotReceiveCode.setOnClickListener(this);

        initSmsCodeView();
        initSpanText();
        initCheckedChangeListener();
    }

    @Override
    public void onClick(View v) {
        // One listener serves back, next and the "not received" link, and the view id chooses the
        // action.
        int id = v.getId();
        if (id == R.id.back) {
            finish();
        } else if (id == R.id.next) {
            handleBtnNext();

        } else if (id == R.id.regist_not_receive_code) {
            showVerifyCodeTipDialog();
        }
    }

    @Override
    protected void handleIntent(Intent intent) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown when the activity is destroyed, so the timer doesn't keep ticking on
        // a closed screen.
        if (smsCodeWidget != null)
            smsCodeWidget.cancelTimer();
    }

    @Override
    public void setListener() {
        findView(R.id.back).setOnClickListener(this);
        btnNext.setOnClickListener(this);
        // The watcher listens on the clearable input box but checks the widget's edit text, and it
        // needs both links plus the button before it can toggle the next button.
        smsCodeWidget.getInputBoxWithClear().addTextChangedListener(mNextStepButtonWatcher);
        mNextStepButtonWatcher.addEditTexts(smsCodeWidget.getEditText());
        mNextStepButtonWatcher.setNextStepButton(btnNext);
    }

    @Override
    protected void initActivityNeed() {

    }

    private void initCheckedChangeListener() {
        ivAgreeCb.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> {
            RegistAuthActivity.this.isAgree = isChecked;
        });
    }

    private void initSmsCodeView() {
        mSend = findViewById(R.id.send);
        addSendListener();

    }

    private void initSpanText() {
        String text1 = getResources().getString(R.string.imi_account_term_prefix);
        final String text2 = getResources().getString(R.string.launcher_license_btn);
        final String text3 = getResources().getString(R.string.launcher_privacy_btn);
        String text4 = getResources().getString(R.string.login_of_local_number);
        // Builds "prefix + license + & + privacy". For example, with prefix length 5, license
        // length 4 and privacy length 6, the license span covers [5,9), "&" sits at 9 and the
        // privacy span covers [10,16).
        SpannableString spanStr = new SpannableString(text1 + text2 + "&" + text3);

        int text2Start = text1.length();
        // The +1 skips the single "&" between the two link texts; the two "Length" variables are
        // really exclusive end offsets, not lengths.
        int text3Start = text2Start + text2.length() + 1;
        int text2Length = text2Start + text2.length();
        int text3Length = text3Start + text3.length();

        // Sets a 10sp size over the whole string before the clickable spans are added, so both
        // links share that size.
        spanStr.setSpan(new AbsoluteSizeSpan(DimenUtil.sp2px(activity(), 10)),
                0, spanStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ExperiencePrivacyUtils.startLicenseActivity(activity(), text2);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Colors the link text with main_color and removes the default underline that
                // ClickableSpan would draw.
                ds.setColor(getResources().getColor(R.color.main_color));
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan oneClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ExperiencePrivacyUtils.startPrivacyActivity(activity(), text3);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.main_color));
                ds.setUnderlineText(false);
            }
        };
        spanStr.setSpan(clickableSpan, text2Start, text2Length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanStr.setSpan(oneClickableSpan, text3Start, text3Length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mLoginTips.setText(spanStr);
        // Without LinkMovementMethod, taps on the TextView would not reach the ClickableSpan
        // onClick handlers.
        mLoginTips.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void handleSendCode() {
        long time = System.currentTimeMillis();
        long lastTime = TimeUtils.LAST_COUNT_TIME;
        // Resumes the countdown only if an earlier send time exists and the stored account matches
        // the current one; otherwise a fresh code is requested.
        if (lastTime > 0 && SharePreUtil.getString(getApplication(), "regist_auth_account", "").equals(account)) {
            // Whole seconds left of the 60-second cooldown. For example, 20,500 ms elapsed gives
            // 60 - 20 = 40, so the timer restarts at 40.
            long cutTime = 60 - (time - lastTime) / 1000;
            // If 60 or more seconds have passed, cutTime is 0 or less. If under one second has
            // passed, it is exactly 60. In both cases the code falls through to a new send.
            if (cutTime > 0 && cutTime < 60) {
                smsCodeWidget.startTimer((int) cutTime);
                showAuthCodeHint(loginType, simCode);
                return;
            }
        }
        // Requests a new code 300 ms later through mHandler instead of straight away.
        mHandler.postDelayed(() -> captchaPreCheck(), 300);
    }

    /**
     * 客户端进图形验证码判断
     */
    private void addSendListener() {
        // Every tap on the widget's send button goes through the same captcha pre-check as the
        // automatic first send.
        smsCodeWidget.addSendClickListener(v -> captchaPreCheck());
    }

    private void captchaPreCheck() {
        showComProgressDialog();
        // A failed pre-check still sends the code without a captcha; only a true result shows the
        // captcha first.
        CodeProtectUtils.captchaPreCheck(account, new ILCallback<Boolean>() {
            @Override
            public void onFailed(ILException e) {
                cancelComProgressDialog();
                sendCode();
            }

            @Override
            public void onSuccess(Boolean needShowCaptcha) {
                cancelComProgressDialog();
                if (needShowCaptcha) {
                    showCaptcha();
                } else {
                    sendCode();
                }
            }
        });
    }

    public void showCaptcha() {
        CodeProtectUtils.showCaptcha(this, account, new ILCallback<Integer>() {
            @Override
            public void onFailed(ILException e) {
                // Any captcha failure except code 5 shows the system-busy toast, and code 5 fails
                // silently; the code is sent only on success.
                if (e.getCode() != 5) {
                    ToastUtil.showMessage(activity(), R.string.imi_error_system_busy);
                }
            }

            @Override
            public void onSuccess(Integer integer) {
                sendCode();
            }
        });
    }

    private void sendCode() {
        // An empty or null account stops here with a prompt, before any progress dialog is shown.
        if (TextUtils.isEmpty(account)) {
            ToastUtil.showMessage(activity(), R.string.imi_account_input_mobile);
            return;
        }
        showComProgressDialog();

        OauthNetApi.getInstance().sendValidateCodeRegister(account,
                domainAbbreviation, simCode, loginType,
                new ILCallback<Object>() {
                    @Override
                    public void onFailed(ILException e) {
                        cancelComProgressDialog();
                        OACodeTips.checkMobileCodeError(activity(), e.getCode(), e.getMessage());
                    }

                    @Override
                    public void onSuccess(Object o) {
                        // Saving the time and the account here is what allows handleSendCode to
                        // resume the countdown on a later launch for the same account.
                        TimeUtils.LAST_COUNT_TIME = System.currentTimeMillis();
                        SharePreUtil.putString(getApplication(), "regist_auth_account", account);
                        // Moves focus to the code field and starts the full 60-second timer, then
                        // shows the "sent to" hint.
                        smsCodeWidget.getEditText().requestFocus();
                        smsCodeWidget.startTimer(60);
                        cancelComProgressDialog();
                        showAuthCodeHint(loginType, simCode);
                    }
                });
    }

    /**
     * 协议dialog
     */
    private void showAgreeDialog() {
        // Builds the same "prefix + license + & + privacy" layout and offsets as initSpanText, but
        // at 15sp with new_main_color, and shows it as the title of a dialog.
        String text1 = getResources().getString(R.string.imi_please_read_and_agree);
        final String text2 = getResources().getString(R.string.launcher_license_btn);
        final String text3 = getResources().getString(R.string.launcher_privacy_btn);
        SpannableString spanStr = new SpannableString(text1 + text2 + "&" + text3);

        int text2Start = text1.length();
        int text3Start = text2Start + text2.length() + 1;
        int text2Length = text2Start + text2.length();
        int text3Length = text3Start + text3.length();

        spanStr.setSpan(new AbsoluteSizeSpan(DimenUtil.sp2px(activity(), 15)),
                0, spanStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ExperiencePrivacyUtils.startLicenseActivity(activity(), text2);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.new_main_color));
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan oneClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ExperiencePrivacyUtils.startPrivacyActivity(activity(), text3);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.new_main_color));
                ds.setUnderlineText(false);
            }
        };

        spanStr.setSpan(clickableSpan, text2Start, text2Length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanStr.setSpan(oneClickableSpan, text3Start, text3Length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The dialog has only a positive button, and both decision callbacks are empty, so a click
        // just closes it.
        ImiDialogV2 imiDialogV2 = ImiDialogV2.show(activity());
        imiDialogV2.getTitleView().setText(spanStr);
        imiDialogV2.getTitleView().setGravity(Gravity.START);
        imiDialogV2.setCancelButtonShow(false);
        imiDialogV2.setPositiveButton(R.string.know_button);
        // Needed so that the license and privacy spans in the dialog title respond to taps.
        imiDialogV2.getTitleView().setMovementMethod(LinkMovementMethod.getInstance());
        imiDialogV2.setOnClickDecisionListener(new ImiDialogV2.OnClickDecisionListener() {
            @Override
            public void onClickCancel(View v) {

            }

            @Override
            public void onClickOk(View v) {

            }
        });
    }


    /**
     * 显示验证码已发送提示
     */
    private void showAuthCodeHint(IUserManager.LoginType type, String simCode) {
        // Phone accounts show "+" plus the sim code and a tab before the masked account; any other
        // login type shows only a tab and the masked account.
        if (type == IUserManager.LoginType.Phone) {
            tvAuthCodeHint.setText(MessageFormat.format("{0}{1}{2}",
                    getResources().getString(R.string.imi_has_been_sent_verification_code_to),
                    "+" + simCode + "\t", AccountStringUtil.hideAccountString(account)));
        } else {
            tvAuthCodeHint.setText(MessageFormat.format("{0}{1}", getResources().getString(R.string.imi_has_been_sent_verification_code_to),
                    "\t" + AccountStringUtil.hideAccountString(account)));
        }
        tvAuthCodeHint.setTextColor(ContextCompat.getColor(this, R.color.select_text));
        tvAuthCodeHint.setTextSize(12);
    }

    /**
     * 无法获取验证码提示
     */
    private void showVerifyCodeTipDialog() {
        ImiDialogV2 imiDialogV2 = ImiDialogV2.show(activity());
        // Chooses the inland or foreign text for "can't receive the code" based on
        // CountryUtils.isChina().
        if (CountryUtils.isChina()) {
            imiDialogV2.getTitleView().setText(R.string.imi_can_not_receive_code_region_inland);
        } else {
            imiDialogV2.getTitleView().setText(R.string.imi_can_not_receive_code_region_foreign);
        }

        // Sets the content height to 326dp converted to pixels for the current display density.
        imiDialogV2.setContentHeight(DensityUtil.dip2px(activity(), 326));
        imiDialogV2.getTitleView().setGravity(Gravity.START);
        imiDialogV2.getTitleView().setTextColor(getResources().getColor(R.color.class_V));
        imiDialogV2.setCancelButtonShow(false);
        imiDialogV2.setPositiveButton(R.string.know_button);
        // Lets any links in the help text respond to taps.
        imiDialogV2.getTitleView().setMovementMethod(LinkMovementMethod.getInstance());
        imiDialogV2.setOnClickDecisionListener(new ImiDialogV2.OnClickDecisionListener() {
            @Override
            public void onClickCancel(View v) {

            }

            @Override
            public void onClickOk(View v) {

            }
        });
    }

    //注册账户下一步
    private void handleBtnNext() {
        // The code is read once, at click time; onSuccess returns this captured value even if the
        // field changes afterwards.
        String authCode = smsCodeWidget.getEditText().getText().toString();

        // Checks the code against the same account, sim code and login type that were used to send
        // it.
        IndependentHelper.getCommUser().checkRegistAuthCode(authCode, account, simCode, loginType,
                new ILCallback<Object>() {
                    @Override
                    public void onFailed(ILException e) {
                        cancelComProgressDialog();
                        // For email accounts (those containing "@"), error 10008 is changed to
                        // 10009 before the tip is shown, so the user sees the message for 10009
                        // instead.
                        if (e.getCode() == 10008
                                && account.contains("@")) {
                            e.setErrCode(10009);
                        }
                        OACodeTips.showOACodeTips(e.getCode(), e.getInfo());
                    }

                    @Override
                    public void onSuccess(Object data) {
                        // Resetting the time to 0 makes the lastTime > 0 test in handleSendCode
                        // fail, so the next registration sends a fresh code instead of resuming
                        // the countdown.
                        TimeUtils.LAST_COUNT_TIME = 0;
                        cancelComProgressDialog();
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("auth_code", authCode);
                        // The caller receives the verified code in the "auth_code" extra along
                        // with RESULT_OK.
                        setResult(RESULT_OK, resultIntent);
                        // Passes the current text to the watcher again so the next button's state
                        // is refreshed before the screen closes.
                        mNextStepButtonWatcher.afterTextChanged(smsCodeWidget.getEditText().getText());
                        finish();
                    }
                });
    }
}
