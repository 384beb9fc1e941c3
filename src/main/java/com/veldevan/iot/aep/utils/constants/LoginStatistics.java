/*
 * Defines event-name keys for statistics on login, registration, password reset, user info,
 * account binding and Ali auth and token refresh, plus helpers that build the JSON strings
 * reported with those events. toErrorJsonString builds the base object holding errorCode and
 * errorDes. The authCode and account variants start from that object and add one field before
 * serialising, while the total-time variant builds its own object. Each helper catches
 * JSONException, prints the trace and still returns what the object held, so a failed put gives a
 * partial payload instead of an exception.
 */
package com.veldevan.iot.aep.utils.constants;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginStatistics {
    public static final String IMIPingServerResult_S = "IMIPingServerResult";

    public  static final String IMIGetTick="getTick";

    public static final String IMILoginByPwdError_S = "IMILoginByPwdError";

    public static final String IMIRegistByEmailError_S="IMIRegistByEmailError";

    public static final String IMIRegistByPhoneError_S="IMIRegistByPhoneError";

    public static final String IMIResetPwdByEmailError_S="IMIResetPwdByEmailError";

    public static final String IMIResetPwdByPhoneError_S="IMIResetPwdByPhoneError";

    public static final String IMILoginByEmailCodeError_S="IMILoginByEmailCodeError";

    public static final String IMILoginByPhoneCodeError_S="IMILoginByPhoneCodeError";

    public static final String IMIGetUserInfoError_S="IMIGetUserInfoError";

    public static final String IMIAccountCheckAndBindError_S ="IMIAccountCheckAndBindError";

    public static final String AliAuthTotalTime="AliAuthTotalTime";

    public static final String AliAuthError="AliAuthError";

    public static final String AliRefreshTokenTotalTime_S="AliRefreshTokenTotalTime";

    public static final String AliRefreshTokenError="AliRefreshTokenError";

    /**
     * 统计开始到结束的耗时
     * @param totalTime 耗时
     * @param account 账号
     * @return 耗时转成json字符串,用于数据上报
     */
    public static String toDataJsonStringWithTotalTime(String totalTime,String account){
        // Both values go in as strings, so totalTime is reported exactly as passed and is not
        // parsed as a number; with org.json a null argument leaves its key out.
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("totalTime",totalTime);
            jsonObject.put("account",account);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public static String toDataJsonStringWithAuthCode(String authCode,String errorCode,String errorDes){
        // For example ("a1", "500", "timeout") gives an object with errorCode "500", errorDes
        // "timeout" and authCode "a1".
        JSONObject jsonObject=toErrorJsonString(errorCode,errorDes);
        try {
            jsonObject.put("authCode",authCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public static String toDataJsonStringWithAccount(String account,String errorCode, String errorDes){
        JSONObject jsonObject=toErrorJsonString( errorCode,errorDes);
        try {
            jsonObject.put("account",account);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    /**
     * Returns the object instead of a string so the other helpers can add fields first; its
     * callers must call toString themselves.
     */
    public static JSONObject toErrorJsonString(String errorCode, String errorDes){
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("errorCode",errorCode);
            jsonObject.put("errorDes",errorDes);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

}
