/*
 * Three dialog hooks, each given one callback whose onClickOk or onCancel receives the clicked
 * view, so the caller decides what each answer does next.
 */
package com.veldevan.independent.permission;

import android.view.View;

/**
 * The dialogs FanPermissionFragment shows before and after a permission request.
 */
public interface IPermissionDialog {

    interface IPermissionDialogCallback {
        void onClickOk(View view);

        void onCancel(View view);
    }

    void showAskDialog(IPermissionDialogCallback callback);

    void showDeniedDialog(IPermissionDialogCallback callback);

    void showForceDeniedDialog(IPermissionDialogCallback callback);
}
