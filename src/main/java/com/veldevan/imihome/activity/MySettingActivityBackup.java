/*
 * Runs the user settings screen: it shows the size of the external cache directory and the current
 * language label, and it routes row taps to actions. Logging out, clearing the cache and uploading
 * logs each ask for confirmation in an ImiDialog before running. The two asynchronous actions,
 * logout and log upload, show a single non-cancelable progress dialog kept in mXQProgressDialog
 * and close it in each callback outcome. The config row is visible only in debug builds or for
 * whitelisted accounts. initView must run before initData and setListener, because both use the
 * views it assigns.
 */
package com.veldevan.imihome.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.imihome.R;
import com.veldevan.imihome.activity.config.SettingConfigActivity;
import com.veldevan.imihome.activity.language.LanguageActivity;
import com.veldevan.imihome.activity.server.ServeCodeChooseActivity;
import com.veldevan.personal.DataCleanManager;
import com.veldevan.independent.iot.ICommApi;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.independent.utils.ReportLogFileUtil;
import com.veldevan.iot.aep.utils.IMILogoutManager;
import com.veldevan.sdk.ComponentListener;
import com.veldevan.sdk.ImiSDKManager;
import com.veldevan.sdk.login.LoginPlatform;
import com.fentaria.loglib.Ilog;
import com.fentaria.view.ImiDialog;
import com.xiaomi.smarthome.common.ui.dialog.XQProgressDialog;
import com.xiaomi.smarthome.common.ui.util.Languages;
import com.xiaomi.smarthome.common.ui.util.LocaleUtils;

import java.io.File;

/**
 * 设置
 */

public class MySettingActivityBackup extends BaseImiActivity implements View.OnClickListener {

    private TextView mCacheSize;
    private View mSettingSize;
    private View mServiceItem;
    private View mSettingAppSetting;
    private View mSettingUploadLog;
    private View mSettingLanguage;
    private TextView mTvLanguageNext;

    /**
     * Set in initData from getExternalCacheDir, which returns null when external storage is
     * unavailable. Both the cache-size label and cache clearing have to handle that null.
     */
    private File mExternalCacheDir;
    /**
     * At most one progress dialog exists at a time: showXqProgressDialog replaces any earlier one,
     * and cancelXqProgressDialog clears the field.
     */
    private XQProgressDialog mXQProgressDialog;

    /**
     * Shows the wait dialog, then asks the login component to log out. Only onSuccess leaves the
     * screen: it notifies logout listeners, opens the home page and finishes. onError and onCancel
     * only close the dialog, so the user stays on the settings screen.
     */
    private void accountLogout() {
        showXqProgressDialog(getResources().getString(R.string.wait_text));
        LoginPlatform.getInstance().getLoginComponent().logout(new ComponentListener<String>() {
            @Override
            public void onLoading() {
            }

            @Override
            public void onSuccess(String code) {
                cancelXqProgressDialog();
                // Logout listeners are notified before the home page starts, so they react before
                // the new screen appears.
                IMILogoutManager.getInstance().notifyLogout();
                IndependentHelper.getImiHostApi().startHomePage(ICommApi.HomePage.Home, MySettingActivityBackup.this.activity());
                finish();
            }

            @Override
            public void onError(String msg, int code) {
                cancelXqProgressDialog();
            }

            @Override
            public void onCancel() {
                cancelXqProgressDialog();
            }
        });
    }

    /**
     * The logout happens only when the user presses OK; Cancel just closes the dialog.
     */
    private void doClickLogOut() {
        ImiDialog dialog = ImiDialog.show(activity());
        dialog.setTitleText(R.string.sdcard_hint);
        dialog.setSubTitleText(R.string.imi_logout_confirm);
        dialog.setCancelButtonColor(getResources().getColor(R.color.select_text));
        dialog.setOnClickDecisionListener(new ImiDialog.OnClickDecisionListener() {
            @Override
            public void onClickOk(View view) {
                accountLogout();
            }

            @Override
            public void onClickCancel(View view) {

            }
        });
    }

    private void doClickClearData() {
        ImiDialog dialog = ImiDialog.show(activity());
        dialog.setTitleText(R.string.clean_app_cache);
        dialog.setOnClickDecisionListener(new ImiDialog.OnClickDecisionListener() {
            @Override
            public void onClickOk(View view) {
                // If the cache directory is null, an empty path is passed instead of dereferencing
                // null. The label is then recomputed so it shows whatever size remains after
                // deletion.
                DataCleanManager.deleteFolderFile(mExternalCacheDir == null ? "" : mExternalCacheDir.toString(), false);
                mCacheSize.setText(forMarStringSize());
                ToastUtil.showMessage(activity(), R.string.setting_clear_data_success);
            }

            @Override
            public void onClickCancel(View view) {

            }
        });
    }

    private void doClicksSecuritySetting() {
        SecuritySettingActivity.showAboutActivity(activity());
    }

    private void doClickServiceCodeChoose() {
        startActivity(ServeCodeChooseActivity.createIntent(activity()));
    }

    /**
     * Asks for confirmation, then shows the wait dialog while ReportLogFileUtil sends the logs.
     * Success and failure each show their own toast and then close the dialog.
     */
    private void doUploadLog() {
        ImiDialog dialog = ImiDialog.show(activity());
        dialog.setTitleText(R.string.setting_upload_log_switch);
        dialog.setOnClickDecisionListener(new ImiDialog.OnClickDecisionListener() {
            @Override
            public void onClickOk(View view) {
                showXqProgressDialog(getResources().getString(R.string.wait_text));
                ReportLogFileUtil.report(new ILCallback<String>() {
                    @Override
                    public void onSuccess(String s) {
                        ToastUtil.showMessage(activity(), R.string.setting_upload_log_success);
                        cancelXqProgressDialog();
                    }

                    @Override
                    public void onFailed(ILException e) {
                        Ilog.d(TAG, "getLogServer exception :" + e);
                        ToastUtil.showMessage(activity(), R.string.setting_upload_log_fail);
                        cancelXqProgressDialog();
                    }
                });
            }

            @Override
            public void onClickCancel(View view) {

            }
        });
    }

    /**
     * Falls back to a size of 0 if getFolderSize throws, so the label shows the formatted zero
     * size rather than crashing the screen.
     */
    private String forMarStringSize() {
        long size = 0;
        try {
            size = DataCleanManager.getFolderSize(mExternalCacheDir);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return DataCleanManager.getFormatSize(size);
    }

    private void showXqProgressDialog(String message) {
        // Skips showing the dialog when the activity is finishing, so no dialog is attached to a
        // window that is going away.
        if (isFinishing() || activity() == null) {
            return;
        }
        // Cancels any earlier dialog first, so repeated calls never stack dialogs or leave one
        // orphaned.
        if (mXQProgressDialog != null) {
            mXQProgressDialog.cancel();
            mXQProgressDialog = null;
        }
        mXQProgressDialog = new XQProgressDialog(this);
        // The dialog cannot be dismissed by the user; only the operation's callbacks close it
        // through cancelXqProgressDialog.
        mXQProgressDialog.setCancelable(false);
        mXQProgressDialog.setMessage(message);
        mXQProgressDialog.show();
    }

    /**
     * Repeated calls after the first do nothing, because the field is reset to null.
     */
    private void cancelXqProgressDialog() {
        if (mXQProgressDialog != null) {
            mXQProgressDialog.cancel();
            mXQProgressDialog = null;
        }
    }

    @Override
    public void initData() {
        // Must be assigned before forMarStringSize, which reads this field.
        mExternalCacheDir = getExternalCacheDir();
        mCacheSize.setText(forMarStringSize());
        // Uses Languages.DEFAULT when no user locale is set; otherwise it maps the stored locale
        // to its Languages entry and shows that entry's key.
        mTvLanguageNext.setText((LocaleUtils.getUserLocale() == null ? Languages.DEFAULT
                : Languages.getValueOf(LocaleUtils.getUserLocale())).getKey());
    }

    @Override
    public void initView() {
        ((TextView) findView(R.id.title_bar_title)).setText(getString(R.string.my_setting));
        mSettingSize = findView(R.id.setting_clear_cache);
        mServiceItem = findView(R.id.setting_service_code_choose);
        mSettingAppSetting = findView(R.id.setting_app_setting);
        mSettingUploadLog = findView(R.id.setting_upload_log);
        mSettingLanguage = findView(R.id.setting_language);
        mCacheSize = (TextView) findView(R.id.tv_uclear_cache_next);
        mTvLanguageNext = (TextView) findView(R.id.tv_language_next);

        // Any exception from the whitelist lookup counts as not whitelisted, so in a non-debug
        // build the config row then stays hidden.
        boolean imiInternalTesterStatus;
        try {
            imiInternalTesterStatus = LoginPlatform.getInstance().getLoginComponent().getIMIPeople().isWhitelist();
        } catch (Exception e) {
            Ilog.e(TAG, " isWhitelist" + e.toString());
            imiInternalTesterStatus = false;
        }
        if (ImiSDKManager.getInstance().isDebug() || imiInternalTesterStatus) {
            mSettingAppSetting.setVisibility(View.VISIBLE);
        } else {
            mSettingAppSetting.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // The logout button is not listed here because it has its own lambda listener. A view
        // whose id matches no case falls through and does nothing.
        switch (v.getId()) {
            case R.id.setting_service_code_choose:
                doClickServiceCodeChoose();
                break;
            case R.id.title_bar_return:
                finish();
                break;
            case R.id.setting_clear_cache:
                doClickClearData();
                break;
            case R.id.setting_upload_log:
                doUploadLog();
                break;
            case R.id.setting_app_setting:
                startActivity(new Intent(this, SettingConfigActivity.class));
                break;
            case R.id.setting_language:
                startActivity(LanguageActivity.createIntent(activity()));
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setListener() {
        // Each of these views must already be looked up by initView; otherwise setting its
        // listener throws.
        mServiceItem.setOnClickListener(this);
        findView(R.id.title_bar_return).setOnClickListener(this);
        findView(R.id.btn_logout).setOnClickListener(view -> doClickLogOut());
        mSettingSize.setOnClickListener(this);
        mSettingUploadLog.setOnClickListener(this);
        mSettingAppSetting.setOnClickListener(this);
        mSettingLanguage.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_setting;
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
}
