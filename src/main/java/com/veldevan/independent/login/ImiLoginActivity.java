/*
 * Login screen that enables the login button only while the agreement box is checked, runs the
 * platform login component, and reports the outcome to its caller through setResult. A successful
 * login either finishes at once or, when the component returns "1", first opens the set-password
 * page and finishes only when that page returns RESULT_OK. The progress dialog shown on onLoading
 * stays up across that detour, and each handled outcome closes it. Errors and cancellation are
 * shown as toasts through toastHandler.
 */
package com.veldevan.independent.login;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.aliyun.iot.aep.component.router.Router;
import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.threadpool.WeakHandler;
import com.veldevan.independent.R;
import com.veldevan.independent.iot.ICommApi;
import com.veldevan.independent.utils.ExperiencePrivacyUtils;
import com.veldevan.sdk.ComponentListener;
import com.veldevan.sdk.login.LoginPlatform;
import com.veldevan.sdk.utils.TitleBarUtil;
import com.fentaria.loglib.Ilog;
import com.xiaomi.smarthome.common.ui.dialog.XQProgressDialog;

public class ImiLoginActivity extends BaseImiActivity implements View.OnClickListener {

    /**
     * Request code used to recognise the set-password page's result in onActivityResult.
     */
    private static final int REQUEST_CODE_SET_PWD = 2021;

    public static final int MSG_SHOW_TOAST = 0;

    private CheckBox ivAgree;
    private Button btnLogin;
    private XQProgressDialog mXQProgressDialog;
    private TextView mPrivacyBtn;
    private TextView mLicenseBtn;

    public final static String LOGIN_SET_PWD_URI = "link://account/pages/settingPassword";
    public final static String LOGIN_UPDATE_PWD_URI = "link://account/pages/updatePassword";


    /**
     * Shows msg.obj as a short toast for MSG_SHOW_TOAST; the login callbacks send their messages
     * here rather than building toasts themselves.
     */
    WeakHandler toastHandler = new WeakHandler((Handler.Callback) msg -> {
        if (msg.what == MSG_SHOW_TOAST) {
            Toast.makeText(ImiLoginActivity.this, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
        }

        return false;
    });

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    protected void handleIntent(Intent intent) {

    }

    @Override
    protected void initActivityNeed() {

    }

    @Override
    public void initView() {
        TitleBarUtil.enableTranslucentStatus(this.activity());
        ivAgree = (CheckBox) findView(R.id.ivAgree);
        btnLogin = (Button) findView(R.id.btnLogin);
        mPrivacyBtn = (TextView) findView(R.id.privacy_btn);
        mLicenseBtn = (TextView) findView(R.id.license_btn);
        checkAppVersionInfo();
    }

    private void checkAppVersionInfo() {
    }

    @Override
    public void initData() {

    }

    @Override
    public void setListener() {
        // Keeps the login button's enabled state equal to the agreement checkbox.
        ivAgree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                btnLogin.setEnabled(isChecked);
            }
        });

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doLoginForMI();
            }
        });
        mPrivacyBtn.setOnClickListener(this);
        mLicenseBtn.setOnClickListener(this);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onClick(View v) {
        // Compares view references, so only the two text buttons registered in setListener open
        // the license or privacy page, each titled with its own label text.
        if (v == mLicenseBtn) {
            ExperiencePrivacyUtils.startLicenseActivity(this.activity(), mLicenseBtn.getText().toString());
        } else if (v == mPrivacyBtn) {
            ExperiencePrivacyUtils.startPrivacyActivity(this.activity(), mPrivacyBtn.getText().toString());
        }
    }

    @Override
    public void onBackPressed() {
        // RESULT_LOGIN_CANCEL tells the caller the user left without logging in; RESULT_LOGIN_SUCCESS
        // means success.
        setResult(ICommApi.RESULT_LOGIN_CANCEL, new Intent());
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the login component first, whatever the request code, so it
        // can complete its own flows.
        LoginPlatform.getInstance().getLoginComponent().onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed set-password page ends the flow without success, so only the
        // progress dialog is closed and the activity stays open.
        if (resultCode != RESULT_OK) {
            if (requestCode == REQUEST_CODE_SET_PWD) {
                cancelXqProgressDialog();
            }
            return;
        }
        if (requestCode == REQUEST_CODE_SET_PWD) {
            loginFinish();
        }
    }

    private void loginFinish() {

        // Other components learn of the login through this local broadcast before the activity
        // closes with RESULT_LOGIN_SUCCESS.
        LocalBroadcastManager.getInstance(this.activity()).sendBroadcast(new Intent("ACTION_login_success"));

        setResult(ICommApi.RESULT_LOGIN_SUCCESS);
        finish();
        cancelXqProgressDialog();
    }


    private void doLoginForMI() {
        LoginPlatform.getInstance().getLoginComponent().login(this, new ComponentListener<String>() {
            @Override
            public void onLoading() {
                showXqProgressDialog();
            }

            @Override
            public void onSuccess(String s) {
                // A result of exactly "1" routes to the set-password page and defers finishing to
                // onActivityResult, leaving the progress dialog open meanwhile. Any other value,
                // including null, finishes now.
                if (TextUtils.equals(s, "1")) {
                    Router.getInstance().toUrlForResult(activity(), LOGIN_SET_PWD_URI, REQUEST_CODE_SET_PWD);
                } else {
                    loginFinish();
                }
            }

            @Override
            public void onError(String error, int errorCode) {
                Ilog.e(TAG, "doLoginForMI  onError  error " + error + " reason" + errorCode);
                cancelXqProgressDialog();
                Message message = Message.obtain();
                message.what = MSG_SHOW_TOAST;
                // The toast text joins the message and the code: error "timeout" with code 8
                // becomes "timeout(8)".
                message.obj = (error + "(" + errorCode + ")");
                toastHandler.sendMessage(message);
            }

            @Override
            public void onCancel() {
                cancelXqProgressDialog();
                Message message = Message.obtain();
                message.what = MSG_SHOW_TOAST;
                message.obj = (getResources().getString(R.string.launcher_login_cancel));
                toastHandler.sendMessage(message);
            }
        });

    }


    /**
     * Cancels any dialog still showing before creating a new one, so repeated onLoading calls do
     * not stack dialogs. The dialog is not cancelable, so the user cannot dismiss it while login
     * runs.
     */
    private void showXqProgressDialog() {
        if (mXQProgressDialog != null) {
            mXQProgressDialog.cancel();
            mXQProgressDialog = null;
        }
        mXQProgressDialog = new XQProgressDialog(this.activity());
        mXQProgressDialog.setMessage(getResources().getString(R.string.launcher_login_ing));
        mXQProgressDialog.setCancelable(false);
        mXQProgressDialog.show();
    }


    /**
     * Can be called from the login callbacks on any thread; the check and the cancel run on the UI
     * thread, and a repeated call finds the field null and does nothing.
     */
    private void cancelXqProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mXQProgressDialog != null) {
                    mXQProgressDialog.cancel();
                    mXQProgressDialog = null;
                }
            }
        });
    }

}
