// Stand-in for the Xiaomi UI kit's LoadingDialog, written from its callers: the same waiting dialog as XQProgressDialog.
package com.xiaomi.smarthome.common.ui.dialog;

import android.content.Context;

/**
 * A waiting dialog with a message.
 */
public class LoadingDialog extends XQProgressDialog {

    public LoadingDialog(Context context) {
        super(context);
    }
}
