/*
 * Collects HTTP header names with some fixed header values, keys for stored network settings and
 * build environment names, all as compile-time string constants.
 */
package com.veldevan.common.constant;

public interface ILHttpConstants {
    String APP_ID = "APP-ID";
    String IMI_APP_ID = "IMI-APP-ID";
    String APP_VERSION = "APP-VERSION";
    String VERSION_CODE = "APP-VERSION-CODE";
    String APP_TIMESTAMP = "APP-TIMESTAMP";

    String X_TELVELIA_NONCE = "X-TELVELIA-NONCE";
    String X_TELVELIA_SIGN = "X-TELVELIA-SIGN";
    String TELVELIA_TOKEN = "X-TELVELIA-TOKEN";
    String AUTHORIZATION = "Authorization";
    String ENV = "X-TELVELIA-ENV";
    String GRAY_LEVEL_TAG = "X-TELVELIA-LEVEL";
    /**
     * These two lowercase words are values rather than header names, just as ANDROID sits beside
     * the CLIENT_OS name.
     */
    String GRAY_NORMAL = "normal";
    String GRAY_GRAY = "gray";

    String CLIENT_OS = "Client-OS";
    String ANDROID = "android";
    String IDENTITY_ID = "X-TELVELIA-IDENTITYID";
    String LANGUAGE = "X-Multi-Language";

    String ALI_LANGUAGE = "X-Ali-Language";

    String SP_KEY_PROXY_CONFIG = "proxy_config";
    String SP_KEY_SERVICE_CONFIG = "service_config";
    String SP_KEY_SERVICE_GRAY_CONFIG = "service_gray_config";

    /**
     * Three lowercase environment words; they are values to compare or send, not keys.
     */
    String RELEASE = "release";
    String DEBUG = "debug";
    String PREVIEW = "preview";
}
