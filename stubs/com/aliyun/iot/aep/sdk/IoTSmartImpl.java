// Stand-in for the Aliyun IoT SDK's IoTSmartImpl (com.aliyun.iot.aep.sdk): instance view of
// IoTSmart's settings.
package com.aliyun.iot.aep.sdk;

public class IoTSmartImpl {
    private static final IoTSmartImpl INSTANCE = new IoTSmartImpl();

    public static IoTSmartImpl getInstance() {
        return INSTANCE;
    }

    public String getLanguage() {
        return IoTSmart.getLanguage();
    }
}
