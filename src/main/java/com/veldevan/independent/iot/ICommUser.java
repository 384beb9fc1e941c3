/*
 * Declares the user-account contract: reading and saving the UserInfo, login state, several login
 * and registration paths, and password changes. It also covers verification codes for
 * registration, phone change and account deletion, nickname and avatar updates, and binding or
 * unbinding third-party accounts. getUser, isLogin and saveUser are the only members without a
 * callback. Every other call returns void and reports through an ILCallback, whose type argument
 * tells the result kind: BaseBean for login-like steps, String for simple acknowledgements,
 * UserInfo when profile data comes back. Login flows choose the account kind with
 * IUserManager.LoginType, and third-party flows with SDKType.
 */
package com.veldevan.independent.iot;

import android.content.Context;

import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.iot.model.UserInfo;
import com.veldevan.common.iot.protocol.IUserManager;
import com.veldevan.common.model.BaseBean;
import com.veldevan.common.model.enums.SDKType;

/**
 * 用户中心相关功能
 */
public interface ICommUser {

    /**
     * Negative int constant shared by implementations and callers of this interface.
     */
    int USER_NOT_LOGIN = -1300;

    /**
     * Returns the user object directly; saveUser is the way to store changes made to it.
     */
    UserInfo getUser();

    /**
     * Returns synchronously, unlike the callback-based calls below.
     */
    boolean isLogin();

    /**
     * 保存user信息,例如设置NickName之后调用
     */
    void saveUser(UserInfo user);

    /**
     * Sets a password for the given user and acknowledges with a String result.
     */
    void setPassword(UserInfo user, String pwd, ILCallback<String> callback);

    /**
     * Links another account, given with its password, to this user; loginType selects which kind
     * of account it is.
     */
    void bindAccount(UserInfo user, String account, String password, IUserManager.LoginType loginType, ILCallback<String> callback);

    /**
     * The three getUserInfo overloads differ only in their input: no argument, an access token, or
     * an account plus app key.
     */
    void getUserInfo(ILCallback<UserInfo> callback);

    void getUserInfo(String accessToken, ILCallback<UserInfo> callback);

    /**
     * Looks up by account and app key instead of by session or token.
     */
    void getUserInfo(String account, String appKey, ILCallback<UserInfo> callback);

    /**
     * This form identifies the login by a deviceId alongside the UserInfo.
     */
    void loginUser(UserInfo userInfo, String deviceId, IUserManager.LoginType type, ILCallback<BaseBean> callback);

    /**
     * This form takes an access token with country code and user id instead of a deviceId.
     */
    void loginUser(UserInfo userInfo, String accessToken, String countryCode, String userId, IUserManager.LoginType type, ILCallback<BaseBean> callback);

    /**
     * Takes the raw account and password strings rather than a UserInfo object.
     */
    void loginUser2(String account, String password, String countryCode, String userPrivateId, IUserManager.LoginType type, ILCallback<BaseBean> callback);

    /**
     * Takes a deviceId and uid directly, with no password parameter.
     */
    void doLoginUser(String deviceId, String uid, String userPrivateId, String countryCode, IUserManager.LoginType type, ILCallback<BaseBean> callback);

    /**
     * Requires a verification code along with the password, so a code has to be obtained before
     * this is called.
     */
    void register(UserInfo userInfo, String pwd, String verifyCode, String countryCode, IUserManager.LoginType type, ILCallback<BaseBean> callback);

    /**
     * 重置密码
     */
    void updateUserPassword(UserInfo userInfo, String pwd, IUserManager.LoginType loginType, ILCallback<String> callback);

    /**
     * Needs the old password as well as the new one, and unlike updateUserPassword takes no
     * LoginType.
     */
    void updateUserPassword2(UserInfo userInfo, String oldPwd, String pwd, ILCallback<String> callback);

    /**
     * Same parameters as updateUserPassword2, but the ILCallback is raw, so its result type is not
     * checked at compile time.
     */
    void updateUserPassword3(UserInfo userInfo, String oldPwd, String pwd, ILCallback callback);

    /**
     * iot 消息依赖
     */
    void isLoginListener(ILCallback<Context> callback);

    /**
     * usercenter 依赖
     */
    void setNickName(String nickName, ILCallback<String> callback);

    /**
     * usercenter 依赖
     */
    void uploadAvatar(String avatarPath, ILCallback<String> callback);

    /**
     * 三方平台登录 这里跳转到Web
     */
    void thirdOauth(SDKType tpp, String openid, ILCallback<BaseBean> callback);

    /**
     * 重复注册
     */
    void registerUser(UserInfo userInfo, String pwd, ILCallback<String> callback);

    /**
     * 校验注册验证码
     */
    void checkRegistAuthCode(String mobile, String verifyCode, String countryCode, IUserManager.LoginType loginType, ILCallback<Object> callback);

    /**
     * 发送验证码
     */
    void sendValidateCode(String phone, IUserManager.LoginType loginType, ILCallback<String> callback);

    /**
     * 发送手机验证码
     */
    void sendOverSeasValidateCode(String mobile, String countryCode, ILCallback<String> callback);

    /**
     * 检测验证码
     */
    void validateCodeCheck(String phone, String verifyCode, IUserManager.LoginType loginType, ILCallback<BaseBean> callback);

    /**
     * 验证新手机验证码
     */
    void checkNewPhoneCode(String oldIdentity, String newIdentity, ILCallback<BaseBean> callback);

    /**
     * 校验新手机验证码
     */
    void checkNewPhoneCode2(String oldIdentity, String newIdentity, String verifyCode, String countryCode, ILCallback<BaseBean> callback);

    /**
     * 验证新手机验证码
     */
    void checkNewPhoneCode3(String oldIdentity, String newIdentity, String verifyCode, IUserManager.LoginType loginType, ILCallback<BaseBean> callback);

    /**
     * 校验旧手机验证码
     */
    void checkOldPhoneCode(String phone, String verifyCode, ILCallback<BaseBean> callback);

    /**
     * 校验旧手机验证码
     */
    void checkOldPhoneCode2(String identity, String verifyCode, String countryCode, ILCallback<BaseBean> callback);

    /**
     * 校验旧手机验证码
     */
    void checkOldPhoneCode3(String oldIdentity, String newIdentity, String verifyCode, IUserManager.LoginType loginType, ILCallback<Object> callback);

    /**
     * 绑定第三方账号
     */
    void bindThirdPart(ILCallback<Object> callback);

    /**
     * 绑定第三方账号
     */
    void bindThirdPartUser(SDKType type, String authCode, ILCallback<BaseBean> callback);

    /**
     * 绑定第三方账号
     */
    void bindThirdPartV2(ILCallback<UserInfo> callback);

    /**
     * 第三方登录
     * @param thirdpartType 第三方类型
     * @param bindCode 编码
     */
    void bindThirdPartPhone(SDKType thirdpartType, String bindCode, String phone, String code, ILCallback<BaseBean> callback);

    /**
     * 第三方解绑
     * @param thirdpartType 第三方类型
     */
    void unBindThirdPartUser(SDKType thirdpartType, ILCallback<BaseBean> callback);

    /**
     * 海外登录
     */
    void thirdOauthWithCountry(SDKType type, String token, String countryCode, ILCallback<BaseBean> callback);

    /**
     * 发送注销账号验证码
     */
    void sendLogoutValidateCode(String mobile, String countryCode, ILCallback<String> callback);

    /**
     * 判断是否需要验证
     */
    void logoutValidateCodeCheck(ILCallback<String> callback);

    /**
     * 注销账号的验证码
     */
    void logoutValidateCodeCheck(String countryCode,ILCallback<String> callback);

    /**
     * 注册Google 用户时 由于服务器返回不是标准json 越过Gson解析 简单解析
     * @param openid       谷歌openid
     * @param accessToken  谷歌accessToken
     * @param type         GOOGLE REDDIT
     */
    void registerGoogleAccount(String openid, String accessToken, SDKType type, ILCallback<BaseBean> callback);

}
