/*
 * Adds the default headers to an outgoing request builder. It adds an Authorization token if one
 * exists and an environment tag read from shared preferences if one is set. It always adds the
 * default locale language and a fixed client OS. The same builder is changed in place and returned
 * for chaining.
 */
package com.veldevan.independent.http.retrofit;

import android.text.TextUtils;

import com.veldevan.comm.BaseApplication;
import com.veldevan.comm.util.SharePreUtil;
import com.veldevan.independent.auth.VeldeVanTokenManager;
import com.veldevan.sdk.login.LoginPlatform;
import com.fentaria.loglib.Ilog;

import java.util.Locale;

import okhttp3.Request;

/**
 * 公共默认头信息
 *
 */
public class IMINetHttpConfig {



    /**
     * Header name for the environment value, also used as the log tag when the whitelist lookup
     * throws.
     */
    public static final String ENV_TAG = "X-TELVELIA-ENV";
    public static final String DEBUG = "debug";
    public static final String PREVIEW = "preview";
    public static final String RELEASE = "release";

    /**
     * Preference key whose stored string becomes the environment header value.
     */
    public static final String SP_KEY_SERVICE_CONFIG = "service_config";


    public static Request.Builder addHeader(Request.Builder builder) {
        String token = VeldeVanTokenManager.getInstance().getToken();
        if (!TextUtils.isEmpty(token)) {
            builder.addHeader("Authorization", token);
        }

        // Any exception from the login chain is logged and swallowed, so the remaining headers are
        // still added.
        try {
            LoginPlatform.getInstance().getLoginComponent().getIMIPeople().isWhitelist();
        } catch (Exception e) {
            Ilog.e(ENV_TAG," isWhitelist"+e.toString());
        }


        // The empty default means no environment header is sent when the preference was never
        // written.
        String serviceConfig = SharePreUtil.getString(BaseApplication.getAppContext(),SP_KEY_SERVICE_CONFIG,"");
        if (!TextUtils.isEmpty(serviceConfig)) {
            builder.addHeader(ENV_TAG, serviceConfig);
        }

        String language = Locale.getDefault().getLanguage();
        Ilog.i("IMINetHttpConfig","  addHeader language "+ language+" service_env "+serviceConfig);
        builder.addHeader("X-Multi-Language", language);
        builder.addHeader("Client-OS", "android");
        return builder;

    }

}
