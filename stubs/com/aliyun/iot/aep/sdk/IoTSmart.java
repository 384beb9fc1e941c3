// Stand-in for the Aliyun IoT SDK's IoTSmart (com.aliyun.iot.aep.sdk): SDK entry point holding
// the init config, the selected country (region) and language. The country list is asked from
// the cloud through the IoT API client (path /living/country/list/get).
package com.aliyun.iot.aep.sdk;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.aep.sdk.framework.AApplication;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class IoTSmart {

    public static final String PRODUCT_SCOPE_ALL = "product_scope_all";
    public static final String PRODUCT_SCOPE_PUBLISHED = "product_scope_published";
    private static final String SP_NAME = "aep_iotsmart";

    private static InitConfig sInitConfig;
    private static Country sCountry;
    /** The region list the cloud served last (getCountryList). */
    private static volatile List<Country> sCountryList = new ArrayList<>();
    private static String sLanguage;
    private static String sProductScope = PRODUCT_SCOPE_PUBLISHED;
    private static boolean sDebug;
    private static String sAuthCode;

    public static int init(Application application) {
        return init(application, new InitConfig());
    }

    public static int init(Application application, InitConfig config) {
        sInitConfig = config;
        sDebug = config.debug;
        if (sLanguage == null) {
            sLanguage = Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
        }
        SharedPreferences sp = prefs(application);
        String abbr = sp.getString("country", null);
        if (abbr != null && sCountry == null) {
            Country c = new Country();
            c.domainAbbreviation = abbr;
            c.isoCode = sp.getString("isoCode", null);
            c.code = sp.getString("code", null);
            c.areaName = sp.getString("areaName", null);
            sCountry = c;
        }
        return 0;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static InitConfig getInitConfig() {
        return sInitConfig;
    }

    public static void setDebug(Boolean debug) {
        sDebug = debug != null && debug;
    }

    public static boolean isDebug() {
        return sDebug;
    }

    public static void setProductScope(String scope) {
        sProductScope = scope;
    }

    public static String getProductScope() {
        return sProductScope;
    }

    public static void setLanguage(String language) {
        sLanguage = language;
    }

    public static String getLanguage() {
        return sLanguage;
    }

    public static void setAuthCode(String authCode) {
        sAuthCode = authCode;
    }

    public static String getAuthCode() {
        return sAuthCode;
    }

    public static Country getCountry() {
        Country now = sCountry;
        // a country set by its abbreviation alone takes its name and code from the region list
        if (now != null && now.areaName == null) {
            for (Country c : sCountryList) {
                if (String.valueOf(now.domainAbbreviation).equals(c.domainAbbreviation)) {
                    now.areaName = c.areaName;
                    now.code = c.code;
                    now.isoCode = c.isoCode;
                    now.pinyin = c.pinyin;
                }
            }
        }
        return now;
    }

    /**
     * Region id of the selected country as stored by the region manager, or null.
     */
    public static String getShortRegionId() {
        return com.aliyun.iot.aep.sdk.framework.region.RegionManager.getStoredShortRegionId();
    }

    public static void setCountry(Country country, ICountrySetCallBack callBack) {
        boolean changed = sCountry == null || country == null
                || !String.valueOf(sCountry.domainAbbreviation).equals(String.valueOf(country.domainAbbreviation));
        sCountry = country;
        AApplication app = AApplication.getInstance();
        if (app != null && country != null) {
            prefs(app).edit().putString("country", country.domainAbbreviation)
                    .putString("isoCode", country.isoCode)
                    .putString("code", country.code)
                    .putString("areaName", country.areaName).apply();
        }
        if (callBack != null) {
            // A changed region needs the app to restart so every client uses the new host.
            callBack.onCountrySet(changed && sInitConfig != null);
        }
    }

    public static void setCountry(String domainAbbreviation, ICountrySetCallBack callBack) {
        Country country = new Country();
        country.domainAbbreviation = domainAbbreviation;
        setCountry(country, callBack);
    }

    public static void getCountryList(ICountryListGetCallBack callBack) {
        IoTRequest request = new IoTRequestBuilder()
                .setPath("/living/country/list/get")
                .setApiVersion("1.0.0")
                .addParam("language", sLanguage)
                .build();
        new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                if (callBack != null) {
                    callBack.onFail(ioTRequest.getPath(), -1, String.valueOf(e.getMessage()));
                }
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                if (callBack == null) {
                    return;
                }
                if (ioTResponse.getCode() != 200) {
                    callBack.onFail(ioTRequest.getPath(), ioTResponse.getCode(), ioTResponse.getLocalizedMsg());
                    return;
                }
                List<Country> list = new ArrayList<>();
                Object data = ioTResponse.getData();
                JSONArray array = data instanceof JSONArray ? (JSONArray) data : null;
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject o = array.optJSONObject(i);
                        if (o == null) {
                            continue;
                        }
                        Country c = new Country();
                        c.areaName = o.optString("areaName", null);
                        c.code = o.optString("code", null);
                        c.domainAbbreviation = o.optString("domainAbbreviation", null);
                        c.isoCode = o.optString("isoCode", null);
                        c.pinyin = o.optString("pinyin", null);
                        list.add(c);
                    }
                }
                sCountryList = list;
                callBack.onSucess(list);
            }
        });
    }

    public static class Country {
        public String areaName;
        public String code;
        public String domainAbbreviation;
        public String isoCode;
        public String pinyin;

        public String getDomainAbbreviation() {
            return domainAbbreviation;
        }

        @Override
        public String toString() {
            return "Country{areaName='" + areaName + "', code='" + code + "', domainAbbreviation='"
                    + domainAbbreviation + "', isoCode='" + isoCode + "'}";
        }
    }

    public interface ICountrySetCallBack {
        void onCountrySet(boolean needRestartApp);
    }

    public interface ICountryListGetCallBack {
        void onSucess(List<Country> countryList);

        void onFail(String api, int code, String msg);
    }

    public static class PushConfig {
        public String fcmApplicationId;
        public String fcmSendId;
        public String fcmProjectId;
        public String fcmApiKey;
        public String xiaomiAppId;
        public String xiaomiAppkey;
        public String oppoAppKey;
        public String oppoAppSecret;
    }

    public static class AppKeyConfig {
        public String appKey;
        public String appSecret;
    }

    public static class InitConfig {
        public int regionType;
        public boolean debug;
        public String productEnv = "production";
        public PushConfig pushConfig;
        public AppKeyConfig appKeyConfig;

        public InitConfig setRegionType(int regionType) {
            this.regionType = regionType;
            return this;
        }

        public InitConfig setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public InitConfig setProductEnv(String productEnv) {
            this.productEnv = productEnv;
            return this;
        }

        public InitConfig setPushConfig(PushConfig pushConfig) {
            this.pushConfig = pushConfig;
            return this;
        }

        public InitConfig setAppKeyConfig(AppKeyConfig appKeyConfig) {
            this.appKeyConfig = appKeyConfig;
            return this;
        }
    }
}
