/*
 * Wraps setup of the IoTSmart SDK and related libraries behind one singleton: setupIot builds the
 * SDK init configuration from an ILInitConfig, sets environment, scope and auth values,
 * initialises the SDK, then picks a starting region and language and installs logging. Region
 * calls go to the ILCountryManager singleton, while language and debug settings go to a
 * ThirdBaseApiImpl. CloudLogBridge receives the SDK's cloud log calls and reroutes them to Ilog,
 * condensing debug output when debug is off. The debug field set near the start of setupIot
 * decides product scope and log levels later in the same method.
 */
package com.veldevan.third_base;

import android.text.TextUtils;
import android.util.Log;

import com.aliyun.alink.linksdk.alcs.coap.AlcsCoAP;
import com.aliyun.alink.linksdk.tmp.TmpSdk;
import com.aliyun.iot.aep.sdk.IoTSmart;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.aep.sdk.framework.config.GlobalConfig;
import com.aliyun.iot.aep.sdk.log.ALog;
import com.aliyun.iot.aep.sdk.log.IALogCloud;
import com.veldevan.common.core.ILInitConfig;
import com.veldevan.language.utils.ILLanguageUtils;
import com.veldevan.third_base.country.ICountryManager;
import com.veldevan.third_base.model.ILIotCountry;
import com.fentaria.loglib.Ilog;
import com.fentaria.thirdbase.ThirdBaseApiImpl;

/**
 * 第三方api接口调用
 */
public class ILThirdBase {


    public static final String tag = ILThirdBase.class.getSimpleName();

    public static String getTag() {
        return tag;
    }

    public static class ThirdBaseHolder {
        public static final ILThirdBase INSTANCE = new ILThirdBase();

        public static ILThirdBase get() {
            return INSTANCE;
        }
    }

    /**
     * 获取单例
     */
    public static ILThirdBase getInstance() {
        return ThirdBaseHolder.get();
    }


    /**
     * Set by setupAliLog; setupIot reads it afterwards for product scope, CoAP log level and the
     * log bridge.
     */
    public boolean debug;

    /**
     * 构造函数
     */
    public ILThirdBase() {
    }

    /**
     * 阿里base实现
     */
    public final ThirdBaseApiImpl aliBaseImpl = new ThirdBaseApiImpl();


    /**
     * The pushToLocalFile flag is ignored, and the error variants drop the exception and extra
     * text, logging only tag and message.
     */
    public static class CloudLogBridge implements IALogCloud {
        public boolean debug;

        public CloudLogBridge(boolean debug) {
            this.debug = debug;
        }

        @Override
        public void d(String tag, String s, boolean pushToLocalFile) {
            Ilog.d(ILThirdBase.getTag(), "d: " + tag + " s " + s);
        }

        @Override
        public void d(String tag, String s) {
            // In debug mode each debug message is forwarded whole.
            if (debug)
                Ilog.d(ILThirdBase.getTag(), "ALogCloud d: " + tag + " s " + s);
            else {
                //只保留关键日志中的id和url行
                StringBuilder sb = new StringBuilder();
                // Only messages with onRealSend, or with onRawResponse and code:200, are
                // condensed: split on CRLF, the first line is kept plus each line starting with id
                // or url. For example onRealSend\r\nid:1\r\nbody:x\r\nurl:u is logged as
                // onRealSend\r\nid:1\r\nurl:u.
                if (!TextUtils.isEmpty(s) && (s.contains("onRealSend") || (s.contains("onRawResponse") && s.contains("code:200")))) {
                    try {
                        String[] split = s.split("\r\n");
                        sb.append(split[0]);
                        for (String content : split) {
                            if (content.startsWith("id")) {
                                sb.append("\r\n");
                                sb.append(content);
                            } else if (content.startsWith("url")) {
                                sb.append("\r\n");
                                sb.append(content);
                            }
                        }
                        Ilog.d(ILThirdBase.getTag(), "ALogCloud d: " + tag + " s " + sb.toString());
                    } catch (Exception e) {
                        Ilog.e(ILThirdBase.getTag(), "ALogCloud d: " + tag + " s " + s);
                    }
                } else {
                    // Other debug messages are logged at info level rather than dropped.
                    Ilog.i(ILThirdBase.getTag(), "ALogCloud d: " + tag + " s " + s);
                }
            }
        }

        @Override
        public void i(String tag, String s, boolean pushToLocalFile) {
            Ilog.i(ILThirdBase.getTag(), "i: " + tag + " s " + s);
        }

        @Override
        public void i(String tag, String s) {
            Ilog.i(ILThirdBase.getTag(), "ALogCloud i: " + tag + " s " + s);
        }

        @Override
        public void w(String tag, String s, boolean pushToLocalFile) {
            Ilog.w(ILThirdBase.getTag(), "w: " + tag + " s " + s);
        }

        @Override
        public void w(String tag, String s) {
            Ilog.w(ILThirdBase.getTag(), "ALogCloud w: " + tag + " s " + s);
        }

        @Override
        public void e(String tag, String s, Exception e, boolean pushToLocalFile) {
            Ilog.e(ILThirdBase.getTag(), " e: " + tag + " s " + s);
        }

        @Override
        public void e(String tag, String s, Exception e) {
            Ilog.e(ILThirdBase.getTag(), "ALogCloud d: " + tag + " s " + s);
        }

        @Override
        public void e(String tag, String s, String extra, boolean pushToLocalFile) {
            Ilog.e(ILThirdBase.getTag(), "e: " + tag + " s " + s);
        }

        @Override
        public void e(String tag, String s, String extra) {
            Ilog.e(ILThirdBase.getTag(), "ALogCloud e: " + tag + " s " + s);
        }

        @Override
        public void e(String tag, String s, boolean pushToLocalFile) {
            Ilog.e(ILThirdBase.getTag(), "e: " + tag + " s " + s);
        }

        @Override
        public void e(String tag, String s) {
            Ilog.e(ILThirdBase.getTag(), "ALogCloud e: " + tag + " s " + s);
        }

        @Override
        public void configCloudLog(String s, String s1, String s2, String s3) {
            // s2 is left out of the logged text.
            Ilog.i(ILThirdBase.getTag(), "configCloudLog: " + s + s1 + s3);
        }

        @Override
        public void setLevel(byte byteLevel) {
            Ilog.i(ILThirdBase.getTag(), "setLevel byte: " + byteLevel);
        }
    }


    /*
     * IoTSmart.Country
     * */

    public void setCountry(ILIotCountry country) {
        ILCountryManager.getInstance().setCountry(country);
    }

    /**
     * 设置国际服务器地区号 主要用来获取地址表
     *
     * @param domainAbbreviation 地区号
     */
    public void setCountry(String domainAbbreviation) {
        ILCountryManager.getInstance().setCountry(domainAbbreviation);
    }

    /*
     * IoTSmart.Country
     * */

    public void getCountryList(ICountryManager.ICountryListCallBack callBack) {
        ILCountryManager.getInstance().getAppCountryList(callBack);
    }


    public void setLanguage(String lang) {
        aliBaseImpl.setLanguage(lang);
    }

    public String getLanguage() {
        return aliBaseImpl.getLanguage();
    }

    public ThirdBaseApiImpl getAliBaseImpl() {
        return aliBaseImpl;
    }

    /**
     * 配置阿里sdk日志调试开关
     */
    public void setupAliLog(Boolean debug) {
        this.debug = debug;
        aliBaseImpl.setDebug(debug);
    }


    /**
     * Order matters here: setupAliLog sets debug before product scope and log setup read it, and
     * IoTSmart.init runs before the initial region is chosen because that choice queries
     * IoTSmart.getCountry().
     */
    public void setupIot(AApplication app, ILInitConfig abstractInitConfig) {

        IoTSmart.InitConfig initConfig = new IoTSmart.InitConfig();
        initConfig.setRegionType(abstractInitConfig.getRegionType()).setDebug(abstractInitConfig.isDebug());

        setupAliLog(abstractInitConfig.isDebug());

        //1. iotSDK AppKey 配置
        IoTSmart.AppKeyConfig appKeyConfig = new IoTSmart.AppKeyConfig();
        appKeyConfig.appKey = abstractInitConfig.getAppKey();
        appKeyConfig.appSecret = abstractInitConfig.getAppSecret();
        initConfig.setAppKeyConfig(appKeyConfig);

        //2. 推送配置
        IoTSmart.PushConfig pushConfig = new IoTSmart.PushConfig();
        ILInitConfig.PushConfig mPushConfig = abstractInitConfig.getPushConfig();
        // Without a push config from the caller, no push settings are attached to initConfig.
        if (mPushConfig != null) {
            pushConfig.fcmApplicationId = mPushConfig.fcmApplicationId;
            pushConfig.fcmSendId = mPushConfig.fcmSendId;
            pushConfig.fcmProjectId = mPushConfig.fcmProjectId;
            pushConfig.fcmApiKey = mPushConfig.fcmApiKey;

            pushConfig.xiaomiAppId = mPushConfig.xiaomiAppId;
            pushConfig.xiaomiAppkey = mPushConfig.xiaomiAppKey;

            pushConfig.oppoAppKey = mPushConfig.oppoAppKey;
            pushConfig.oppoAppSecret = mPushConfig.oppoAppSecret;
            initConfig.setPushConfig(pushConfig);
        }

        // The environment is set to release regardless of the debug flag.
        GlobalConfig.getInstance().setApiEnv("release");
        GlobalConfig.getInstance().setBoneEnv("release");

        //3. sdk 配置项

        String s = "regionType=" + abstractInitConfig.getRegionType() + ", debug=" + abstractInitConfig.isDebug();
        ALog.d(tag, "initConfig:" + s);
        Log.d(tag, "initConfig:" + s);

        // The auth code is china_production whatever regionType was passed.
        String authCode = "china" + "_" + "production";
        IoTSmart.setProductScope(debug ? "product_scope_all" : "product_scope_published");
        IoTSmart.setAuthCode(authCode);


        TmpSdk.setTmpAbilityConfigMap("KEY_ENABLE_LOCAL_SEARCH_GET_IP_ADDRESS", "false");

        //4. 初始化SDK
        IoTSmart.init(app, initConfig);

        // Region priority is the caller's country, then the SDK's current country, then CN when
        // the SDK reports none; the null test uses IoTSmart.getCountry() while the value is read
        // from GlobalConfig.
        String initialCountry = TextUtils.isEmpty(abstractInitConfig.getCountry()) ?
                (IoTSmart.getCountry() == null ?
                        "CN" :
                        GlobalConfig.getInstance().getCountry().domainAbbreviation) :
                abstractInitConfig.getCountry();

        // Goes through ILCountryManager.setCountry(String), which changes the SDK region but
        // notifies no listeners.
        setCountry(initialCountry);


        // An empty language falls back to zh-CN; any other value is converted by ILLanguageUtils
        // before being passed to ThirdBaseApiImpl.
        String language = abstractInitConfig.getNetConfig().getLanguage();
        if (TextUtils.isEmpty(language)) {
            language = "zh-CN";
        } else {
            language = ILLanguageUtils.imiLanguageToThirdLanguage(language);
        }
        setLanguage(language);


        // Debug selects CoAP log level 1 rather than 5, and the bridge gets the same flag for its
        // filtering.
        AlcsCoAP.setLogLevelEx(debug ? 1 : 5);
        ALog.setALogCloud(new CloudLogBridge(debug));
    }


    /**
     * 获取短地区号
     */
    public void getShortRegionId() {
        // Returns nothing; the fetch is left entirely to ThirdBaseApiImpl.
        aliBaseImpl.fetchShortRegionId();
    }
}
