/*
 * Inspects each response after it returns and, for a 401 or 403 while logged in, blocks to refresh
 * a token and retries the request once. When the SDK login check fails or the telvelia refresh
 * token has expired, it broadcasts expiry through ILTokenManager and turns any non-200 response
 * into an InterceptorException. Refresh and retry run under a class-wide lock, so concurrent
 * failing requests refresh one at a time.
 */
package com.fentaria.netkit;

import android.text.TextUtils;

import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.veldevan.net.exception.InterceptorException;
import com.veldevan.net.model.HttpHeaders;
import com.veldevan.netkit.token.ILTokenManager;
import com.veldevan.netkit.token.TokenUtils;
import com.veldevan.netkit.token.message.TokenManageError;
import com.fentaria.loglib.Ilog;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 业务层级拦截器，用户错误token刷新，与业务token刷新
 */
public class TokenRefreshInterceptor implements Interceptor {

    public static final String TAG = "d";

    public static final int UNAUTHORIZED = 401;//未授权
    public static final int FORBIDDEN = 403;//禁止


    @Override
    public Response intercept(Chain chain) throws java.io.IOException {
        Response originalResponse = chain.proceed(chain.request());

        int code = originalResponse.code();

        // Checked after the call, so expiry is broadcast even for successful responses; a 200 is
        // still returned to the caller.
        if (!LoginBusiness.isLogin() || TokenUtils.telveLiaTokenManager.isRefreshTokenExpired()) {
            Ilog.i(TAG, "ILTokenInterceptor check not login."
                    + " ali isLogin" + LoginBusiness.isLogin()
                    + " telvelia token: " + (TokenUtils.telveLiaTokenManager.getTokenData() == null
                    ? "" : TokenUtils.telveLiaTokenManager.getTokenData().toString())
            );

            ILTokenManager.getInstance().notifyAllRefreshTokenExpired();
            if (code != 200) {
                // Closed before throwing so that the response's connection and body are released.
                originalResponse.close();
                throw new InterceptorException(code, "token error.");
            }

            return originalResponse;
        }
        //判断token过期
        if (code != UNAUTHORIZED && code != FORBIDDEN) {
            return originalResponse;
        }

        String codeStr = "" + code;

        Ilog.i(TAG, "token invalid code: " + codeStr);

        synchronized (TokenRefreshInterceptor.class) {

            // A 401 refreshes the telvelia token and a 403 refreshes the ali token. Both refreshes
            // block, so this must not run on the main thread.
            if (code == UNAUTHORIZED) {
                ILTokenManager.getInstance().notifyOnIoTTokenInvalid();
                Ilog.i(TAG, " telvelia token refresh start... headers: " + originalResponse.headers());
                Ilog.i(TAG, " telvelia token refresh end ... tokenData " + TokenUtils.telveLiaTokenManager.refreshToken());
            } else {
                Ilog.i(TAG, " ali token refresh start... ");
                Ilog.i(TAG, " ali token refresh end... tokenData " + TokenUtils.aliTokenManager.refreshToken());
            }


            // 重新构建请求
            Ilog.i(TAG, " TokenExpired retry.. telveLiaToken present: "
                    + !TextUtils.isEmpty(TokenUtils.telveLiaTokenManager.getToken()));
            Ilog.i(TAG, " TokenExpired retry.. identityId " + TokenUtils.getIdentityId());
            Ilog.i(TAG, " TokenExpired retry.. token present: " + !TextUtils.isEmpty(TokenUtils.getAliToken()));

            // Starts from the request as this interceptor received it; only User-Agent is added
            // here.
            Request.Builder builder = chain.request().newBuilder();
            String userAgent = HttpHeaders.getUserAgent();
            if (!TextUtils.isEmpty(userAgent)) {
                builder.addHeader("User-Agent", userAgent);
            }
            // 以新的Token重新构建原请求
            Request build = builder.build();
            // The first response is closed before the second proceed so that its resources are
            // released.
            originalResponse.close();
            Response proceed = chain.proceed(build);
            int newCode = proceed.code();
            // There is no further retry: a second 401 or 403 broadcasts a refresh failure, and
            // that response is still returned.
            if (newCode == FORBIDDEN || newCode == UNAUTHORIZED) {
                Ilog.i(TAG, "token error invalidate newCode:" + newCode);
                ILTokenManager.getInstance().notifyAllRefreshFailed(TokenManageError.TOKEN_ERROR_INVALIDATE());
            }
            return proceed;
        }
    }
}
