/*
 * Implements the account operations of IUserManager as one shared instance. Each operation builds
 * an ILNetItem, sends it through ILNetKit's default client, and maps the JSON reply onto the
 * caller's ILCallback. Replies that carry a login token pass through storeToken, so the auth kit's
 * token manager holds the new token before the callback fires. The userInfo field is a shared
 * cache: doUserInfo fills it from a server profile and saves it as JSON in shared preferences,
 * getUser restores it from there on demand, and the nickname, avatar and third-party bind/unbind
 * replies patch it in place. Password changes take two chained requests: first fetch a tick, then
 * send the password encrypted with it.
 */
package com.veldevan.iot.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.veldevan.auth.ILAuthKit;
import com.veldevan.auth.model.ILUserInfo;
import com.veldevan.common.application.BaseApp;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.data.SPUtil;
import com.veldevan.common.data.mmkv.AppMMKV;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.iot.model.ThirdUserInfo;
import com.veldevan.common.iot.model.UserInfo;
import com.veldevan.common.iot.protocol.IUserManager;
import com.veldevan.common.model.BaseBean;
import com.veldevan.common.model.enums.SDKType;
import com.veldevan.common.utils.ILJsonUtils;
import com.veldevan.common.utils.ILRSAUtils;
import com.veldevan.iot.model.BindThirdResult;
import com.veldevan.iot.model.CodeCheckResult;
import com.veldevan.iot.model.GoogleAuthResult;
import com.veldevan.iot.model.ILUserResult;
import com.veldevan.iot.model.LoginByPwdResult;
import com.veldevan.iot.model.ThirdOauthResult;
import com.veldevan.iot.model.TickResult;
import com.veldevan.iot.model.UnbindResult;
import com.veldevan.iot.model.UpdateAvatarResult;
import com.veldevan.iot.model.UpdatePwdResult;
import com.veldevan.iot.model.UpdateResult;
import com.veldevan.net.model.HttpParams;
import com.veldevan.net.model.ILNetItem;
import com.veldevan.net.model.enums.ILHTTPMethod;
import com.veldevan.netkit.ILNetKit;
import com.veldevan.netkit.callback.ILRequestCallback;
import com.veldevan.netkit.model.ILAuthInfo;
import com.veldevan.netkit.token.TokenUtils;
import com.fentaria.loglib.Ilog;
import com.telvelia.statistics.main.statistics.EventLogHelper;
import com.telvelia.statistics.main.statistics.EventOption;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;

public class ILUserManager implements IUserManager {

    public static final String TAG = "ILUserManager";

    /**
     * Request body keys shared by registration, code checks, password reset and rebinding. The
     * same key names are used in JSON bodies and in query maps.
     */
    public static final String KEY_MOBILE = "mobile";
    public static final String KEY_COUNTRY_CODE = "countryCode";
    public static final String KEY_EMAIL = "email";
    public static final String KEY_CODE = "code";
    /**
     * Cached profile of the signed-in user, null until doUserInfo or getUser fills it. The full
     * rebuild and the lazy load run inside synchronized methods, while the nickname, avatar and
     * third-party callbacks below write to it directly.
     */
    public UserInfo userInfo;

    public ILUserManager() {
    }

    /**
     * Holder idiom: the JVM builds INSTANCE the first time getInstance touches this nested class,
     * so the instance is created lazily and only once, with no explicit locking.
     */
    public static class InstanceHolder {
        @SuppressLint("StaticFieldLeak")
        public static final ILUserManager INSTANCE = new ILUserManager();
    }

    public static ILUserManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 判断用户是否登录
     *
     * @return 已登录则true，否则false
     */
    @Override
    public boolean isLogin() {
        // Both conditions must hold. A session the login SDK still reports as active counts as
        // logged out once the refresh token has expired.
        return LoginBusiness.isLogin() && !TokenUtils.telveLiaTokenManager.isRefreshTokenExpired();
    }

    /**
     * 处理第三方登录
     *
     * @param type     类型
     * @param code     第三方的校验码
     * @param callback 异步回调
     */
    @Override
    public void thirdOauth(SDKType type, String code, ILCallback<BaseBean> callback) {
    }

    /**
     * 用户登出
     *
     * @param callback 异步回调
     */
    @Override
    public void logout(ILCallback<String> callback) {
        // Posts the work to the main-thread handler, so LoginBusiness.logout is invoked on the
        // main thread whichever thread called logout; the call returns before the logout has run.
        ThreadPool.MainThreadHandler.getInstance().post(() -> performLogout(callback));
    }

    private void performLogout(ILCallback callback) {
        // LogoutCallbackImpl clears the device and token caches before it forwards success, so by
        // the time the caller's callback runs those caches are already empty.
        LoginBusiness.logout(new LogoutCallbackImpl(this, callback));
    }

    /**
     * 获取用户信息
     *
     * @param callback 异步回调
     */
    @Override
    public void getUserInfo(ILCallback<UserInfo> callback) {
        // A parameterless GET; the request itself names no user, and the reply is the profile that
        // doUserInfo merges into the cache.
        ILNetItem item = new ILNetItem
                .Builder()
                .apiUrl("api/app/account/info")
                .method(ILHTTPMethod.GET)
                .create();

        ILNetKit.getDefault()
                .request(item, new ILRequestCallback() {
                    @Override
                    public void onFailed(ILException e) {
                        callback.onFailed(e);
                    }

                    @Override
                    public void onSuccess(String s) {
                        ILUserInfo result = ILJsonUtils.fromJson(s, ILUserInfo.class);
                        // A reply that parses to null is reported as error -10000 instead of being
                        // passed on as a null profile.
                        if (result == null) {
                            Ilog.e(TAG, "getUserInfo userInfo is null!");
                            callback.onFailed(new ILException(-10000, "userInfo is null!"));
                            return;
                        }
                        Ilog.i(TAG, " getUserInfo onResult UserInfoResult -->: " + result);
                        // The two second-verification flags go to MMKV under their own keys, apart
                        // from the cached UserInfo, and are overwritten on every successful fetch.
                        AppMMKV.getInstance().put("key_show_second_verify", result.isShown());
                        AppMMKV.getInstance().put("key_switch_second_verify", result.isSwitched());
                        // doUserInfo merges the reply into the shared cache and saves it, so later
                        // getUser calls can return this profile without another request.
                        UserInfo userInfo = doUserInfo(result);
                        callback.onSuccess(userInfo);
                    }
                });
    }

    @Override
    public void isLoginListener(ILCallback<Context> callback) {

    }

    /**
     * 通过手机
     * 邮箱方式注册账号
     *
     * @param account     账号信息
     * @param code        验证码
     * @param countryCode 手机号状态下的国家码
     * @param loginType   登录类型, 手机or邮箱
     * @param callback    异步回调
     */
    @Override
    public void bindAccount(UserInfo account, String code, String countryCode, LoginType loginType, @NonNull ILCallback callback) {
        // Only LoginType.Phone takes the phone path, which sends mobile plus country code; every
        // other type is treated as email and sends only the address.
        boolean mobile = loginType == LoginType.Phone;
        JSONObject params = new JSONObject();
        if (mobile) {
            params.put(KEY_MOBILE, account.getMobile());
            params.put(KEY_COUNTRY_CODE, countryCode);
        } else {
            params.put(KEY_EMAIL, account.getEmail());
        }
        // When the account carries a third-party unique id, the registration also sends it as
        // unionId, with the SDK name as type, so that identity is linked in the same request.
        if (account.getUniqueId() != null) {
            params.put("unionId", account.getUniqueId());
            params.put("type", account.getSdkName());
        }

        // The code is added on both paths, after the account fields; the endpoint follows the same
        // phone/email split as the keys.
        params.put(KEY_CODE, code);
        String url = mobile ? "oauth/enter/v3/register/mobile" : "oauth/enter/v3/register/email";
        ILNetItem item = new ILNetItem
                .Builder()
                .apiUrl(url)
                .params(params.toString())
                .create();
        ILNetKit.getDefault()
                .request(item, new ILRequestCallback() {
                    @Override
                    public void onFailed(ILException e) {
                        callback.onFailed(e);
                    }

                    @Override
                    public void onSuccess(String s) {
                        // The reply is parsed as a password-login result so storeToken can pull
                        // the issued token from it; a successful registration therefore leaves the
                        // new token in the token manager before the caller hears back.
                        LoginByPwdResult result = ILJsonUtils.fromJson(s, LoginByPwdResult.class);
                        Log.d(TAG, "onResult: " + result);
                        storeToken(result);
                        callback.onSuccess(result);
                    }
                });
    }

    @Override
    @Deprecated
    public void sendValidateCode(String account, LoginType loginType, @NonNull ILCallback callback) {
        // The account goes out as a GET query parameter under mobile or email, depending on the
        // login type.
        ArrayMap<String, Object> params = new ArrayMap<>();
        boolean mobile = loginType == (LoginType.Phone);
        if (mobile) {
            //手机
            params.put(KEY_MOBILE, account);
        } else {
            //邮箱
            params.put(KEY_EMAIL, account);
        }
        // The endpoint follows the same phone/email split as the parameter key.
        String url = mobile ? "oauth/code/sms" : "oauth/code/email";
        ILNetItem item = new ILNetItem
                .Builder()
                .apiUrl(url)
                .method(ILHTTPMethod.GET)
                .params(params)
                .create();
        ILNetKit.getDefault()
                .request(item, new ILRequestCallback() {
                    @Override
                    public void onFailed(ILException e) {
                        callback.onFailed(e);
                    }

                    @Override
                    public void onSuccess(String s) {
                        // There is no typed model for this reply; the parsed Object is handed to
                        // the caller as is.
                        Object object = ILJsonUtils.fromJson(s, Object.class);
                        Log.d(TAG, "onResult: " + object);
                        callback.onSuccess(object);
                    }
                });
    }

    /**
     * 获取海外手机或邮箱帐号验证码
     */
    @Override
    @Deprecated
    public void sendOverSeasValidateCode(String account, String countryCode, @NonNull ILCallback callback) {
        ArrayMap<String, Object> params = new ArrayMap<>();
        // One field carries either a phone number or an email address, and the country code is
        // sent in both cases, even for email.
        params.put("mobileOrEmail", account);
        params.put(KEY_COUNTRY_CODE, countryCode);
        ILNetItem item = new ILNetItem
                .Builder()
                .apiUrl("oauth/overseas/send_code")
                .method(ILHTTPMethod.GET)
                .params(params)
                .create();
        ILNetKit.getDefault()
                .request(item, new ILRequestCallback() {
                    @Override
                    public void onFailed(ILException e) {
                        callback.onFailed(e);
                    }

                    @Override
                    public void onSuccess(String s) {
                        // As with sendValidateCode, the reply goes to the caller as a plain parsed
                        // Object.
                        Object object = ILJsonUtils.fromJson(s, Object.class);
                        Log.d(TAG, "onResult: " + object);
                        callback.onSuccess(object);
                    }
                });
    }

    /**
     * Rebuilds the cached profile in place. An existing UserInfo object is reused, so references
     * handed out earlier see the new values. The method is synchronized with getUser, so a lazy
     * load from storage cannot interleave with this rebuild.
     */
    public synchronized UserInfo doUserInfo(ILUserInfo result) {
        if (userInfo == null) {
            userInfo = new UserInfo();
        }
        userInfo.setIconUrl(result.getAvatarUrl());
        userInfo.setNickName(result.getNickName());
        userInfo.setMobile(result.getTel());
        userInfo.setEmail(result.getMail());
        userInfo.setUserID(result.getUid());
        userInfo.setPassword(result.isPassword());
        userInfo.setWhitelist(result.isWhitelist());
        userInfo.setCountryCode(result.getCountryCode());
        userInfo.setDomainAbbreviation(result.getDomainAbbreviation());
        userInfo.setAbbreviation(result.getAbbreviation());
        userInfo.setState(result.getState());
        // The third-party list is rebuilt from scratch with five entries in a fixed order, one per
        // supported platform. Each entry records the platform's bind value and nickname whether or
        // not that platform is bound.
        List<ThirdUserInfo> thirdUserInfos = new ArrayList<>();
        //淘宝
        ThirdUserInfo thirdUserInfoTB = new ThirdUserInfo();
        thirdUserInfoTB.setBind(result.getTaobaoBind());
        thirdUserInfoTB.setNickName(result.getTaobaoNickName());
        thirdUserInfoTB.setTypeName(SDKType.TYPE_TB.value());
        thirdUserInfos.add(thirdUserInfoTB);
        //微信
        ThirdUserInfo thirdUserInfoWC = new ThirdUserInfo();
        thirdUserInfoWC.setBind(result.getWechatBind());
        thirdUserInfoWC.setTypeName(SDKType.TYPE_WECHAT.value());
        thirdUserInfoWC.setNickName(result.getWechatNickName());
        thirdUserInfos.add(thirdUserInfoWC);
        //支付宝
        ThirdUserInfo thirdUserInfoZFB = new ThirdUserInfo();
        thirdUserInfoZFB.setBind(result.getAlipayBind());
        thirdUserInfoZFB.setTypeName(SDKType.TYPE_AL.value());
        thirdUserInfoZFB.setNickName(result.getAlipayNickName());
        thirdUserInfos.add(thirdUserInfoZFB);
        //小米
        ThirdUserInfo thirdUserInfoMI = new ThirdUserInfo();
        thirdUserInfoMI.setBind(result.getMiBind());
        thirdUserInfoMI.setTypeName(SDKType.TYPE_MI.value());
        thirdUserInfoMI.setNickName(result.getMiNickName());
        thirdUserInfos.add(thirdUserInfoMI);
        //谷歌
        ThirdUserInfo thirdUserInfoGg = new ThirdUserInfo();
        thirdUserInfoGg.setBind(result.getGoogleBind());
        thirdUserInfoGg.setTypeName(SDKType.TYPE_GOOGLE.value());
        thirdUserInfoGg.setNickName(result.getGoogleNickName());
        thirdUserInfos.add(thirdUserInfoGg);
        // Replaces the whole list, so entries added or removed earlier by bindThirdPartUser or
        // unBindThirdPartUser are overwritten by the server's view.
        userInfo.setThirdUserInfos(thirdUserInfos);
        // 存到sp中
        String infoStr = ILJsonUtils.toJson(userInfo);
        SPUtil.putString(BaseApp.getContext(), "sp_user_info_key", infoStr);
        Log.d(TAG, "doUserInfo userInfo :" + userInfo);
        return userInfo;
    }

    @Override
    public synchronized UserInfo getUser() {
        // Lazy load: storage is read only when nothing is cached. A missing or empty entry returns
        // null and leaves the cache null, so the next call tries storage again.
        if (userInfo == null) {
            String infoStr = SPUtil.getString(BaseApp.getContext(), "sp_user_info_key", "");
            Log.d(TAG, "getUser infoStr :" + infoStr);
            if (TextUtils.isEmpty(infoStr)) {
                return null;
            }
            userInfo = ILJsonUtils.fromJson(infoStr, UserInfo.class);
        }
        Log.d(TAG, "getUser userInfo :" + userInfo);
        return userInfo;
    }

    /**
     * Checks each result type that can carry a login token. When toTokenData yields a non-null
     * token, it is handed to the auth kit's token manager. Any other BaseBean matches no branch
     * and is ignored, and so is null, because instanceof is false for null.
     */
    public final void storeToken(BaseBean result) {
        if (result instanceof LoginByPwdResult) {
            ILAuthInfo tokenData = ((LoginByPwdResult) result).toTokenData();
            if (tokenData != null) {
                ILAuthKit.getDefault().getTokenManager().setToken(tokenData);
            }
        }
        if (result instanceof UpdatePwdResult) {
            ILAuthInfo tokenData = ((UpdatePwdResult) result).toTokenData();
            if (tokenData != null) {
                ILAuthKit.getDefault().getTokenManager().setToken(tokenData);
            }
        }
        if (result instanceof ThirdOauthResult) {
            ILAuthInfo tokenData = ((ThirdOauthResult) result).toTokenData();
            if (tokenData != null) {
                ILAuthKit.getDefault().getTokenManager().setToken(tokenData);
            }
        }
        if (result instanceof GoogleAuthResult) {
            ILAuthInfo tokenData = ((GoogleAuthResult) result).toTokenData();
            if (tokenData != null) {
                ILAuthKit.getDefault().getTokenManager().setToken(tokenData);
            }
        }
    }

    @Override
    public void getUserInfo(String unionId, String countryCode, ILCallback<UserInfo> callback) {
        // Looks up another user by unique id and country code. The reply is mapped to a fresh
        // UserInfo and never touches the cached profile.
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("unique", unionId);
        params.put(KEY_COUNTRY_CODE, countryCode);
        ILNetItem item = new ILNetItem
                .Builder()
                .apiUrl("api/app/account/target_user")
                .method(ILHTTPMethod.GET)
                .params(params)
                .create();


        ILNetKit.getDefault()
                .request(item, new ILRequestCallback() {
                    @Override
                    public void onFailed(ILException e) {
                        // Failure code 20007 gets error code -8 set on the exception before it
                        // reaches the caller; every other failure passes through unchanged.
                        if (e.getCode() == 20007) {
                            e.setErrCode(-8);
                        }
                        callback.onFailed(e);
                    }

                    @Override
                    public void onSuccess(String s) {
                        ILUserResult result = ILJsonUtils.fromJson(s, ILUserResult.class);
                        // Only user id, avatar and nickname are filled in; every other field of
                        // the returned UserInfo keeps its default.
                        UserInfo userInfo = new UserInfo();
                        userInfo.setUserID(result.getAliIotUid());
                        userInfo.setIconUrl(result.getAvatar());
                        userInfo.setNickName(result.getNickName());
                        callback.onSuccess(userInfo);
                    }
                });
    }

    @Override
    public void sendLogoutValidateCode(String account, String countryCode, ILCallback<String> callback) {
        // The country code is added only when it is non-empty, so email accounts can pass null or
        // an empty string.
        JSONObject param = new JSONObject();
        param.put("account", account);
        if (!TextUtils.isEmpty(countryCode)) {
            param.put(KEY_COUNTRY_CODE, countryCode);
        }
        ILNetItem item = new ILNetItem
                .Builder()
                .apiUrl("api/app/logout/code")
                .params(param.toString())
                .create();

        ILNetKit.getDefault()
                .request(item, new ILRequestCallback() {
                    @Override
                    public void onFailed(ILException e) {
                        callback.onFailed(e);
                    }

                    @Override
                    public void onSuccess(String s) {
                        // Success carries no payload; the reply body is dropped.
                        callback.onSuccess(null);
                    }
                });
    }

    @Override
    public void logoutValidateCodeCheck(String code, ILCallback<String> callback) {
        JSONObject param = new JSONObject();
        param.put(KEY_CODE, code);

        ILNetItem item = new ILNetItem
                .Builder()
                .apiUrl("api/app/logout/account")
                .params(param.toString())
                .create();

        ILNetKit.getDefault()
                .request(item, new ILRequestCallback() {
                    @Override
                    public void onFailed(ILException e) {
                        callback.onFailed(e);
                    }

                    @Override
                    public void onSuccess(String s) {
                        // Unlike most operations here, this one hands the raw reply string to the
                        // caller unparsed.
                        callback.onSuccess(s);
                    }
                });

    }

    @Override
    public void setNickName(String nickName, ILCallback<String> callback) {
        ArrayMap<String, Object> params = new ArrayMap<>();
        // The new nickname is sent as a GET query parameter.
        params.put("nickname", nickName);
        ILNetItem item = new ILNetItem
                .Builder()
                .apiUrl("api/app/account/nickname")
                .params(params)
                .method(ILHTTPMethod.GET)
                .create();

        ILNetKit.getDefault()
                .request(item, new ILRequestCallback() {
                    @Override
                    public void onSuccess(String s) {
                        UpdateResult updateResult = ILJsonUtils.fromJson(s, UpdateResult.class);
                        // A reply that parses to null is reported as -10000, and the cache is left
                        // untouched.
                        if (updateResult == null) {
                            callback.onFailed(new ILException(-10000, "json parse error!"));
                            return;
                        }
                        // getUser runs first so a profile saved in storage is loaded into the
                        // field before it is written. The new name is changed in memory only;
                        // nothing is written back to preferences here.
                        if (getUser() != null) {
                            userInfo.setNickName(nickName);
                        }
                        // The success value is the nickname with the updated flag appended as
                        // text. For example, nickName "Ann" and updated true give "Anntrue".
                        String result = nickName + updateResult.isUpdated();
                        callback.onSuccess(result);

                    }

                    @Override
                    public void onFailed(ILException e) {
                        callback.onFailed(e);
                    }
                });
    }

    @Override
    public void uploadAvatar(String path, ILCallback<String> callback) {
        //数据封装
        MediaType mediaType = MediaType.parse("image/*");
        File file = new File(path);
        // A path that does not exist makes the method return without any callback, so the caller
        // gets neither success nor failure.
        if (!file.exists()) return;
        // Wraps the file under its own name with a wildcard image media type; the wrapper is
        // stored in HttpParams under the MULTI_MEDIA key.
        HttpParams.FileWrapper wrapper = new HttpParams.FileWrapper<>(
                file,
                file.getName(),
                mediaType,
                null
        );
        HttpParams httpParams = new HttpParams();
        httpParams.put("MULTI_MEDIA", wrapper);
        ILNetItem item = new ILNetItem
                .Builder()
                .apiUrl("api/app/account/avatar")
                .httpParams(httpParams)
                .method(ILHTTPMethod.PUT)
                .create();

        // Sent through upload rather than request, with PUT as the method.
        ILNetKit.getDefault()
                .upload(item, new ILRequestCallback() {
                    @Override
                    public void onFailed(ILException e) {
                        callback.onFailed(e);
                    }

                    @Override
                    public void onSuccess(String s) {
                        UpdateAvatarResult updateAvatarResult = ILJsonUtils.fromJson(s, UpdateAvatarResult.class);
                        // Success needs both a parsed reply and an updated flag of true; anything
                        // else is reported as -1. On success the cached icon URL is patched in
                        // memory and the new URL is returned.
                        if (updateAvatarResult != null && updateAvatarResult.isUpdated()) {
                            if (getUser() != null) {
                                userInfo.setIconUrl(updateAvatarResult.getAvatarUrl());
                            }
                            callback.onSuccess(updateAvatarResult.getAvatarUrl());
                        } else {
                            callback.onFailed(new ILException(-1, "upload  Avatar fail"));
                        }


                    }
                });

    }

    /**
     * 验证验证码
     * 手机和邮箱
     */
    @Override
    public void validateCodeCheck(String smsCode, String mobileOrEmail, LoginType loginType, ILCallback<BaseBean> callback) {
        JSONObject param = new JSONObject();
        boolean mobile = loginType == LoginType.Phone;
        // The phone/email choice sets both keys at once: mobile goes with smsCode, email goes with
        // emailCode.
        param.put(mobile ? KEY_MOBILE : KEY_EMAIL, mobileOrEmail);
        param.put((mobile ? "smsCode" : "emailCode"), smsCode);
        String url = mobile ? "oauth/authentication/mobile" : "oauth/authentication/email";
        ILNetItem item = new ILNetItem
                .Builder()
                .apiUrl(url)
                .params(param.toString())
                .create();

        ILNetKit.getDefault()
                .request(item, new ILRequestCallback() {
                    @Override
                    public void onFailed(ILException e) {
                        callback.onFailed(e);
                    }

                    @Override
                    public void onSuccess(String s) {
                        // Passed on as a CodeCheckResult without checking its contents; the caller
                        // interprets the reply.
                        CodeCheckResult checkResult = ILJsonUtils.fromJson(s, CodeCheckResult.class);
                        callback.onSuccess(checkResult);
                    }
                });

    }

    /**
     * 通过手机
     * 邮箱方式 设置密码
     */
    @Override
    public void setPassword(UserInfo account, String password, @NonNull ILCallback callback) {
        // The password is wrapped in its own JSON object, so the encrypted payload is that
        // object's string, not the bare password.
        JSONObject pwdParams = new JSONObject();
        pwdParams.put("password", password);

        // Step one fetches a tick. The password request needs it, so it cannot be built until this
        // reply arrives.
        ILNetItem getTickItem = new ILNetItem
                .Builder()
                .apiUrl("oauth/login/tick")
                .method(ILHTTPMethod.GET)
                .create();

        ILNetKit.getDefault()
                .request(getTickItem, new ILRequestCallback() {
                    @Override
                    public void onSuccess(String s) {
                        TickResult result = ILJsonUtils.fromJson(s, TickResult.class);
                        JSONObject params = new JSONObject();
                        // s carries the tick as sent by the server; d carries the password JSON
                        // encrypted by ILRSAUtils.str2RSA using that tick.
                        params.put("s", result.getTick());
                        params.put("d", ILRSAUtils.str2RSA(result.getTick(), pwdParams.toString()));
                        ILNetItem setPwdItem = new ILNetItem
                                .Builder()
                                .apiUrl("oauth/enter/v2/set/pwd")
                                .params(params.toString())
                                .create();
                        // Step two is nested inside step one's success, so the two requests always
                        // run in order. A failure in either step reaches the same caller callback.
                        ILNetKit.getDefault()
                                .request(setPwdItem, new ILRequestCallback() {
                                    @Override
                                    public void onFailed(ILException e) {
                                        callback.onFailed(e);
                                    }

                                    @Override
                                    public void onSuccess(String s) {
                                        Object object = ILJsonUtils.fromJson(s, Object.class);
                                        Log.d(TAG, "onResult: " + object);
                                        callback.onSuccess(object);
                                    }
                                });

                    }

                    @Override
                    public void onFailed(ILException e) {
                        callback.onFailed(e);
                    }
                });

    }

    /**
     * 通过手机
     * 邮箱方式 修改或 设置密码
     */
    @Override
    public void updateUserPassword(UserInfo account, String password, String countryCode, @NonNull ILCallback callback) {
        // Same two-step tick flow as setPassword, but the second request is a reset that also
        // carries the account and its validate code.
        JSONObject pwdParams = new JSONObject();
        pwdParams.put("password", password);

        ILNetItem getTickItem = new ILNetItem
                .Builder()
                .apiUrl("oauth/login/tick")
                .method(ILHTTPMethod.GET)
                .create();

        ILNetKit.getDefault()
                .request(getTickItem, new ILRequestCallback() {
                    @Override
                    public void onSuccess(String s) {
                        TickResult result = ILJsonUtils.fromJson(s, TickResult.class);
                        JSONObject params = new JSONObject();
                        // The branch comes from account.getType(), not from a separate LoginType
                        // argument. The validate code stored on the account goes along with the
                        // encrypted password.
                        if (account.getType() == LoginType.Phone) {
                            params.put(KEY_MOBILE, account.getMobile());
                            params.put(KEY_COUNTRY_CODE, countryCode);
                        } else {
                            params.put(KEY_EMAIL, account.getEmail());
                        }

                        params.put(KEY_CODE, account.getValidateCode());
                        params.put("s", result.getTick());
                        params.put("d", ILRSAUtils.str2RSA(result.getTick(), pwdParams.toString()));
                        ILNetItem setPwdItem = new ILNetItem
                                .Builder()
                                .apiUrl(
                                        account.getType() == LoginType.Phone ?
                                                "oauth/enter/v2/forget/mobile/pwd" :
                                                "oauth/enter/v2/forget/email/pwd")
                                .params(params.toString())
                                .create();
                        ILNetKit.getDefault()
                                .request(setPwdItem, new ILRequestCallback() {
                                    @Override
                                    public void onFailed(ILException e) {
                                        // A failed reset is also logged as a monitoring event,
                                        // named for the phone or email flow. The event model is
                                        // the mobile number, or the email when the mobile is
                                        // empty.
                                        EventOption errorOption = EventOption.getErrorOption(String.valueOf(e.getCode()), e.getMessage());
                                        errorOption.setModel(TextUtils.isEmpty(account.getMobile())?account.getEmail():account.getMobile());
                                        EventLogHelper.monitor(
                                                account.getType() == LoginType.Phone?"IMIResetPwdByPhoneError":"IMIResetPwdByEmailError"
                                                ,errorOption);
                                        callback.onFailed(e);
                                    }

                                    @Override
                                    public void onSuccess(String s) {
                                        UpdatePwdResult result = ILJsonUtils.fromJson(s, UpdatePwdResult.class);
                                        // A successful reset returns a token, and storeToken saves
                                        // it before the caller is told.
                                        storeToken(result);
                                        Log.d(TAG, "onResult: " + result);
                                        callback.onSuccess(result);
                                    }
                                });

                    }

                    @Override
                    public void onFailed(ILException e) {
                        // A tick failure is logged under its own event name before it is
                        // forwarded.
                        EventLogHelper.monitor("getTick",EventOption.getErrorOption(String.valueOf(e.getCode()), e.getMessage()));
                        callback.onFailed(e);
                    }
                });

    }

    /**
     * 通过手机
     * 邮箱改绑
     */
    @Override
    public void checkNewPhoneCode(String certificationCode, String account, String countryCode, LoginType loginType, @NonNull ILCallback<BaseBean> callback) {
        // Binds a new phone or email once its code is verified. The body has the same shape as in
        // checkRegistAuthCode and checkOldPhoneCode; only the endpoint differs.
        JSONObject params = new JSONObject();
        if (loginType == LoginType.Phone) {
            params.put(KEY_MOBILE, account);
            params.put(KEY_COUNTRY_CODE, countryCode);
        } else {
            params.put(KEY_EMAIL, account);
        }

        params.put(KEY_CODE, certificationCode);
        ILNetItem item = new ILNetItem
                .Builder()
                .apiUrl(loginType == LoginType.Phone ?
                        "oauth/enter/v2/bind/mobile" :
                        "oauth/enter/v2/bind/email")
                .params(params.toString())
                .create();
        ILNetKit.getDefault()
                .request(item, new ILRequestCallback() {
                    @Override
                    public void onFailed(ILException e) {
                        callback.onFailed(e);
                    }

                    @Override
                    public void onSuccess(String s) {
                        Object object = ILJsonUtils.fromJson(s, Object.class);
                        // The untyped reply is wrapped in an anonymous BaseBean through objInfo.
                        // Its transformBeanInfo does nothing, so callers read the raw parsed
                        // object from objInfo.
                        BaseBean pojo = new BaseBean() {
                            @Override
                            public void transformBeanInfo(Object obj) {
                            }
                        };
                        pojo.objInfo = object;
                        callback.onSuccess(pojo);
                    }
                });
    }

    /**
     * 检查是否能 进行下一步
     * 手机或邮箱帐号
     */
    @Override
    public void checkRegistAuthCode(String certificationCode, String account, String countryCode, LoginType loginType, @NonNull ILCallback<Object> callback) {
        // Same body and reply wrapping as checkNewPhoneCode. The callback is typed
        // ILCallback<Object>, but it still receives the wrapped BaseBean.
        JSONObject params = new JSONObject();
        if (loginType == LoginType.Phone) {
            params.put(KEY_MOBILE, account);
            params.put(KEY_COUNTRY_CODE, countryCode);
        } else {
            params.put(KEY_EMAIL, account);
        }

        params.put(KEY_CODE, certificationCode);
        ILNetItem item = new ILNetItem
                .Builder()
                .apiUrl(loginType == LoginType.Phone ?
                        "oauth/enter/v2/is/go/next/mobile/page" :
                        "oauth/enter/v2/is/go/next/email/page")
                .params(params.toString())
                .create();
        ILNetKit.getDefault()
                .request(item, new ILRequestCallback() {
                    @Override
                    public void onFailed(ILException e) {
                        callback.onFailed(e);
                    }

                    @Override
                    public void onSuccess(String s) {
                        Object object = ILJsonUtils.fromJson(s, Object.class);
                        BaseBean pojo = new BaseBean() {
                            @Override
                            public void transformBeanInfo(Object obj) {
                            }
                        };
                        pojo.objInfo = object;
                        callback.onSuccess(pojo);
                    }
                });

    }

    /**
     * 验证第三方登录,并获取token
     */
    @Override
    public void thirdOauthWithCountry(SDKType type, String unikey, String countryCode, @NonNull ILCallback<BaseBean> callback) {
        JSONObject loginParams = new JSONObject();
        // SDKType.TYPE_GOOGLE sends its token under googleIdToken; every other type sends its
        // value under code.
        if (SDKType.TYPE_GOOGLE == type) {
            loginParams.put("googleIdToken", unikey);
        } else {
            loginParams.put(KEY_CODE, unikey);
        }
        loginParams.put("phoneSystem", "android");
        loginParams.put("loginMethod", type.value());
        // The countryCode argument is sent under the domainAbbreviation key.
        loginParams.put("domainAbbreviation", countryCode);
        ILNetItem item = new ILNetItem
                .Builder()
                .apiUrl("api/app/oauth/accredit")
                .params(loginParams.toString())
                .create();

        ILNetKit.getDefault()
                .request(item, new ILRequestCallback() {
                    @Override
                    public void onFailed(ILException e) {
                        callback.onFailed(e);
                    }

                    @Override
                    public void onSuccess(String s) {
                        ThirdOauthResult thirdOauthResult = ILJsonUtils.fromJson(s, ThirdOauthResult.class);
                        // storeToken saves the issued token before the callback, so the caller's
                        // next request already has it in the token manager.
                        storeToken(thirdOauthResult);
                        callback.onSuccess(thirdOauthResult);
                    }
                });

    }

    @Override
    public void registerGoogleAccount(String googleIdToken, String domainAbbreviation, SDKType type, ILCallback<BaseBean> callback) {
        // Registers an account from an ID token plus region and type. The reply's token is stored
        // the same way as after a login.
        JSONObject param = new JSONObject();
        param.put("domainAbbreviation", domainAbbreviation);
        param.put("type", type.value());
        param.put("googleIdToken", googleIdToken);
        ILNetItem item = new ILNetItem
                .Builder()
                .apiUrl("oauth/enter/v3/register/email/google")
                .params(param.toString())
                .create();

        ILNetKit.getDefault()
                .request(item, new ILRequestCallback() {
                    @Override
                    public void onFailed(ILException e) {
                        callback.onFailed(e);
                    }

                    @Override
                    public void onSuccess(String s) {
                        Log.d(TAG, "onSuccess: " + s);
                        GoogleAuthResult result = ILJsonUtils.fromJson(s, GoogleAuthResult.class);
                        storeToken(result);
                        callback.onSuccess(result);
                    }
                });
    }

    /**
     * 提交第三方登录的解绑信息
     *
     * @param type     SdkType
     * @param callback 回调
     */
    @Override
    public void unBindThirdPartUser(SDKType type, ILCallback<BaseBean> callback) {
        ArrayMap<String, Object> params = new ArrayMap<>();
        // The platform's type value is sent as thirdType in a GET query.
        params.put("thirdType", type.value());
        ILNetItem item = new ILNetItem
                .Builder()
                .apiUrl("api/app/account/unbind")
                .params(params)
                .method(ILHTTPMethod.GET)
                .create();

        ILNetKit.getDefault()
                .request(item, new ILRequestCallback() {
                    @Override
                    public void onFailed(ILException e) {
                        callback.onFailed(e);
                    }

                    @Override
                    public void onSuccess(String s) {
                        UnbindResult result = ILJsonUtils.fromJson(s, UnbindResult.class);
                        // An unbind flag of false is reported as error -102.
                        if (!result.isUnbind()) {
                            callback.onFailed(new ILException(-102, "bind fail"));
                            return;
                        }
                        if (userInfo == null) {
                            userInfo = new UserInfo();
                        }
                        // Drops the cached entry whose type name matches the platform's value. The
                        // list changes in memory only.
                        for (int i = 0; i < userInfo.getThirdUserInfos().size(); i++) {
                            ThirdUserInfo info = userInfo.getThirdUserInfos().get(i);
                            if (TextUtils.equals(info.getTypeName(), type.value())) {
                                userInfo.getThirdUserInfos().remove(info);
                            }
                        }
                        callback.onSuccess(result);

                    }
                });
    }

    /**
     * 提交第三方登录信息
     *
     * @param type     SdkType
     * @param unikey   登录code
     * @param callback 回调
     */
    @Override
    public void bindThirdPartUser(SDKType type, String unikey, ILCallback<BaseBean> callback) {
        JSONObject params = new JSONObject();
        // Same key rule as thirdOauthWithCountry: TYPE_GOOGLE uses googleIdToken, the rest use
        // code.
        if (SDKType.TYPE_GOOGLE == type) {
            params.put("googleIdToken", unikey);
        } else {
            params.put(KEY_CODE, unikey);
        }
        params.put("loginMethod", type.value());
        ILNetItem item = new ILNetItem
                .Builder()
                .apiUrl("api/app/oauth/bind")
                .params(params.toString())
                .create();

        ILNetKit.getDefault()
                .request(item, new ILRequestCallback() {
                    @Override
                    public void onFailed(ILException e) {
                        callback.onFailed(e);
                    }

                    @Override
                    public void onSuccess(String s) {
                        BindThirdResult result = ILJsonUtils.fromJson(s, BindThirdResult.class);
                        // There are three early outcomes: a reply that parses to null gives
                        // -10000, a false bind flag gives -102, and success with no cached or
                        // stored profile skips the cache update.
                        if (result == null) {
                            callback.onFailed(new ILException(-10000, "json parse error!"));
                            return;
                        }
                        if (!result.isBind()) {
                            callback.onFailed(new ILException(-102, "该账户已绑定"));
                            return;
                        }
                        if (getUser() == null) {
                            callback.onSuccess(result);
                            return;
                        }
                        // Removes any existing entry for this platform before adding the new one,
                        // so the list holds one current entry for it.
                        for (int i = 0; i < userInfo.getThirdUserInfos().size(); i++) {
                            ThirdUserInfo info = userInfo.getThirdUserInfos().get(i);
                            if (TextUtils.equals(info.getTypeName(), type.value())) {
                                userInfo.getThirdUserInfos().remove(info);
                            }
                        }
                        ThirdUserInfo info = new ThirdUserInfo();
                        info.setNickName(result.getNickName());
                        info.setTypeName(type.value());
                        // Always 1 at this point, because a false bind flag was rejected above.
                        info.setBind(result.isBind() ? 1 : 0);
                        userInfo.getThirdUserInfos().add(info);
                        callback.onSuccess(result);
                    }
                });
    }

    /**
     * 老帐号，修改帐号验证码验证
     */
    @Override
    public void checkOldPhoneCode(String certificationCode, String account, String countryCode, LoginType loginType, ILCallback<Object> callback) {
        // Checks the code sent to the current account before the account is changed. The body and
        // reply wrapping are the same as in checkNewPhoneCode.
        JSONObject params = new JSONObject();
        if (loginType == LoginType.Phone) {
            params.put(KEY_MOBILE, account);
            params.put(KEY_COUNTRY_CODE, countryCode);
        } else {
            params.put(KEY_EMAIL, account);
        }

        params.put(KEY_CODE, certificationCode);
        ILNetItem item = new ILNetItem
                .Builder()
                .apiUrl(loginType == LoginType.Phone ?
                        "oauth/enter/v2/check/mobile" :
                        "oauth/enter/v2/check/email")
                .params(params.toString())
                .create();
        ILNetKit.getDefault()
                .request(item, new ILRequestCallback() {
                    @Override
                    public void onFailed(ILException e) {
                        callback.onFailed(e);
                    }

                    @Override
                    public void onSuccess(String s) {
                        Object object = ILJsonUtils.fromJson(s, Object.class);
                        BaseBean pojo = new BaseBean() {
                            @Override
                            public void transformBeanInfo(Object obj) {
                            }
                        };
                        pojo.objInfo = object;
                        callback.onSuccess(pojo);
                    }
                });
    }
}
