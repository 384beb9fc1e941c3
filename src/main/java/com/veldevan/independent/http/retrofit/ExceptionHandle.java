/*
 * Turns a failed network call's throwable into a user-facing message and a numeric code, and
 * handleIMIException packs both into an ILException. The message is a string resource chosen by
 * exception type. The code is the HTTP status for a retrofit HttpException and a fixed fallback
 * for anything else.
 */
package com.veldevan.independent.http.retrofit;

import android.content.Context;
import android.text.TextUtils;

import com.veldevan.common.exception.ILException;
import com.veldevan.independent.R;
import com.google.gson.JsonParseException;
import com.fentaria.loglib.Ilog;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.text.ParseException;

import javax.net.ssl.SSLException;

import org.json.JSONException;

import retrofit2.HttpException;

/**
 * 网络请求错误统一处理
 */
public class ExceptionHandle {

    private static final String TAG = "ExceptionHandle";

    public static String handleException(Context context, Throwable e) {
        String errorMsg = e.getMessage();
        // Timeouts and refused connections get the retry message, as do all types not matched
        // below. HTTP and SSL failures get the server-error text.
        if (e instanceof SocketTimeoutException || e instanceof ConnectException) {//网络超时
            errorMsg = context.getString(R.string.comm_network_error_retry);
        } else if (e instanceof HttpException || e instanceof SSLException) {   //均视为服务器错误
            errorMsg = context.getString(R.string.comm_conn_server_error_inquiry);
        } else if (e instanceof JsonParseException
                || e instanceof JSONException
                || e instanceof ParseException) {//解析错误
            // A parse error keeps its own message when that message is non-empty, so raw parser
            // text can reach the user. A null or empty message falls back to the server-error
            // text.
            if (e.getMessage() != null && !TextUtils.isEmpty(e.getMessage())) {
                errorMsg = e.getMessage();
            } else {
                errorMsg = context.getString(R.string.comm_conn_server_error_inquiry);
            }
        } else {
            errorMsg = context.getString(R.string.comm_network_error_retry);
        }
        return errorMsg;
    }

    public static int handleExceptionCode(Throwable t) {
        //HttpException
        if (t instanceof HttpException) {
            return ((HttpException) t).code();
        }
        // Each non-HTTP throwable is logged and yields -88888. An SSLException, for example, gets
        // the server-error message but this code rather than a status.
        Ilog.e(TAG, "handleExceptionCode  " + t.toString());
        return -88888;
    }

    public static ILException handleIMIException(Context context, Throwable throwable) {
        return new ILException(handleExceptionCode(throwable), handleException(context, throwable));
    }
}
