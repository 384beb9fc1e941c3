/*
 * Handles account operations for the ICommUser contract: login, registration, verification codes,
 * third-party binding, account deletion checks and captcha calls. Some methods hand their
 * arguments straight to ILIotKit.getUserManager(); the rest build an ILNetItem, send it through
 * ILNetKit.getDefault() and report to an ILCallback when the reply arrives, after parsing the JSON
 * with ILJsonUtils. The password-login and registration flows make two requests: first a GET to
 * oauth/login/tick, then a second call whose "s" field is the tick and whose "d" field is
 * RSAUtils.str2RSA(tick, credential JSON). The login, registration and third-party flows that
 * parse into LoginByPwdResult or ThirdOauthResult pass it through doLoginByPwdResultHandle, which
 * stores the token in ILAuthKit before the caller's callback runs. loginJudge, loginUser2 and
 * thirdOauth first resolve a regional host through CentralHelper and only send their request once
 * that lookup succeeds.
 */
package com.veldevan.iotplan.telvelia.iot.impl;

import android.content.Context;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.veldevan.auth.ILAuthKit;
import com.veldevan.comm.util.RSAUtils;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.iot.model.UserInfo;
import com.veldevan.common.iot.protocol.IUserManager.LoginType;
import com.veldevan.common.model.BaseBean;
import com.veldevan.common.model.enums.SDKType;
import com.veldevan.common.utils.ILJsonUtils;
import com.veldevan.independent.bean.RegionHostInfo;
import com.veldevan.independent.iot.ICommUser;
import com.veldevan.independent.iot.api.req.compatible.CentralHelper;
import com.veldevan.iot.ILIotKit;
import com.veldevan.iot.model.LoginByPwdResult;
import com.veldevan.iot.model.ThirdOauthResult;
import com.veldevan.iot.model.TickResult;
import com.veldevan.iot.model.UpdatePwdResult;
import com.veldevan.iotplan.telvelia.iot.bean.SecondVerifyResult;
import com.veldevan.iotplan.telvelia.iot.impl.bean.login.bean.AccountBindResult;
import com.veldevan.iotplan.telvelia.iot.impl.bean.login.bean.BindSmsThirdResult;
import com.veldevan.iotplan.telvelia.iot.impl.bean.login.bean.IMIUserResult;
import com.veldevan.net.model.ILNetItem;
import com.veldevan.net.model.enums.ILHTTPMethod;
import com.veldevan.netkit.ILNetKit;
import com.veldevan.netkit.callback.ILRequestCallback;
import com.veldevan.netkit.model.ILAuthInfo;
import com.google.gson.internal.LinkedTreeMap;
import com.telvelia.statistics.main.statistics.EventLogHelper;
import com.telvelia.statistics.main.statistics.EventOption;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Process-wide singleton reached through getInstance(); it keeps no per-user fields, so all
 * session state lives in ILIotKit and ILAuthKit.
 */
public class TelveLiaUserManager implements ICommUser {
    private static final String TAG = "TelveLiaUserManager";

    /**
     * volatile is needed for the double-checked locking in getInstance: without it, another thread
     * could see a non-null reference before the constructor's writes are visible.
     */
    private static volatile TelveLiaUserManager sIMIUserManager;

    /**
     * Creates the instance lazily on first call. The unlocked null check keeps later calls from
     * taking the class lock.
     */
    public static TelveLiaUserManager getInstance() {
        if (sIMIUserManager == null) {
            synchronized (TelveLiaUserManager.class) {
                // Second check inside the lock: two threads that both passed the outer check still
                // create only one instance, because the second to enter finds the field already
                // set.
                if (sIMIUserManager == null) {
                    sIMIUserManager = new TelveLiaUserManager();
                }
            }
        }
        return sIMIUserManager;
    }


    /**
     * Parameter keys shared by several request builders below. Other keys such as "account" and
     * "password" are written inline.
     */
    private static final String MOBILE = "mobile";
    private static final String EMAIL = "email";
    private static final String CODE = "code";
    private static final String COUNTRY_CODE = "countryCode";

    /**
     * Reads the current user from ILIotKit's user manager and keeps no copy here. synchronized
     * locks on this singleton.
     */
    @Override
    public synchronized UserInfo getUser() {
        return ILIotKit.getUserManager().getUser();
    }

    @Override
    public void saveUser(UserInfo userInfo) {

    }

    /**
     * Looks up another account by its unique id with a GET to api/app/account/target_user. It
     * copies only the Ali IoT uid, avatar and nickname from the reply into a new UserInfo, so
     * every other UserInfo field stays at its default.
     */
    @Override
    public void getUserInfo(String userId, @NonNull final ILCallback<UserInfo> callback) {
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("unique", userId);
        ILNetItem item = new ILNetItem.Builder()
                .apiUrl("api/app/account/target_user")
                .method(ILHTTPMethod.GET)
                .params(params)
                .create();
        ILNetKit.getDefault().request(item, new ILRequestCallback() {
            @Override
            public void onSuccess(String json) {
                IMIUserResult result = ILJsonUtils.fromJson(json, IMIUserResult.class);
                ILJsonUtils.fromJson(json, IMIUserResult.class);
                UserInfo userInfo = new UserInfo();
                userInfo.setUserID(result.getAliIotUid());
                userInfo.setIconUrl(result.getAvatar());
                userInfo.setNickName(result.getNickName());
                callback.onSuccess(userInfo);
            }

            @Override
            public void onFailed(ILException e) {
                // A server failure with code 20007 is handed on with its error code set to -8, so
                // callers see -8 for that case. Every other failure passes through unchanged.
                if (e.getCode() == 20007) {
                    e.setErrCode(-8);
                }
                callback.onFailed(e);
            }
        });
    }

    /**
     * Looks up a user by account and country code by forwarding to ILIotKit's user manager, which
     * also drives the callback.
     */
    @Override
    public void getUserInfo(String account, String countryCode, @NonNull ILCallback<UserInfo> callback) {
        ILIotKit.getUserManager().getUserInfo(account, countryCode, callback);
    }

    @Override
    public void getUserInfo(@NonNull final ILCallback<UserInfo> callback) {
        ILIotKit.getUserManager().getUserInfo(callback);
    }

    @Override
    public boolean isLogin() {
        return ILIotKit.getUserManager().isLogin();
    }

    @Override
    public void isLoginListener(ILCallback<Context> listener) {

    }

    /**
     * Sends {"mobile","smsCode"} as a JSON string to api/oauth/mobile. No method is set on the
     * builder, so the ILNetItem default applies.
     */
    @Deprecated
    @Override
    public void checkOldPhoneCode(String smsCode, String mobile, @NonNull final ILCallback<BaseBean> callback) {
        JSONObject param = new JSONObject();
        param.put("mobile", mobile);
        param.put("smsCode", smsCode);
        ILNetItem item = new ILNetItem
                .Builder()
                .apiUrl("api/oauth/mobile")
                .params(String.valueOf(param))
                .create();
        ILNetKit.getDefault().request(item, new ILRequestCallback() {
            @Override
            public void onSuccess(String json) {
                Object result = ILJsonUtils.fromJson(json, Object.class);
                // The parsed reply is wrapped in an anonymous BaseBean whose transformBeanInfo
                // does nothing. Callers must read objInfo, which holds whatever generic structure
                // ILJsonUtils produced for Object.class.
                BaseBean baseBean = new BaseBean() {
                    @Override
                    public void transformBeanInfo(Object o) {

                    }
                };
                baseBean.objInfo = result;
                callback.onSuccess(baseBean);
            }

            @Override
            public void onFailed(ILException e) {
                callback.onFailed(e);
            }
        });
    }

    /**
     * Despite the 3 suffix, this calls the manager's checkOldPhoneCode with the same argument
     * order. The LoginType tells that method whether account is a phone number or an email.
     */
    @Override
    public void checkOldPhoneCode3(String account, String smsCode, String countryCode, LoginType loginType, @NonNull final ILCallback<Object> callback) {
        ILIotKit.getUserManager().checkOldPhoneCode(account, smsCode, countryCode, loginType, callback);
    }

    /**
     * Same wrapping as checkOldPhoneCode, but the body carries mobileOrEmail, code and countryCode
     * and goes to the overseas old-contact verify endpoint.
     */
    @Deprecated
    @Override
    public void checkOldPhoneCode2(String code, String mobileOrEmail,
                                   String countryCode, @NonNull final ILCallback<BaseBean> callback) {
        JSONObject param = new JSONObject();
        param.put("mobileOrEmail", mobileOrEmail);
        param.put(CODE, code);
        param.put(COUNTRY_CODE, countryCode);
        ILNetItem item = new ILNetItem
                .Builder()
                .apiUrl("api/oauth/overseas/verify/old_mobile_mail")
                .params(String.valueOf(param))
                .create();
        ILNetKit.getDefault().request(item, new ILRequestCallback() {
            @Override
            public void onSuccess(String json) {
                Object result = ILJsonUtils.fromJson(json, Object.class);
                BaseBean baseBean = new BaseBean() {
                    @Override
                    public void transformBeanInfo(Object o) {

                    }
                };
                baseBean.objInfo = result;
                callback.onSuccess(baseBean);
            }

            @Override
            public void onFailed(ILException e) {
                callback.onFailed(e);
            }
        });
    }

    @Deprecated
    @Override
    public void checkNewPhoneCode(String mobile, String smsCode, @NonNull final ILCallback<BaseBean> callback) {
    }

    @Deprecated
    @Override
    public void checkNewPhoneCode2(String code, String mobileOrEmail,
                                   String countryCode, String type, @NonNull final ILCallback<BaseBean> callback) {
    }

    /**
     * Forwards to the manager's checkNewPhoneCode. The callback is typed for BaseBean here,
     * whereas checkOldPhoneCode3 uses Object.
     */
    @Override
    public void checkNewPhoneCode3(String account, String smsCode, String countryCode, LoginType loginType, @NonNull final ILCallback<BaseBean> callback) {
        ILIotKit.getUserManager().checkNewPhoneCode(account, smsCode, countryCode, loginType, callback);
    }

    /**
     * Checks a registration code through ILIotKit. No request is built in this class.
     */
    @Override
    public void checkRegistAuthCode(String account, String code, String countryCode, LoginType loginType, @NonNull final ILCallback<Object> callback) {
        ILIotKit.getUserManager().checkRegistAuthCode(account, code, countryCode, loginType, callback);
    }

    /**
     * Picks both the parameter key and the endpoint from type. Only LoginType.Phone uses "mobile"
     * and oauth/code/sms; any other value, including null, sends "email" to oauth/code/email. The
     * GET query carries just that one key.
     */
    @Override
    @Deprecated
    public void sendValidateCode(String phoneOrEmail, LoginType type, final @NonNull ILCallback callback) {
        ArrayMap<String, Object> params = new ArrayMap<>();
        if (type == LoginType.Phone) {
            params.put(MOBILE, phoneOrEmail);
        } else {
            params.put(EMAIL, phoneOrEmail);
        }
        ILNetItem item = new ILNetItem
                .Builder()
                .apiUrl(type == LoginType.Phone ? "oauth/code/sms" : "oauth/code/email")
                .method(ILHTTPMethod.GET)
                .params(params)
                .create();
        ILNetKit.getDefault().request(item, new ILRequestCallback() {

            @Override
            public void onFailed(ILException e) {
                callback.onFailed(e);
            }

            @Override
            public void onSuccess(String json) {
                Object result = ILJsonUtils.fromJson(json, Object.class);
                // The parsed reply is logged at debug level and then passed on as a plain Object,
                // not converted to a bean.
                Log.d(TAG, "onResult: " + result);
                callback.onSuccess(result);
            }
        });
    }

    /**
     * 发送手机或邮箱验证码
     *
     * @param subjectType 见 {@link SubjectType}
     */
    public void sendValidateCode(String phoneOrEmail, String countryCode, LoginType type, int subjectType, final @NonNull ILCallback<Object> callback) {
        // Example: phone "123", countryCode "1", LoginType.Phone, SubjectType.LOGIN gives GET
        // oauth/enter/v4/send/mobile with mobile=123, countryCode=1, subjectType=2. With an email
        // type, countryCode is dropped and only email and subjectType are sent.
        ArrayMap<String, Object> params = new ArrayMap<>();
        if (type == LoginType.Phone) {
            params.put(MOBILE, phoneOrEmail);
            params.put(COUNTRY_CODE, countryCode);
        } else {
            params.put(EMAIL, phoneOrEmail);
        }
        params.put("subjectType", subjectType);
        ILNetItem item = new ILNetItem
                .Builder()
                .apiUrl(type == LoginType.Phone ? "oauth/enter/v4/send/mobile" : "oauth/enter/v4/send/email")
                .method(ILHTTPMethod.GET)
                .params(params)
                .create();
        ILNetKit.getDefault().request(item, new ILRequestCallback() {

            @Override
            public void onFailed(ILException e) {
                callback.onFailed(e);
            }

            @Override
            public void onSuccess(String json) {
                Object result = ILJsonUtils.fromJson(json, Object.class);
                Log.d(TAG, "onResult: " + result);
                callback.onSuccess(result);
            }
        });
    }

    @Override
    @Deprecated
    public void updateUserPassword(UserInfo user, String oldPwd, LoginType type, @NonNull final ILCallback<String> callback) {
    }

    @Override
    @Deprecated
    public void updateUserPassword2(UserInfo userInfo, String smsCode, String newPwd, @NonNull final ILCallback<String> callback) {
    }

    /**
     * Password change with a verification code is handled entirely by ILIotKit's
     * updateUserPassword. The raw ILCallback type means the result type is unchecked.
     */
    @Override
    public void updateUserPassword3(UserInfo info, String smsCode, String newPwd, @NonNull final ILCallback callback) {
        ILIotKit.getUserManager().updateUserPassword(info, smsCode, newPwd, callback);
    }

    /**
     * Uses the user id as the account when it is non-empty; otherwise it falls back to the mobile
     * number for Phone or the email for any other type. Account and password go into a JSON object
     * that is serialized only after the tick arrives.
     */
    @Override
    @Deprecated
    public void loginUser(UserInfo registerInfo, String newPwd, final LoginType type, @NonNull final ILCallback<BaseBean> callback) {
        String account = registerInfo.getUserID();
        String mobile = (type == LoginType.Phone) ? registerInfo.getMobile() : registerInfo.getEmail();
        JSONObject params = new JSONObject();
        params.put("account", TextUtils.isEmpty(account) ? mobile : account);
        params.put("password", newPwd);
        // Step one of password login: fetch a tick. The credential object params is captured by
        // the callback below and is not sent on this request.
        ILNetItem item = new ILNetItem.Builder()
                .apiUrl("oauth/login/tick")
                .method(ILHTTPMethod.GET)
                .create();
        ILNetKit.getDefault().request(item, new ILRequestCallback() {

            @Override
            public void onSuccess(String json) {
                TickResult result = ILJsonUtils.fromJson(json, TickResult.class);
                JSONObject param = new JSONObject();
                // "s" carries the tick as received, and "d" is str2RSA applied to the tick and the
                // {"account","password"} JSON text. Both must come from the same tick reply.
                param.put("s", result.getTick());
                param.put("d", RSAUtils.str2RSA(result.getTick(), params.toString()));
                ILNetItem item = new ILNetItem
                        .Builder()
                        .apiUrl("oauth/overseas/login_by_pwd")
                        .params(String.valueOf(param))
                        .create();
                ILNetKit.getDefault().request(item, new ILRequestCallback() {

                    @Override
                    public void onFailed(ILException e) {
                        callback.onFailed(e);
                    }

                    @Override
                    public void onSuccess(String json) {
                        LoginByPwdResult result = ILJsonUtils.fromJson(json, LoginByPwdResult.class);
                        Log.d(TAG, "onResult: " + result);
                        // The token is stored in ILAuthKit before the caller is notified, so code
                        // inside the callback already sees the logged-in token.
                        doLoginByPwdResultHandle(result);
                        callback.onSuccess(result);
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
     * Chooses the SMS-code path whenever code is not exactly the empty string. A null code
     * therefore also takes the SMS path, because "".equals(null) is false.
     */
    @Override
    @Deprecated
    public void loginUser(UserInfo registerInfo, String newPwd, String countryCode, String code, LoginType type, @NonNull final ILCallback<BaseBean> callback) {
        String account = registerInfo.getUserID();
        String sdkName = registerInfo.getSdkName();
        String uniqueId = registerInfo.getUniqueId();
        // Example: code "" with a password takes the tick-and-RSA path to login_by_pwd. Code
        // "0000" posts directly to login_by_code, and newPwd is ignored.
        boolean isSmsLogin = !"".equals(code);
        String mobile;
        if (type == LoginType.Phone) {
            mobile = registerInfo.getMobile();
        } else {
            mobile = registerInfo.getEmail();
        }
        // The two paths build different bodies: the SMS path uses code, mobileOrEmail, countryCode
        // and optionally uniqueId/type. The password path uses only password and account, which
        // later become the RSA input.
        JSONObject params = new JSONObject();
        if (isSmsLogin) {
            params.put(CODE, code);
            params.put("mobileOrEmail", TextUtils.isEmpty(account) ? mobile : account);
            // uniqueId and the SDK name are added only together and only when uniqueId is
            // non-null; the SDK name itself is not checked.
            if (uniqueId != null) {
                params.put("uniqueId", uniqueId);
                params.put("type", sdkName);
            }
            params.put(COUNTRY_CODE, countryCode);
        } else {
            params.put("password", newPwd);
            params.put("account", TextUtils.isEmpty(account) ? mobile : account);
        }

        if (isSmsLogin) {
            // The SMS login is a single request with no tick step; the body is sent as built,
            // without the RSA wrapping.
            ILNetItem item = new ILNetItem
                    .Builder()
                    .apiUrl("oauth/overseas/login_by_code")
                    .params(String.valueOf(params))
                    .create();
            ILNetKit.getDefault().request(item, new ILRequestCallback() {

                @Override
                public void onFailed(ILException e) {
                    callback.onFailed(e);
                }

                @Override
                public void onSuccess(String json) {
                    LoginByPwdResult result = ILJsonUtils.fromJson(json, LoginByPwdResult.class);
                    Log.d(TAG, "onResult: " + result);
                    doLoginByPwdResultHandle(result);
                    callback.onSuccess(result);
                }
            });
        } else {
            ILNetItem item = new ILNetItem.Builder()
                    .apiUrl("oauth/login/tick")
                    .method(ILHTTPMethod.GET)
                    .create();
            ILNetKit.getDefault().request(item, new ILRequestCallback() {

                @Override
                public void onSuccess(String json) {
                    TickResult result = ILJsonUtils.fromJson(json, TickResult.class);
                    JSONObject param = new JSONObject();
                    param.put("s", result.getTick());
                    param.put("d", RSAUtils.str2RSA(result.getTick(), params.toString()));
                    // countryCode is added next to "s" and "d" rather than inside the RSA input,
                    // so it travels as a plain field.
                    param.put(COUNTRY_CODE, countryCode);
                    ILNetItem item = new ILNetItem
                            .Builder()
                            .apiUrl("oauth/overseas/login_by_pwd")
                            .params(String.valueOf(param))
                            .create();
                    ILNetKit.getDefault().request(item, new ILRequestCallback() {

                        @Override
                        public void onFailed(ILException e) {
                            callback.onFailed(e);
                        }

                        @Override
                        public void onSuccess(String json) {
                            LoginByPwdResult result = ILJsonUtils.fromJson(json, LoginByPwdResult.class);
                            Log.d(TAG, "onResult: " + result);
                            doLoginByPwdResultHandle(result);
                            callback.onSuccess(result);
                        }
                    });
                }

                @Override
                public void onFailed(ILException e) {
                    callback.onFailed(e);
                }
            });
        }
    }

    /**
     * Stores the token from any of the three login result types in ILAuthKit's token manager. Each
     * instanceof check is independent, and a null result matches none of them, so null or any
     * other BaseBean leaves the stored token untouched. A result whose toTokenData() returns null
     * is skipped rather than clearing the existing token.
     */
    public void doLoginByPwdResultHandle(BaseBean result) {
        /**
         * 统一处理登录返回的token信息，写入 ILAuthKit
         */
        if (result instanceof LoginByPwdResult) {
            // 登录的 accountTokenInfo信息
            ILAuthInfo tokenData = ((LoginByPwdResult) result).toTokenData();
            if (tokenData != null) {
                ILAuthKit.getDefault().getTokenManager().setToken(tokenData);
            }
        }
        if (result instanceof UpdatePwdResult) {
            // 登录的 accountTokenInfo信息
            ILAuthInfo tokenData = ((UpdatePwdResult) result).toTokenData();
            if (tokenData != null) {
                ILAuthKit.getDefault().getTokenManager().setToken(tokenData);
            }
        }
        if (result instanceof ThirdOauthResult) {
            // 登录的 accountTokenInfo信息
            ILAuthInfo tokenData = ((ThirdOauthResult) result).toTokenData();
            if (tokenData != null) {
                ILAuthKit.getDefault().getTokenManager().setToken(tokenData);
            }
        }
    }


    /**
     * Resolves the regional host for the account first and posts {"account"} to
     * oauth/enter/v2/login/judge only after that lookup succeeds. The RegionHostInfo itself is not
     * read here.
     */
    public void loginJudge(String phoneEmail, final ILCallback<Object> callback) {
        CentralHelper.loadHost(phoneEmail, new CentralHelper.IPLMNLoadCallback<RegionHostInfo>() {
            @Override
            public void onResult(RegionHostInfo result) {
                JSONObject param = new JSONObject();
                param.put("account", phoneEmail);
                ILNetItem item = new ILNetItem
                        .Builder()
                        .apiUrl("oauth/enter/v2/login/judge")
                        .params(String.valueOf(param))
                        .create();
                ILNetKit.getDefault().request(item, new ILRequestCallback() {
                    @Override
                    public void onSuccess(String json) {
                        // The judge reply is handed on as the generic structure ILJsonUtils builds
                        // for Object.class, with no bean mapping.
                        Object loginJudgeResult = ILJsonUtils.fromJson(json, Object.class);
                        callback.onSuccess(loginJudgeResult);
                    }

                    @Override
                    public void onFailed(ILException e) {
                        callback.onFailed(e);
                    }

                });
            }


            @Override
            public void onFailed(int code, String msg) {
                // A host-lookup failure reaches the caller as an ILException carrying the same
                // code and message, so callers handle it like a network failure.
                callback.onFailed(new ILException(code, msg));
            }
        });
    }

    /**
     * Runs doLoginUser only after the regional host for the account has loaded; a lookup failure
     * skips the login entirely.
     */
    @Override
    public void loginUser2(String phoneEmail, String newPwd, String code, String countryCode, LoginType type, @NonNull final ILCallback<BaseBean> callback) {
        CentralHelper.loadHost(phoneEmail, new CentralHelper.IPLMNLoadCallback<RegionHostInfo>() {

            @Override
            public void onResult(RegionHostInfo item) {
                doLoginUser(phoneEmail, newPwd, code, countryCode, type, callback);
            }

            @Override
            public void onFailed(int code, String e) {
                callback.onFailed(new ILException(code, e));
            }
        });
    }

    /**
     * 处理登录：验证码不为空时走验证码登录，否则走密码登录
     */
    @Override
    public void doLoginUser(String phoneEmail, String newPwd, String code, String countryCode, LoginType type, @NonNull final ILCallback<BaseBean> callback) {
        // As in the older loginUser, only an exact empty string counts as no code; a null code
        // still selects the code-login path.
        boolean isSmsLogin = !"".equals(code);
        JSONObject params = new JSONObject();
        // The code-login body is keyed by type. Phone sends mobile, countryCode and code; any
        // other type sends email and code, and countryCode is dropped. The password branch builds
        // {"account","password"}, which is used only as RSA input later.
        if (isSmsLogin) {
            if (type == LoginType.Phone) {
                params.put(MOBILE, phoneEmail);
                params.put(COUNTRY_CODE, countryCode);
            } else {
                params.put(EMAIL, phoneEmail);
            }
            params.put(CODE, code);
        } else {
            params.put("account", phoneEmail);
            params.put("password", newPwd);
        }

        if (isSmsLogin) {
            /**
             * 验证码登录
             */
            ILNetItem item = new ILNetItem
                    .Builder()
                    .apiUrl(type == LoginType.Phone ? "oauth/enter/v3/login/mobile" : "oauth/enter/v3/login/email")
                    .params(String.valueOf(params))
                    .create();
            ILNetKit.getDefault().request(item, new ILRequestCallback() {

                @Override
                public void onSuccess(String json) {
                    LoginByPwdResult loginResult = ILJsonUtils.fromJson(json, LoginByPwdResult.class);
                    // The token is stored before the log line and before the caller's callback
                    // runs.
                    doLoginByPwdResultHandle(loginResult);
                    Log.d(TAG, "onResult: " + loginResult);
                    callback.onSuccess(loginResult);
                }

                @Override
                public void onFailed(ILException e) {
                    // Each failure is reported to EventLogHelper with the account as uid before
                    // the caller hears about it. The event name depends on whether the login was
                    // by phone or by email code.
                    EventOption event = EventOption.getErrorOption(String.valueOf(e.getCode()), e.getMessage());
                    event.setUid(phoneEmail);
                    EventLogHelper.monitor(type == LoginType.Phone ? "IMILoginByPhoneCodeError" : "IMILoginByEmailCodeError", event);
                    // If the error info parses into a LinkedTreeMap, the caller gets a new
                    // ILException with the same code and String.valueOf(authCode) as its message.
                    // A map without that key yields the text "null"; any other parse result passes
                    // the original exception through.
                    Object object = ILJsonUtils.fromJson(e.getInfo(), Object.class);
                    if (object instanceof LinkedTreeMap) {
                        String captcha = String.valueOf(((LinkedTreeMap) object).get("authCode"));
                        callback.onFailed(new ILException(e.getCode(), captcha));
                    } else {
                        callback.onFailed(e);
                    }
                }
            });
        } else {
            /**
             * 正常密码登录
             */
            ILNetItem item = new ILNetItem.Builder()
                    .apiUrl("oauth/login/tick")
                    .method(ILHTTPMethod.GET)
                    .create();
            ILNetKit.getDefault().request(item, new ILRequestCallback() {
                @Override
                public void onSuccess(String json) {
                    TickResult tickResult = ILJsonUtils.fromJson(json, TickResult.class);
                    // A tick reply that parses to null ends the flow with code -10000 before any
                    // RSA work, so str2RSA is never called with a null tick.
                    if (tickResult == null) {
                        callback.onFailed(new ILException(-10000, "tickResult is null!"));
                        return;
                    }
                    JSONObject param = new JSONObject();
                    param.put("s", tickResult.getTick());
                    param.put("d", RSAUtils.str2RSA(tickResult.getTick(), params.toString()));
                    // account and countryCode sit beside "s" and "d" as plain fields, while the
                    // password reaches the server only inside the str2RSA output.
                    param.put("account", phoneEmail);
                    param.put("countryCode", countryCode);
                    ILNetItem item = new ILNetItem
                            .Builder()
                            .apiUrl("oauth/enter/v3/prefix/login")
                            .params(String.valueOf(param))
                            .create();
                    ILNetKit.getDefault().request(item, new ILRequestCallback() {

                        @Override
                        public void onFailed(ILException e) {
                            // Same failure handling as the code-login branch: a monitor event
                            // under IMILoginByPwdError, then the authCode substitution when the
                            // error info is a map.
                            EventOption event = EventOption.getErrorOption(String.valueOf(e.getCode()), e.getMessage());
                            event.setUid(phoneEmail);
                            EventLogHelper.monitor("IMILoginByPwdError", event);
                            Object object = ILJsonUtils.fromJson(e.getInfo(), Object.class);
                            if (object instanceof LinkedTreeMap) {
                                String captcha = String.valueOf(((LinkedTreeMap) object).get("authCode"));
                                callback.onFailed(new ILException(e.getCode(), captcha));
                            } else {
                                callback.onFailed(e);
                            }
                        }

                        @Override
                        public void onSuccess(String json) {
                            // The reply is first read as SecondVerifyResult. If it carries a
                            // non-empty account, that object goes to the caller as is and no token
                            // is stored. Otherwise the same JSON is parsed again as
                            // LoginByPwdResult and its token is stored before the callback.
                            SecondVerifyResult verifyResult = ILJsonUtils.fromJson(json, SecondVerifyResult.class);
                            if (verifyResult != null && !TextUtils.isEmpty(verifyResult.getAccount())) {
                                callback.onSuccess(verifyResult);
                            } else {
                                LoginByPwdResult result = ILJsonUtils.fromJson(json, LoginByPwdResult.class);
                                doLoginByPwdResultHandle(result);
                                Log.d(TAG, "onResult: " + result);
                                callback.onSuccess(result);
                            }
                        }
                    });
                }

                @Override
                public void onFailed(ILException e) {
                    EventOption event = EventOption.getErrorOption(String.valueOf(e.getCode()), e.getMessage());
                    event.setUid(phoneEmail);
                    // A tick failure is logged under getTickError and passed on unchanged, with no
                    // authCode lookup.
                    EventLogHelper.monitor("getTickError", event);
                    callback.onFailed(e);
                }
            });
        }
    }

    @Override
    public void registerUser(UserInfo registerInfo, String smsOrEmailNum, @NonNull final ILCallback callback) {
    }

    /**
     * Registration reuses the tick handshake. Only the password goes into the str2RSA input;
     * mobile or email, countryCode, code and domainAbbreviation are sent as plain fields beside
     * "s" and "d".
     */
    @Override
    public void register(UserInfo registerInfo, String newPwd, String code, String countryCode, LoginType loginType, @NonNull final ILCallback<BaseBean> callback) {
        JSONObject params = new JSONObject();
        params.put("password", newPwd);
        ILNetItem item = new ILNetItem
                .Builder()
                .apiUrl("oauth/login/tick")
                .method(ILHTTPMethod.GET)
                .create();
        ILNetKit.getDefault().request(item, new ILRequestCallback() {

            @Override
            public void onSuccess(String json) {
                TickResult result = ILJsonUtils.fromJson(json, TickResult.class);
                JSONObject param = new JSONObject();
                // Phone registration sends mobile plus countryCode to
                // oauth/enter/v3/register/mobile. Any other type sends only email to the email
                // endpoint, ignoring countryCode.
                if (loginType == LoginType.Phone) {
                    param.put("mobile", registerInfo.getMobile());
                    param.put("countryCode", countryCode);
                } else {
                    param.put("email", registerInfo.getEmail());
                }
                param.put("code", code);
                param.put("domainAbbreviation", registerInfo.getDomainAbbreviation());
                param.put("s", result.getTick());
                param.put("d", RSAUtils.str2RSA(result.getTick(), params.toString()));
                ILNetItem item = new ILNetItem
                        .Builder()
                        .apiUrl(loginType == LoginType.Phone ? "oauth/enter/v3/register/mobile" : "oauth/enter/v3/register/email")
                        .params(String.valueOf(param))
                        .create();
                ILNetKit.getDefault().request(item, new ILRequestCallback() {

                    @Override
                    public void onFailed(ILException e) {
                        EventOption event = EventOption.getErrorOption(String.valueOf(e.getCode()), e.getMessage());
                        // The monitor uid is the mobile number when it is non-empty, otherwise the
                        // email, whichever LoginType was used for the request.
                        event.setUid((TextUtils.isEmpty(registerInfo.getMobile()) ? registerInfo.getEmail() : registerInfo.getMobile()));
                        EventLogHelper.monitor(loginType == LoginType.Phone ? "IMIRegistByPhoneError" : "IMIRegistByEmailError", event);
                        callback.onFailed(e);
                    }

                    @Override
                    public void onSuccess(String json) {
                        LoginByPwdResult registerResult = ILJsonUtils.fromJson(json, LoginByPwdResult.class);
                        Log.d(TAG, "onResult: " + registerResult);
                        // A successful registration stores its token like a login, so the user is
                        // signed in as soon as the callback runs.
                        doLoginByPwdResultHandle(registerResult);
                        callback.onSuccess(registerResult);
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
     * Values for the subjectType argument of sendValidateCode. SOURCE retention keeps the
     * annotation out of the class file, and the constants are plain ints with no compile-time
     * range check.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SubjectType {
        int BIND = 3; // 绑定发送验证码
        int CHANGE_PWD = 7; // 修改密码发送验证码
        int FORGET_PWD = 5; // 忘记密码发送验证码
        int LOGIN = 2; // 登录时发送验证码
        int REGISTER = 1; // 注册时发送验证码
        int UNBIND = 4; // 解绑发送验证码
        int UN_REGISTER = 6; // 注销发送验证码
    }

    /**
     * 三方授权登录
     */
    @Override
    public void thirdOauth(SDKType type, String token, @NonNull final ILCallback<BaseBean> callback) {
        // Resolves a host from the third-party token, an empty second argument and the SDK type
        // before authorizing. On success it posts the token as "code", the fixed phoneSystem
        // "android" and type.value() as loginMethod.
        CentralHelper.loadThirdHost(token, "", type, new CentralHelper.IPLMNLoadCallback<RegionHostInfo>() {
            @Override
            public void onResult(RegionHostInfo result) {
                JSONObject param = new JSONObject();
                param.put("code", token);
                param.put("phoneSystem", "android");
                param.put("loginMethod", type.value());
                ILNetItem item = new ILNetItem
                        .Builder()
                        .apiUrl("api/app/oauth/accredit")
                        .params(String.valueOf(param))
                        .create();
                ILNetKit.getDefault().request(item, new ILRequestCallback() {
                    @Override
                    public void onFailed(ILException e) {
                        callback.onFailed(e);
                    }

                    @Override
                    public void onSuccess(String json) {
                        ThirdOauthResult oauthResult = ILJsonUtils.fromJson(json, ThirdOauthResult.class);
                        // The ThirdOauthResult branch of doLoginByPwdResultHandle stores the token
                        // before the caller is notified.
                        doLoginByPwdResultHandle(oauthResult);
                        callback.onSuccess(oauthResult);
                    }
                });
            }

            @Override
            public void onFailed(int code, String msg) {
                callback.onFailed(new ILException(code, msg));
            }
        });
    }

    /**
     * The country-aware third-party login is forwarded to ILIotKit unchanged and does not use
     * CentralHelper here.
     */
    @Override
    public void thirdOauthWithCountry(SDKType type, String token, String countryCode, @NonNull final ILCallback<BaseBean> callback) {
        ILIotKit.getUserManager().thirdOauthWithCountry(type, token, countryCode, callback);
    }

    /**
     * A GET to check_and_bind with no parameters. The result reaches onSuccess only when isBind()
     * is true; otherwise the caller gets -101 "bind fail" even though the HTTP request itself
     * succeeded.
     */
    @Override
    public void bindThirdPart(@NonNull final ILCallback<Object> callback) {
        ILNetItem item = new ILNetItem.Builder()
                .apiUrl("api/app/account/check_and_bind")
                .method(ILHTTPMethod.GET)
                .create();
        ILNetKit.getDefault().request(item, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                callback.onFailed(e);
            }

            @Override
            public void onSuccess(String json) {
                AccountBindResult bindResult = ILJsonUtils.fromJson(json, AccountBindResult.class);
                if (bindResult.isBind()) {
                    // fastjson converts the bean into a JSONObject of its readable properties, so
                    // the caller receives a map-like object rather than the AccountBindResult
                    // instance.
                    JSONObject result = (JSONObject) JSON.toJSON(bindResult);
                    callback.onSuccess(result);
                } else {
                    callback.onFailed(new ILException(-101, "bind fail"));
                }
            }
        });
    }

    @Override
    public void bindThirdPartPhone(SDKType type, String mobile, String smsCode, String uniqueId, @NonNull final ILCallback<BaseBean> callback) {
        // Binds a phone to a third-party identity. uniqueId ties the request to that identity and
        // type.value() names the provider, and the reply is mapped to BindSmsThirdResult.
        JSONObject param = new JSONObject();
        param.put("mobile", mobile);
        param.put("smsCode", smsCode);
        param.put("uniqueId", uniqueId);
        param.put("type", type.value());
        ILNetItem item = new ILNetItem
                .Builder()
                .apiUrl("oauth/authentication/mobile")
                .params(String.valueOf(param))
                .create();
        ILNetKit.getDefault().request(item, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                callback.onFailed(e);
            }

            @Override
            public void onSuccess(String json) {
                BindSmsThirdResult bindResult = ILJsonUtils.fromJson(json, BindSmsThirdResult.class);
                callback.onSuccess(bindResult);
            }
        });
    }

    @Override
    public void bindThirdPartV2(@NonNull ILCallback<UserInfo> callback) {
    }

    /**
     * Account binding and the three methods after it (third-party bind, unbind and deletion code
     * sending) forward their arguments unchanged to ILIotKit.getUserManager().
     */
    @Override
    public void bindAccount(UserInfo info, String smsCode,
                            String countryCode, LoginType type, @NonNull final ILCallback<String> callback) {
        ILIotKit.getUserManager().bindAccount(info, smsCode, countryCode, type, callback);
    }

    @Override
    public void bindThirdPartUser(SDKType type, String token, @NonNull final ILCallback<BaseBean> callback) {
        ILIotKit.getUserManager().bindThirdPartUser(type, token, callback);
    }

    @Override
    public void unBindThirdPartUser(SDKType type, @NonNull final ILCallback<BaseBean> callback) {
        ILIotKit.getUserManager().unBindThirdPartUser(type, callback);
    }

    @Override
    public void sendLogoutValidateCode(String account, String countryCode, @NonNull final ILCallback<String> callback) {
        ILIotKit.getUserManager().sendLogoutValidateCode(account, countryCode, callback);
    }

    @Override
    public void logoutValidateCodeCheck(String smsCode, @NonNull final ILCallback<String> callback) {
        ILIotKit.getUserManager().logoutValidateCodeCheck(smsCode, callback);
    }

    /**
     * Posts an empty JSON object to the no-code deletion endpoint. Any successful reply is
     * reported as the empty string, and the response body is ignored.
     */
    @Override
    public void logoutValidateCodeCheck(@NonNull final ILCallback<String> callback) {
        JSONObject param = new JSONObject();
        ILNetItem item = new ILNetItem
                .Builder()
                .apiUrl("api/app/logout/account/no-code")
                .params(String.valueOf(param))
                .method(ILHTTPMethod.POST)
                .create();
        ILNetKit.getDefault().request(item, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                callback.onFailed(e);
            }

            @Override
            public void onSuccess(String json) {
                callback.onSuccess("");
            }
        });
    }

    @Override
    @Deprecated
    public void sendOverSeasValidateCode(String validateCode, String countryCode, @NonNull final ILCallback<String> callback) {
        // Forwards to ILIotKit without building any request here.
        ILIotKit.getUserManager().sendOverSeasValidateCode(validateCode, countryCode, callback);
    }

    /**
     * Code validation, Google account registration, nickname, password and avatar changes below
     * are all forwarded unchanged to ILIotKit.
     */
    @Override
    public void validateCodeCheck(String code, String phoneNum, LoginType loginType, @NonNull final ILCallback<BaseBean> callback) {
        ILIotKit.getUserManager().validateCodeCheck(code, phoneNum, loginType, callback);
    }

    @Override
    public void registerGoogleAccount(String countryCode, String thirdId, SDKType type, ILCallback<BaseBean> callback) {
        ILIotKit.getUserManager().registerGoogleAccount(countryCode, thirdId, type, callback);
    }

    @Override
    public void setNickName(String newName, @NonNull ILCallback<String> callback) {
        ILIotKit.getUserManager().setNickName(newName, callback);
    }

    @Override
    public void setPassword(UserInfo info, String pwd, @NonNull ILCallback<String> callback) {
        ILIotKit.getUserManager().setPassword(info, pwd, callback);
    }

    @Override
    public void uploadAvatar(String userId, @NonNull ILCallback<String> callback) {
        ILIotKit.getUserManager().uploadAvatar(userId, callback);
    }

    /**
     * captchaVerifyParam must be a JSON object text. JSON.parse of an array yields a JSONArray,
     * and the cast then throws before any request is sent. sdkInfo is sent under the key
     * "platform".
     */
    public void captchaCheck(String imei, String mac, String scene, String captchaVerifyParam, String sdkInfo, @NonNull ILCallback<String> callback) {
        JSONObject params = new JSONObject();
        params.put("imei", imei);
        params.put("mac", mac);
        params.put("scene", scene);
        params.put("captchaVerifyParam", (JSONObject) JSON.parse(captchaVerifyParam));
        params.put("platform", sdkInfo);
        ILNetItem item = new ILNetItem.Builder()
                .apiUrl("/oauth/captcha/v1/check")
                .method(ILHTTPMethod.POST)
                .params(String.valueOf(params))
                .create();
        ILNetKit.getDefault().request(item, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                callback.onFailed(e);
            }

            @Override
            public void onSuccess(String result) {
                // The raw reply string is passed through without parsing, so callers interpret the
                // captcha result themselves.
                callback.onSuccess(result);
            }
        });
    }

    /**
     * Wraps the caller's environment object under "envInfo" and POSTs it; the raw reply string is
     * returned to the callback unparsed.
     */
    public void captchaPreCheck(JSONObject envInfo, @NonNull ILCallback<String> callback) {
        JSONObject params = new JSONObject();
        params.put("envInfo", envInfo);
        ILNetItem item = new ILNetItem.Builder()
                .apiUrl("/oauth/captcha/v1/precheck")
                .method(ILHTTPMethod.POST)
                .params(String.valueOf(params))
                .create();
        ILNetKit.getDefault().request(item, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                callback.onFailed(e);
            }

            @Override
            public void onSuccess(String result) {
                callback.onSuccess(result);
            }
        });
    }

}
