// Stand-in for the Aliyun IoT SDK's IALogCloud (com.aliyun.iot.aep.sdk.log): the cloud log sink
// that ALog forwards to when one is set.
package com.aliyun.iot.aep.sdk.log;

public interface IALogCloud {
    void d(String tag, String msg);

    void i(String tag, String msg);

    void w(String tag, String msg);

    void e(String tag, String msg);

    void e(String tag, String msg, String code);

    void e(String tag, String msg, Exception e);

    void d(String tag, String msg, boolean cloud);

    void i(String tag, String msg, boolean cloud);

    void w(String tag, String msg, boolean cloud);

    void e(String tag, String msg, boolean cloud);

    void e(String tag, String msg, String code, boolean cloud);

    void e(String tag, String msg, Exception e, boolean cloud);

    void setLevel(byte level);

    void configCloudLog(String productKey, String deviceName, String deviceSecret, String clientId);
}
