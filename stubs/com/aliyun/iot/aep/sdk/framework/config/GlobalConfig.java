// Stand-in for the Aliyun IoT SDK's GlobalConfig (com.aliyun.iot.aep.sdk.framework.config): the
// API and bone (plugin) environment names and the selected country.
package com.aliyun.iot.aep.sdk.framework.config;

import com.aliyun.iot.aep.sdk.IoTSmart;

public class GlobalConfig {
    private static final GlobalConfig INSTANCE = new GlobalConfig();
    private String apiEnv = "release";
    private String boneEnv = "release";

    public static GlobalConfig getInstance() {
        return INSTANCE;
    }

    public void setApiEnv(String apiEnv) {
        this.apiEnv = apiEnv;
    }

    public String getApiEnv() {
        return apiEnv;
    }

    public void setBoneEnv(String boneEnv) {
        this.boneEnv = boneEnv;
    }

    public String getBoneEnv() {
        return boneEnv;
    }

    public IoTSmart.Country getCountry() {
        return IoTSmart.getCountry();
    }
}
