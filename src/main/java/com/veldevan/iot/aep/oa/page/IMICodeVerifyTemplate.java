/*
 * onCreate fills a fixed layout, and if initialAccount gives a non-empty value the account field
 * is filled and locked. The send button runs sendCode, which sorts the account text with
 * AccountStringUtil, sets loginType from it and asks OauthNetApi for a code. On success a
 * one-minute CountDownTimer shows the seconds left on the button and re-enables it at the end; on
 * failure the button is re-enabled at once. The next button checks that both fields are filled and
 * hands them, trimmed, to onVerify. onDestroy cancels the timer.
 */
package com.veldevan.iot.aep.oa.page;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.iot.protocol.IUserManager;
import com.veldevan.iot.aep.oa.core.net.OauthNetApi;
import com.veldevan.iot.aep.utils.AccountStringUtil;
import com.veldevan.iot.login.R;
import com.veldevan.sdk.ImiSDKManager;
import com.veldevan.third_base.model.ILIotCountry;

/**
 * Frame of the account pages that check a verification code: the account (given by the caller
 * or typed in), a button that sends the code (then counts down a minute), the code field and the
 * next button, which hands account and code to onVerify().
 */
public abstract class IMICodeVerifyTemplate extends AppCompatActivity implements View.OnClickListener {

    /**
     * The wait between sends; the button shows the time left as whole seconds, rounded down.
     */
    public static final long RESEND_WAIT_MS = 60_000;

    protected EditText accountInput;
    protected EditText codeInput;
    protected Button sendButton;
    protected Button nextButton;
    /**
     * Phone until sendCode sorts the account; subclasses read the value set by the last send.
     */
    protected IUserManager.LoginType loginType = IUserManager.LoginType.Phone;
    private CountDownTimer timer;

    protected abstract String getTitleText();

    /**
     * The account the code goes to, or null when the user types it.
     */
    protected abstract String initialAccount();

    /**
     * The code was typed: check it (and do what the page is for).
     */
    protected abstract void onVerify(String account, String code);

    /**
     * What the code is for (OauthNetApi.SUBJECT_*).
     */
    protected int getSubjectType() {
        return OauthNetApi.SUBJECT_LOGIN;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every subclass shares this layout, and the four views below must exist in it, since they
        // are used directly.
        setContentView(R.layout.activity_imi_code_verify);
        View back = findViewById(R.id.title_bar_return);
        if (back != null) {
            back.setOnClickListener(v -> finish());
        }
        TextView title = findViewById(R.id.title_bar_title);
        if (title != null) {
            title.setText(getTitleText());
        }
        accountInput = findViewById(R.id.verify_account);
        codeInput = findViewById(R.id.verify_code);
        sendButton = findViewById(R.id.verify_send);
        nextButton = findViewById(R.id.next);
        sendButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        String account = initialAccount();
        if (!TextUtils.isEmpty(account)) {
            accountInput.setText(account);
            // A preset account is locked, so the code can only go to the account the caller named.
            accountInput.setEnabled(false);
        }
    }

    protected String countryCode() {
        try {
            // No country, or any runtime failure in the lookup, gives an empty code instead of an
            // exception.
            ILIotCountry country = ImiSDKManager.getInstance().getAppCountryMgr().getCodeCountry(this);
            return country == null ? "" : country.getCode();
        } catch (RuntimeException e) {
            return "";
        }
    }

    protected String account() {
        // Trimmed, so spaces the user typed around the account never reach the server or onVerify.
        return accountInput.getText().toString().trim();
    }

    @Override
    public void onClick(View v) {
        if (v == sendButton) {
            sendCode();
        } else if (v == nextButton) {
            String account = account();
            String code = codeInput.getText().toString().trim();
            // Both must be non-empty after trimming; one toast covers either case, and onVerify is
            // not called.
            if (TextUtils.isEmpty(account) || TextUtils.isEmpty(code)) {
                Toast.makeText(this, R.string.imi_account_input_code, Toast.LENGTH_SHORT).show();
                return;
            }
            onVerify(account, code);
        }
    }

    /**
     * Sends a code to the account (an SMS to a phone, a mail to an e-mail address).
     */
    public void sendCode() {
        String account = account();
        // Anything that is not invalid and not an e-mail is treated as a phone.
        int kind = AccountStringUtil.matchEmail(account);
        if (kind == AccountStringUtil.ACCOUNT_INVALID) {
            Toast.makeText(this, R.string.imi_account_format_error, Toast.LENGTH_SHORT).show();
            return;
        }
        loginType = kind == AccountStringUtil.ACCOUNT_EMAIL ? IUserManager.LoginType.Email : IUserManager.LoginType.Phone;
        // Disabled before the request so a second tap cannot send twice; only a failure or the end
        // of the countdown turns it back on.
        sendButton.setEnabled(false);
        OauthNetApi.getInstance().sendValidateCode(account, countryCode(), loginType, getSubjectType(), new ILCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                // The countdown touches views, so it starts on the UI thread.
                runOnUiThread(() -> startCountDown());
            }

            @Override
            public void onFailed(ILException e) {
                runOnUiThread(() -> {
                    sendButton.setEnabled(true);
                    showError(e);
                });
            }
        });
    }

    private void startCountDown() {
        // Focus moves to the code field, which the user fills next.
        codeInput.requestFocus();
        timer = new CountDownTimer(RESEND_WAIT_MS, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Whole seconds rounded down: 42,700 ms left shows 42.
                sendButton.setText(String.valueOf(millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                sendButton.setText(R.string.imi_account_text_re_sms_code_get);
                sendButton.setEnabled(true);
            }
        }.start();
    }

    protected void showError(ILException e) {
        // Message and code together: a message "Busy" with code 1001 shows "Busy(1001)", and a
        // null message shows just "(1001)".
        Toast.makeText(this, (e.getMessage() == null ? "" : e.getMessage()) + "(" + e.getCode() + ")", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        // Stops the timer so its callbacks do not touch a destroyed page's views.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }
}
