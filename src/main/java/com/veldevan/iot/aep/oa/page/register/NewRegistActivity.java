/*
 * Runs registration in two phases on one next button. While authCode is null, a tap validates the
 * account, the agreement and the country, then opens RegistAuthActivity. Once that returns a code,
 * the password area appears and the next tap registers. A successful registration leads straight
 * into a login through the platform login component, which broadcasts the login locally and ends
 * with the success result. The country comes from the app's country manager at start and can be
 * changed with the router chooser; loginType, account and authCode carry the state between the
 * phases.
 */
package com.veldevan.iot.aep.oa.page.register;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.iot.protocol.IUserManager;
import com.veldevan.common.model.BaseBean;
import com.veldevan.independent.bean.UserInfo;
import com.veldevan.independent.iot.ICommApi;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.iot.aep.utils.AccountStringUtil;
import com.veldevan.iot.aep.utils.RouterKey;
import com.veldevan.iot.login.R;
import com.veldevan.iot.model.LoginByPwdResult;
import com.veldevan.sdk.ComponentListener;
import com.veldevan.sdk.ImiSDKManager;
import com.veldevan.sdk.login.LoginPlatform;
import com.veldevan.third_base.model.ILIotCountry;

/**
 * Registering an account: the phone number or e-mail and its country, agreement to the terms,
 * then the verification code (RegistAuthActivity), then the password twice. The new account is
 * logged in at once; the screen then ends with ICommApi.RESULT_LOGIN_SUCCESS.
 */
public class NewRegistActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request code of RegistAuthActivity; its OK result carries the code under "auth_code".
     */
    public static final int REQUEST_AUTH_CODE = 1001;

    /** shortest password the server takes */
    public static final int PASSWORD_MIN_LENGTH = 8;

    private EditText accountInput;
    private TextView regionText;
    private CheckBox agreeBox;
    private View passwordRoot;
    private EditText passwordInput;
    private EditText passwordAgainInput;

    /**
     * Null until the country manager answers or the user chooses one; requestCode will not go on
     * while it is null.
     */
    private ILIotCountry country;
    private IUserManager.LoginType loginType = IUserManager.LoginType.Email;
    private String account;
    /**
     * Null until RegistAuthActivity returns OK, and its value decides what the next button does.
     */
    private String authCode;

    public static Intent createIntent(Context context) {
        return new Intent(context, NewRegistActivity.class);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_regist);
        View back = findViewById(R.id.title_bar_return);
        if (back != null) {
            back.setOnClickListener(v -> finish());
        }
        accountInput = findViewById(R.id.regist_account);
        regionText = findViewById(R.id.regist_region);
        agreeBox = findViewById(R.id.regist_agree);
        passwordRoot = findViewById(R.id.regist_password_root);
        passwordInput = findViewById(R.id.regist_password);
        passwordAgainInput = findViewById(R.id.regist_password_again);
        findViewById(R.id.next).setOnClickListener(this);
        if (regionText != null) {
            regionText.setOnClickListener(this);
        }
        if (passwordRoot != null) {
            // The password fields stay hidden until a code has been verified.
            passwordRoot.setVisibility(View.GONE);
        }
        // A RuntimeException from the country manager counts as no country, so the screen still
        // opens and requestCode later asks for an area.
        try {
            country = ImiSDKManager.getInstance().getAppCountryMgr().getCountry();
        } catch (RuntimeException e) {
            country = null;
        }
        showRegion();
    }

    private void showRegion() {
        if (regionText != null && country != null) {
            regionText.setText(country.getAreaName() + " +" + country.getCode());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.regist_region) {
            // With no country known, the chooser opens with an empty region.
            RouterKey.toCodeChoose(this, country == null ? "" : country.getDomainAbbreviation());
        } else if (id == R.id.next) {
            // An OK result without the "auth_code" extra leaves this null, which keeps the screen
            // in the first phase.
            if (authCode == null) {
                requestCode();
            } else {
                register();
            }
        }
    }

    /**
     * Checks the account and the agreement, then lets RegistAuthActivity send and check the code.
     */
    public void requestCode() {
        // Kept in the field because register() later sends exactly this trimmed text.
        account = accountInput.getText().toString().trim();
        int kind = AccountStringUtil.matchEmail(account);
        // Phone numbers and e-mail addresses both pass; only text neither pattern accepts is
        // refused, e.g. "12ab".
        if (kind == AccountStringUtil.ACCOUNT_INVALID) {
            Toast.makeText(this, R.string.imi_account_format_error, Toast.LENGTH_SHORT).show();
            return;
        }
        // A layout without the agreement box skips this check.
        if (agreeBox != null && !agreeBox.isChecked()) {
            Toast.makeText(this, R.string.imi_regist_agree_first, Toast.LENGTH_SHORT).show();
            return;
        }
        if (country == null) {
            Toast.makeText(this, R.string.imi_login_select_area, Toast.LENGTH_SHORT).show();
            return;
        }
        // loginType follows the account's form: "+8613812345678" matches the phone pattern and
        // becomes Phone.
        loginType = kind == AccountStringUtil.ACCOUNT_EMAIL ? IUserManager.LoginType.Email : IUserManager.LoginType.Phone;
        Intent intent = new Intent(this, RegistAuthActivity.class);
        intent.putExtra("regist_account", account);
        intent.putExtra("sim_code", country.getCode());
        intent.putExtra("domain_abbreviation", country.getDomainAbbreviation());
        intent.putExtra("login_type", loginType);
        startActivityForResult(intent, REQUEST_AUTH_CODE);
    }

    /**
     * Registers with the checked code and the password, then logs the new account in.
     */
    public void register() {
        String pwd = passwordInput.getText().toString();
        String pwdAgain = passwordAgainInput.getText().toString();
        // Equality is checked before length, so "abc12345" with "abc12346" gets the mismatch
        // message, while two equal 7-character entries get the length message.
        if (!TextUtils.equals(pwd, pwdAgain)) {
            Toast.makeText(this, R.string.device_more_add_pin_error, Toast.LENGTH_SHORT).show();
            return;
        }
        // Eight characters is the minimum: "abc12345" passes and "abc1234" (7) is refused.
        if (pwd.length() < PASSWORD_MIN_LENGTH) {
            Toast.makeText(this, R.string.imi_sdk_open_account_text_register_password_rule, Toast.LENGTH_SHORT).show();
            return;
        }
        UserInfo userInfo = new UserInfo();
        if (loginType == IUserManager.LoginType.Phone) {
            userInfo.setMobile(account);
        } else {
            userInfo.setEmail(account);
        }
        // country is non-null here: register only runs after requestCode passed its country check,
        // and the chooser only replaces it with a non-null choice.
        userInfo.setDomainAbbreviation(country.getDomainAbbreviation());
        IndependentHelper.getCommUser().register(userInfo, pwd, authCode, country.getCode(), loginType, new ILCallback<BaseBean>() {
            @Override
            public void onSuccess(BaseBean result) {
                // Only a LoginByPwdResult carries a code for the login that follows; any other
                // answer logs in with null.
                String code = result instanceof LoginByPwdResult ? ((LoginByPwdResult) result).getAuthCode() : null;
                runOnUiThread(() -> login(code));
            }

            @Override
            public void onFailed(ILException e) {
                // The screen stays open with authCode kept, so the next tap registers again with
                // the same code.
                runOnUiThread(() -> Toast.makeText(NewRegistActivity.this, e.getMessage() + "(" + e.getCode() + ")", Toast.LENGTH_SHORT).show());
            }
        });
    }

    private void login(String code) {
        Bundle bundle = new Bundle();
        // The code from the register answer goes to the login component under
        // "result_auth_imi_uid".
        bundle.putString("result_auth_imi_uid", code);
        LoginPlatform.getInstance().getLoginComponent().login(this, bundle, new ComponentListener<String>() {
            @Override
            public void onSuccess(String result) {
                // Other screens of the app are told of the login before this one ends with the
                // success result that NewImiLoginActivity passes on.
                LocalBroadcastManager.getInstance(NewRegistActivity.this).sendBroadcast(new Intent("ACTION_login_success"));
                setResult(ICommApi.RESULT_LOGIN_SUCCESS);
                finish();
            }

            @Override
            public void onError(String reason, int code) {
                Toast.makeText(NewRegistActivity.this, reason + "(" + code + ")", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel() {
                // A cancelled login ends the screen without setting a result, so the opener gets
                // the default RESULT_CANCELED.
                finish();
            }

            @Override
            public void onLoading() {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled sub-screens change nothing: backing out of the code page keeps authCode null
        // and the screen in the first phase.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_AUTH_CODE) {
            authCode = data.getStringExtra("auth_code");
            if (passwordRoot != null) {
                passwordRoot.setVisibility(View.VISIBLE);
            }
            // The account is locked so that the registered account stays the one the code was sent
            // to.
            accountInput.setEnabled(false);
        } else if (requestCode == RouterKey.REQUEST_CODE_CHOOSE) {
            String abbr = data.getStringExtra("key_country_result");
            ILIotCountry chosen = ImiSDKManager.getInstance().getAppCountryMgr().getBeanByAbbreviation(abbr);
            // An abbreviation the manager does not know gives null and keeps the previous country.
            if (chosen != null) {
                country = chosen;
                showRegion();
            }
        }
    }
}
