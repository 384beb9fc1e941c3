/*
 * Holds event names for reporting login, registration, password reset, captcha, token and ping
 * results, and builds small JSON payload strings to go with them. The account and authCode helpers
 * start from the object returned by toErrorJsonString and add one key. The total-time helper
 * builds its own object.
 */
package com.veldevan.iotplan.telvelia.iot.impl.constants;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginStatistics {
    public static final String IMIAccountCheckAndBindError_S = "IMIAccountCheckAndBindError";
    public static final String IMIGetUserInfoError_S = "IMIGetUserInfoError";
    public static final String IMILoginByPwdError_S = "IMILoginByPwdError";
    public static final String IMILoginByPhoneCodeError_S = "IMILoginByPhoneCodeError";
    public static final String IMILoginByEmailCodeError_S = "IMILoginByEmailCodeError";
    public static final String IMICodeCaptchaUnknownFailed = "IMICodeCaptchaUnknownFailed";
    public static final String IMITencentCaptchaUnknownRet = "IMITencentCaptchaUnknownRet";

    public static final String IMIResetPwdByPhoneError_S = "IMIResetPwdByPhoneError";
    public static final String IMIResetPwdByEmailError_S = "IMIResetPwdByEmailError";

    public static final String IMIRegistByPhoneError_S = "IMIRegistByPhoneError";
    public static final String IMIRegistByEmailError_S = "IMIRegistByEmailError";

    public static final String AliAuthTotalTime = "AliAuthTotalTime";
    public static final String AliAuthError = "AliAuthError";

    public static final String AliRefreshTokenTotalTime_S = "AliRefreshTokenTotalTime";
    public static final String AliRefreshTokenError = "AliRefreshTokenError";

    public static final String IMIGetTick = "getTickError";
    public static final String IMIPingServerResult_S = "IMIPingServerResult";

    /**
     * Example: ("u1", "20002", "wrong password") gives {"errorCode":"20002","errorDes":"wrong
     * password","account":"u1"}.
     */
    public static String toDataJsonStringWithAccount(String account, String errorCode, String errorDes){
        JSONObject jsonObject = toErrorJsonString(errorCode, errorDes);
        try {
            jsonObject.put("account", account);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public static String toDataJsonStringWithAuthCode(String authCode, String errorCode, String errorDes){
        JSONObject jsonObject = toErrorJsonString(errorCode, errorDes);
        try {
            jsonObject.put("authCode", authCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Both values stay strings, so the total time is reported as text, for example "1530" rather
     * than 1530.
     */
    public static String toDataJsonStringWithTotalTime(String totalTime, String account){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("totalTime", totalTime);
            jsonObject.put("account", account);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Returns the JSONObject itself, not a string, so the helpers above can add a key before
     * serializing. With Android's org.json, a null errorCode or errorDes leaves that key out
     * instead of writing null.
     */
    public static JSONObject toErrorJsonString(String errorCode, String errorDes){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("errorCode", errorCode);
            jsonObject.put("errorDes", errorDes);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

}
