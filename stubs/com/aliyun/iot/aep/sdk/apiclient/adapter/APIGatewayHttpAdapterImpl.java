// Stand-in for the Aliyun IoT SDK's APIGatewayHttpAdapterImpl
// (com.aliyun.iot.aep.sdk.apiclient.adapter): the app key of an environment. The stand-in holds no
// keys: it answers the key set by the app (IoTSmart.AppKeyConfig) or "".
package com.aliyun.iot.aep.sdk.apiclient.adapter;

import android.content.Context;

import com.aliyun.iot.aep.sdk.IoTSmart;

public class APIGatewayHttpAdapterImpl {

    public static String getAppKey(Context context, String env) {
        IoTSmart.InitConfig config = IoTSmart.getInitConfig();
        if (config != null && config.appKeyConfig != null && config.appKeyConfig.appKey != null) {
            return config.appKeyConfig.appKey;
        }
        return "";
    }
}
