/*
 * Collects the integer result codes, in the 10000, 20000, 21000 and 30000 ranges, that accompany
 * failed account, login, verification-code, binding and collect-point requests, as compile-time
 * constants. OACodeTips compares an incoming errorCode against them to pick a localized toast, and
 * any code not matched there falls back to the raw error text.
 */
package com.veldevan.iot.aep.oa.core;

public final class OACode
{

    public static final int USER_CODE_FAILED = 20012;
    /**
     * OACodeTips maps this to a message saying the user name and password do not match, while the
     * format code 10003 below gets a separate input-format message.
     */
    public static final int ERROR_PASSWORD = 20002;
    /**
     * 用户不存在
     */
    public static final int USER_NOT_FOUND = 20007;
    public static final int VERIFICATION_CODE_CHECK_ERROR = 30006;
    public static final int PHONE_BIND_CODE_CHECK_ERROR = 30005;
    public static final int MAILL_BIND_CODE_CHECK_ERROR = 30011;
    public static final int ERROR_PASSWORD_FORMAT = 10003;
    public static final int SAME_PASSWORD = 20003;
    public static final int ERROR_EMAIL_NOT_MATCH = 10005;
    public static final int ERROR_PHONE_FORMAT = 10008;
    /**
     * 验证码已过期
     */
    public static final int EXPIRED_CODE_OR_NOT_SENT = 20014;
    public static final int EXPIRED_CODE_EMAIL_FORMAT = 10009;
    /**
     * 该账号已绑定用户，请直接登录
     */
    public static final int ID_ALREADY_BOUND = 20009;
    /**
     * 用户uId参数错误
     */
    public static final int USER_INFO_ERROR = 20011;
    /**
     * 验证码错误
     */
    public static final int VERIFICATION_CODE_ERROR = 20013;
    /**
     * 密码尝试次数超过上限
     */
    public static final int EXPIRED_LOGIN_PWD_ERROR_MANY_ATTEMPTS = 20010;
    /**
     * 验证码下发尝试次数超过上限
     */
    public static final int EXPIRED_LOGIN_CODE_ERROR_MANY_ATTEMPTS_N = 21000;
    /**
     * OACodeTips treats this code specially: it pulls the digits out of the accompanying error
     * text and shows them in a retry-count message, so the server text sent with it must carry a
     * number.
     */
    public static final int VERIFICATION_CODE_NOT_EXISTS = 20006;
    public static final int VERIFICATION_CODE_ALREADY_EXISTS = 10010;
    /**
     * Mapped by OACodeTips to its own code-limit message, separate from 20010 and 21000, which
     * share the many-trials message.
     */
    public static final int CODE_MAX_COUNT = 30007;
    /**
     * 用户未绑定或已解绑
     */
    public static final int THIRD_ACCOUNT_UNBIND_OR_NOT_BIND = 20008;
    /**
     * 请输入账号
     */
    public static final int ACCOUNT_NULL = 10000;
    /**
     * 请输入密码
     */
    public static final int ERROR_PASSWORD_NO = 10004;
    /**
     * id没有绑定
     */
    public static final int IOT_ID_NOT_BIND = 20004;
    /**
     * 账号不正确
     */
    public static final int ACCOUNT_ERROR = 30004;
    /**
     * 绑定失败
     */
    public static final int THIRD_ACCOUNT_BIND_ERROR = 30003;
    /**
     * 绑定码不正确
     */
    public static final int IOT_ID_NOT_BIND_ERROR = 20005;
    /**
     * 账号在德国项目已存在
     */
    public static final int ACCOUNT_EXIT_IN_GERMANY = 20016;
    public static final int SAME_PHONE = 30009;
    public static final int SAME_MAILL = 30010;
    public static final int COLLECT_POINT_MAX = 30010;
    public static final int COLLECT_POINT_REPET = 30012;
}
