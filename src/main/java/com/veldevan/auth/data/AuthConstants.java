/*
 * Shared string constants: names of error types and keys for request parameters, each value being
 * its literal text.
 */
package com.veldevan.auth.data;

/**
 * 关键 key 值 定义
 */
public interface AuthConstants {


    /**
     * exception type
     */
    public static final String IMICheckAndBindRequestError = "IMICheckAndBindRequestError";
    /**
     * Each error type value repeats its constant's name, e.g. IMILoginRequestError holds
     * "IMILoginRequestError".
     */
    public static final String IMILoginRequestError = "IMILoginRequestError";
    public static final String IMISecurityImageError = "IMISecurityImageError";
    public static final String AliAuthIdentityError = "AliAuthIdentityError";
    public static final String AliAuthError = "AliAuthError";


    /**
     * 请求参数 key
     */
    public static final String TIME_STAMP = "timestamp";
    /**
     * Parameter key values are the names sent with a request, e.g. SIGN is "sign" and APP_ID is
     * "appId".
     */
    public static final String SIGN = "sign";
    public static final String APP_ID = "appId";
    public static final String THIRD_UID = "thirdUid";
    public static final String TOKEN = "token";
}
