/*
 * Sets up the app's HTTP layer as a singleton and routes calls through it. onInit stores the
 * network config, builds common headers, configures the shared ILBaseApi client, starts the IoT
 * side, registers for language changes and refreshes the token if needed. The request, upload,
 * base-URL and language methods all read the stored netConfig, so onInit must run first.
 * checkInitialized fails while netConfig is null.
 */
package com.veldevan.netkit;

import android.annotation.SuppressLint;
import android.app.Application;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;

import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.veldevan.common.application.BaseApp;
import com.veldevan.common.core.ILInitConfig;
import com.veldevan.common.core.ILNetConfig;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.protocol.IHomeSdkInit;
import com.veldevan.common.utils.ILCheckUtils;
import com.veldevan.language.ILLanguageManager;
import com.veldevan.language.callback.ILanguageChangeListener;
import com.veldevan.language.utils.ILLanguageUtils;
import com.veldevan.net.ILBaseApi;
import com.veldevan.net.model.HttpHeaders;
import com.veldevan.net.model.ILNetItem;
import com.veldevan.net.utils.Utils;
import com.veldevan.netkit.callback.IExceptionCallback;
import com.veldevan.netkit.callback.ILRequestCallback;
import com.veldevan.netkit.model.ILAuthInfo;
import com.veldevan.netkit.token.ILTokenManager;
import com.veldevan.netkit.token.TokenUtils;
import com.veldevan.netkit.token.message.ITokenListener;
import com.veldevan.netkit.token.message.TokenManageError;
import com.veldevan.security.IMISecurityHelper;
import com.veldevan.third_base.ILThirdBase;
import com.fentaria.loglib.Ilog;
import com.fentaria.netkit.AuthHeaderInterceptor;
import com.fentaria.netkit.HttpLoggingInterceptor2;
import com.fentaria.netkit.IotTokenManager;
import com.fentaria.netkit.NetRequestProtocol;
import com.fentaria.netkit.TokenRefreshInterceptor;

import java.util.List;
import java.util.Map;

import okhttp3.Interceptor;

public class ILNetKit implements IHomeSdkInit, ILanguageChangeListener {

    public final static String TAG = ILNetKit.class.getSimpleName();
    /**
     * Stays null until onInit assigns it, and checkInitialized uses that null to detect a kit that
     * is not yet initialised.
     */
    public ILNetConfig netConfig;
    /**
     * Carries out the actual requests and uploads; its exception converter is set through
     * setConvertExceptionListener.
     */
    public final NetRequestProtocol requestManager = new NetRequestProtocol();

    /**
     * The instance is created when this holder class is first initialised. The public constructor
     * still allows other instances, and those would not share netConfig.
     */
    public static class SingletonHolder {
        @SuppressLint("StaticFieldLeak")
        public static final ILNetKit instance = new ILNetKit();

        public static ILNetKit getInstance() {
            return instance;
        }
    }

    public static ILNetKit getDefault() {
        return SingletonHolder.getInstance();
    }

    public ILNetKit() {
    }


    /**
     * Builds the common headers: client OS, the APP-ID read through IMISecurityHelper, an
     * environment header only for a non-empty value other than "release", both language headers,
     * then every custom header entry. If reading the APP-ID throws, only that header is skipped.
     */
    public final HttpHeaders buildHeaders(final ILInitConfig telveliaConfig, final Application context) {
        ILNetConfig netConfig = telveliaConfig.getNetConfig();
        final HttpHeaders headers = new HttpHeaders();
        headers.put("Client-OS", "android");
        try {
            String securityKey = "imi_security.jpg";
            String appId = IMISecurityHelper.getAPPId(context, securityKey);
            headers.put("APP-ID", appId);
        } catch (Exception e) {
            e.printStackTrace();
            Ilog.e(TAG, "getAPPId failed:" + e.getMessage());
        }
        if (!TextUtils.isEmpty(netConfig.getServerEnv()) && !"release".equals(netConfig.getServerEnv())) {
            headers.put("X-TELVELIA-ENV", netConfig.getServerEnv());
        }
        String language = telveliaConfig.getNetConfig().getLanguage();
        headers.put("X-Multi-Language", language);
        headers.put("X-Ali-Language", ILLanguageUtils.imiLanguageToThirdLanguage(language));
        //添加自定义头部
        ArrayMap<String, String> headerMap = netConfig.getHeaders();
        // Without a custom map the method returns here, so the IMI-APP-ID default below is never
        // added.
        if (headerMap == null) {
            return headers;
        }

        // The default is written into the map returned by getHeaders itself, not only into the
        // result.
        if (!headerMap.containsKey("IMI-APP-ID")) {
            headerMap.put("IMI-APP-ID", "com.veldevan.imihome");
        }

        for (Map.Entry<String, String> entry : headerMap.entrySet()) {
            headers.put(entry.getKey(), entry.getValue());
        }
        return headers;
    }

    /**
     * Reads the base URL and the extra interceptors from the netConfig field rather than from
     * initConfig, so netConfig must already be set, as onInit does. An empty base URL falls back
     * to a built-in default.
     */
    public final void initHttpClient(Application context, ILInitConfig initConfig) {
        ILBaseApi.init(context);
        HttpHeaders headers = buildHeaders(initConfig, context);

        // A failed call is retried once after 500 ms, and the delay grows by 500 ms per retry.
        // Read, write and connect timeouts are each 30 000 ms.
        ILBaseApi.getInstance()
                .addCommonHeaders(headers)
                .setBaseUrl(TextUtils.isEmpty(netConfig.getBaseUrl()) ? "https://gateway.telvelia.com/" : netConfig.getBaseUrl())
                .debug(TAG, initConfig.isDebug())
                .addInterceptor(new TokenRefreshInterceptor())
                .addHeaderInterceptor(new AuthHeaderInterceptor())
                .setRetryCount(1)
                .setRetryDelay(500)
                .setRetryIncreaseDelay(500)
                .setReadTimeOut(30 * 1000L)
                .setWriteTimeOut(30 * 1000L)
                .setConnectTimeout(30 * 1000L);
        if (initConfig.getProxy() != null) {
            ILBaseApi.getInstance().setOkHttpProxy(initConfig.getProxy());

        }
        HttpLoggingInterceptor2 loggingInterceptor = new HttpLoggingInterceptor2(TAG, initConfig.isDebug());
        // Debug builds log full bodies; other builds use the BASIC level.
        loggingInterceptor.setLevel(initConfig.isDebug() ? HttpLoggingInterceptor2.Level2.BODY : HttpLoggingInterceptor2.Level2.BASIC);
        ILBaseApi.getInstance().addLogingInterceptor(loggingInterceptor);

        // Interceptors from the config are added after the built-in token and header interceptors.
        List<Interceptor> list = netConfig.getInterceptors();
        if (!ILCheckUtils.isEmpty(list)) {
            for (Interceptor interceptor : list) {
                ILBaseApi.getInstance().addInterceptor(interceptor);
            }
        }
    }

    /**
     * The context must be an AApplication, otherwise the cast throws ClassCastException.
     */
    public final void setupIot(Application context, ILInitConfig config) {
        ILThirdBase.getInstance().setupIot((AApplication) context, config);
    }

    public void addInterceptor(Interceptor interceptor) {
        ILBaseApi.getInstance().addInterceptor(interceptor);
    }

    /**
     * If the refresh token has expired, this only reports the IoT token as invalid. Otherwise it
     * refreshes when the token has expired or at most a third of its lifetime remains. Example:
     * token_expires_time 7200 gives crisisTime 7200*1000/3 = 2 400 000 ms, so 1 800 000 ms left
     * triggers a refresh and 3 000 000 ms does not.
     */
    public final void refreshTokenIfNeeded() {
        if (ILTokenManager.getInstance().isRefreshTokenExpired()) {
            ILTokenManager.getInstance().notifyOnIoTTokenInvalid();
            return;
        }
        long residueTime = ILTokenManager.getInstance().getTokenData().token_expires_timestamp - System.currentTimeMillis();
        long crisisTime = ILTokenManager.getInstance().getTokenData().token_expires_time * 1000 / 3;
        // A remaining time of zero or less never sets shouldRefresh; that case is left to
        // isTokenExpired.
        boolean shouldRefresh = crisisTime >= residueTime && residueTime > 0;
        Log.i(ILTokenManager.TAG, "\n residueTime: " + residueTime
                + "\n crisisTime: " + crisisTime
                + "\n refresh: " + shouldRefresh
                + "\n token_expires_timestamp: " + ILTokenManager.getInstance().getTokenData().token_expires_timestamp
                + "\n refresh_token_expires_timestamp: " + ILTokenManager.getInstance().getTokenData().refresh_token_expires_timestamp
        );
        if (ILTokenManager.getInstance().isTokenExpired() || shouldRefresh) {
            // The refresh runs asynchronously, and each outcome is passed to the matching
            // ILTokenManager notify method.
            ILTokenManager.getInstance().asyncRefreshToken(new ITokenListener() {
                @Override
                public void onRefreshSuccess(ILAuthInfo authInfo) {
                    ILTokenManager.getInstance().notifyAllRefreshSuccess(authInfo);
                }

                @Override
                public void onRefreshTokenExpired() {
                    ILTokenManager.getInstance().notifyAllRefreshTokenExpired();
                }

                @Override
                public void onRefreshFailed(TokenManageError resultCode) {
                    ILTokenManager.getInstance().notifyAllRefreshFailed(resultCode);
                }
            });
        }
    }

    /**
     * Only replaces the common header. netConfig keeps its old environment, and no initialisation
     * check is made.
     */
    public void changeServerEnv(String env) {
        ILBaseApi.getInstance().addCommonHeaders("X-TELVELIA-ENV", env);
    }


    public void setConvertExceptionListener(IExceptionCallback convertExceptionListener) {
        requestManager.setExceptionCallback(convertExceptionListener);
    }

    /**
     * Returns the configured value, which may be empty while the client actually uses the built-in
     * default URL.
     */
    public String getBaseUrl() {
        checkInitialized();
        return netConfig.getBaseUrl();
    }

    @Override
    public void onInit(Application context, ILInitConfig initConfig) {

        // Must run on the main thread. netConfig is assigned before initHttpClient, which reads
        // it. The language listener is registered only after the client exists, so language
        // changes always have headers to update.
        ILCheckUtils.checkMainThread();
        TokenUtils.telveLiaTokenManager = ILTokenManager.getInstance();
        TokenUtils.aliTokenManager = IotTokenManager.getInstance();

        this.netConfig = initConfig.getNetConfig();
        checkInitialized();

        Ilog.initDefault(context, initConfig.isDebug());
        initHttpClient(context, initConfig);
        setupIot(context, initConfig);
        ILLanguageManager.getInstance().setLanguageChangeListener(this);
        refreshTokenIfNeeded();
    }


    @Override
    public void onLanguageChange(String language) {
        // Rejects an empty language. It then updates the config, the IoT library language and both
        // language headers, so later requests carry the new value.
        if (TextUtils.isEmpty(language)) {
            throw new IllegalArgumentException("language is empty.");
        }
        checkInitialized();
        netConfig.language(language);
        ILThirdBase.getInstance().setLanguage(ILLanguageUtils.imiLanguageToThirdLanguage(language));
        ILBaseApi.getInstance().addCommonHeaders("X-Multi-Language", language);
        ILBaseApi.getInstance().addCommonHeaders("X-Ali-Language", ILLanguageUtils.imiLanguageToThirdLanguage(language));
    }

    /**
     * Without a network connection the callback receives an ILException with code -33 at once, and
     * nothing is sent.
     */
    public void request(ILNetItem item, ILRequestCallback callback) {
        checkInitialized();
        if (!Utils.isNetworkAvailable(BaseApp.getContext())) {
            callback.onFailed(new ILException(-33, "网络开小差了～"));
            return;
        }
        requestManager.request(item, callback);
    }

    public void upload(ILNetItem item, ILRequestCallback callback) {
        checkInitialized();
        if (!Utils.isNetworkAvailable(BaseApp.getContext())) {
            callback.onFailed(new ILException(-33, "网络开小差了～"));
            return;
        }
        requestManager.handleUploadRequest(item, callback);
    }

    public final void checkInitialized() {
        ILCheckUtils.checkNotNull(netConfig, "IMINetKit must be initialized.");
    }

    /**
     * Updates both the stored config and the live client, so getBaseUrl and requests agree. An
     * empty URL is rejected before the initialisation check.
     */
    public void setBaseUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("base url is empty.");
        }
        checkInitialized();
        netConfig.baseUrl(url);
        ILBaseApi.getInstance().setBaseUrl(url);
    }
}
