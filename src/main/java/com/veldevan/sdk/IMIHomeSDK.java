/*
 * Initializes the home SDK in the app's main process. It gathers network headers, base URL, user
 * agent, push credentials and a proxy policy into an ILInitConfig and passes it to ILHomeSDK.init.
 * After that it initializes the token SDK, installs an exception converter on the default
 * ILNetKit, and adds an interceptor that reads the code field of textual responses and raises
 * global notices for codes 40500 to 40599. The base URL comes from the country manager held by
 * ImiSDKManager unless a custom service address is stored in shared preferences. A local
 * ACTION_OA_INIT_DONE broadcast makes the token SDK initialize again.
 */
package com.veldevan.sdk;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.veldevan.comm.IBaseSdk;
import com.veldevan.comm.util.OEMUtils;
import com.veldevan.comm.util.SharePreUtil;
import com.veldevan.common.application.BaseApp;
import com.veldevan.common.core.ILHomeSDK;
import com.veldevan.common.core.ILInitConfig;
import com.veldevan.common.core.ILNetConfig;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.utils.ILJsonUtils;
import com.veldevan.independent.R;
import com.veldevan.independent.auth.IMITokenSDK;
import com.veldevan.independent.http.retrofit.ExceptionHandle;
import com.veldevan.independent.utils.AppHelper;
import com.veldevan.independent.utils.GlobalNoticeHelper;
import com.veldevan.kt.app.GlobalApp;
import com.veldevan.kt.jni.IMIJniRepository;
import com.veldevan.language.utils.ILLanguageUtils;
import com.veldevan.net.model.HttpHeaders;
import com.veldevan.netkit.ILNetKit;
import com.veldevan.sdk.utils.ActivityUtils;
import com.veldevan.sdk.utils.ApkUtil;
import com.veldevan.third_base.country.ICountryManager;
import com.veldevan.third_base.country.ServerIndex;
import com.fentaria.loglib.Ilog;
import com.fentaria.loglib.utils.Utils;
import com.telvelia.statistics.main.statistics.EventLogHelper;
import com.telvelia.statistics.main.statistics.EventOption;
import com.xiaomi.smarthome.common.ui.util.LocaleUtils;

import java.io.IOException;
import java.net.Proxy;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class IMIHomeSDK implements IBaseSdk {
    public static final String SP_KEY_CUSTOM_CACHE_SERVICE = "custom_cache_service";
    /*** 自定义地址 */
    public static final String SP_KEY_CUSTOM_SERVICE = "custom_service";

    private static final String TAG = "IMIHomeSDK";
    /**
     * Token SDK instance, initialized directly in onInit and again each time the init-done
     * broadcast arrives.
     */
    private final IMITokenSDK mIMITokenSDKImpl = new IMITokenSDK();

    static boolean isTextualMediaType(MediaType mediaType) {
        if (mediaType == null) {
            return false;
        }
        if (mediaType.type().equals("text")) {
            return true;
        }
        String subtype = mediaType.subtype().toLowerCase();
        return subtype.contains("x-www-form-urlencoded")
                || subtype.contains("json")
                || subtype.contains("xml")
                || subtype.contains("html");
    }

    /**
     * Joins device id, OS release, model, app version name and the third-party language code with
     * underscores, adding Android markers at both ends. An empty release becomes 1.0, and the
     * model stays empty unless the build codename is REL, which leaves two adjacent underscores.
     */
    private static String generateIMIUserAgent() {
        String tmpDevId = Utils.getDeviceIdInner();
        String releaseVersion = Build.VERSION.RELEASE;
        if (releaseVersion.length() == 0) {
            releaseVersion = "1.0";
        }
        String model = "";
        if ("REL".equals(Build.VERSION.CODENAME)) {
            model = Build.MODEL;
        }
        String language = LocaleUtils.getAppLocal(GlobalApp.getAppContext()).getLanguage();
        String thirdLanguage = ILLanguageUtils.imiLanguageToThirdLanguage(language);
        return String.format("%s_Android%s_%s_%s_%s_android", tmpDevId, releaseVersion, model, ApkUtil.getVersionName(GlobalApp.getAppContext()), thirdLanguage);
    }

    /**
     * Returns an empty string when the country manager has no server index; otherwise a non-empty
     * custom address from preferences wins over the server's release URL. ImiSDKManager must
     * already hold a country manager, since it is dereferenced without a check.
     */
    public static String getBaseUrl() {
        ICountryManager appCountryMgr = ImiSDKManager.getInstance().getAppCountryMgr();

        ServerIndex serverIndex = appCountryMgr.getServerIndex();
        if (serverIndex == null) {
            Log.d(TAG, "getBaseUrl: null");
            return "";
        }
        ServerIndex.ILServerBean imiServer = serverIndex.getImiServer();
        Log.d(TAG, "getBaseUrl: " + imiServer.getReleaseUrl());

        String customService = SharePreUtil.getString(BaseApp.getContext(), SP_KEY_CUSTOM_SERVICE, "");
        if (!TextUtils.isEmpty(customService)) {
            return customService;
        }
        return imiServer.getReleaseUrl();
    }

    /**
     * App version name and code are always sent; the app id and gray-level headers are added only
     * when non-empty, so an empty value leaves the header out rather than sending it blank.
     */
    private ILNetConfig initNetConfig(Context context) {
        ArrayMap<String, String> headers = new ArrayMap<>();
        headers.put("APP-VERSION", ApkUtil.getVersionName(GlobalApp.getAppContext()));
        headers.put("APP-VERSION-CODE", String.valueOf(ApkUtil.getVersionCode(GlobalApp.getAppContext())));
        String serviceConfig = SharePreUtil.getString(GlobalApp.getAppContext(), "service_config", "");
        String appId = ImiSDKManager.getInstance().getAppId();
        if (!TextUtils.isEmpty(appId)) {
            headers.put("IMI-APP-ID", appId);
        }
        String serviceGrayConfig = SharePreUtil.getString(GlobalApp.getAppContext(), "service_gray_config", "");
        if (!TextUtils.isEmpty(serviceGrayConfig)) {
            headers.put("X-TELVELIA-LEVEL", serviceGrayConfig);
        }

        // The user agent is set on HttpHeaders as a side effect rather than carried in the
        // returned config.
        HttpHeaders.setUserAgent(generateIMIUserAgent());
        return new ILNetConfig()
                .baseUrl(getBaseUrl())
                .headers(headers)
                .serverEnv(serviceConfig)
                .language(LocaleUtils.getAppLocal(context).getLanguage());
    }

    /**
     * 初始化推送配置
     */
    private ILInitConfig.PushConfig initPushConfig() {
        // Vendor push ids and keys come from OEMUtils and the fcm-prefixed values from the JNI
        // repository; the config is only filled, not checked, so empty values pass through as
        // returned.
        String oppoAppKey = OEMUtils.getInstance().getPushId("OPPO");
        String oppoAppSecret = OEMUtils.getInstance().getAppSecret("OPPO");
        String xiaomiAppId = OEMUtils.getInstance().getPushId("XIAOMI");
        String xiaomiAppKey = OEMUtils.getInstance().getAppKey("XIAOMI");
        ILInitConfig.PushConfig pushConfig = new ILInitConfig.PushConfig();
        pushConfig.fcmApplicationId = IMIJniRepository.getFcmAppId();
        pushConfig.fcmSendId = IMIJniRepository.getFcmSendId();
        pushConfig.fcmApiKey = IMIJniRepository.getFcmCurrentKey();
        pushConfig.fcmProjectId = IMIJniRepository.getFcmProjectId();
        pushConfig.xiaomiAppId = xiaomiAppId;
        pushConfig.xiaomiAppKey = xiaomiAppKey;
        pushConfig.oppoAppKey = oppoAppKey;
        pushConfig.oppoAppSecret = oppoAppSecret;
        return pushConfig;
    }

    @Override
    public void onInit(Context context) {
        // Everything below runs only in the main process; other processes return without
        // registering the receiver or initializing anything.
        if (!ActivityUtils.isMainProcess(context)) {
            return;
        }
        boolean debug = ImiSDKManager.getInstance().isDebug();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_OA_INIT_DONE");
        // Registered before ILHomeSDK.init, so a broadcast arriving at any later point
        // reinitializes the token SDK with the onInit context.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context _context, Intent intent) {
                Log.d(TAG, "ACTION_OA_INIT_DONE  onReceive: ");
                mIMITokenSDKImpl.onInit(context);
            }
        }, intentFilter);

        ILInitConfig config = new ILInitConfig()
                .setAppKey(AppHelper.getAppKey())
                .setAppSecret(AppHelper.getAppSecret())
                .netConfig(initNetConfig(context))
                .pushConfig(initPushConfig())
                .debug(debug);
        // Proxy use is turned off only when both debug and the proxy_config preference are false;
        // either flag leaves the proxy setting untouched.
        boolean proxyConfig = SharePreUtil.getBoolean(GlobalApp.getAppContext(), "proxy_config", false);
        if (!debug && !proxyConfig) {
            //关闭代理
            config.setProxy(Proxy.NO_PROXY);
        }

        // The cast requires an Application context; a plain Context fails here with
        // ClassCastException.
        ILHomeSDK.init((Application) context, config);
        Log.i("ILTokenManager", " ILHomeSDK init success ");
        // Token SDK initialization follows ILHomeSDK.init, so it runs after the home SDK has
        // received its config.
        mIMITokenSDKImpl.onInit(context);
        ILNetKit.getDefault().setConvertExceptionListener((throwable, callback) -> {
            if (throwable instanceof ILException) {
                ILException ilException = (ILException) throwable;
                Ilog.e(TAG, "convertException: " + ilException.getDisplayMsg());
                // For codes -1002 and -1001, the JVM proxy host and port properties are logged and
                // a monitor event records the code and message.
                if (-1002 == ilException.getCode() || -1001 == ilException.getCode()) {
                    Ilog.i(TAG, "httpClient proxy host : " + System.getProperty("http.proxyHost") + ">>>" + "httpClient proxy port : " + System.getProperty("http.proxyPort"));
                    EventLogHelper.monitor("IMINetError", EventOption.getErrorOption(String.valueOf(ilException.getCode()), ilException.getMessage()));
                }
                // An ILException without a cause is passed on unchanged; one with a cause, like
                // any other throwable, is converted by ExceptionHandle.
                if (ilException.getCause() == null) {
                    callback.onConvertException(ilException);
                } else {
                    callback.onConvertException(ExceptionHandle.handleIMIException(context, throwable));
                }
            } else {
                callback.onConvertException(ExceptionHandle.handleIMIException(context, throwable));
            }
        });
        ILNetKit.getDefault().addInterceptor(new IMICodeInterceptor());
    }

    @Override
    public void onDestroy() {

    }

    /**
     * Reads an application-level code from each textual response, shows global notices for the
     * notice range, and hands back a response whose body can still be read.
     */
    private static class IMICodeInterceptor implements Interceptor {
        /*** 全局提示状态码范围 **/
        private static final int KEY_CODE_GLOBAL_UPGRADE = 40500;
        private static final int KEY_CODE_NOTICE_MAX = 40599;


        @NonNull
        @Override
        public Response intercept(@NonNull Chain chain) throws IOException {
            Request request = chain.request();
            Response response = chain.proceed(request);
            // The copy shares the original body object, so reading it consumes the same stream the
            // caller would read.
            Response normalResponse = response.newBuilder().build();
            ResponseBody responseBody = normalResponse.body();
            try {
                if (okhttp3.internal.http.HttpHeaders.hasBody(normalResponse)
                        && responseBody != null
                        && isTextualMediaType(responseBody.contentType()
                )) {
                    // string() consumes the body, which is why a new body is built from the same
                    // text before returning.
                    String respBodyStr = responseBody.string();
                    int code = ILJsonUtils.parseJsonInt(respBodyStr, "code");
                    if (code == KEY_CODE_GLOBAL_UPGRADE) {
                        GlobalNoticeHelper.showGlobalHttpNotice(GlobalApp.getString(R.string.imi_no_permission_call_admin));
                    } else if (code > KEY_CODE_GLOBAL_UPGRADE && code <= KEY_CODE_NOTICE_MAX) {
                        String string = ILJsonUtils.parseResultString(respBodyStr, "message");
                        GlobalNoticeHelper.showGlobalHttpNotice(string + " (" + code +")");
                    }
                    // Rebuilt with the original content type so code further down the chain can
                    // read the body again.
                    ResponseBody body = ResponseBody.create(responseBody.contentType(), respBodyStr);
                    return response.newBuilder().body(body).build();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }
    }
}
