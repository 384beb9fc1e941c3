// Stand-in for the Aliyun IoT SDK's ILoginCallback (com.aliyun.iot.aep.sdk.login).
package com.aliyun.iot.aep.sdk.login;

public interface ILoginCallback {
    void onLoginSuccess();

    void onLoginFailed(int code, String error);
}
