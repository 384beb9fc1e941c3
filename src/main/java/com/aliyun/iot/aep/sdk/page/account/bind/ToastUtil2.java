/*
 * Shows a short toast through the application context, so any Context works, and does nothing when
 * the context is null.
 */
package com.aliyun.iot.aep.sdk.page.account.bind;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts of the account bind page.
 */
public class ToastUtil2 {

    private ToastUtil2() {
    }

    public static void show(Context context, String text) {
        if (context == null) {
            return;
        }
        Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }
}
