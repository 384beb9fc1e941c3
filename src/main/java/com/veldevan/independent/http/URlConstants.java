/*
 * Holds the gateway base URLs, redirect target and cloud-storage page fragments that request and
 * web-page URLs are built from. Most fields are compile-time constants; the two page fields and
 * getCloudComboUrl add a language tag taken from the app locale.
 */
package com.veldevan.independent.http;

import com.veldevan.common.application.BaseApp;
import com.xiaomi.smarthome.common.ui.util.LocaleUtils;

public final class URlConstants {

    public static final String CM_BASE_URL_V2 = "http://micro.gateway.test.example/";
    public static final String IMI_OFFICIAL_WEBSITE_URL = "https://www.vendor.example";

    public static final String CM_BASE_URL_API_APP = "http://micro.gateway.test.example/api/app/";

    public static final String CM_BASE_URL_V2_TEST = "http://micro.gateway.test.example/";

    public static final String CM_BASE_URL_V2_RELEASE = "https://infra.gateway.example/";
    public static final String CM_BASE_USA_URL_V2_TEST = "http://203.0.113.10/";

    public static final String CLOUD_BUY_FOR_RELEASE_URL = "cloud_storage/v2/#/?";
    public static final String CLOUD_BUY_FOR_TEST_URL = "cloud_storage/v1/#/";
    public static final String CLOUD_BUY_CUR_USE_URL = "http://192.168.7.101:8080/cloud_storage/#/";

    /**
     * This is not a compile-time constant, so it is computed once, when the class initializes, and
     * needs BaseApp.getContext() to work at that moment. A later locale change does not reach it,
     * as it does getCloudComboUrl.
     */
    public static final String CLOUD_BUY_MAIN_PAGE = "cloud_storage/v2/#/?page=MainPage&language=" +
            LocaleUtils.getLanguageTag(LocaleUtils.getAppLocal(BaseApp.getContext()));
    public static final String CLOUD_BUY_BUY_PAGE = "cloud_storage/v2/#/?page=BuyPage&language=" +
            LocaleUtils.getLanguageTag(LocaleUtils.getAppLocal(BaseApp.getContext()));

    /**
     * Rebuilds the language tag on every call and inserts page as given, with no encoding. For
     * example, "BuyPage" gives the same text as CLOUD_BUY_BUY_PAGE while the locale is unchanged.
     */
    public static String getCloudComboUrl(String page) {
        return "cloud_storage/v2/#/?page=" + page + "&language=" +
                LocaleUtils.getLanguageTag(LocaleUtils.getAppLocal(BaseApp.getContext()));
    }

    public static final String CM_REDIRECT_URL = "http://127.0.0.1:8090/service/taurus/auth/callback";

    public static final String V1 = "/v1";
    public static final String V2 = "/v2";

    public static final String MI_CAMERA_BASE_URL = "https://business.smartcamera.api.io.mi.com";
}
