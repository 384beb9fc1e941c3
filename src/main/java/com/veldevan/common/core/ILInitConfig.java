/*
 * Collects SDK start-up settings (debug flag, country, app key and secret, push and network
 * settings, proxy and region type) through chained setters that each return the same object,
 * except setProxy, which returns nothing. Getters read the values back; nothing is checked, so
 * unset fields stay null or false, and regionType starts at REGION_ALL. PushConfig groups push
 * credentials as public fields and is Serializable, unlike the outer class.
 */
package com.veldevan.common.core;

import java.io.Serializable;
import java.net.Proxy;

/**
 * SDK初始化设置
 */
public class ILInitConfig {

    /**
     * Stays false until debug(true) is called; isDebug reads it back.
     */
    private boolean debug;
    private String country;
    /**
     * 推送设置
     */
    private PushConfig pushConfig;

    /**
     * 服务网关
     */
    private ILNetConfig netConfig;

    private String appKey;
    private String appSecret;

    private Proxy proxy;

    /**
     * Defaults to REGION_ALL (0); regionType accepts any int, since no check ties it to the
     * ILRegionType values.
     */
    private int regionType = ILRegionType.REGION_ALL;

    public ILInitConfig country(String country) {
        this.country = country;
        return this;
    }

    public ILInitConfig debug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public String getCountry() {
        return country;
    }

    public ILNetConfig getNetConfig() {
        return netConfig;
    }

    public Proxy getProxy() {
        return proxy;
    }

    public PushConfig getPushConfig() {
        return pushConfig;
    }

    public int getRegionType() {
        return regionType;
    }

    /**
     * 是否为调试模式
     *
     * @return true : yes
     */
    public boolean isDebug() {
        return debug;
    }

    /**
     * 设置网络访问{@link ILNetConfig}
     *
     * @param netConfig {@link ILNetConfig}
     * @return {@link ILInitConfig}
     */
    public ILInitConfig netConfig(ILNetConfig netConfig) {
        this.netConfig = netConfig;
        return this;
    }

    /**
     * 配置推送设置
     *
     * @param pushConfig {@link PushConfig}
     * @return {@link ILInitConfig}
     */
    public ILInitConfig pushConfig(PushConfig pushConfig) {
        this.pushConfig = pushConfig;
        return this;
    }

    public ILInitConfig regionType(int regionType) {
        this.regionType = regionType;
        return this;
    }

    /**
     * 填入申请的appKey
     *
     * @param appKey key
     * @return {@link ILInitConfig}
     */
    public ILInitConfig setAppKey(String appKey) {
        this.appKey = appKey;
        return this;
    }

    /**
     * 填入申请的appSecret
     *
     * @param appSecret key
     * @return {@link ILInitConfig}
     */
    public ILInitConfig setAppSecret(String appSecret) {
        this.appSecret = appSecret;
        return this;
    }

    /**
     * Unlike the other setters this returns void, so it cannot sit in a chain; call it as a
     * separate statement.
     */
    public void setProxy(Proxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public String toString() {
        // Leaves out appKey, appSecret and proxy, so these never appear in the returned text.
        return "ILInitConfig{" +
                "regionType=" + regionType +
                ", debug=" + debug +
                ", country='" + country + '\'' +
                ", pushConfig=" + pushConfig +
                ", netConfig=" + netConfig +
                '}';
    }

    /**
     * Package-private, so code outside this package must pass the raw int values to regionType.
     */
    interface ILRegionType {
        int REGION_ALL = 0; // 国内国外都服务
        int REGION_CHINA_ONLY = 1; // 只做国内服务
    }

    /**
     * 推送设置类
     */
    public static class PushConfig implements Serializable {
        // FCM push
        public String fcmApiKey;
        public String fcmApplicationId;
        public String fcmProjectId;
        public String fcmSendId;
        // Xiaomi push
        public String xiaomiAppId;
        public String xiaomiAppKey;
        // oppo
        public String oppoAppKey;
        public String oppoAppSecret;


        @Override
        public String toString() {
            // Prints fcmSendId, fcmApplicationId and the Xiaomi and oppo fields, but not fcmApiKey
            // or fcmProjectId.
            return "PushConfig{" +
                    "fcmSendId='" + fcmSendId + '\'' +
                    ", fcmApplicationId='" + fcmApplicationId + '\'' +
                    ", xiaomiAppId='" + xiaomiAppId + '\'' +
                    ", xiaomiAppKey='" + xiaomiAppKey + '\'' +
                    ", oppoAppKey='" + oppoAppKey + '\'' +
                    ", oppoAppSecret='" + oppoAppSecret + '\'' +
                    '}';
        }
    }
}
