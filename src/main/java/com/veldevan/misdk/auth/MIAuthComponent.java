/*
 * Logs in through the Xiaomi OAuth SDK. loginImpl builds an authorization request from the app id
 * and a fixed redirect URL, starts it on the calling Activity and hands the returned future to an
 * AsyncTask. The task waits on the future off the main thread: failures go to sendError or
 * sendCancel, and a result's authorization code reaches sendSuccess in onPostExecute. The task is
 * kept in a field so onDestroy can cancel it.
 */
package com.veldevan.misdk.auth;

import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.veldevan.comm.util.OEMUtils;
import com.veldevan.common.model.enums.SDKType;
import com.veldevan.sdk.login.IMIPeople;
import com.veldevan.sdk.login.LoginComponent;
import com.xiaomi.account.openauth.XMAuthericationException;
import com.xiaomi.account.openauth.XiaomiOAuthFuture;
import com.xiaomi.account.openauth.XiaomiOAuthResults;
import com.xiaomi.account.openauth.XiaomiOAuthorize;
import com.xiaomi.accountsdk.diagnosis.DiagnosisController;

import java.io.IOException;

public class MIAuthComponent extends LoginComponent {

    private static final boolean keepCookies = false;

    private AsyncTask waitResultTask;

    private static final int[] scope = {1, 3, 6000};

    /**
     * Computed once at class load by parsing the push id stored for XIAOMI; a missing or
     * non-numeric id throws NumberFormatException and fails class initialization.
     */
    public static final long MI_APP_ID = getMiAppId();

    public static long getMiAppId() {
        return Long.parseLong(OEMUtils.getInstance().getPushId("XIAOMI"));
    }

    public MIAuthComponent() {
        super(SDKType.TYPE_MI.value());
    }

    @Override
    public void registerImpl() {

    }

    @Override
    public void loginImpl(Context context, Bundle params) {
        DiagnosisController.init(context.getApplicationContext(), "oauth");

        // 调用XiaomiOAuthorize的startGetOAuthCode(Activity activity)方法会返回一个XiaomiOAuthFuture对象。
        XiaomiOAuthorize xiaomiOAuthorize = new XiaomiOAuthorize()
                .setAppId(MI_APP_ID)
                .setRedirectUrl("http://127.0.0.1:8090/service/taurus/auth/callback")
                .setKeepCookies(keepCookies);
        // The cast requires the context given to login to be an Activity; any other Context throws
        // ClassCastException here.
        XiaomiOAuthFuture<XiaomiOAuthResults> future = xiaomiOAuthorize.startGetOAuthCode((Activity) context);
        waitFutureResult(future);
    }

    @Override
    public void logoutImpl() {
        sendSuccess("success");
    }

    @Override
    public IMIPeople getIMIPeople() {
        return null;
    }

    private void processAuthResult(XiaomiOAuthResults results) {
        sendSuccess(results.getCode());
    }

    private <V> void waitFutureResult(final XiaomiOAuthFuture<V> future) {

        waitResultTask = new AsyncTask<Void, Void, V>() {
            Exception exception;

            @Override
            protected V doInBackground(Void... paramVarArgs) {
                V result = null;
                try {
                    // getResult blocks until the user finishes or cancels, which is why it runs in
                    // doInBackground; errors are reported from this background thread.
                    result = future.getResult();
                } catch (IOException e) {
                    exception = e;
                    sendError(e.toString(), -1001);
                } catch (OperationCanceledException e) {
                    exception = e;
                    sendCancel();
                } catch (XMAuthericationException e) {
                    exception = e;
                    sendError(e.toString(), -1001);
                }

                return result;
            }

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected void onPostExecute(V result) {
                // A null result with a stored exception was already reported in doInBackground, so
                // only the stack trace is printed.
                if (result != null) {
                    if (result instanceof XiaomiOAuthResults) {
                        processAuthResult((XiaomiOAuthResults) result);
                    }
                } else if (exception != null) {
                    exception.printStackTrace();
                } else {
                    Log.e("", "login failed");
                }
            }
        }.execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (waitResultTask != null && !waitResultTask.isCancelled()){
            // cancel(false) does not interrupt a thread already blocked in getResult.
            waitResultTask.cancel(false);
            waitResultTask = null;
        }
    }
}
