/*
 * Shows the permission dialogs with ImiDialog, taking the context and the FanPermissionConfig from
 * the FanPermissionUtils given to the constructor. The ask dialog takes its title and button texts
 * from the config and is made non-cancelable and not closable by an outside touch. The denied and
 * never-ask-again dialogs share showRationalDialog and use fixed string resources as titles. Every
 * dialog passes its OK and cancel clicks to the caller's IPermissionDialogCallback.
 */
package com.veldevan.independent.permission;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.StringRes;

import com.veldevan.independent.R;
import com.fentaria.view.ImiDialog;

public class PermissionDefaultDialog implements IPermissionDialog {

    private FanPermissionUtils mFanPermissionUtils;

    public PermissionDefaultDialog(FanPermissionUtils fanPermissionUtils) {
        this.mFanPermissionUtils = fanPermissionUtils;
    }

    /**
     * Only the cancel button's visibility follows the config here, so custom button texts reach
     * the ask dialog alone; synchronized locks only this instance.
     */
    private synchronized void showRationalDialog(Context context, @StringRes int resString, ImiDialog.OnClickDecisionListener listener) {

        ImiDialog dialog = ImiDialog.show(context);
        dialog.setCancelButtonShow(mFanPermissionUtils.getCheckConfig().isCancelBtnShow());
        dialog.setTitleText(resString);

        dialog.setOnClickDecisionListener(listener);
    }

    @Override
    public void showAskDialog(IPermissionDialogCallback callback) {
        ImiDialog dialog = ImiDialog.show(mFanPermissionUtils.getContext());

        FanPermissionConfig config = mFanPermissionUtils.getCheckConfig();
        dialog.setCancelButtonShow(config.isCancelBtnShow());
        dialog.setCancelable(false);
        // The negative text is set only when the cancel button is visible and the text is
        // non-empty; otherwise ImiDialog's own label stays.
        if (config.isCancelBtnShow() && !TextUtils.isEmpty(config.getNegativeText())) {
            dialog.setCancelButton(config.getNegativeText());
        }

        if (!TextUtils.isEmpty(config.getPositiveText())) {
            dialog.setPositiveButton(config.getPositiveText());
        }

        dialog.setCanceledOnTouchOutside(false);

        // FanPermissionFragment calls this only when the ask tip is non-empty.
        dialog.setTitleText(config.getAskDialogTips());

        dialog.setOnClickDecisionListener(new ImiDialog.OnClickDecisionListener() {

            @Override
            public void onClickCancel(View v) {
                callback.onCancel(v);
            }

            @Override
            public void onClickOk(View v) {
                callback.onClickOk(v);
            }
        });

    }

    @Override
    public void showDeniedDialog(final IPermissionDialogCallback callback) {

        showRationalDialog(mFanPermissionUtils.getContext(), R.string.def_rational_message, new ImiDialog.OnClickDecisionListener() {
            @Override
            public void onClickCancel(View view) {
                callback.onCancel(view);
            }

            @Override
            public void onClickOk(View view) {
                callback.onClickOk(view);
            }

        });

    }

    @Override
    public void showForceDeniedDialog(final IPermissionDialogCallback callback) {
        showRationalDialog(mFanPermissionUtils.getContext(), R.string.def_denied_message, new ImiDialog.OnClickDecisionListener() {
            @Override
            public void onClickCancel(View view) {
                callback.onCancel(view);
            }

            @Override
            public void onClickOk(View view) {
                callback.onClickOk(view);
            }

        });

    }

}
