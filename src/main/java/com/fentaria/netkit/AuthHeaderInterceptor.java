/*
 * Adds authentication and signing headers to every outgoing OkHttp request, then passes the
 * rebuilt request down the chain. The three token headers are added only when TokenUtils returns a
 * non-empty value, while the nonce, signature and timestamp headers are added on each request.
 */
package com.fentaria.netkit;

import android.text.TextUtils;

import com.veldevan.common.application.BaseApp;
import com.veldevan.netkit.token.TokenUtils;
import com.veldevan.security.Security;

import io.reactivex.annotations.NonNull;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class AuthHeaderInterceptor implements Interceptor {

    public static final String TAG = "b";

    @NonNull
    @Override
    public Response intercept(Chain chain) throws java.io.IOException {
        Request originalRequest = chain.request();
        Request.Builder builder = originalRequest.newBuilder();

        String aliToken = TokenUtils.getAliToken();
        if (!TextUtils.isEmpty(aliToken)) {
            builder.addHeader("Authorization", aliToken);
        }

        String identityId = TokenUtils.getIdentityId();
        if (!TextUtils.isEmpty(identityId)) {
            builder.addHeader("X-TELVELIA-IDENTITYID", identityId);
        }
        String telveLiaToken = TokenUtils.getTelveLiaToken();
        if (!TextUtils.isEmpty(telveLiaToken)) {
            builder.addHeader("X-TELVELIA-TOKEN", telveLiaToken);
        }

        String nonce = ArchiveEntry.randomString(16, ArchiveEntry.CharType.LETTER_CAPITAL_NUMBER);
        long timestamp = System.currentTimeMillis();
        // The signed content joins the nonce and the millisecond timestamp with a plus sign; for
        // example, nonce "A1B2C3D4E5F6G7H8" and timestamp 1234 give "A1B2C3D4E5F6G7H8+1234".
        String contentNonce = nonce + "+" + String.valueOf(timestamp);
        Security securityKeyBean = SecurityUtils.signSecurity(BaseApp.getContext(), contentNonce);
        builder.addHeader("X-TELVELIA-NONCE", nonce);
        builder.addHeader("X-TELVELIA-SIGN", securityKeyBean.getAppKey());
        // Sends the same timestamp value that went into the signed content, so the header and the
        // signature agree.
        builder.addHeader("APP-TIMESTAMP", String.valueOf(timestamp));

        Request request = builder.build();
        return chain.proceed(request);
    }
}
