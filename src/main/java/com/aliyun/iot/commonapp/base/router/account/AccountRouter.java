package com.aliyun.iot.commonapp.base.router.account;

/**
 * @description 账号相关路由注册
 */
public interface AccountRouter {

    /**
     * 登陆
     */
    String LOGIN = "link://account/pages/login";

    /**
     * 注册
     */
    String REGIST = "link://account/pages/regist";

    /**
     * 重置密码
     */
    String SETTING_PASSWORD = "link://account/pages/settingPassword";

    /**
     * 重置密码2
     */
    String SETTING_PASSWORD2 = "link://account/pages/settingPassword2";

    /**
     * 注册后设置密码
     */
    String TO_SET_PASSWORD_FOLLOW_REGISTER = "link://account/pages/toSetPasswordFollowRegister";
    /**
     * 修改密码
     */
    String UPDATE_PASSWORD = "link://account/pages/updatePassword";

    /**
     * 修改用户手机号码
     */
    String CHANGE_USER_PHONE = "link://account/pages/toChangeUserPhone";

    /**
     * 更新新手机号码
     */
    String UPDATE_NEW_PHONE = "link://account/pages/toUpdateNewPhone";

    /**
     * 安全验证
     */
    String TO_SECURITY_VALIDATION = "link://account/pages/toSecurityValidation";

    /**
     * 绑定手机号
     */
    String TO_BIND_PHONE = "link://account/pages/gotoBindPhone";
    /**
     * 绑定账号引导
     */
    String TO_BIND_ACCOUNT_GUIDE = "link://account/pages/gotoBindAccountGuide";

    /**
     * 设置配置页
     */
    String ROUTER_CODE_DEV_CONFIG = "link://app/pages/toSettingConfigActivity";
}
