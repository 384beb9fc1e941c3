/*
 * Declares the account operations for the app's users: sending and checking validation codes,
 * registering and binding accounts, password flows, third-party OAuth sign-in and binding, logout
 * and profile edits such as nickname and avatar. Results arrive through ILCallback, except getUser
 * and isLogin, which answer at once. LoginType is passed to the code-based calls to choose between
 * the Phone, Email and PassWord cases.
 */
package com.veldevan.common.iot.protocol;

import android.content.Context;

import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.iot.model.UserInfo;
import com.veldevan.common.model.BaseBean;
import com.veldevan.common.model.enums.SDKType;

public interface IUserManager {
    int USER_NOT_LOGIN = -1300;

    void sendValidateCode(String account, LoginType type,ILCallback<String> callback);

    void validateCodeCheck(String account, String code, LoginType type,ILCallback<BaseBean> callback);

    void bindAccount(UserInfo userInfo, String account, String validateCode, LoginType type,ILCallback<String> callback);

    void checkOldPhoneCode(String account, String area, String code, LoginType type,ILCallback<Object> callback);

    void checkNewPhoneCode(String account, String area, String code, LoginType type,ILCallback<BaseBean> callback);


    void registerGoogleAccount(String uid, String token, SDKType type, ILCallback<BaseBean> callback);


    /**
     * Overloaded: this form takes an account and password, the other only a callback, while
     * getUser returns a UserInfo directly.
     */
    void getUserInfo(String account, String pwd, ILCallback<UserInfo> callback);

    /**
     * 三方登录获取账号信息
     *
     * @param type
     * @param callback
     */
    void thirdOauth(SDKType type, String appName, ILCallback<BaseBean> callback);

    void thirdOauthWithCountry(SDKType type, String appName, String country, ILCallback<BaseBean> callback);


    /**
     * The callback's result type is Context, not a user or status value.
     */
    void isLoginListener(ILCallback<Context> callback);

    void logout(ILCallback<String> callback);

    UserInfo getUser();

    void getUserInfo(ILCallback<UserInfo> callback);

    boolean isLogin();

    /**
     * 设置用户密码
     *
     * @param userInfo
     * @param pwd
     * @param callback
     */
    void setPassword(UserInfo userInfo, String pwd, ILCallback<String> callback);

    /**
     * 更新用户密码
     *
     * @param userInfo
     * @param oldPwd
     * @param pwd
     * @param callback
     */
    void updateUserPassword(UserInfo userInfo, String oldPwd, String pwd, ILCallback<String> callback);

    /**
     * 设置用户名
     *
     * @param nickName
     * @param callback
     */
    void setNickName(String nickName, ILCallback<String> callback);

    void sendLogoutValidateCode(String account, String area, ILCallback<String> callback);


    void logoutValidateCodeCheck(String code, ILCallback<String> callback);

    void checkRegistAuthCode(String account, String authValidateCode, String validateCode, LoginType type, ILCallback<Object> callback);

    void sendOverSeasValidateCode(String account, String area, ILCallback<String> callback);

    /**
     * 上传用户头像
     *
     * @param filePath
     */
    void uploadAvatar(String filePath, ILCallback<String> callback);

    /**
     * 绑定三方用户
     *
     * @param sdkType
     * @param token
     * @param callback
     */
    void bindThirdPartUser(SDKType sdkType, String token, ILCallback<BaseBean> callback);

    /**
     * 解除绑定用户
     *
     * @param sdkType
     * @param callback
     */
    void unBindThirdPartUser(SDKType sdkType, ILCallback<BaseBean> callback);


    /**
     * UserInfo parcels a LoginType by its ordinal, so the order of these constants is part of that
     * format; adding one anywhere but the end shifts the meaning of already written values.
     */
    enum LoginType {
        Phone,
        Email,
        PassWord
    }
}
