/*
 * Reuses the code-login screen for account-plus-password login by overriding its hooks.
 * super.initInputViews calls the overridden setupNextStepWatcher, which finds the password box,
 * registers it with the next-step watcher, shows the password row and hides the code row; the rest
 * of initInputViews then styles that box. doNext validates the password format and calls loginUser
 * with the password and an empty code, and on success reuses the inherited handleAuthCode path.
 * updateSendButtonState is emptied and updateInputType no longer forces Email, so the inherited
 * loginType value chooses between phone and email handling.
 */
package com.veldevan.iot.aep.oa.page.mainlogin.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.veldevan.common.model.BaseBean;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.sdk.ImiSDKManager;
import com.veldevan.third_base.model.ILIotCountry;
import com.veldevan.comm.util.RegexUtils;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.independent.bean.UserInfo;
import com.veldevan.common.iot.protocol.IUserManager;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.iot.aep.oa.core.OACodeTips;
import com.veldevan.iot.model.LoginByPwdResult;
import com.veldevan.iot.aep.oa.page.IMISettingPasswordActivity;
import com.veldevan.iot.aep.widget.NextStepButtonWatcher;
import com.veldevan.iot.login.R;
import com.veldevan.comm.util.CPResourceUtil;
import com.fentaria.view.ImiDialog;
import com.fentaria.view.base.PasswordInputBox;

import java.lang.reflect.Field;

/**
 * 登录
 */
public class IMIPasswordLoginFragment extends IMICodeLoginFragment {
    private PasswordInputBox mPasswordInputBox;
    /**
     * Shared with the parent class, which starts the reset screen and checks its result with this
     * same value.
     */
    public static final int REQUEST_CODE_RESET_PASSWORD = 1005;

    @Override
    protected void setupNextStepWatcher() {
        // Assigned here rather than in initInputViews because super.initInputViews calls this
        // method before the lines after it run.
        mPasswordInputBox = findView("password_input");
        mPasswordInputBox.getEditText().setEllipsize(TextUtils.TruncateAt.END);
        NextStepButtonWatcher nextStepButtonWatcher = getNextStepButtonWatcher();
        nextStepButtonWatcher.addEditTexts(accountInputBox.getEditText(), mPasswordInputBox.getEditText());
        View view = findView(R.id.password_root);
        // Shows the password row and hides the code row, the reverse of the parent's layout.
        view.setVisibility(View.VISIBLE);
        view = findView(R.id.sms_code_root);
        view.setVisibility(View.GONE);
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        EditText editor = accountInputBox.getEditText();
        if (loginType == IUserManager.LoginType.Phone) {
            // Phone login gets its own hint, replacing the combined phone/email hint that
            // super.setupViews set.
            editor.setHint(R.string.account_pwd_name_hint_v2);
        } else {
            editor.setHint(getResources().getString(R.string.account_phone_v2) + "/" + getResources().getString(R.string.email_text));
        }
    }

    @Override
    protected void updateInputType() {
        // Unlike the parent, loginType is not overwritten, so its current value picks the
        // keyboard.
        if (loginType == IUserManager.LoginType.Phone) {
            accountInputBox.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        } else {
            accountInputBox.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        }
    }

    @Override
    protected void initInputViews() {
        super.initInputViews();
        NextStepButtonWatcher nextStepButtonWatcher = getNextStepButtonWatcher();
        nextStepButtonWatcher.addEditTexts(mPasswordInputBox.getEditText());
        smsCodeInputBox.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        // Password edits feed the same watcher as the account box.
        mPasswordInputBox.getInputBoxWithClear().addTextChangedListener(nextStepButtonWatcher);
        View view = mPasswordInputBox.findViewById(R.id.left_icon);
        if (view != null) {
            view.setVisibility(View.GONE);
        }
        // Looks the editor up by R.id.input inside the box and styles it only if found.
        EditText editText = mPasswordInputBox.findViewById(R.id.input);
        if (editText != null) {
            setCursorDrawableColor(editText, CPResourceUtil.getDrawableId(activity(), "et_cursor_color"));
            editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            editText.setTextColor(Color.BLACK);
        }
    }

    @Override
    public void setCursorDrawableColor(EditText editText, int drawableRes) {
        try {
            Field fCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            fCursorDrawableRes.setAccessible(true);
            fCursorDrawableRes.set(editText, drawableRes);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    @Override
    protected void setupButtons() {
        super.setupButtons();
        // Reveals the reset-password link that the parent hides.
        resetPasswordView.setVisibility(View.VISIBLE);
    }

    @Override
    public void doNext(final Button button) {
        // super.doNext is not called, so the parent's code-login request is never sent; the
        // password is taken untrimmed.
        final String account = accountInputBox.getEditText().getText().toString().trim();
        String pwd = mPasswordInputBox.getEditText().getText().toString();
        ILIotCountry appCountry = ImiSDKManager.getInstance().getCodeCountry(getActivity());
        hideKeyboard();
        // Format is checked before showLoading, so a rejected password needs no hideLoading.
        if (!RegexUtils.isPassword(pwd)) {
            ToastUtil.showMessage(activity(), R.string.input_format_tip);
            return;
        }
        showLoading();
        UserInfo userInfo = new UserInfo();
        if (loginType == IUserManager.LoginType.Phone) {
            userInfo.setMobile(account);
        } else {
            userInfo.setEmail(account);
        }
        // The password plus an empty code selects password login in loginUser.
        IndependentHelper.getCommUser().loginUser(userInfo, pwd, appCountry.getCode(),"", loginType,new ILCallback<BaseBean>() {
            @Override
            public void onSuccess(BaseBean baseBean) {
                if (!isAdded())return;
                LoginByPwdResult loginByPwdResult = (LoginByPwdResult) baseBean;
                String authCode = loginByPwdResult.getAuthCode();
                loginByPwdResult.getUid();
                handleAuthCode(authCode);
            }

            @Override
            public void onFailed(ILException e) {
                int code = e.getCode();
                String message = e.getMessage();
                if (!isAdded())return;
                hideLoading();
                // For error 10004 this screen shows a dialog, while the parent stays silent for
                // that code.
                if (code == 10004) {
                    showUserNotFoundDialog();
                } else {
                    OACodeTips.showOACodeTips(activity(), code, message);
                }
            }
        });

    }


    /**
     * 账号用户不存在
     */
    private void showUserNotFoundDialog() {
        ImiDialog imiDialog = ImiDialog.show(activity());
        imiDialog.setTitleText(R.string.account_login_auth_code_no_password);
        // Only the confirm button is shown, and both click handlers are empty.
        imiDialog.setCancelButtonShow(false);
        imiDialog.setOnClickDecisionListener(new ImiDialog.OnClickDecisionListener() {
            @Override
            public void onClickOk(View v) {

            }

            @Override
            public void onClickCancel(View v) {

            }
        });
    }

    @Override
    protected String getTitleText() {
        return getResources().getString(R.string.imi_account_login);
    }

    private void doShowSetPwd() {
        // Dialog whose confirm button opens IMISettingPasswordActivity; the cancel handler does
        // nothing.
        ImiDialog imiDialog = ImiDialog.show(activity());
        imiDialog.setTitleText(R.string.imi_sdk_openaccount_pwd_no_set_tips_title);
        imiDialog.setPositiveButton(R.string.open_setting);
        imiDialog.setOnClickDecisionListener(new ImiDialog.OnClickDecisionListener() {
            @Override
            public void onClickOk(View v) {
                Intent intent = IMISettingPasswordActivity.createIntent(activity());
                startActivity(intent);
            }

            @Override
            public void onClickCancel(View v) {

            }
        });
    }


    @Override
    protected void updateSendButtonState() {
        //密码登录不需要获取验证码
    }

    @Override
    public void handleArguments(Bundle bundle) {
        super.handleArguments(bundle);
        // Clears the password in addition to the parent's account prefill and code reset.
        mPasswordInputBox.getEditText().setText("");
    }
}
