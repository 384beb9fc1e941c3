/*
 * Defines event names for login-related statistics and small helpers that pack error and timing
 * details into JSON for those events. toErrorJsonString makes an object with errorCode and
 * errorDes. Two of the three string builders extend that object with one more key before
 * serializing, while the timing builder makes its own object.
 */
package com.veldevan.iot.constant;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginStatistics {


    //accountCheckAndBind登录
    public static final String IMIAccountCheckAndBindError_S = "IMIAccountCheckAndBindError";

    //获取user信息错误
    public static final String IMIGetUserInfoError_S = "IMIGetUserInfoError";


    //IMISDKLogin 登录IOTKIT
    public static final String IMISDKLoginError_S = "IMISDKLoginError";

    //使用手机号验证码注册失败
    public static final String IMIRegistByPhoneError_S = "IMIRegistByPhoneError";

    //使用邮箱验证码注册失败
    public static final String IMIRegistByEmailError_S = "IMIRegistByEmailError";


    //使用手机验证码登录
    public static final String IMILoginByPhoneCodeError_S = "IMILoginByPhoneCodeError";

    //使用邮箱验证码登录
    public static final String IMILoginByEmailCodeError_S = "IMILoginByEmailCodeError";

    //使用账号登录
    public static final String IMILoginByPwdError_S = "IMILoginByPwdError";

    //通过手机号验证码/邮箱验证码 修改密码

    public static final String IMIResetPwdByPhoneError_S = "IMIResetPwdByPhoneError";
    public static final String IMIResetPwdByEmailError_S = "IMIResetPwdByEmailError";


    //阿里授权登录失败
    public static final String AliAuthError = "AliAuthError";

    //阿里授权登录总时长
    public static final String AliAuthTotalTime = "AliAuthTotalTime";

    //阿里登录刷新token 失败
    public static final String AliRefreshTokenError = "AliRefreshTokenError";

    //阿里刷新token总时长
    public static final String AliRefreshTokenTotalTime_S = "AliRefreshTokenTotalTime";

    //IMI 获取 tick
    public static final String IMIGetTick = "getTick";

    //Ping服务器结果
    public static final String IMIPingServerResult_S = "IMIPingServerResult";

    /**
     * With org.json a null value removes the key instead of storing JSON null, so a null errorDes
     * leaves the object holding only errorCode.
     */
    public static JSONObject toErrorJsonString(String errorCode, String errorDes) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("errorCode", errorCode);
            jsonObject.put("errorDes", errorDes);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Example: authCode "abc", errorCode "1", errorDes "x" serialize to an object holding
     * errorCode "1", errorDes "x" and authCode "abc".
     */
    public static String toDataJsonStringWithAuthCode(String authCode, String errorCode, String errorDes) {
        JSONObject jsonObject = toErrorJsonString(errorCode, errorDes);
        try {
            jsonObject.put("authCode", authCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    /**
     * Same as the auth-code builder but with an account key; it returns the serialized text, not
     * the JSONObject itself.
     */
    public static String toDataJsonStringWithAccount(String account, String errorCode, String errorDes) {
        JSONObject jsonObject = toErrorJsonString(errorCode, errorDes);
        try {
            jsonObject.put("account", account);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    /**
     * Builds a fresh object without error keys; totalTime is stored as a string, so consumers see
     * a quoted value such as "1200" rather than a number.
     */
    public static String toDataJsonStringWithTotalTime(String totalTime, String account) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("totalTime", totalTime);
            jsonObject.put("account", account);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }
}
