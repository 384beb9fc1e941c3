/*
 * Gathers the relative request paths for account, login, third-party binding, device and
 * collect-point endpoints as string constants. The paths carry no host and no leading slash, so
 * whatever client uses them supplies the server address. Several login and account paths are also
 * listed by OauthRetrofitApi and UserRetrofitApi in getReportTimeUrl, so changing a constant here
 * changes both the request path and those lists.
 */
package com.veldevan.iot.aep.oa.core;

/**
 * Paths fall into families by prefix: api/app/ for account data, oauth/ for authentication and
 * code sending, oauth/overseas/ and oauth/enter/v2/ for two separate sets of login, code and
 * binding calls, and api/app_device/ for devices and collect points. Some names hold identical
 * paths: BIND_MOBILE_V2 and ACCOUNT_MOBILE_BIND are both oauth/enter/v2/bind/mobile, as are
 * BIND_EMAIL_V2 and ACCOUNT_EMAIL_BIND.
 */
public final class OAUrlConstants {
    /**
     * Listed by UserRetrofitApi.getReportTimeUrl together with ACCOUNT_BIND_URL and
     * ACCOUNT_PWD_LOGIN_V2.
     */
    public static final String ACCOUNT_USER_INFO_URL = "api/app/account/info";
    public static final String ACCOUNT_AVATAR_URL = "api/app/account/avatar";
    /**
     * Password login path under oauth/authentication/, beside the email path
     * OAUTH_AUTHENTICATION_EMAIL_URL and the mobile path THIRD_SMS_CODE_URL.
     */
    public static final String ACCOUNT_LOGIN_PASSWORD_URL = "oauth/authentication/account";
    public static final String ACCOUNT_SET_PASSWORD_URL = "api/app/account/update/password";
    public static final String ACCOUNT_NICKNAME_URL = "api/app/account/nickname";
    /**
     * 用户
     */
    public static final String THIRD_OAUTH_URL = "api/app/oauth/accredit";
    /**
     * Third-party bind and unbind sit under different prefixes: bind under api/app/oauth/, unbind
     * under api/app/account/.
     */
    public static final String THIRD_OAUTH_BIND_URL = "api/app/oauth/bind";
    public static final String THIRD_OAUTH_0UT_URL = "api/app/account/unbind";
    /**
     * email
     */
    public static final String OAUTH_AUTHENTICATION_EMAIL_URL = "oauth/authentication/email";
    /**
     * Email code-sending path of the oauth/code/ family, alongside THIRD_OAUTH_CODE_URL for SMS;
     * the send paths under oauth/enter/v2/ are OAUTH_CODE_EMAIL_URL_V2 and
     * THIRD_OAUTH_CODE_URL_V2.
     */
    public static final String OAUTH_CODE_EMAIL_URL = "oauth/code/email";

    /**
     * 第三方登陆，发送验证码
     */
    public static final String THIRD_OAUTH_CODE_URL = "oauth/code/sms";
    /**
     * 手机号登陆
     */
    public static final String THIRD_SMS_CODE_URL = "oauth/authentication/mobile";
    /**
     * 退出登录
     */
    public static final String LOGOUT_ACCOUNT_URL = "api/app/logout/account";

    /**
     * 退出登录，发送验证码
     */
    public static final String LOGOUT_CODE_URL = "api/app/logout/code";
    /**
     * 发送验证码
     */
    public static final String OVERSEAS_OAUTH_CODE_URL = "oauth/overseas/send_code";
    /**
     * 检查新的手机或者邮箱绑定
     */
    public static final String BIND_EMAIL_TEL = "api/oauth/overseas/bind/email_tel";
    /**
     * 目标用户信息
     */
    public static final String ACCOUNT_TARGET_USER_INFO_URL = "api/app/account/target_user";

    /**
     * Checks an old mobile or mail in one call under api/oauth/overseas/, whereas
     * VERIFY_OLD_MOBILE_V2 and VERIFY_OLD_EMAIL_V2 split the check by channel under
     * oauth/enter/v2/.
     */
    public static final String VERIFY_OLD_MOBILE_TEL = "api/oauth/overseas/verify/old_mobile_mail";
    /**
     * Listed first in UserRetrofitApi.getReportTimeUrl.
     */
    public static final String ACCOUNT_BIND_URL = "api/app/account/check_and_bind";
    /**
     * Begins with api/oauth/ rather than the bare oauth/ used by most authentication paths, so the
     * two prefixes are distinct strings.
     */
    public static final String OAUTH_MOBILE_URL = "api/oauth/mobile";
    // 设备相关接口
    public static final String API_APP_GET_DEVICES = "api/app_device/devices";
    /**
     * Device paths share api/app_device/; segments such as new in the feedback path and v2 in the
     * bind path are part of the path itself.
     */
    public static final String API_APP_DEVICE_NICKNAME = "api/app_device/nickname";
    public static final String API_APP_DEVICE_USER_FEEDBACK = "api/app_device/user/feedback/new";
    public static final String API_APP_DEVICE_OTA = "api/app_device/ota";
    public static final String API_APP_DEVICE_BIND = "api/app_device/bind/v2";
    public static final String API_APP_DEVICE_UNBIND = "api/app_device/unbind";

    /**
     * Extra device info is read and written through two separate paths, one ending in put and one
     * in get.
     */
    public static final String API_APP_DEVICE_WATCH_BG = "api/app_device/watch/background";
    public static final String API_APP_DEVICE_EXTRA_PUT_INFO = "api/app_device/extra_info/put";
    public static final String API_APP_DEVICE_EXTRA_GET_INFO = "api/app_device/extra_info/get";


    // 收藏点相关接口
    // 获取上传URL和路径
    public static final String GET_UPLOAD_URL = "api/app_device/collect/get_upload_url_and_path";
    public static final String GET_UPLOAD_SNAP = "";
    // 删除一个快照
    public static final String DEL_COLLECT_ONE = "api/app_device/collect/del_collect_one";
    // 增
    public static final String ADD_COLLECT = "api/app_device/collect/add_collect";
    //批量删除
    public static final String DEL_COLLECT_BATCH = "api/app_device/collect/del_collect_batch";
    // 改
    public static final String EDIT_COLLECT = "api/app_device/collect/edit_collect";
    //查询单个
    public static final String QUERY_PAGE_ONE = "api/app_device/collect/query_one";
    //分页查询
    public static final String QUERY_PAGE_LIST = "api/app_device/collect/query_page_list";

    /**
     * v2 发送邮箱验证码
     */
    public static final String OAUTH_CODE_EMAIL_URL_V2 = "oauth/enter/v2/send/email";


    /**
     * v2 邮箱验证码登录
     */
    public static final String ACCOUNT_CODE_LOGIN_EMAIL = "oauth/enter/v2/login/email";

    /**
     * v2 手机验证码登录
     */
    public static final String ACCOUNT_CODE_LOGIN_MOBILE = "oauth/enter/v2/login/mobile";


    /**
     * v2 发送手机验证码
     */
    public static final String THIRD_OAUTH_CODE_URL_V2 = "oauth/enter/v2/send/mobile";
    /**
     * 获取区域信息
     */
    public static final String QUERY_AREA_LIST = "oauth/overseas/query_area_list";

    /**
     * 验证码登录
     */
    public static final String ACCOUNT_CODE_LOGIN = "oauth/overseas/login_by_code";

    /**
     * 密码登录
     */
    public static final String ACCOUNT_PWD_LOGIN = "oauth/overseas/login_by_pwd";


    /**
     * v2 密码登录
     */
    public static final String ACCOUNT_PWD_LOGIN_V2 = "oauth/enter/v2/login/pwd";
    /**
     * v2 设置密码
     */
    public static final String ACCOUNT_SET_PWD_V2 = "oauth/enter/v2/set/pwd";

    /**
     * v2 校验手机号
     */
    public static final String VERIFY_OLD_MOBILE_V2 = "oauth/enter/v2/check/mobile";


    /**
     * v2 绑定手机号
     */
    public static final String BIND_MOBILE_V2 = "oauth/enter/v2/bind/mobile";
    /**
     * v2 绑定邮箱
     */
    public static final String BIND_EMAIL_V2 = "oauth/enter/v2/bind/email";

    /**
     * v2 校验邮箱
     */
    public static final String VERIFY_OLD_EMAIL_V2 = "oauth/enter/v2/check/email";

    /**
     * v2 修改密码(手机)
     */
    public static final String ACCOUNT_UPDATE_PWD_BY_MOBILE = "oauth/enter/v2/forget/mobile/pwd";

    /**
     * v2 修改密码(邮箱)
     */
    public static final String ACCOUNT_UPDATE_PWD_BY_EMAIL = "oauth/enter/v2/forget/email/pwd";


    /**
     * 手机号注册
     */
    public static final String ACCOUNT_MOBILE_REGISTER = "oauth/enter/v2/register/mobile";


    /**
     * 邮箱注册
     */
    public static final String ACCOUNT_EMAIL_REGISTER = "oauth/enter/v2/register/email";


    /**
     * 绑定手机号
     */
    public static final String ACCOUNT_MOBILE_BIND = "oauth/enter/v2/bind/mobile";

    /**
     * 绑定邮箱号
     */
    public static final String ACCOUNT_EMAIL_BIND = "oauth/enter/v2/bind/email";

    /**
     * 网页登陆tick校验登陆是否成功
     */
    public static final String ACCOUNT_OAUTH_BROWSER_TICK_URL = "oauth/login/tick";
}
