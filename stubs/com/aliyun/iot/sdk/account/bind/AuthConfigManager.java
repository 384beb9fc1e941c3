// Stand-in for the Aliyun IoT account-bind SDK's AuthConfigManager
// (com.aliyun.iot.sdk.account.bind): keeps the third-party (Alipay) app id the bind uses.
package com.aliyun.iot.sdk.account.bind;

public class AuthConfigManager {

    private static final AuthConfigManager INSTANCE = new AuthConfigManager();
    private volatile String appID;

    public static AuthConfigManager getInstance() {
        return INSTANCE;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public String getAppID() {
        return appID;
    }
}
