/*
 * Sets up the IoTSmart SDK and its login screens at application start. init runs preInit, onInit
 * and postInit in that order. onInit builds an InitConfig and picks a default country, asking the
 * server for a region from SIM and network data if no country is stored yet. It then fills in push
 * settings, applies environment overrides from Env, starts the SDK and passes the same auth code
 * to ChannelManager. postInit sets up the login adapter and OpenAccount flows, and ALogCloud sends
 * SDK log calls to Ilog.
 */
package com.veldevan.iotplan.aliyun.sdk;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.sdk.android.openaccount.ui.OpenAccountUIConfigs;
import com.alibaba.sdk.android.openaccount.ui.ui.LoginActivity;
import com.aliyun.alink.linksdk.alcs.coap.AlcsCoAP;
import com.aliyun.iot.aep.sdk.IoTSmart;
import com.aliyun.iot.aep.sdk.IoTSmartImpl;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.aep.sdk.framework.config.GlobalConfig;
import com.aliyun.iot.aep.sdk.log.ALog;
import com.aliyun.iot.aep.sdk.log.IALogCloud;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.aliyun.iot.aep.sdk.login.oa.OALoginAdapter;
import com.aliyun.iot.aep.sdk.page.OAMobileCountrySelectorActivity;
import com.veldevan.comm.network.utils.SimCardUtils;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.comm.sdk.ImiSDKManager;
import com.veldevan.comm.sdk.country.IAPPCountry;
import com.veldevan.independent.auth.VeldeVanTokenManager;
import com.veldevan.independent.bean.RegionInfo;
import com.veldevan.independent.iot.api.req.IMIServerConfigApi;
import com.veldevan.independent.iot.api.req.ServerUtils;
import com.veldevan.independent.utils.LocaleUtils;
import com.veldevan.iotplan.aliyun.ipc.mqtt.ChannelManager;
import com.fentaria.loglib.Ilog;

import java.util.Locale;

/**
 * Has only static members and one nested logger class, so callers use it through init.
 */
public class SDKInitHelper {
    private static final String TAG = "SDKInitHelper";
    /**
     * 小米厂商推送配置
     */
    public static final String MI_APP_KEY = "YOUR_MI_APP_KEY";
    public static final String MI_APP_ID = "YOUR_MI_APP_ID";

    /**
     * OPPO推送厂商配置
     */
    public static final String OPPO_APP_KEY = "YOUR_OPPO_APP_KEY";
    public static final String OPPO_APP_SECRET = "YOUR_OPPO_APP_SECRET";

    /**
     * Set in onInit from Env.getInstance() and read only there, to decide whether environment
     * overrides replace the defaults.
     */
    private static Env env;

    /**
     * A null application returns at once, so no SDK setup happens. The order matters: onInit
     * starts IoTSmart before postInit sets up login.
     */
    public static void init(AApplication application) {

        if (application == null) {
            return;
        }

        preInit(application);

        onInit(application);

        postInit(application);
    }


    /**
     * Another setup path: sets the API env to "pre" and the bone env to "test", then calls
     * IoTSmart.init with no InitConfig, so no push settings, country or auth code are applied.
     */
    private static void onInitDefault(AApplication application) {
        GlobalConfig.getInstance().setApiEnv("pre");
        GlobalConfig.getInstance().setBoneEnv("test");

        IoTSmart.init(application);

    }

    private static void onInit(AApplication application) {
        boolean isDebug = ImiSDKManager.getInstance().isDebug();
        String evn = isDebug ? "develop" : "production";
        IoTSmart.InitConfig initConfig = new IoTSmart.InitConfig()
                .setRegionType(0)
                .setDebug(true);

        // These values are only written to the log lines below and do not change the setup.
        Locale curLocale = application.getResources().getConfiguration().locale;
        String language = IoTSmartImpl.getInstance().getLanguage();
        String languageTag = ServerUtils.toLanguageTag();

        String ioTSmartLanguage = IoTSmart.getLanguage();
        IAPPCountry countryMgr = ImiSDKManager.getInstance().getAppCountryMgr();

        // The "google" channel defaults to "DE". This must run before countryMgr.getCountry() is
        // read below, or the old default would be used.
        if ("google".equalsIgnoreCase(ImiSDKManager.getInstance().getAppCHANNEL())) {
            countryMgr.setDefaultCountry("DE");
        }

        // A null channel makes the check above false, because equalsIgnoreCase returns false for
        // null.
        Ilog.i(TAG, "onInit: IoTSmart.getLanguage(); language1 " + ioTSmartLanguage + " " + ImiSDKManager.getInstance().getAppCHANNEL());
        Ilog.i(TAG, "onInit: LanguageManager curLocale " + curLocale + " language " + language + " curLocale.getLanguage() " + languageTag + " appCountry " + countryMgr + "IoTSmart.getCountry() " + IoTSmart.getCountry());
        Ilog.i(TAG, "onInit: curLocale " + curLocale + " language " + language + " curLocale.getLanguage() " + languageTag + "country " + countryMgr);
        Ilog.i(TAG, "onInit: IoTSmart.getCountry——————" + countryMgr.getCountry().domainAbbreviation);

        //设置默认国家
        if (IoTSmart.getCountry() == null) {
            // Runs only when IoTSmart has no stored country. The local default is set first, and a
            // known network country from the server request below replaces it later.
            IoTSmart.setCountry(countryMgr.getCountry().domainAbbreviation, new IoTSmart.ICountrySetCallBack() {
                @Override
                public void onCountrySet(boolean successful) {
                    Log.d(TAG, "onInit: IoTSmart.setCountry" + successful +"——————"+IoTSmart.getCountry());
                    Ilog.d(TAG, "onInit: IoTSmart.setCountry" + successful +"——————"+IoTSmart.getCountry());
                }
            });

            // Despite its name, this variable holds the network operator value. The four values go
            // to getDeviceRegion in the order SIM country ISO, network country ISO, SIM operator,
            // network operator.
            String mNetWorkCountryCode = SimCardUtils.getNetworkOperator(application);
            String mNetWorkDomainAbbreviation = SimCardUtils.getNetworkCountryIso(application);
            String serviceId = SimCardUtils.getSimOperator(application);
            String isoCountryCode = SimCardUtils.getSimCountryIso(application);
            // The result is handled only in this callback; onInit goes on without waiting for it.
            IMIServerConfigApi.getInstance().getDeviceRegion(isoCountryCode, mNetWorkDomainAbbreviation,
                    serviceId, mNetWorkCountryCode, new ImiCallback<RegionInfo>() {
                        @Override
                        public void onSuccess(RegionInfo info) {
                            Ilog.d(TAG, "onSuccess: " + info.toString());

                            IAPPCountry appCountryMgr = ImiSDKManager.getInstance().getAppCountryMgr();
                            // Two separate lookups: the SIM area code gives the country stored
                            // through setCodeCountry, and the network domain abbreviation gives
                            // the IoTSmart country. Either one may be null and is then skipped
                            // without affecting the other.
                            IAPPCountry.AppCountry country = appCountryMgr.getBeanByCode(info.getSimAreaCode());
                            IAPPCountry.AppCountry networkCountry = appCountryMgr.getBeanByAbbreviation(info.getNetWorkDomainAbbreviation());
                            if (country != null) {
                                // Copies domainAbbreviation into domain_abbreviation before the
                                // bean is stored, so both fields match.
                                country.domain_abbreviation = country.domainAbbreviation;
                                ImiSDKManager.getInstance().setCodeCountry(application, country);
                                Ilog.d(TAG, "onSuccess: " + country.toString());
                            }

                            if (networkCountry != null) {
                                IoTSmart.setCountry(networkCountry.domainAbbreviation, new IoTSmart.ICountrySetCallBack() {
                                    @Override
                                    public void onCountrySet(boolean successful) {
                                        Ilog.d(TAG, "onInit: IoTSmart.setCountry" + successful + "——————" + IoTSmart.getCountry());
                                    }
                                });
                            }
                        }

                        @Override
                        public void onFailed(int i, String s) {
                            // On failure, the default country set above stays in place.
                            Ilog.d(TAG, "get default area Failed: " + s);
                        }
                    });


        }

        IoTSmart.PushConfig pushConfig = new IoTSmart.PushConfig();
        pushConfig.fcmApplicationId = "YOUR_FCM_APPLICATION_ID";
        pushConfig.fcmSendId = "YOUR_FCM_SENDER_ID";
        pushConfig.xiaomiAppId = MI_APP_ID;
        pushConfig.xiaomiAppkey = MI_APP_KEY;
        pushConfig.oppoAppKey = OPPO_APP_KEY;
        pushConfig.oppoAppSecret = OPPO_APP_SECRET;
        initConfig.setPushConfig(pushConfig);

        // These "release" defaults must come before the Env overrides below, or the defaults would
        // overwrite them.
        GlobalConfig.getInstance().setApiEnv("release");
        GlobalConfig.getInstance().setBoneEnv("release");

        // Installed before IoTSmart.init, so SDK log calls from this point on go through ALogCloud
        // to Ilog.
        ALog.setALogCloud(new ALogCloud());
        ALog.d(TAG, "initConfig1:" + JSON.toJSONString(initConfig));

        env = Env.getInstance();
        Log.d(TAG, "Env.getInstance();:" + env.toString());
        // Overrides apply only when Env reports a switch. Each value is used only if it is not
        // empty, so an empty one keeps the "release" setting or the InitConfig default.
        if (env.isSwitched()) {
            if (!TextUtils.isEmpty(env.getApiEnv())) {
                GlobalConfig.getInstance().setApiEnv(env.getApiEnv());
            }
            if (!TextUtils.isEmpty(env.getBoneEnv())) {
                GlobalConfig.getInstance().setBoneEnv(env.getBoneEnv());
            }
            if (!TextUtils.isEmpty(env.getProductEnv())) {
                initConfig.setProductEnv(env.getProductEnv());
            }
            ALog.d(TAG, "initConfig2:" + JSON.toJSONString(initConfig));
        }

        // Debug builds see all products; other builds see only published ones.
        IoTSmart.setProductScope(isDebug ? "product_scope_all" : "product_scope_published");

        String authCode = "china_" + evn;
        IoTSmart.setAuthCode(authCode);

        // Language is set after init and comes from LocaleUtils, not from the values logged
        // earlier.
        IoTSmart.init(application, initConfig);
        IoTSmart.setLanguage(LocaleUtils.getAliLanguage(application));

        // Log level 1 in debug builds and 5 otherwise.
        new AlcsCoAP().setLogLevel(isDebug ? 1 : 5);
        // Gets the same auth code passed to IoTSmart.setAuthCode, so both use the same
        // environment.
        ChannelManager.getInstance().init(application, authCode);
        VeldeVanTokenManager.getInstance().isExpiresInvalid();
    }

    /**
     * Empty, but init still calls it before onInit.
     */
    private static void preInit(AApplication application) {

    }

    /**
     * 组件化服务初始化
     */
    private static void postInit(AApplication application) {

        // 设置手机号登录页
        OALoginAdapter adapter = (OALoginAdapter) LoginBusiness.getLoginAdapter();
        // If there is no adapter, the default login class is not set, but the OpenAccount flow
        // settings below are still applied.
        if (adapter != null) {
            adapter.setDefaultLoginClass(LoginActivity.class);
        }

        // 支持国际手机号
        OpenAccountUIConfigs.AccountPasswordLoginFlow.supportForeignMobileNumbers = true;
        // Each of the five flows below gets the same two settings: foreign mobile numbers are
        // allowed, and the country picker is OAMobileCountrySelectorActivity.
        OpenAccountUIConfigs.AccountPasswordLoginFlow.mobileCountrySelectorActvityClazz = OAMobileCountrySelectorActivity.class;

        OpenAccountUIConfigs.ChangeMobileFlow.supportForeignMobileNumbers = true;
        OpenAccountUIConfigs.ChangeMobileFlow.mobileCountrySelectorActvityClazz = OAMobileCountrySelectorActivity.class;

        OpenAccountUIConfigs.MobileRegisterFlow.supportForeignMobileNumbers = true;
        OpenAccountUIConfigs.MobileRegisterFlow.mobileCountrySelectorActvityClazz = OAMobileCountrySelectorActivity.class;

        OpenAccountUIConfigs.MobileResetPasswordLoginFlow.supportForeignMobileNumbers = true;
        OpenAccountUIConfigs.MobileResetPasswordLoginFlow.mobileCountrySelectorActvityClazz = OAMobileCountrySelectorActivity.class;

        OpenAccountUIConfigs.OneStepMobileRegisterFlow.supportForeignMobileNumbers = true;
        OpenAccountUIConfigs.OneStepMobileRegisterFlow.mobileCountrySelectorActvityClazz = OAMobileCountrySelectorActivity.class;
    }

    /**
     * Sends IoTSmart log calls to Ilog under this class's TAG, with the SDK's own tag in the text.
     * d, i and w calls log at debug level. Extra exception, boolean and second-string arguments
     * are not written out.
     */
    private static class ALogCloud implements IALogCloud {
        @Override
        public void d(String tag, String s) {
            Ilog.d(TAG, "ALogCloud d: " + tag + " s " + s);
        }

        @Override
        public void i(String tag, String s) {
            Ilog.d(TAG, "ALogCloud i: " + tag + " s " + s);
        }

        @Override
        public void w(String tag, String s) {
            Ilog.d(TAG, "ALogCloud w: " + tag + " s " + s);
        }

        @Override
        public void e(String tag, String s) {
            Ilog.e(TAG, "ALogCloud e: " + tag + " s " + s);
        }

        @Override
        public void e(String tag, String s, String s1) {
            // This three-string error overload logs at debug level, unlike the other e overloads.
            Ilog.d(TAG, "ALogCloud e: " + tag + " s " + s);

        }

        @Override
        public void e(String tag, String s, Exception e) {
            Ilog.e(TAG, "ALogCloud d: " + tag + " s " + s);
        }

        @Override
        public void d(String s, String s1, boolean b) {
            Ilog.d(TAG, "d: " + s + " s " + s1);
        }

        @Override
        public void i(String s, String s1, boolean b) {
            Ilog.d(TAG, "i: " + s + " s " + s1);
        }

        @Override
        public void w(String s, String s1, boolean b) {
            Ilog.d(TAG, "w: " + s + " s " + s1);
        }

        @Override
        public void e(String tag, String s, boolean b) {
            Ilog.e(TAG, "e: " + tag + " s " + s);
        }

        @Override
        public void e(String tag, String s, String s1, boolean b) {
            Ilog.e(TAG, "e: " + tag + " s " + s);
        }

        @Override
        public void e(String tag, String s, Exception e, boolean b) {
            Ilog.e(TAG, " e: " + tag + " s " + s);
        }

        @Override
        public void setLevel(byte b) {
            // Only logs the requested level; Ilog's level is not changed.
            Ilog.d(TAG, "setLevel byte: " + b);
        }

        @Override
        public void configCloudLog(String s, String s1, String s2, String s3) {
            // Only logs the arguments; no cloud log settings are applied here.
            Ilog.d(TAG, "configCloudLog: " + s + s1 + s3);
        }
    }


}
