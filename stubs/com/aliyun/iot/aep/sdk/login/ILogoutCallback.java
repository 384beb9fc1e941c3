// Stand-in for the Aliyun IoT SDK's ILogoutCallback (com.aliyun.iot.aep.sdk.login).
package com.aliyun.iot.aep.sdk.login;

public interface ILogoutCallback {
    void onLogoutSuccess();

    void onLogoutFailed(int code, String error);
}
