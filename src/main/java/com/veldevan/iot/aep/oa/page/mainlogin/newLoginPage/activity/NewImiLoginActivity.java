/*
 * Hosts the two login pages in one container and swaps them when the switch link is tapped. show
 * hides the page on screen, adds or reveals the other one, and passes the typed account across.
 * showingPassword and the switch link's text track which page is up. On a first start with no
 * cached account, the device's region is looked up and the matching country is set as the code
 * country. Registration runs as a sub-activity, and its success also ends this screen logged in.
 * Back sets the cancel result.
 */
package com.veldevan.iot.aep.oa.page.mainlogin.newLoginPage.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.veldevan.base.IFragmentBundleCallback;
import com.veldevan.independent.bean.RegionCodeInfo;
import com.veldevan.independent.iot.api.req.compatible.CentralHelper;
import com.veldevan.independent.iot.ICommApi;
import com.veldevan.iot.aep.oa.page.mainlogin.fragment.IMICodeLoginFragment;
import com.veldevan.iot.aep.oa.page.mainlogin.fragment.IMIPasswordLoginFragment;
import com.veldevan.iot.aep.oa.page.register.NewRegistActivity;
import com.veldevan.iot.login.R;
import com.veldevan.iotplan.telvelia.iot.impl.bean.login.bean.LoginAccountCache;
import com.veldevan.sdk.ImiSDKManager;
import com.veldevan.third_base.country.ICountryManager;
import com.veldevan.third_base.model.ILIotCountry;

import java.util.List;

/**
 * The login screen: password login and verification-code login as two pages the user switches
 * between (the account typed on one page is carried to the other), and the way to register.
 * A successful login ends the screen with ICommApi.RESULT_LOGIN_SUCCESS (the login pages do that
 * themselves); leaving it with back gives RESULT_LOGIN_CANCEL.
 */
public class NewImiLoginActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request code of the registration screen, matched in onActivityResult.
     */
    public static final int REQUEST_REGISTER = 1004;
    private static final String TAG_PASSWORD = "login_password";
    private static final String TAG_CODE = "login_code";

    private IMIPasswordLoginFragment passwordFragment;
    private IMICodeLoginFragment codeFragment;
    private boolean showingPassword = true;
    private TextView switchView;

    public static Intent createIntent(Context context) {
        return new Intent(context, NewImiLoginActivity.class);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_imi_login);
        View back = findViewById(R.id.title_bar_return);
        if (back != null) {
            back.setOnClickListener(this);
        }
        switchView = findViewById(R.id.login_switch_mode);
        if (switchView != null) {
            switchView.setOnClickListener(this);
        }
        View register = findViewById(R.id.login_register);
        if (register != null) {
            register.setOnClickListener(this);
        }
        // After a re-creation the fragment manager already holds the pages under these tags, so
        // they are reused instead of being added twice; new ones are made only when missing.
        passwordFragment = (IMIPasswordLoginFragment) getSupportFragmentManager().findFragmentByTag(TAG_PASSWORD);
        codeFragment = (IMICodeLoginFragment) getSupportFragmentManager().findFragmentByTag(TAG_CODE);
        if (passwordFragment == null) {
            passwordFragment = new IMIPasswordLoginFragment();
        }
        if (codeFragment == null) {
            codeFragment = new IMICodeLoginFragment();
        }
        // Password login is always the first page shown, even after a re-creation in which code
        // login was on screen.
        showPasswordLogin();
        // A first start has no phone-code country saved yet (LoginAccountCache saves it after a
        // log-in): as the reset-password page does, take the region the start looks up from the
        // SIM and network (CentralHelper) and find it in the country list.
        if (LoginAccountCache.getAccountCache(this) == null) {
            CentralHelper.load(new CentralHelper.IPLMNLoadCallback<RegionCodeInfo>() {
                @Override
                public void onResult(RegionCodeInfo region) {
                    // The abbreviation is looked up only once the country list has arrived.
                    ImiSDKManager.getInstance().getAppCountryMgr().getAppCountryList(new ICountryManager.ICountryListCallBack() {
                        @Override
                        public void onSuccess(List<ILIotCountry> countryList) {
                            ImiSDKManager.getInstance().setCodeCountry(NewImiLoginActivity.this, ImiSDKManager.getInstance()
                                    .getAppCountryMgr().getBeanByAbbreviation(region.getNetWorkDomainAbbreviation()));
                        }

                        // A failed country list leaves the code country unset, and nothing is
                        // shown to the user.
                        @Override
                        public void onFail(String url, int code, String msg) {
                        }
                    });
                }

                // A failed region lookup is ignored the same way.
                @Override
                public void onFailed(int errorCode, String errorInfo) {
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_bar_return) {
            onBackPressed();
        } else if (id == R.id.login_switch_mode) {
            // The switch link toggles, and showingPassword decides which page comes next.
            if (showingPassword) {
                showCodeLogin();
            } else {
                showPasswordLogin();
            }
        } else if (id == R.id.login_register) {
            startActivityForResult(NewRegistActivity.createIntent(this), REQUEST_REGISTER);
        }
    }

    public void showPasswordLogin() {
        // The other page is passed both as the one to hide and as the source of the account.
        show(passwordFragment, TAG_PASSWORD, codeFragment);
        showingPassword = true;
        if (switchView != null) {
            switchView.setText(R.string.imi_account_text_sms_login_btn);
        }
    }

    public void showCodeLogin() {
        show(codeFragment, TAG_CODE, passwordFragment);
        showingPassword = false;
        if (switchView != null) {
            switchView.setText(R.string.imi_account_login);
        }
    }

    public boolean isShowingPasswordLogin() {
        return showingPassword;
    }

    public IMIPasswordLoginFragment getPasswordFragment() {
        return passwordFragment;
    }

    public IMICodeLoginFragment getCodeFragment() {
        return codeFragment;
    }

    /**
     * Shows one login page; the account typed on the other page is handed over.
     */
    private void show(Fragment target, String tag, IMICodeLoginFragment other) {
        // The account is read before the other page is hidden; a page never added gives no
        // account.
        String account = other != null && other.isAdded() ? other.getInputText() : null;
        androidx.fragment.app.FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
        if (other != null && other.isAdded()) {
            tx.hide(other);
        }
        if (target.isAdded()) {
            tx.show(target);
        } else {
            tx.add(R.id.login_fragment_container, target, tag);
        }
        // commitNow runs the transaction at once, so isAdded and getView below see the new state;
        // allowing state loss lets it run even after the state was saved.
        tx.commitNowAllowingStateLoss();
        // The account goes over only when the target implements IFragmentBundleCallback and
        // already has a view. On the first show from onCreate the code page is not added yet, so
        // no account is read and nothing is passed.
        if (account != null && target instanceof IFragmentBundleCallback && target.getView() != null) {
            Bundle bundle = new Bundle();
            // The account travels under the key "arg2" through handleArguments.
            bundle.putString("arg2", account);
            ((IFragmentBundleCallback) target).handleArguments(bundle);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // a registration ends logged in
        if (requestCode == REQUEST_REGISTER && resultCode == ICommApi.RESULT_LOGIN_SUCCESS) {
            // The result is passed on to whoever opened the login screen before it closes.
            setResult(ICommApi.RESULT_LOGIN_SUCCESS);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The result is set before super finishes the activity; the title bar's back arrow also
        // comes here, so both leave with RESULT_LOGIN_CANCEL.
        setResult(ICommApi.RESULT_LOGIN_CANCEL);
        super.onBackPressed();
    }
}
