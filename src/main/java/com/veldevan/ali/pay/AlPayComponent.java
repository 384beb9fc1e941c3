/*
 * Starts an Alipay payment from an order string for the PayComponent framework. startPay() takes
 * one of two routes. An order string beginning with the mini-program scheme is opened as a URI in
 * the Alipay app, or a toast is shown if no app handles the scheme. Any other string goes to the
 * Alipay SDK's PayTask on a new thread, and its result map is passed to sendSuccess. Both routes
 * need an Activity context; otherwise only a stack trace is printed.
 */
package com.veldevan.ali.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.alipay.sdk.app.PayTask;
import com.veldevan.ali.R;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.application.BaseApp;
import com.veldevan.common.model.enums.SDKType;
import com.veldevan.sdk.pay.PayComponent;

import java.util.Map;

public class AlPayComponent extends PayComponent {

    /**
     * 小程序地址
     */
    private static final String AliScheme = "alipays://platformapi/startapp?appId=60000157";

    private static final String AL_PACKAGE = "com.eg.android.AlipayGphone";

    public AlPayComponent() {
        super(SDKType.TYPE_AL.value());
    }

    /**
     * 检查是否安装支付宝
     *
     * @return true：安装了支付宝
     */
    @SuppressLint("QueryPermissionsNeeded")
    public static boolean isAiPayInstall() {
        // Installation is judged by whether any activity resolves a VIEW intent for the alipays
        // scheme, using the application context's package manager rather than a package-name
        // lookup.
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ComponentName componentName = intent.resolveActivity(BaseApp.getContext().getPackageManager());
        return componentName != null;
    }


    @Override
    protected void startPay(Context context, String orderString) {
        if (context instanceof Activity) {
            //小程序或者支付宝支付
            if (orderString != null && orderString.startsWith(AliScheme)) {
                if (isAiPayInstall()) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(orderString));
                    context.startActivity(intent);
                } else {
                    ToastUtil.showMessage(BaseApp.getContext(), R.string.imi_not_install_alpay);
                }
            } else {
                // payV2 returns its result synchronously, so it runs on a new worker thread;
                // sendSuccess is therefore called on that thread with the map as returned,
                // unchecked here.
                Thread t = new Thread(() -> {
                    PayTask payTask = new PayTask((Activity) context);
                    //同步返回需要验证的结果
                    Map<String, String> payV2 = payTask.payV2(orderString, true);
                    sendSuccess(payV2);
                });
                t.start();
            }
        } else {
            try {
                throw new IllegalAccessException("context muse be activity Context");
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }
}
