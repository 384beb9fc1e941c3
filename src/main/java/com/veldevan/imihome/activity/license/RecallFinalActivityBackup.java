/*
 * Final step of revoking the agreement, which logs the user out. Confirming first runs a
 * validation-code check through TelveLiaUserManager. If that succeeds, the code sets
 * TelveLiaHostApi.isLogout and calls the login component's logout. Only a successful logout
 * notifies IMILogoutManager, clears the cached account, opens the home page and finishes this
 * page. A progress dialog covers the whole chain and is closed in the failure, cancel, error and
 * success callbacks.
 */
package com.veldevan.imihome.activity.license;

import android.content.Intent;
import android.util.Log;
import android.widget.TextView;

import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.imihome.R;
import com.veldevan.independent.iot.ICommApi;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.iot.aep.oa.core.net.OACodeTips;
import com.veldevan.iot.aep.utils.IMILogoutManager;
import com.veldevan.iotplan.telvelia.iot.impl.TelveLiaHostApi;
import com.veldevan.iotplan.telvelia.iot.impl.TelveLiaUserManager;
import com.veldevan.iotplan.telvelia.iot.impl.bean.login.bean.LoginAccountCache;
import com.veldevan.sdk.ComponentListener;
import com.veldevan.sdk.login.LoginPlatform;
import com.xiaomi.smarthome.common.ui.dialog.XQProgressDialog;

public class RecallFinalActivityBackup extends BaseImiActivity {
    private XQProgressDialog mXQProgressDialog;

    @Override
    public int getLayoutId() {
        return R.layout.activity_recall_final;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    protected void initActivityNeed() {

    }

    @Override
    protected void handleIntent(Intent intent) {

    }

    @Override
    public void initView() {
        TextView title = (TextView) findView(R.id.title_bar_title);
        title.setText(R.string.imi_settings_revoke_agree);
    }

    @Override
    public void initData() {

    }

    @Override
    public void setListener() {
        findView(R.id.title_bar_return).setOnClickListener(v -> finish());

        // Returning RESULT_OK here is what lets RecallAgreeActivityBackup finish as well.
        findView(R.id.think).setOnClickListener(v -> {
            setResult(RESULT_OK);
            finish();
        });

        findView(R.id.confirm).setOnClickListener(v -> {
            requestConfirmLogout();
        });
    }

    private void requestConfirmLogout() {
        // The dialog is set non-cancelable, so the user cannot dismiss it while the requests run.
        showXqProgressDialog();
        TelveLiaUserManager.getInstance().logoutValidateCodeCheck(new ILCallback<String>() {
            @Override
            public void onFailed(ILException e) {
                // The error code and display message go to OACodeTips to be shown; the page stays
                // open, so confirm can be tried again.
                OACodeTips.showOACodeTips(activity(), e.getCode(), e.getDisplayMsg());
                cancelXqProgressDialog();
            }

            @Override
            public void onSuccess(String s) {
                // The flag is set once the validation check has passed, before logout is called.
                TelveLiaHostApi.isLogout = true;
                LoginPlatform.getInstance().getLoginComponent().logout(new ComponentListener<String>() {
                    @Override
                    public void onCancel() {
                        cancelXqProgressDialog();
                    }

                    @Override
                    public void onError(String code, int errorCode) {
                        cancelXqProgressDialog();
                    }

                    @Override
                    public void onLoading() {

                    }

                    @Override
                    public void onSuccess(String data) {
                        Log.d(TAG, "logout success!");
                        // Listeners are told about the logout before the cached account is cleared
                        // and the home page is started.
                        IMILogoutManager.getInstance().notifyLogout();
                        LoginAccountCache.clearAccountCache(RecallFinalActivityBackup.this);
                        cancelXqProgressDialog();
                        IndependentHelper.getImiHostApi().startHomePage(ICommApi.HomePage.Home, activity());
                        finish();
                    }
                });
            }
        });
    }

    protected void showXqProgressDialog() {
        // Any earlier dialog is cancelled first, so the field only ever refers to one dialog.
        if (mXQProgressDialog != null) {
            mXQProgressDialog.cancel();
            mXQProgressDialog = null;
        }
        mXQProgressDialog = new XQProgressDialog(this);
        mXQProgressDialog.setMessage(getResources().getString(R.string.wait_text));
        mXQProgressDialog.setCancelable(false);
        mXQProgressDialog.show();
    }

    protected void cancelXqProgressDialog() {
        // A dialog that is no longer showing is left alone and its reference is kept until the
        // next showXqProgressDialog replaces it.
        if (mXQProgressDialog != null && mXQProgressDialog.isShowing()) {
            mXQProgressDialog.cancel();
            mXQProgressDialog = null;
        }
    }
}
