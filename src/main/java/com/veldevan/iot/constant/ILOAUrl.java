/*
 * Collects relative server endpoint paths for login, registration, account binding, password,
 * profile, logout, ticket and media-library requests. None has a scheme, host or leading slash, so
 * each must be appended to a base address before use. Older overseas and api paths sit beside
 * versioned oauth/enter/v2 and v3 ones, and some flows have both.
 */
package com.veldevan.iot.constant;

/**
 * Fields in an interface are implicitly public static final, so callers read them as ILOAUrl.NAME.
 */
public interface ILOAUrl {

    /**
     * 获取区域列表
     */
    String QUERY_AREA_LIST = "oauth/overseas/query_area_list";

    // 密码登录
    String ACCOUNT_PWD_LOGIN = "oauth/overseas/login_by_pwd";

    //新版本密码登录
    String ACCOUNT_PWD_LOGIN_V2 = "oauth/enter/v3/login/pwd";

    // 验证码登录
    String ACCOUNT_CODE_LOGIN = "oauth/overseas/login_by_code";

    //新版本验证码登录
    String ACCOUNT_CODE_LOGIN_MOBILE = "oauth/enter/v3/login/mobile";

    /**
     * Email counterpart of the v3 mobile code login path.
     */
    String ACCOUNT_CODE_LOGIN_EMAIL = "oauth/enter/v3/login/email";

    // 获取登录验证码
    String OVERSEAS_OAUTH_CODE_URL = "oauth/overseas/send_code";


    /* oauth相关 */
    // 登陆及新用户注册
    String THIRD_OAUTH_URL = "api/app/oauth/accredit";

    // 第三方绑定
    String THIRD_OAUTH_BIND_URL = "api/app/oauth/bind";

    // 解绑
    String THIRD_OAUTH_0UT_URL = "api/app/account/unbind";

    // 获取第三方登录验证码
    String THIRD_OAUTH_CODE_URL = "oauth/code/sms";

    // 手机验证码登录注册
    String THIRD_SMS_CODE_URL = "oauth/authentication/mobile";

    // 邮箱验证码
    String OAUTH_CODE_EMAIL_URL = "oauth/code/email";

    // 邮箱验证码登陆注册
    String OAUTH_AUTHENTICATION_EMAIL_URL = "oauth/authentication/email";

    // 设置密码
    String ACCOUNT_SET_PASSWORD_URL = "api/app/account/update/password";

    /**
     * Account and password authentication, under the same oauth/authentication prefix as the
     * mobile and email code paths.
     */
    String ACCOUNT_LOGIN_PASSWORD_URL = "oauth/authentication/account";
    // 获取用户详细信息
    String ACCOUNT_USER_INFO_URL = "api/app/account/info";

    // 获取用户信息（检测账号登录接口），登录成功后判断是否已经绑定过手机号用户
    String ACCOUNT_BIND_URL = "api/app/account/check_and_bind";

    /**
     * 获取用户信息（检测账号登录接口），登录成功后判断是否已经绑定过 邮箱或者 手机号
     * （其他登录方式绑定新手机号）
     */
    String ACCOUNT_BIND_V2_URL = "api/app/account/check_and_bind_v2";
    /**
     * These two strings equal ACCOUNT_MOBILE_BIND and ACCOUNT_EMAIL_BIND below, so either name
     * reaches the same endpoint.
     */
    String BIND_MOBILE_V2 = "oauth/enter/v2/bind/mobile";
    String BIND_EMAIL_V2 = "oauth/enter/v2/bind/email";

    // 上传头像
    String ACCOUNT_AVATAR_URL = "api/app/account/avatar";

    // 上传昵称
    String ACCOUNT_NICKNAME_URL = "api/app/account/nickname";

    // 获取已登陆第三方用户信息
    String ACCOUNT_TARGET_USER_INFO_URL = "api/app/account/target_user";

    // 用户退出登录
    String LOGOUT_ACCOUNT_URL = "api/app/logout/account";

    // 用户注销
    String LOGOUT_CODE_URL = "api/app/logout/code";

    /* tick相关 */
    // overseas获取tick
    String ACCOUNT_OAUTH_BROWSER_TICK_URL = "oauth/login/tick";
    // api获取手机tick
    String OAUTH_MOBILE_URL = "api/oauth/mobile";
    // 绑定邮箱或手机
    String BIND_EMAIL_TEL = "api/oauth/overseas/bind/email_tel";
    // 校验旧手机或者旧邮箱
    String VERIFY_OLD_MOBILE_TEL = "api/oauth/overseas/verify/old_mobile_mail";

    /**
     * Versioned paths for checking the old phone or the old email.
     */
    String VERIFY_OLD_MOBILE_V2 = "oauth/enter/v2/check/mobile";
    String VERIFY_OLD_EMAIL_V2 = "oauth/enter/v2/check/email";

    /**
     * Login check path under the v2 enter prefix.
     */
    String ACCOUNT_OAUTH_LOGIN_JUDGE = "oauth/enter/v2/login/judge";
    //校验新手机号是否使用 或者 新邮箱是否注册过
    String VERIFY_MOBILE_V2 = "oauth/enter/v2/is/go/next/mobile/page";
    /**
     * Email counterpart of VERIFY_MOBILE_V2.
     */
    String VERIFY_EMAIL_V2 = "oauth/enter/v2/is/go/next/email/page";



    //设置密码/忘记密码
    String ACCOUNT_SET_PWD_V2 = "oauth/enter/v2/set/pwd";


    //注册
    String ACCOUNT_MOBILE_REGISTER = "oauth/enter/v3/register/mobile";
    /**
     * Email and Google registration share the oauth/enter/v3/register/email prefix, with the
     * Google path one segment deeper.
     */
    String ACCOUNT_EMAIL_REGISTER = "oauth/enter/v3/register/email";
    String ACCOUNT_GOOGLE_REGISTER = "oauth/enter/v3/register/email/google";

    //绑定新的邮箱  ，绑定新的手机号
    String ACCOUNT_EMAIL_BIND = "oauth/enter/v2/bind/email";
    String ACCOUNT_MOBILE_BIND = "oauth/enter/v2/bind/mobile";

    //根据邮箱/手机号 修改密码
    String ACCOUNT_UPDATE_PWD_BY_MOBILE = "oauth/enter/v2/forget/mobile/pwd";
    /**
     * Email counterpart of the mobile forget-password path; both sit under oauth/enter/v2/forget.
     */
    String ACCOUNT_UPDATE_PWD_BY_EMAIL = "oauth/enter/v2/forget/email/pwd";


    /**
     * 媒体库
     */
    //获取图片上传地址和objectPath
    String GET_UPLOAD_URL = "api/app_device/collect/get_upload_url_and_path";
    //分页查询 列表
    String QUERY_PAGE_LIST = "api/app_device/collect/query_page_list";
    //删除一个图片
    String DEL_COLLECT_ONE = "api/app_device/collect/del_collect_one";
    //添加一个图片到媒体库
    String ADD_COLLECT = "api/app_device/collect/add_collect";

}
