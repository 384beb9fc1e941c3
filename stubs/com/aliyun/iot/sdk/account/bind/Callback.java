// Stand-in for the Aliyun IoT account-bind SDK's Callback (com.aliyun.iot.sdk.account.bind):
// the answer of an AccountBindService call.
package com.aliyun.iot.sdk.account.bind;

public interface Callback {
    /** @param o the cloud's answer as a com.alibaba.fastjson.JSONObject */
    void onSuccess(Object o);

    /** @param code 401 when the user must log in again */
    void onFailure(int code, String message, Exception e);
}
