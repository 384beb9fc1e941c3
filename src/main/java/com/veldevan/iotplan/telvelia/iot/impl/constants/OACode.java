package com.veldevan.iotplan.telvelia.iot.impl.constants;

/**
 * Server result codes checked by the login and account flows; the values must match the server and
 * must not be renumbered.
 */
public interface OACode {
    int ACCOUNT_NULL = 10000;
    int ACCOUNT_ERROR = 30004;//账号不存在错误码

    int ERROR_PASSWORD = 20002;//密码错误
    int ERROR_PASSWORD_FORMAT = 10003;//密码格式错误
    int ERROR_PASSWORD_NO = 10004;//密码不能为空错误
    int ERROR_ACCOUNT_FORMAT = 10011;//账号格式错误
    int ERROR_EMAIL_NOT_MATCH = 10005;//邮箱不匹配
    int ERROR_POWER_OFF_OR_OFFLINE = 20019;//设备原因掉电或断网
    int ERROR_PHONE_FORMAT = 10008;//手机号格式错误

    int EXPIRED_CODE_OR_NOT_SENT = 30024; //验证码已过期，请重新获取
    int EXPIRED_LOGIN_CODE_ERROR_MANY_ATTEMPTS_N = 30026; //登录验证码错误次数过多
    int EXPIRED_CODE_EMAIL_FORMAT = 10009;//邮箱验证码请求过期/邮箱格式错误
    int MAILL_BIND_CODE_CHECK_ERROR = 30011;//邮箱绑定 验证码 的错误码
    int SAME_PASSWORD = 20003;//新旧密码相同码
    int SAME_PHONE = 30009;//使用相同的手机绑定
    int SAME_MAILL = 30010;//使用相同的邮箱绑定
    int THIRD_ACCOUNT_UNBIND_OR_NOT_BIND = 20008;//第三方用户未绑定
    /**
     * Codes marked not official are still returned and compared as ordinary results.
     */
    int IOT_ID_NOT_BIND_ERROR = 20005; //错误码 （不是官方）
    int USER_NOT_FOUND = 20007; //错误码(不是官方)
    int ACCOUNT_EXIT_IN_GERMANY = 20016; //错误码(不是官方)
    int IOT_ID_NOT_BIND = 20004; //错误码(不是官方)
    int ID_ALREADY_BOUND = 20009; //错误码(不是官方)
    int CHANGING_TOO_MANY_PHONE_NUMBERS = 30021;//换绑手机的时候，手机被多个绑定
    int CLICK_OO_FAST_PLEASE_TRY_AGAIN_LATER = 30027; //点击太快 请过段时间再操作
    int EMAIL_SENDING_EXCEEDED_MAXIMUM_LIMIT_TODAY = 30028; // 邮件发送超过限制
    int VERIFICATION_CODE_SEND_MAXIMUM_LIMITATION_TODAY = 30023;//发送验证码，当天上限
    int ERROR_NUMBER_IS_EMPTY_OR_NOT_IN_USE = 20015;//账号为空或者未启用
    /**
     * 20012 is returned when converting a code to a token, while 20013 is the general code error;
     * keep them separate.
     */
    int USER_CODE_FAILED = 20012;//codeVonvertToken中，验证码错误或已过期！
    int VERIFICATION_CODE_ERROR = 20013;//验证码错误或已过期
    int VERIFICATION_CODE_CHECK_ERROR = 30006;//验证码错误，手机验证阶段
    int VERIFICATION_CODE_NOT_EXISTS_V3 = 30025;//验证码不存在


    int COLLECT_POINT_REPET = 30012;//添加采集点重复
    int ACCOUNT_HOST_NOT_FOUND = 40003;//本地服务端域名没找到

    int CODE_MAX_COUNT = 30007;//获取code码操作超限制
    int PHONE_BIND_CODE_CHECK_ERROR = 30005;//手机绑定 验证码 的错误码
    int VERIFICATION_CODE_ALREADY_EXISTS = 30022;//验证码已存在，请直接校验
    int ERROR_AUTH_CHECK_NOT_SUPPORT = 20020;//Auth check not support(20020)
    int THIRD_ACCOUNT_BIND_ERROR = 30003;//该账号已绑定
    int EXPIRED_LOGIN_PWD_ERROR_MANY_ATTEMPTS = 20010;//账号或者密码错误次数过多
    int USER_INFO_ERROR = 20011;//用户身份信息已过期

    int PHONE_CODE_UNKNOWN_ERROR = 20018;//未知错误，点击获取验证码导致的

}
