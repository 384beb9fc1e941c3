/*
 * Lists the relative paths for the account, OAuth, login, registration, binding, password,
 * second-verification and collect-point endpoints. Paths under oauth/enter carry a version segment
 * (v2, v3 or v4). Several operations have one constant per version, so changing one version does
 * not change the others.
 */
package com.veldevan.iotplan.telvelia.iot.impl.constants;

public interface OAUrlConstants {
    /**
     * These paths have no host, so the caller must prefix the base address. All of them except the
     * two captcha paths also lack a leading slash.
     */
    String OVERSEAS_OAUTH_CODE_URL = "oauth/overseas/send_code";//验证码接口
    String QUERY_AREA_LIST = "oauth/overseas/query_area_list";//查询已开通国家列表

    String THIRD_SMS_CODE_URL = "oauth/authentication/mobile";//短信验证码授权
    String ACCOUNT_LOGIN_PASSWORD_URL = "oauth/authentication/account";//密码

    String OAUTH_AUTHENTICATION_EMAIL_URL = "oauth/authentication/email";//邮箱验证码授权

    String OAUTH_CODE_EMAIL_URL = "oauth/code/email";//邮箱发送验证码
    String OAUTH_CODE_EMAIL_URL_V3 = "oauth/enter/v3/send/email"; //邮箱发送验证码 V3
    String OAUTH_CODE_EMAIL_URL_V4 = "oauth/enter/v4/send/email";//邮箱发送验证码 V4
    String OAUTH_MOBILE_URL = "api/oauth/mobile";//手机登录

    String THIRD_OAUTH_CODE_URL = "oauth/code/sms";//第三方权限短信验证码
    String THIRD_OAUTH_CODE_URL_V3 = "oauth/enter/v3/send/mobile";//第三方权限短信验证码 V3
    String THIRD_OAUTH_CODE_URL_V4 = "oauth/enter/v4/send/mobile";//第三方权限短信验证码 V4
    String THIRD_OAUTH_URL = "api/app/oauth/accredit";//第三方权限短信验证码
    String BIND_EMAIL_TEL = "api/oauth/overseas/bind/email_tel";
    String VERIFY_OLD_MOBILE_TEL = "api/oauth/overseas/verify/old_mobile_mail";

    String VERIFY_OLD_MOBILE_V2 = "oauth/enter/v2/check/mobile";
    String VERIFY_MOBILE_V2 = "oauth/enter/v2/is/go/next/mobile/page";

    String VERIFY_OLD_EMAIL_V2 = "oauth/enter/v2/check/email";
    String VERIFY_EMAIL_V2 = "oauth/enter/v2/is/go/next/email/page";


    String ACCOUNT_OAUTH_LOGIN_JUDGE = "oauth/enter/v2/login/judge";
    /**
     * 用户信息
     */
    String ACCOUNT_USER_INFO_URL = "api/app/account/info";

    /**
     * 第三方oauth解绑
     */
    String THIRD_OAUTH_0UT_URL = "api/app/account/unbind";

    /**
     * 修改个人形象
     */
    String ACCOUNT_AVATAR_URL = "api/app/account/avatar";

    /**
     * 修改用户昵称
     */
    String ACCOUNT_NICKNAME_URL = "api/app/account/nickname";
    /**
     * 获取匹配用户信息
     */
    String ACCOUNT_TARGET_USER_INFO_URL = "api/app/account/target_user";

    /**
     * 第三方绑定原有账号
     */
    String THIRD_OAUTH_BIND_URL = "api/app/oauth/bind";

    /**
     * 第三方登陆检测是否已经绑定
     */
    String ACCOUNT_BIND_URL = "api/app/account/check_and_bind";

    /**
     * 第三方登陆检测是否已经绑定v2  需要使用新的code
     */
    String ACCOUNT_BIND_V2_URL = "api/app/account/check_and_bind_v2";

    /**
     * 第三方登陆注销码
     */
    String LOGOUT_CODE_URL = "api/app/logout/code";

    /**
     * 第三方登陆注销
     */
    String LOGOUT_ACCOUNT_URL = "api/app/logout/account";

    /**
     * 第三方登陆注销new  没有code码
     */
    String LOGOUT_ACCOUNT_URL_NEW = "api/app/logout/account/no-code";

    /**
     * Registration, binding and password paths all sit under oauth/enter. Registration uses v3,
     * and binding and password use v2.
     */
    String ACCOUNT_MOBILE_REGISTER = "oauth/enter/v3/register/mobile";

    String ACCOUNT_EMAIL_REGISTER = "oauth/enter/v3/register/email";

    String ACCOUNT_MOBILE_BIND = "oauth/enter/v2/bind/mobile";

    String ACCOUNT_EMAIL_BIND = "oauth/enter/v2/bind/email";

    /**
     * This holds the same path as ACCOUNT_MOBILE_BIND, and BIND_EMAIL_V2 likewise equals
     * ACCOUNT_EMAIL_BIND. Editing one constant of a pair leaves the other on the old path.
     */
    String BIND_MOBILE_V2 = "oauth/enter/v2/bind/mobile";

    String BIND_EMAIL_V2 = "oauth/enter/v2/bind/email";

    String ACCOUNT_SET_PWD_V2 = "oauth/enter/v2/set/pwd";

    String ACCOUNT_UPDATE_PWD_BY_MOBILE = "oauth/enter/v2/forget/mobile/pwd";

    String ACCOUNT_UPDATE_PWD_BY_EMAIL = "oauth/enter/v2/forget/email/pwd";

    /**
     * The overseas login_by_code and login_by_pwd paths and the oauth/enter v3 login paths below
     * are separate constants for the same kinds of login. The request goes to whichever constant
     * the caller picks.
     */
    String ACCOUNT_CODE_LOGIN = "oauth/overseas/login_by_code";

    String ACCOUNT_PWD_LOGIN = "oauth/overseas/login_by_pwd";

    String ACCOUNT_PWD_LOGIN_V2 = "oauth/enter/v3/login/pwd";

    String ACCOUNT_PWD_LOGIN_V3 = "oauth/enter/v3/prefix/login";

    String ACCOUNT_CODE_LOGIN_MOBILE = "oauth/enter/v3/login/mobile";

    String ACCOUNT_CODE_LOGIN_EMAIL = "oauth/enter/v3/login/email";

    String ACCOUNT_OAUTH_BROWSER_TICK_URL = "oauth/login/tick";

    String ACCOUNT_SET_PASSWORD_URL = "api/app/account/update/password";

    /**
     * These two begin with '/', unlike the other paths, so the final URL depends on how the caller
     * joins them to the base address.
     */
    String ACCOUNT_CODE_LOGIN_CAPTCHA_PRECHECK = "/oauth/captcha/v1/precheck";

    String ACCOUNT_CODE_LOGIN_CAPTCHA_CHECK = "/oauth/captcha/v1/check";

    String SWITCH_SECOND_VERIFY = "api/app/account/switch";//切换二次验证方式

    String SWITCH_SECOND_VERIFY_CHECK = "api/app/account/check";//检查二次验证是否通过

    /**
     * The last four paths share the api/app_device/collect prefix.
     */
    String ADD_COLLECT = "api/app_device/collect/add_collect";//添加采集点

    String DEL_COLLECT_ONE = "api/app_device/collect/del_collect_one";//删除单个采集点

    String QUERY_PAGE_LIST = "api/app_device/collect/query_page_list";//分页查询采集点

    String GET_UPLOAD_URL = "api/app_device/collect/get_upload_url_and_path";//添加采集点时 获取端上传url及访问路径的接口
}
