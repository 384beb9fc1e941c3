/*
 * Wraps an AlertDialog.Builder whose setters chain by returning the same object. show builds the
 * dialog from the builder on its first call and reuses it afterwards, so setters called after that
 * first show do not reach the dialog.
 */
package com.aliyun.iot.aep.sdk.page.account.bind;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The bind page's confirm/tip dialog: a title, a message and up to two buttons.
 */
public class CommonDialog {

    private final AlertDialog.Builder builder;
    private AlertDialog dialog;

    public CommonDialog(Context context) {
        builder = new AlertDialog.Builder(context);
    }

    public CommonDialog setTitleText(String title) {
        builder.setTitle(title);
        return this;
    }

    public CommonDialog setMessage(String message) {
        builder.setMessage(message);
        return this;
    }

    public CommonDialog setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(text, listener);
        return this;
    }

    public CommonDialog setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(text, listener);
        return this;
    }

    public void show() {
        // Created only once; a later show re-shows the same instance, also after dismiss.
        if (dialog == null) {
            dialog = builder.create();
        }
        dialog.show();
    }

    public boolean isShowing() {
        // False before the first show, since no dialog exists yet.
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
