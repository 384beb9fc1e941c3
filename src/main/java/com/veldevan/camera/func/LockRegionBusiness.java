/*
 * Runs a lock-region check as a loading step. performLoading calls lockRegionCheck, which shows a
 * wait dialog and asks LockRegionManager to check the device's current lock region. Both outcomes
 * are posted to the main thread and close the wait dialog. They then either report success to the
 * loading listener or show a blocking alert chosen by the error code. lockRegionCheck calls the
 * listener only on success.
 */
package com.veldevan.camera.func;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import androidx.annotation.StringRes;

import com.veldevan.camera.R;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.common.utils.ILThreadPool;
import com.veldevan.framwork.plugin.BasePluginApplication;
import com.veldevan.framwork.plugin.LoadingBusiness;
import com.veldevan.independent.lockregion.LockRegionManager;
import com.fentaria.loglib.Ilog;
import com.xiaomi.smarthome.common.ui.dialog.MLAlertDialog;
import com.xiaomi.smarthome.common.ui.dialog.XQProgressDialog;

public class LockRegionBusiness extends LoadingBusiness {
    private XQProgressDialog mXQProgressDialog;
    private DeviceInfo mDeviceInfo;

    public LockRegionBusiness(Context context, DeviceInfo deviceInfo) {
        super(context);
        this.mDeviceInfo = deviceInfo;
    }


    /**
     * Shows a non-cancelable alert whose only button is OK; nothing appears if the activity is
     * already finishing.
     */
    private void showLockRegionDlg(@StringRes int msgId, Context dialogContext) {
        if (dialogContext instanceof Activity) {
            if (((Activity) dialogContext).isFinishing()) {
                return;
            }
        }

        MLAlertDialog.Builder builder = new MLAlertDialog.Builder(dialogContext);
        builder.setMessage(msgId);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Checked again at click time, because the activity may have started finishing
                // while the alert was open.
                if (dialogContext instanceof Activity) {
                    if (((Activity) dialogContext).isFinishing()) {
                        return;
                    }
                }
                dialog.dismiss();

            }
        });
        builder.show();

    }

    @Override
    protected void performLoading(BasePluginApplication.ILoadingListener loadingListener) {
        lockRegionCheck(loadingListener);
    }


    public void cancelXqProgressDialog() {
        if (mXQProgressDialog != null) {
            mXQProgressDialog.cancel();
            mXQProgressDialog = null;
        }
    }

    public void lockRegionCheck(BasePluginApplication.ILoadingListener loadingListener) {
        // The wait dialog is shown before the asynchronous check begins and is closed in both
        // callbacks.
        showXqProgressDialog(context.getResources().getString(R.string.wait_text), context);
        LockRegionManager manager = new LockRegionManager(mDeviceInfo.getDeviceId());
        manager.checkCurrentLockRegion(new LockRegionManager.OnLockRegionCallback() {

            @Override
            public void onCheckFailure(int errorCode, String errorInfo) {
                Ilog.d("lockRegionCheck", "onCheckFailure errorInfo -> " + errorInfo + " errorCode " + errorCode);
                // Posted to the main thread because the work touches dialogs.
                ILThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        cancelXqProgressDialog();
                        // -1003 maps to the lock-region notice, -2 to the device-offline message,
                        // and any other code to the network retry message.
                        switch (errorCode) {
                            case -1003:
                                showLockRegionDlg(R.string.lock_region_tips, context);
                                break;
                            case -2:
                                showLockRegionDlg(R.string.device_offline, context);

                                break;
                            default:
                                showLockRegionDlg(R.string.comm_network_error_retry, context);
                                break;

                        }
                    }
                });

            }

            @Override
            public void onCheckSuccess() {
                ILThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        Ilog.d("lockRegionCheck", "onCheckSuccess");
                        cancelXqProgressDialog();
                        // The only path in this method that reports success to the loading
                        // listener.
                        loadingListener.onSuccess();
                    }
                });

            }
        });
    }


    public void showXqProgressDialog(String msg, Context context) {
        if (context == null) {
            return;
        }
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                return;
            }
        }
        // Any earlier dialog is cancelled so that only one is referenced at a time.
        if (mXQProgressDialog != null) {
            mXQProgressDialog.cancel();
            mXQProgressDialog = null;
        }

        mXQProgressDialog = new XQProgressDialog(context);
        // The user cannot dismiss it; it stays until cancelXqProgressDialog runs from a check
        // callback.
        mXQProgressDialog.setCancelable(false);
        mXQProgressDialog.setMessage(msg);
        mXQProgressDialog.show();
    }


}
