/*
 * Implements ICommUser by building JSON or multipart request bodies for account, login,
 * verification-code, third-party binding, profile and device operations, sending them through
 * OauthRetrofitApi or UserRetrofitApi, and passing each outcome to the caller's callback once
 * RxHelper.handleResult has unwrapped it. The loginUser variants, loginUser2, register,
 * updateUserPassword3 and setPassword each make two chained requests. The first, getTick, returns
 * a tick. The second sends that tick as s and the RSAUtils.str2RSA output of the password JSON as
 * d. The single instance from getInstance holds a cached UserInfo: getUserInfo fills it from the
 * server and stores it, getUser loads it lazily, and several success handlers edit it in memory.
 * Every call is asynchronous and reports only through its callback.
 */
package com.veldevan.iot.aep.oa.core.impl;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.veldevan.comm.BaseApplication;
import com.veldevan.comm.bean.BaseBean;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.comm.sdk.SDKType;
import com.veldevan.comm.util.RSAUtils;
import com.veldevan.comm.util.SharePreUtil;
import com.veldevan.independent.bean.ThirdUserInfo;
import com.veldevan.independent.bean.UserInfo;
import com.veldevan.independent.http.retrofit.RxHelper;
import com.veldevan.independent.http.retrofit.RxHelper.ReqException;
import com.veldevan.independent.http.retrofit.RxSubscribe;
import com.veldevan.independent.iot.ICommUser;
import com.veldevan.independent.iot.listener.IMemberCallback;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.iot.aep.oa.core.OauthRetrofitApi;
import com.veldevan.iot.aep.oa.core.UserRetrofitApi;
import com.veldevan.iot.aep.oa.core.net.bean.AccountBindResult;
import com.veldevan.iot.aep.oa.core.net.bean.BindSmsThirdResult;
import com.veldevan.iot.aep.oa.core.net.bean.BindSuccessResult;
import com.veldevan.iot.aep.oa.core.net.bean.BindThirdResult;
import com.veldevan.iot.aep.oa.core.net.bean.CodeCheckResult;
import com.veldevan.iot.aep.oa.core.net.bean.IMIDeviceInfo;
import com.veldevan.iot.aep.oa.core.net.bean.IMIDeviceOTAInfo;
import com.veldevan.iot.aep.oa.core.net.bean.IMIUserResult;
import com.veldevan.iot.aep.oa.core.net.bean.IMIWatchBgInfo;
import com.veldevan.iot.aep.oa.core.net.bean.LoginByPwdResult;
import com.veldevan.iot.aep.oa.core.net.bean.ThirdOauthResult;
import com.veldevan.iot.aep.oa.core.net.bean.TickResult;
import com.veldevan.iot.aep.oa.core.net.bean.UnbindResult;
import com.veldevan.iot.aep.oa.core.net.bean.UpdateAvatarResult;
import com.veldevan.iot.aep.oa.core.net.bean.UpdatePwdResult;
import com.veldevan.iot.aep.oa.core.net.bean.UpdateResult;
import com.veldevan.iot.aep.oa.core.net.bean.UserInfoResult;
import com.google.gson.internal.LinkedTreeMap;
import com.fentaria.loglib.Ilog;
import com.fentaria.loglib.statistics.EventLogHelper;
import com.fentaria.loglib.statistics.strategy.bean.ErrorPointValueParams;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class IMIUserManager implements ICommUser {
    private static final String TAG = "IMIUserManager";
    /**
     * Created lazily by getInstance. The constructor is public, though, so other code can still
     * build separate instances, and each of those has its own userInfo cache.
     */
    private static IMIUserManager sIMIUserManager;
    /**
     * In-memory profile of the signed-in user, null until loaded. getUser fills it from
     * preferences and getUserInfo fills it from the server. The bind, unbind, new-code, nickname,
     * avatar and password handlers then change it in place. Only getUserInfo writes it back to
     * storage, so any other change lasts only until the next getUserInfo call or until a new
     * process loads the stored copy.
     */
    private UserInfo userInfo;
    /**
     * Preferences key that links the write in getUserInfo to the read in getUser. Changing it
     * leaves any profile already saved under the old key unreachable, and getUser then returns
     * null until getUserInfo runs again.
     */
    public final String SP_USER_INFO_KEY = "sp_user_info_key";

    /**
     * Server error codes this class reacts to. bindImiAppDevice and renamDevice compare
     * BIND_NO_ACCESS with the request's integer code and report 3 to the caller in its place.
     */
    public interface IMI_ERROR_CODE {
        int BIND_NO_ACCESS = 4;
    }

    /**
     * Static, so every instance shares it. Each constructor call appends DeviceExtraInfo.MAC, so
     * after two instances have been built the list holds that key twice.
     */
    public static final List<String> EXTRA_KEY_LIST = new ArrayList<>();

    /**
     * Key names for device extra information. MAC is the only one, and the constructor places it
     * in EXTRA_KEY_LIST.
     */
    public interface DeviceExtraInfo {
        String MAC = "mac";
    }

    /**
     * Double-checked creation. Once an instance exists, the outer null test skips the lock. The
     * inner test, run under the class lock, stops two threads that both saw null from each
     * creating an instance.
     */
    public static IMIUserManager getInstance() {
        if (sIMIUserManager == null) {
            synchronized (IMIUserManager.class) {
                if (sIMIUserManager == null) {
                    sIMIUserManager = new IMIUserManager();
                }
            }
        }
        return sIMIUserManager;
    }

    /**
     * Each call, whether from getInstance or from direct construction, adds MAC to the shared
     * static EXTRA_KEY_LIST again.
     */
    public IMIUserManager() {
        EXTRA_KEY_LIST.add(DeviceExtraInfo.MAC);
    }

    /**
     * Sends the authorization code from the SDK named by companyName, tagged with phoneSystem
     * android and loginMethod companyName.value(), to UserRetrofitApi.thirdOauth. The
     * ThirdOauthResult goes to the callback unchanged, and userInfo is not touched. A
     * JSONException while filling the object is only printed, so the request is still sent with
     * whatever fields were set before the error.
     */
    @Override
    public void thirdOauth(SDKType companyName, String code, ImiCallback<BaseBean> callback) {
        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put("code", code);
            jsonObject.put("phoneSystem", "android");
            jsonObject.put("loginMethod", companyName.value());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Every org.json request in this class follows this pattern: the object is turned into
        // text and wrapped with this UTF-8 JSON media type. The device methods near the end of the
        // file parse a different media type string.
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), jsonObject.toString());
        // handleResult unwraps the typed payload for onData. Failures arrive in onRequestError as
        // a ReqException, and its integer code and errorInfo are passed straight to the callback.
        UserRetrofitApi.getClient().thirdOauth(body)
                .compose(RxHelper.<ThirdOauthResult>handleResult())
                .subscribe(new RxSubscribe<ThirdOauthResult>() {

                    @Override
                    protected void onRequestError(ReqException e) {
                        callback.onFailed(e.getIntCode(), e.errorInfo);
                    }

                    @Override
                    protected void onData(ThirdOauthResult result) {
                        callback.onSuccess(result);
                    }
                });

    }

    /**
     * Registers a phone number or email, optionally linked to a third-party identity. For Phone
     * the body carries mobile and countryCode; for any other type it carries only email. The same
     * body then goes to registerByMobile or registerByEmail, chosen by the same type test, and the
     * LoginByPwdResult is passed on unchanged. Here userInfo is the parameter, which hides the
     * cached field, so the cache is neither read nor changed.
     */
    @Override
    public void bindAccount(final UserInfo userInfo, String secondCode, final String countryCode, LoginType type, final ImiCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            if (type == LoginType.Phone) {
                jsonObject.put("mobile", userInfo.getMobile());
                jsonObject.put("countryCode", countryCode);
            } else {
                jsonObject.put("email", userInfo.getEmail());
            }
            // With no unique ID, the request carries only the account and the code. The
            // third-party link fields, unionId and type (the SDK name), appear only when a unique
            // ID is present.
            if (userInfo.getUniqueId() != null) {
                jsonObject.put("unionId", userInfo.getUniqueId());
                jsonObject.put("type", userInfo.getSdkName());
            }

            jsonObject.put("code", secondCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), jsonObject.toString());
        // This branch must match the one that built the body: the mobile endpoint receives mobile
        // and countryCode, and the email endpoint receives email.
        if (type == LoginType.Phone) {
            OauthRetrofitApi.getClient().registerByMobile(body)
                    .compose(RxHelper.<LoginByPwdResult>handleResult())
                    .subscribe(new RxSubscribe<LoginByPwdResult>() {

                        @Override
                        protected void onData(LoginByPwdResult result) {
                            Log.d(TAG, "onResult: " + result);
                            callback.onSuccess(result);
                        }

                        @Override
                        protected void onRequestError(ReqException e) {
                            callback.onFailed(e.getIntCode(), e.errorInfo);
                        }

                    });
        } else {
            OauthRetrofitApi.getClient().registerByEmail(body)
                    .compose(RxHelper.<LoginByPwdResult>handleResult())
                    .subscribe(new RxSubscribe<LoginByPwdResult>() {

                        @Override
                        protected void onData(LoginByPwdResult result) {
                            Log.d(TAG, "onResult: " + result);
                            callback.onSuccess(result);
                        }

                        @Override
                        protected void onRequestError(ReqException e) {
                            callback.onFailed(e.getIntCode(), e.errorInfo);
                        }

                    });
        }
    }

    /**
     * Binds the third-party account named by type to the signed-in user using an authorization
     * code. On a bound result it replaces the cached ThirdUserInfo entry for that type with a new
     * one carrying the returned nickname, so the cached userInfo and its list must already be
     * loaded. An unbound result is reported as failure -102 with a fixed message.
     */
    @Override
    public void bindThirdPartUser(SDKType type, String code, final ImiCallback<BaseBean> callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", code);
            jsonObject.put("loginMethod", type.value());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), jsonObject.toString());
        UserRetrofitApi.getClient().thirdOauthBind(body)
                .compose(RxHelper.<BindThirdResult>handleResult())
                .subscribe(new RxSubscribe<BindThirdResult>() {

                    @Override
                    protected void onRequestError(ReqException e) {
                        callback.onFailed(e.getIntCode(), e.errorInfo);
                    }

                    @Override
                    protected void onData(final BindThirdResult result) {
                        // A successful request whose isBind is false is turned into a failure, so
                        // callers handle both a rejected request and a refused bind through
                        // onFailed.
                        if (result.isBind()) {
                            // Entries are matched on typeName against type.value() and removed
                            // before the new entry is added, so the new entry takes the place of
                            // the old one for that type.
                            for (int i = 0; i < userInfo.getThirdUserInfos().size(); i++) {
                                ThirdUserInfo info = userInfo.getThirdUserInfos().get(i);
                                if (TextUtils.equals(info.getTypeName(), type.value())) {
                                    userInfo.getThirdUserInfos().remove(info);
                                }
                            }

                            ThirdUserInfo tbInfo = new ThirdUserInfo();
                            tbInfo.setNickName(result.getNickName());
                            tbInfo.setTypeName(type.value());
                            // Always 1 here, because this branch runs only when isBind is true.
                            // The int form matches the bind flags that getUserInfo copies from the
                            // server.
                            tbInfo.setBind(result.isBind() ? 1 : 0);
                            userInfo.getThirdUserInfos().add(tbInfo);
                            // This list change stays in memory only. The stored profile keeps the
                            // old entry until getUserInfo runs again.
                            callback.onSuccess(result);
                        } else {
                            callback.onFailed(-102, "该账户已绑定");
                        }
                    }
                });

    }

    /**
     * Asks the server to drop the third-party link for type, passing type.value() as a direct
     * argument rather than a JSON body. When isUnbind is true, it removes the cached entries for
     * that type and reports success. When isUnbind is false, it reports failure -102. In both
     * cases the stored profile is left as it was.
     */
    @Override
    public void unBindThirdPartUser(final SDKType type, final ImiCallback<BaseBean> callback) {
        UserRetrofitApi.getClient().thirdOauthUnbind(type.value())
                .compose(RxHelper.<UnbindResult>handleResult())
                .subscribe(new RxSubscribe<UnbindResult>() {

                    @Override
                    protected void onRequestError(ReqException e) {
                        callback.onFailed(e.getIntCode(), e.errorInfo);
                    }

                    @Override
                    protected void onData(UnbindResult o) {
                        if (o.isUnbind()) {
                            // Unlike the bind handler, this one creates an empty UserInfo when
                            // nothing is cached, before it edits the third-party list.
                            if (userInfo == null) {
                                userInfo = new UserInfo();
                            }

                            for (int i = 0; i < userInfo.getThirdUserInfos().size(); i++) {
                                ThirdUserInfo info = userInfo.getThirdUserInfos().get(i);
                                if (TextUtils.equals(info.getTypeName(), type.value())) {
                                    userInfo.getThirdUserInfos().remove(info);
                                }
                            }
                            callback.onSuccess(o);
                        } else {
                            callback.onFailed(-102, "bind fail");
                        }
                    }
                });
    }

    /**
     * Binds a phone number to a third-party identity using an SMS code. It sends mobile, smsCode,
     * uniqueId and type to smsCodeBind and passes the BindSmsThirdResult on untouched. The cached
     * userInfo is not updated here.
     */
    @Override
    public void bindThirdPartPhone(SDKType type, String phone, String msgCode, String uniqueId, final ImiCallback<BaseBean> callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mobile", phone);
            jsonObject.put("smsCode", msgCode);
            jsonObject.put("uniqueId", uniqueId);
            jsonObject.put("type", type.value());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), jsonObject.toString());
        OauthRetrofitApi.getClient().smsCodeBind(body)
                .compose(RxHelper.<BindSmsThirdResult>handleResult())
                .subscribe(new RxSubscribe<BindSmsThirdResult>() {

                    @Override
                    protected void onRequestError(ReqException e) {
                        callback.onFailed(e.getIntCode(), e.errorInfo);
                    }

                    @Override
                    protected void onData(final BindSmsThirdResult result) {
                        callback.onSuccess(result);
                    }
                });
    }

    /**
     * Calls accountBind with no request body. A bound result is converted to a fastjson JSONObject
     * and delivered as a plain Object, so callers read its fields by name rather than through
     * AccountBindResult getters. An unbound result is reported as failure -101.
     */
    @Override
    public void bindThirdPart(final ImiCallback<Object> callback) {
        UserRetrofitApi.getClient().accountBind()
                .compose(RxHelper.<AccountBindResult>handleResult())
                .subscribe(new RxSubscribe<AccountBindResult>() {

                    @Override
                    protected void onRequestError(ReqException e) {
                        callback.onFailed(e.getIntCode(), e.errorInfo);
                    }

                    @Override
                    protected void onData(AccountBindResult result) {
                        if (result.isBind()) {
                            // The cast holds because fastjson's JSON.toJSON turns a JavaBean into
                            // a JSONObject that maps each property to its value.
                            com.alibaba.fastjson.JSONObject jsonObject = (com.alibaba.fastjson.JSONObject) JSON.toJSON(result);
                            callback.onSuccess(jsonObject);
                        } else {
                            callback.onFailed(-101, "bind fail");
                        }
                    }
                });
    }

    /**
     * Checks a verification code for an account. For Phone it sends mobile and smsCode to
     * smsCheck; for any other type it sends email and emailCode to checkEmailCode. Both paths hand
     * over the CodeCheckResult unchanged, send no country code and leave the cached userInfo
     * alone.
     */
    @Override
    public void validateCodeCheck(String code, final String account, final LoginType type, final ImiCallback<BaseBean> callback) {
        if (type == LoginType.Phone) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("mobile", account);
                jsonObject.put("smsCode", code);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), jsonObject.toString());
            OauthRetrofitApi.getClient().smsCheck(body)
                    .compose(RxHelper.<CodeCheckResult>handleResult())
                    .subscribe(new RxSubscribe<CodeCheckResult>() {

                        @Override
                        protected void onRequestError(ReqException e) {
                            callback.onFailed(e.getIntCode(), e.errorInfo);
                        }

                        @Override
                        protected void onData(CodeCheckResult result) {
                            callback.onSuccess(result);
                        }
                    });
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("email", account);
                jsonObject.put("emailCode", code);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), jsonObject.toString());
            OauthRetrofitApi.getClient().checkEmailCode(body)
                    .compose(RxHelper.<CodeCheckResult>handleResult())
                    .subscribe(new RxSubscribe<CodeCheckResult>() {

                        @Override
                        protected void onRequestError(ReqException e) {
                            callback.onFailed(e.getIntCode(), e.errorInfo);
                        }

                        @Override
                        protected void onData(CodeCheckResult result) {
                            callback.onSuccess(result);
                        }
                    });
        }
    }

    /**
     * Checks an SMS code for the current phone number through UserRetrofitApi.checkOldPhoneCode.
     * The untyped payload is stored in objInfo of an anonymous BaseBean whose transformBeanInfo
     * does nothing. That is how any response shape gets through the ImiCallback<BaseBean> type.
     */
    @Deprecated
    @Override
    public void checkOldPhoneCode(String code, final String phone, final ImiCallback<BaseBean> callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mobile", phone);
            jsonObject.put("smsCode", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), jsonObject.toString());
        UserRetrofitApi.getClient().checkOldPhoneCode(body)
                .compose(RxHelper.<Object>handleResult())
                .subscribe(new RxSubscribe<Object>() {

                    @Override
                    protected void onRequestError(ReqException e) {
                        callback.onFailed(e.getIntCode(), e.errorInfo);
                    }

                    @Override
                    protected void onData(Object o) {
                        // Callers must read objInfo for the raw payload, because the empty
                        // transformBeanInfo performs no conversion into bean fields.
                        BaseBean baseBean = new BaseBean() {
                            @Override
                            public void transformBeanInfo(Object bean) {

                            }
                        };
                        baseBean.objInfo = o;
                        callback.onSuccess(baseBean);
                    }
                });
    }

    /**
     * 新 通过手机号|邮箱
     *
     * @param code         验证码
     * @param phone        手机号或邮箱
     * @param country_code 区号
     * @param callback     验证码验证结果回调
     */
    @Deprecated
    @Override
    public void checkOldPhoneCode2(String code, final String phone, final String country_code, final ImiCallback<BaseBean> callback) {
        // Unlike checkOldPhoneCode3, this version does not branch on account type. A phone number
        // or an email goes in the single mobileOrEmail field to one endpoint, and countryCode is
        // always included, even for an email.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mobileOrEmail", phone);
            jsonObject.put("code", code);
            jsonObject.put("countryCode", country_code);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), jsonObject.toString());
        UserRetrofitApi.getClient().checkOldPhoneCode2(body)
                .compose(RxHelper.<Object>handleResult())
                .subscribe(new RxSubscribe<Object>() {

                    @Override
                    protected void onRequestError(ReqException e) {
                        callback.onFailed(e.getIntCode(), e.errorInfo);
                    }

                    @Override
                    protected void onData(Object o) {
                        BaseBean baseBean = new BaseBean() {
                            @Override
                            public void transformBeanInfo(Object bean) {

                            }
                        };
                        baseBean.objInfo = o;
                        callback.onSuccess(baseBean);
                    }
                });
    }

    /**
     * 新 通过手机号|邮箱
     *
     * @param code         验证码
     * @param account      手机号或邮箱
     * @param country_code 区号
     * @param type         手机或邮箱
     * @param callback     验证码验证结果回调
     */
    @Override
    public void checkOldPhoneCode3(String code, String account, final String country_code, final LoginType type, final ImiCallback<Object> callback) {
        // Builds mobile plus countryCode for Phone, or email otherwise, and then adds code. The
        // same type test then picks checkOldPhoneCode3 or checkOldEmailCode. Both handlers wrap
        // the raw payload in an anonymous BaseBean, and because the callback is typed
        // ImiCallback<Object>, the caller receives that bean as an Object.
        JSONObject jsonObject = new JSONObject();
        try {
            if (type == LoginType.Phone) {
                jsonObject.put("mobile", account);
                jsonObject.put("countryCode", country_code);
            } else {
                jsonObject.put("email", account);
            }
            jsonObject.put("code", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), jsonObject.toString());
        // Both branches post the identical body; the only difference is the endpoint, which must
        // agree with the field names chosen above.
        if (type == LoginType.Phone) {
            OauthRetrofitApi.getClient().checkOldPhoneCode3(body)
                    .compose(RxHelper.<Object>handleResult())
                    .subscribe(new RxSubscribe<Object>() {

                        @Override
                        protected void onRequestError(ReqException e) {
                            callback.onFailed(e.getIntCode(), e.errorInfo);
                        }

                        @Override
                        protected void onData(Object o) {
                            BaseBean baseBean = new BaseBean() {
                                @Override
                                public void transformBeanInfo(Object bean) {

                                }
                            };
                            baseBean.objInfo = o;
                            callback.onSuccess(baseBean);
                        }
                    });
        } else {

            OauthRetrofitApi.getClient().checkOldEmailCode(body)
                    .compose(RxHelper.<Object>handleResult())
                    .subscribe(new RxSubscribe<Object>() {

                        @Override
                        protected void onRequestError(ReqException e) {
                            callback.onFailed(e.getIntCode(), e.errorInfo);
                        }

                        @Override
                        protected void onData(Object o) {
                            BaseBean baseBean = new BaseBean() {
                                @Override
                                public void transformBeanInfo(Object bean) {

                                }
                            };
                            baseBean.objInfo = o;
                            callback.onSuccess(baseBean);
                        }
                    });
        }
    }

    /**
     * Checks the code for a new phone number. On success it writes account into the cached
     * userInfo as its mobile, so the cache must be loaded before this is called. The change is not
     * saved to preferences.
     */
    @Deprecated
    @Override
    public void checkNewPhoneCode(String code, final String account, final ImiCallback<BaseBean> callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mobile", account);
            jsonObject.put("smsCode", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), jsonObject.toString());
        UserRetrofitApi.getClient().checkNewPhoneCode(body)
                .compose(RxHelper.<Object>handleResult())
                .subscribe(new RxSubscribe<Object>() {

                    @Override
                    protected void onRequestError(ReqException e) {
                        callback.onFailed(e.getIntCode(), e.errorInfo);
                    }

                    @Override
                    protected void onData(Object o) {
                        BaseBean baseBean = new BaseBean() {
                            @Override
                            public void transformBeanInfo(Object bean) {

                            }
                        };
                        baseBean.objInfo = o;
                        // The cached mobile changes only after the server accepts the code. A
                        // rejected code therefore leaves the profile showing the old number.
                        userInfo.setMobile(account);
                        callback.onSuccess(baseBean);
                    }
                });
    }

    /**
     * @param code
     * @param accountType "1" 表示新手机号，其他表示新邮箱
     * @param account     账户
     * @param country_code
     * @param callback
     */
    @Deprecated
    @Override
    public void checkNewPhoneCode2(String code, final String accountType, final String account, final String country_code, final ImiCallback<BaseBean> callback) {
        // accountType decides both the accountType field in the request and which cached field
        // changes on success. The value "1" updates the mobile; any other value, including null,
        // updates the email. For example, accountType "2" with an email account updates only the
        // cached email.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mobileOrEmail", account);
            jsonObject.put("code", code);
            jsonObject.put("countryCode", country_code);
            jsonObject.put("accountType", accountType);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), jsonObject.toString());
        UserRetrofitApi.getClient().checkNewPhoneCode2(body)
                .compose(RxHelper.<Object>handleResult())
                .subscribe(new RxSubscribe<Object>() {

                    @Override
                    protected void onRequestError(ReqException e) {
                        callback.onFailed(e.getIntCode(), e.errorInfo);
                    }

                    @Override
                    protected void onData(Object o) {
                        BaseBean baseBean = new BaseBean() {
                            @Override
                            public void transformBeanInfo(Object bean) {

                            }
                        };
                        baseBean.objInfo = o;
                        if ("1".equals(accountType)) {
                            userInfo.setMobile(account);
                        } else {
                            userInfo.setEmail(account);
                        }
                        callback.onSuccess(baseBean);
                    }
                });
    }

    /**
     * @param code
     * @param account     账户
     * @param country_code
     * @param type
     * @param callback
     */
    @Override
    public void checkNewPhoneCode3(String code, final String account, final String country_code, final LoginType type, final ImiCallback<BaseBean> callback) {
        // Uses the same body shape as checkOldPhoneCode3 and posts it to checkNewPhoneCode3 or
        // checkNewEmailCode. Unlike the deprecated checkNewPhoneCode variants, it leaves the
        // cached userInfo unchanged, so the caller must refresh the profile, for example through
        // getUserInfo, to see the new account.
        JSONObject jsonObject = new JSONObject();
        try {
            if (type == LoginType.Phone) {
                jsonObject.put("mobile", account);
                jsonObject.put("countryCode", country_code);
            } else {
                jsonObject.put("email", account);
            }
            jsonObject.put("code", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), jsonObject.toString());
        if (type == LoginType.Phone) {
            OauthRetrofitApi.getClient().checkNewPhoneCode3(body)
                    .compose(RxHelper.<Object>handleResult())
                    .subscribe(new RxSubscribe<Object>() {

                        @Override
                        protected void onRequestError(ReqException e) {
                            callback.onFailed(e.getIntCode(), e.errorInfo);
                        }

                        @Override
                        protected void onData(Object o) {
                            BaseBean baseBean = new BaseBean() {
                                @Override
                                public void transformBeanInfo(Object bean) {

                                }
                            };
                            baseBean.objInfo = o;
                            callback.onSuccess(baseBean);
                        }
                    });
        } else {
            OauthRetrofitApi.getClient().checkNewEmailCode(body)
                    .compose(RxHelper.<Object>handleResult())
                    .subscribe(new RxSubscribe<Object>() {

                        @Override
                        protected void onRequestError(ReqException e) {
                            callback.onFailed(e.getIntCode(), e.errorInfo);
                        }

                        @Override
                        protected void onData(Object o) {
                            BaseBean baseBean = new BaseBean() {
                                @Override
                                public void transformBeanInfo(Object bean) {

                                }
                            };
                            baseBean.objInfo = o;
                            callback.onSuccess(baseBean);
                        }
                    });
        }
    }

    /**
     * Password login in two requests. getTick runs first. Then loginByPassword1 receives the tick
     * as s and the str2RSA output of an object holding account and password as d. A non-empty user
     * ID is used ahead of the account, which is the mobile for Phone and the email otherwise. If
     * the tick request fails, the chain stops before any password data is sent.
     */
    @Deprecated
    @Override
    public void loginUser(final UserInfo userInfo, final String pwd, LoginType returnType, final ImiCallback<BaseBean> callback) {
        String uid = userInfo.getUserID();
        final String account = returnType == LoginType.Phone ? userInfo.getMobile() : userInfo.getEmail();

        // Final because the tick handler reads it later, after the first request has returned.
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("account", !TextUtils.isEmpty(uid) ? uid : account);
            jsonObject.put("password", pwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OauthRetrofitApi.getClient().getTick()
                .compose(RxHelper.<TickResult>handleResult())
                .subscribe(new RxSubscribe<TickResult>() {

                    @Override
                    protected void onRequestError(ReqException e) {
                        callback.onFailed(e.getIntCode(), e.errorInfo);
                    }

                    @Override
                    protected void onData(TickResult result) {
                        JSONObject paramsJson = new JSONObject();
                        try {
                            paramsJson.put("s", result.getTick());
                            // The tick returned by the server is passed to str2RSA together with
                            // the account and password JSON text, and the same tick is also sent
                            // as s.
                            paramsJson.put("d", RSAUtils.str2RSA(result.getTick(), jsonObject.toString()));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), paramsJson.toString());
                        OauthRetrofitApi.getClient().loginByPassword1(body)
                                .compose(RxHelper.<LoginByPwdResult>handleResult())
                                .subscribe(new RxSubscribe<LoginByPwdResult>() {

                                    @Override
                                    protected void onRequestError(ReqException e) {
                                        callback.onFailed(e.getIntCode(), e.errorInfo);
                                    }

                                    @Override
                                    protected void onData(LoginByPwdResult result) {
                                        Log.d(TAG, "onResult: " + result);
                                        callback.onSuccess(result);
                                    }
                                });
                    }
                });
    }

    /**
     * @param userInfo
     * @param pwd      用户密码
     * @param country_code
     * @param code     验证码
     * @param returnType
     * @param callback
     */
    @Deprecated
    @Override
    public void loginUser(UserInfo userInfo, final String pwd, final String country_code, final String code, LoginType returnType, final ImiCallback<BaseBean> callback) {
        // bCode is true for any code that is not exactly the empty string, including null. A null
        // code therefore takes the code-login path, not the password path.
        boolean bCode = !"".equals(code);
        String uid = userInfo.getUserID();

        String companyName = userInfo.getSdkName();
        String unid = userInfo.getUniqueId();
        final String account = returnType == LoginType.Phone ? userInfo.getMobile() : userInfo.getEmail();

        // Code login sends code, mobileOrEmail (the user ID first, otherwise the account) and
        // countryCode, plus uniqueId with the SDK name as type when a unique ID exists. Password
        // login puts only password and account into this object, which the tick step later passes
        // to str2RSA.
        final JSONObject jsonObject = new JSONObject();
        try {
            if (bCode) {
                jsonObject.put("code", code);
                jsonObject.put("mobileOrEmail", !TextUtils.isEmpty(uid) ? uid : account);
                if (unid != null) {
                    jsonObject.put("uniqueId", unid);
                    jsonObject.put("type", companyName);
                }
                jsonObject.put("countryCode", country_code);
            } else {
                jsonObject.put("password", pwd);
                jsonObject.put("account", !TextUtils.isEmpty(uid) ? uid : account);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Code login is a single request to loginByCode. Password login chains getTick with
        // loginByPassword1 and adds countryCode as a plain field next to s and d.
        if (bCode) {
            RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), jsonObject.toString());
            OauthRetrofitApi.getClient().loginByCode(body)
                    .compose(RxHelper.<LoginByPwdResult>handleResult())
                    .subscribe(new RxSubscribe<LoginByPwdResult>() {

                        @Override
                        protected void onData(LoginByPwdResult result) {
                            Log.d(TAG, "onResult: " + result);
                            callback.onSuccess(result);
                        }

                        @Override
                        protected void onRequestError(ReqException e) {
                            callback.onFailed(e.getIntCode(), e.errorInfo);
                        }
                    });

        } else {
            OauthRetrofitApi.getClient().getTick()
                    .compose(RxHelper.<TickResult>handleResult())
                    .subscribe(new RxSubscribe<TickResult>() {

                        @Override
                        protected void onRequestError(ReqException e) {
                            callback.onFailed(e.getIntCode(), e.errorInfo);
                        }

                        @Override
                        protected void onData(TickResult result) {
                            JSONObject paramsJson = new JSONObject();
                            try {
                                paramsJson.put("s", result.getTick());
                                paramsJson.put("d", RSAUtils.str2RSA(result.getTick(), jsonObject.toString()));
                                paramsJson.put("countryCode", country_code);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), paramsJson.toString());
                            OauthRetrofitApi.getClient().loginByPassword1(body)
                                    .compose(RxHelper.<LoginByPwdResult>handleResult())
                                    .subscribe(new RxSubscribe<LoginByPwdResult>() {

                                        @Override
                                        protected void onRequestError(ReqException e) {
                                            callback.onFailed(e.getIntCode(), e.errorInfo);
                                        }

                                        @Override
                                        protected void onData(LoginByPwdResult result) {
                                            Log.d(TAG, "onResult: " + result);
                                            callback.onSuccess(result);
                                        }
                                    });
                        }
                    });
        }
    }

    /**
     * @param account  账户
     * @param pwd      用户密码
     * @param code     验证码
     * @param country_code
     * @param returnType
     * @param callback
     */
    @Override
    public void loginUser2(final String account, final String pwd, final String code, final String country_code, final LoginType returnType, final ImiCallback<BaseBean> callback) {

        // Same rule as loginUser: only an exact empty string selects password login, and a null
        // code is treated as a code login.
        boolean bCode = !"".equals(code);

        // For code login, the fields depend on returnType. For password login, only account and
        // password go into this object, which str2RSA receives later.
        final JSONObject jsonObject = new JSONObject();
        try {
            if (bCode) {
                if (returnType == LoginType.Phone) {
                    jsonObject.put("mobile", account);
                    jsonObject.put("countryCode", country_code);
                } else {
                    jsonObject.put("email", account);
                }
                jsonObject.put("code", code);

            } else {
                jsonObject.put("account", account);
                jsonObject.put("password", pwd);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (bCode) {
            RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), jsonObject.toString());
            if (returnType == LoginType.Phone) {

                // Phone code login goes to loginByMobileCode. On failure it records an
                // IMILoginByPhoneCodeError event carrying the ReqException text, then reports the
                // code and errorInfo.
                OauthRetrofitApi.getClient().loginByMobileCode(body)
                        .compose(RxHelper.<LoginByPwdResult>handleResult())
                        .subscribe(new RxSubscribe<LoginByPwdResult>() {

                            @Override
                            protected void onData(LoginByPwdResult result) {
                                Log.d(TAG, "onResult: " + result);
                                callback.onSuccess(result);
                            }

                            @Override
                            protected void onRequestError(ReqException e) {
                                EventLogHelper.eventPostNoneAuthError("IMILoginByPhoneCodeError", ErrorPointValueParams.create(String.valueOf(e.getIntCode()), e.errorInfo, e.toString()));
                                callback.onFailed(e.getIntCode(), e.errorInfo);
                            }
                        });
            } else {
                OauthRetrofitApi.getClient().loginByEmailCode(body)
                        .compose(RxHelper.<LoginByPwdResult>handleResult())
                        .subscribe(new RxSubscribe<LoginByPwdResult>() {

                            @Override
                            protected void onData(LoginByPwdResult result) {
                                Log.d(TAG, "onResult: " + result);
                                callback.onSuccess(result);
                            }

                            @Override
                            protected void onRequestError(ReqException e) {
                                // This event records the account itself. When the error payload is
                                // a Gson LinkedTreeMap, the handler reports the map's authCode
                                // value in the message slot instead of errorInfo. Callers of the
                                // email and password paths must therefore handle either an error
                                // text or an authCode in that argument.
                                EventLogHelper.eventPostNoneAuthError("IMILoginByEmailCodeError", ErrorPointValueParams.create(String.valueOf(e.getIntCode()), e.errorInfo, account));
                                //目前只能用这种方式拿到authCode
                                if (e.result instanceof LinkedTreeMap) {
                                    String authCode = ((LinkedTreeMap) e.result).get("authCode").toString();
                                    callback.onFailed(e.getIntCode(), authCode);
                                } else {
                                    callback.onFailed(e.getIntCode(), e.errorInfo);
                                }
                            }
                        });
            }

        } else {
            // Password login in loginUser2 chains getTick with loginByPassword2. A tick failure is
            // recorded as a getTick event with the label login_tick before it reaches the
            // callback.
            OauthRetrofitApi.getClient().getTick()
                    .compose(RxHelper.<TickResult>handleResult())
                    .subscribe(new RxSubscribe<TickResult>() {

                        @Override
                        protected void onRequestError(ReqException e) {
                            EventLogHelper.eventPostNoneAuthError("getTick", ErrorPointValueParams.create(String.valueOf(e.getIntCode()), e.errorInfo, "login_tick"));
                            callback.onFailed(e.getIntCode(), e.errorInfo);
                        }

                        @Override
                        protected void onData(TickResult result) {
                            JSONObject paramsJson = new JSONObject();
                            try {
                                paramsJson.put("s", result.getTick());
                                paramsJson.put("d", RSAUtils.str2RSA(result.getTick(), jsonObject.toString()));
                                // account and countryCode are also sent as plain fields next to s
                                // and d, which the first loginUser does not do.
                                paramsJson.put("account", account);
                                paramsJson.put("countryCode", country_code);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), paramsJson.toString());
                            OauthRetrofitApi.getClient().loginByPassword2(body)
                                    .compose(RxHelper.<LoginByPwdResult>handleResult())
                                    .subscribe(new RxSubscribe<LoginByPwdResult>() {

                                        @Override
                                        protected void onData(LoginByPwdResult result) {
                                            Log.d(TAG, "onResult: " + result);
                                            callback.onSuccess(result);

                                        }

                                        @Override
                                        protected void onRequestError(ReqException e) {

                                            EventLogHelper.eventPostNoneAuthError("IMILoginByPwdError", ErrorPointValueParams.create(String.valueOf(e.getIntCode()), e.errorInfo, account));

                                            //目前只能用这种方式拿到authCode
                                            if (e.result instanceof LinkedTreeMap) {
                                                String authCode = ((LinkedTreeMap) e.result).get("authCode").toString();
                                                callback.onFailed(e.getIntCode(), authCode);
                                            } else {
                                                callback.onFailed(e.getIntCode(), e.errorInfo);
                                            }
                                        }
                                    });
                        }
                    });
        }
    }

    /**
     * Registration chains getTick with registerByMobile or registerByEmail. Only the password goes
     * through str2RSA; the account, country code and verification code are sent as plain fields
     * next to s and d. On failure, either endpoint posts an error event tagged with the mobile, or
     * with the email when the mobile is empty, before calling back. Here userInfo is the
     * parameter, not the cache.
     */
    @Override
    public void register(final UserInfo userInfo, String pwd, final String code, final String country_code, final LoginType returnType, final ImiCallback<BaseBean> callback) {

        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("password", pwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OauthRetrofitApi.getClient().getTick()
                .compose(RxHelper.<TickResult>handleResult())
                .subscribe(new RxSubscribe<TickResult>() {

                    @Override
                    protected void onRequestError(ReqException e) {
                        callback.onFailed(e.getIntCode(), e.errorInfo);
                    }

                    @Override
                    protected void onData(TickResult result) {


                        JSONObject paramsJson = new JSONObject();
                        try {
                            // The returnType test here and the one before the endpoint call below
                            // must agree, or a mobile body would be sent to the email endpoint.
                            if (returnType == LoginType.Phone) {
                                paramsJson.put("mobile", userInfo.getMobile());
                                paramsJson.put("countryCode", country_code);
                            } else {
                                paramsJson.put("email", userInfo.getEmail());
                            }
                            paramsJson.put("code", code);
                            paramsJson.put("s", result.getTick());
                            paramsJson.put("d", RSAUtils.str2RSA(result.getTick(), jsonObject.toString()));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), paramsJson.toString());
                        if (returnType == LoginType.Phone) {
                            OauthRetrofitApi.getClient().registerByMobile(body)
                                    .compose(RxHelper.<LoginByPwdResult>handleResult())
                                    .subscribe(new RxSubscribe<LoginByPwdResult>() {

                                        @Override
                                        protected void onData(LoginByPwdResult result) {
                                            Log.d(TAG, "onResult: " + result);
                                            callback.onSuccess(result);

                                        }

                                        @Override
                                        protected void onRequestError(ReqException e) {

                                            EventLogHelper.eventPostNoneAuthError("IMIRegistByPhoneError", ErrorPointValueParams.create(String.valueOf(e.getIntCode()), e.errorInfo,
                                                    TextUtils.isEmpty(userInfo.getMobile()) ? userInfo.getEmail() : userInfo.getMobile()));

                                            callback.onFailed(e.getIntCode(), e.errorInfo);
                                        }
                                    });
                        } else {
                            OauthRetrofitApi.getClient().registerByEmail(body)
                                    .compose(RxHelper.<LoginByPwdResult>handleResult())
                                    .subscribe(new RxSubscribe<LoginByPwdResult>() {

                                        @Override
                                        protected void onData(LoginByPwdResult result) {
                                            Log.d(TAG, "onResult: " + result);
                                            callback.onSuccess(result);

                                        }

                                        @Override
                                        protected void onRequestError(ReqException e) {

                                            EventLogHelper.eventPostNoneAuthError("IMIRegistByEmailError", ErrorPointValueParams.create(String.valueOf(e.getIntCode()), e.errorInfo,
                                                    TextUtils.isEmpty(userInfo.getMobile()) ? userInfo.getEmail() : userInfo.getMobile()));

                                            callback.onFailed(e.getIntCode(), e.errorInfo);
                                        }
                                    });
                        }
                    }
                });

    }

    /**
     * @param phone    过期方法 用 {@link #sendValidateCode2(String, String, LoginType, ImiCallback)}
     *                 手机号
     * @param callback
     */
    @Deprecated
    @Override
    public void sendValidateCode(String phone, LoginType loginType, final ImiCallback callback) {
        // Passes the account as a direct argument rather than a JSON body: sendValidateCode for
        // Phone and sendEmailCode otherwise. The raw success object is logged and passed on. The
        // callback is a raw ImiCallback, so its payload type is not checked at compile time.
        if (loginType == LoginType.Phone) {
            OauthRetrofitApi.getClient().sendValidateCode(phone)
                    .compose(RxHelper.<Object>handleResult())
                    .subscribe(new RxSubscribe<Object>() {

                        @Override
                        protected void onRequestError(ReqException e) {
                            callback.onFailed(e.getIntCode(), e.errorInfo);
                        }

                        @Override
                        protected void onData(Object o) {
                            Log.d(TAG, "onResult: " + o);
                            callback.onSuccess(o);
                        }
                    });
        } else {
            OauthRetrofitApi.getClient().sendEmailCode(phone)
                    .compose(RxHelper.<Object>handleResult())
                    .subscribe(new RxSubscribe<Object>() {

                        @Override
                        protected void onRequestError(ReqException e) {
                            callback.onFailed(e.getIntCode(), e.errorInfo);
                        }

                        @Override
                        protected void onData(Object o) {
                            Log.d(TAG, "onResult: " + o);
                            callback.onSuccess(o);
                        }
                    });
        }

    }

    /**
     * @param phone
     * @param country_code
     * @param loginType    手机获取短信验证码或邮箱获取验证码
     * @param callback
     */
    public void sendValidateCode2(String phone, String country_code, final LoginType loginType, final ImiCallback callback) {
        // Same split as sendValidateCode, except that the phone path also passes country_code. The
        // email path ignores country_code.
        if (loginType == LoginType.Phone) {
            OauthRetrofitApi.getClient().sendValidateCode2(phone, country_code)
                    .compose(RxHelper.<Object>handleResult())
                    .subscribe(new RxSubscribe<Object>() {

                        @Override
                        protected void onRequestError(ReqException e) {
                            callback.onFailed(e.getIntCode(), e.errorInfo);
                        }

                        @Override
                        protected void onData(Object o) {
                            Log.d(TAG, "onResult: " + o);
                            callback.onSuccess(o);
                        }
                    });
        } else {
            OauthRetrofitApi.getClient().sendEmailCode2(phone)
                    .compose(RxHelper.<Object>handleResult())
                    .subscribe(new RxSubscribe<Object>() {

                        @Override
                        protected void onRequestError(ReqException e) {
                            callback.onFailed(e.getIntCode(), e.errorInfo);
                        }

                        @Override
                        protected void onData(Object o) {
                            Log.d(TAG, "onResult: " + o);
                            callback.onSuccess(o);
                        }
                    });
        }

    }

    /**
     *
     * @param phone
     * @param country_code 手机区号
     * @param callback
     */
    @Override
    public void sendOverSeasValidateCode(String phone, String country_code, final ImiCallback callback) {
        // A single endpoint that always takes the phone number with its country code; this method
        // has no email path.
        OauthRetrofitApi.getClient().sendOverSeasValidateCode(phone, country_code)
                .compose(RxHelper.<Object>handleResult())
                .subscribe(new RxSubscribe<Object>() {

                    @Override
                    protected void onRequestError(ReqException e) {
                        callback.onFailed(e.getIntCode(), e.errorInfo);
                    }

                    @Override
                    protected void onData(Object o) {
                        Log.d(TAG, "onResult: " + o);
                        callback.onSuccess(o);
                    }
                });
    }

    /**
     * Resets the password using the code held in the userInfo argument. For Phone it sends mobile
     * and smsCode to updateAccountPassword; otherwise it sends email and emailCode to
     * updateEmailPassword. In both cases uid is added only when it is not empty. Unlike the
     * tick-based methods, the password travels in the plain JSON body.
     */
    @Deprecated
    @Override
    public void updateUserPassword(final UserInfo userInfo, final String pwd, LoginType loginType, final ImiCallback callback) {
        if (loginType == LoginType.Phone) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("mobile", userInfo.getMobile());
                jsonObject.put("smsCode", userInfo.getValidateCode());
                jsonObject.put("password", pwd);
                if (!TextUtils.isEmpty(userInfo.getUserID())) {
                    jsonObject.put("uid", userInfo.getUserID());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), jsonObject.toString());
            OauthRetrofitApi.getClient().updateAccountPassword(body)
                    .compose(RxHelper.<UpdatePwdResult>handleResult())
                    .subscribe(new RxSubscribe<UpdatePwdResult>() {

                        @Override
                        protected void onRequestError(ReqException e) {
                            callback.onFailed(e.getIntCode(), e.errorInfo);
                        }

                        @Override
                        protected void onData(UpdatePwdResult result) {
                            // IMIUserManager.this is needed because the userInfo parameter hides
                            // the cached field. The cached profile is created if it is missing and
                            // then marked as having a password.
                            if (IMIUserManager.this.userInfo == null) {
                                IMIUserManager.this.userInfo = new UserInfo();
                            }
                            IMIUserManager.this.userInfo.setPassword(true);
                            callback.onSuccess(result);
                        }
                    });
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                // The email branch sends userInfo.getEmail() as the email field.
                jsonObject.put("email", userInfo.getEmail());
                jsonObject.put("emailCode", userInfo.getValidateCode());
                jsonObject.put("password", pwd);
                if (!TextUtils.isEmpty(userInfo.getUserID())) {
                    jsonObject.put("uid", userInfo.getUserID());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), jsonObject.toString());
            OauthRetrofitApi.getClient().updateEmailPassword(body)
                    .compose(RxHelper.<UpdatePwdResult>handleResult())
                    .subscribe(new RxSubscribe<UpdatePwdResult>() {

                        @Override
                        protected void onRequestError(ReqException e) {
                            callback.onFailed(e.getIntCode(), e.errorInfo);
                        }

                        @Override
                        protected void onData(UpdatePwdResult result) {
                            if (IMIUserManager.this.userInfo == null) {
                                IMIUserManager.this.userInfo = new UserInfo();
                            }
                            IMIUserManager.this.userInfo.setPassword(true);
                            callback.onSuccess(result);
                        }
                    });

        }
    }

    /**
     * Single-endpoint variant. mobileOrEmail, countryCode and code come from the argument, the
     * password goes in plain JSON, and uid is added only when it is not empty. On success the
     * cached profile is marked as having a password, just as in updateUserPassword.
     */
    @Deprecated
    @Override
    public void updateUserPassword2(final UserInfo userInfo, final String pwd, final String country_code, final ImiCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mobileOrEmail", userInfo.getMobileOrEmail());
            jsonObject.put("countryCode", country_code);
            jsonObject.put("code", userInfo.getValidateCode());
            jsonObject.put("password", pwd);
            if (!TextUtils.isEmpty(userInfo.getUserID())) {
                jsonObject.put("uid", userInfo.getUserID());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), jsonObject.toString());
        OauthRetrofitApi.getClient().updateAccountPassword2(body)
                .compose(RxHelper.<UpdatePwdResult>handleResult())
                .subscribe(new RxSubscribe<UpdatePwdResult>() {

                    @Override
                    protected void onRequestError(ReqException e) {
                        callback.onFailed(e.getIntCode(), e.errorInfo);
                    }

                    @Override
                    protected void onData(UpdatePwdResult result) {
                        if (IMIUserManager.this.userInfo == null) {
                            IMIUserManager.this.userInfo = new UserInfo();
                        }
                        IMIUserManager.this.userInfo.setPassword(true);
                        callback.onSuccess(result);
                    }
                });
    }

    /**
     * Tick-based reset. The argument's getType() picks mobile with countryCode, or email, for the
     * body, and it also picks the endpoint. Only the password goes through str2RSA. Unlike
     * updateUserPassword and updateUserPassword2, success does not mark the cached userInfo as
     * having a password.
     */
    @Override
    public void updateUserPassword3(final UserInfo userInfo, final String pwd, final String country_code, final ImiCallback callback) {
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("password", pwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OauthRetrofitApi.getClient().getTick()
                .compose(RxHelper.<TickResult>handleResult())
                .subscribe(new RxSubscribe<TickResult>() {

                    @Override
                    protected void onRequestError(ReqException e) {

                        // A tick failure here is recorded with the same getTick event and
                        // login_tick label that loginUser2 uses.
                        EventLogHelper.eventPostNoneAuthError("getTick", ErrorPointValueParams.create(String.valueOf(e.getIntCode()), e.errorInfo, "login_tick"));
                        callback.onFailed(e.getIntCode(), e.errorInfo);
                    }

                    @Override
                    protected void onData(TickResult result) {

                        JSONObject paramsJson = new JSONObject();
                        try {

                            // The same getType() test decides the fields here and the endpoint
                            // below. A type other than Phone always takes the email path.
                            if (userInfo.getType() == LoginType.Phone) {
                                paramsJson.put("mobile", userInfo.getMobile());
                                paramsJson.put("countryCode", country_code);
                            } else {
                                paramsJson.put("email", userInfo.getEmail());
                            }
                            paramsJson.put("code", userInfo.getValidateCode());
                            paramsJson.put("s", result.getTick());
                            paramsJson.put("d", RSAUtils.str2RSA(result.getTick(), jsonObject.toString()));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), paramsJson.toString());

                        // Each endpoint posts its own reset event on failure, tagged with the
                        // mobile, or with the email when the mobile is empty.
                        if (userInfo.getType() == LoginType.Phone) {
                            OauthRetrofitApi.getClient().updateAccountPasswordByMobile(body)
                                    .compose(RxHelper.<UpdatePwdResult>handleResult())
                                    .subscribe(new RxSubscribe<UpdatePwdResult>() {

                                        @Override
                                        protected void onData(UpdatePwdResult result) {
                                            Log.d(TAG, "onResult: " + result);
                                            callback.onSuccess(result);
                                        }

                                        @Override
                                        protected void onRequestError(ReqException e) {

                                            EventLogHelper.eventPostNoneAuthError("IMIResetPwdByPhoneError", ErrorPointValueParams.create(String.valueOf(e.getIntCode()), e.errorInfo,
                                                    TextUtils.isEmpty(userInfo.getMobile()) ? userInfo.getEmail() : userInfo.getMobile()));
                                            callback.onFailed(e.getIntCode(), e.errorInfo);
                                        }
                                    });
                        } else {


                            OauthRetrofitApi.getClient().updateAccountPasswordByEmail(body)
                                    .compose(RxHelper.<UpdatePwdResult>handleResult())
                                    .subscribe(new RxSubscribe<UpdatePwdResult>() {

                                        @Override
                                        protected void onData(UpdatePwdResult result) {
                                            Log.d(TAG, "onResult: " + result);
                                            callback.onSuccess(result);
                                        }

                                        @Override
                                        protected void onRequestError(ReqException e) {

                                            EventLogHelper.eventPostNoneAuthError("IMIResetPwdByEmailError", ErrorPointValueParams.create(String.valueOf(e.getIntCode()), e.errorInfo,
                                                    TextUtils.isEmpty(userInfo.getMobile()) ? userInfo.getEmail() : userInfo.getMobile()));
                                            callback.onFailed(e.getIntCode(), e.errorInfo);
                                        }
                                    });
                        }
                    }

                });
    }

    /**
     * Sets a password with only s and d in the body; no account field is sent. As in the other
     * tick flows, the first request fetches the tick and the second carries the str2RSA output of
     * the password object.
     */
    @Override
    public void setPassword(final UserInfo userInfo, final String pwd, final ImiCallback callback) {
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("password", pwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OauthRetrofitApi.getClient().getTick()
                .compose(RxHelper.<TickResult>handleResult())
                .subscribe(new RxSubscribe<TickResult>() {

                    @Override
                    protected void onRequestError(ReqException e) {
                        callback.onFailed(e.getIntCode(), e.errorInfo);
                    }

                    @Override
                    protected void onData(TickResult result) {

                        JSONObject paramsJson = new JSONObject();
                        try {
                            paramsJson.put("s", result.getTick());
                            paramsJson.put("d", RSAUtils.str2RSA(result.getTick(), jsonObject.toString()));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), paramsJson.toString());

                        OauthRetrofitApi.getClient().setPassword(body)
                                .compose(RxHelper.<Object>handleResult())
                                .subscribe(new RxSubscribe<Object>() {

                                    @Override
                                    protected void onData(Object result) {
                                        Log.d(TAG, "onResult: " + result);
                                        callback.onSuccess(result);
                                    }

                                    @Override
                                    protected void onRequestError(ReqException e) {
                                        callback.onFailed(e.getIntCode(), e.errorInfo);
                                    }
                                });

                    }

                });
    }

    /**
     * Returns the cached profile, loading it from preferences only when the field is null. An
     * empty or missing stored string returns null and leaves the field null, so the next call
     * reads storage again. Any other string is parsed with fastjson and kept for later calls.
     */
    @Override
    public UserInfo getUser() {
        if (userInfo == null) {
            String toJSONString = SharePreUtil.getString(BaseApplication.getAppContext(), SP_USER_INFO_KEY, "");
            if (TextUtils.isEmpty(toJSONString)) {
                return null;
            }
            userInfo = JSON.parseObject(toJSONString, UserInfo.class);
        }
        return userInfo;
    }

    @Override
    public void saveUser(UserInfo info) {
    }

    @Override
    public void isLoginListener(final ImiCallback<Context> callback) {


    }

    @Override
    public void registerUser(UserInfo info, String source, final ImiCallback callback) {
    }

    /**
     * Fetches another user's public profile by uid. It returns a new UserInfo that holds only the
     * user ID, avatar URL and nickname, and it neither reads nor changes the cached userInfo.
     * Server code 20007 is reported as -8; every other code passes through unchanged.
     */
    @Override
    public void getUserInfo(final String uid, final IMemberCallback<UserInfo> callback) {
        UserRetrofitApi.getClient().targetUser(uid)
                .compose(RxHelper.<IMIUserResult>handleResult())
                .subscribe(new RxSubscribe<IMIUserResult>() {

                    @Override
                    protected void onRequestError(ReqException e) {

                        int errorCode = e.getIntCode();
                        if(e.getIntCode() == 20007){
                            errorCode = -8;
                        }
                        callback.onFailed(errorCode, e.errorInfo);
                    }


                    @Override
                    protected void onData(IMIUserResult user) {
                        // A fresh local object, which hides the field of the same name, so looking
                        // up another user never overwrites the signed-in profile.
                        UserInfo userInfo = new UserInfo();
                        userInfo.setUserID(user.getAliIotUid());
                        userInfo.setIconUrl(user.getAvatar());
                        userInfo.setNickName(user.getNickName());
                        callback.onSuccess(userInfo);
                    }
                });

    }

    /**
     * @param uid
     * @param bizType
     * @param callback
     */
    @Override
    public void getUserInfo(final String uid, final String bizType, final IMemberCallback<UserInfo> callback) {
        // Same as the uid-only lookup, but it also sends bizType to targetUser2. It applies the
        // same 20007-to-minus-8 error mapping and returns the same three-field UserInfo.
        UserRetrofitApi.getClient().targetUser2(uid, bizType)
                .compose(RxHelper.<IMIUserResult>handleResult())
                .subscribe(new RxSubscribe<IMIUserResult>() {

                    @Override
                    protected void onRequestError(ReqException e) {

                        int errorCode = e.getIntCode();
                        if(e.getIntCode() == 20007){
                            errorCode = -8;
                        }
                        callback.onFailed(errorCode, e.errorInfo);
                    }


                    @Override
                    protected void onData(IMIUserResult user) {
                        UserInfo userInfo = new UserInfo();
                        userInfo.setUserID(user.getAliIotUid());
                        userInfo.setIconUrl(user.getAvatar());
                        userInfo.setNickName(user.getNickName());
                        callback.onSuccess(userInfo);
                    }
                });

    }

    /**
     * Loads the signed-in account from accountInfo. It fills the cached userInfo, creating it if
     * needed, with avatar, nickname, mobile, email, uid, password flag, whitelist flag and country
     * code. It then stores the fastjson form under SP_USER_INFO_KEY before calling back, so a
     * later getUser returns this same object.
     */
    @Override
    public void getUserInfo(final ImiCallback<UserInfo> callback) {
        UserRetrofitApi.getClient().accountInfo()
                .compose(RxHelper.<UserInfoResult>handleResult())
                .subscribe(new RxSubscribe<UserInfoResult>() {

                    @Override
                    protected void onRequestError(ReqException e) {
                        callback.onFailed(e.getIntCode(), e.errorInfo);
                    }

                    @Override
                    protected void onData(UserInfoResult userInfoResult) {
                        Ilog.i(TAG, " getUserInfo onResult UserInfoResult -->: " + userInfoResult.toString());
                        if (userInfo == null) {
                            userInfo = new UserInfo();
                        }
                        userInfo.setIconUrl(userInfoResult.getAvatarUrl());
                        userInfo.setNickName(userInfoResult.getNickName());
                        userInfo.setMobile(userInfoResult.getTel());
                        userInfo.setEmail(userInfoResult.getEmail());
                        userInfo.setUserID(userInfoResult.getUid());
                        userInfo.setPassword(userInfoResult.isPassword());
                        userInfo.setWhitelist(userInfoResult.isWhitelist());
                        userInfo.setCountryCode(userInfoResult.getCountryCode());

                        // The third-party list is replaced, not merged. It always gets four
                        // entries in this order: TYPE_TB, TYPE_WECHAT, TYPE_AL and TYPE_MI, each
                        // with its bind flag and nickname from the result. bindThirdPartUser and
                        // unBindThirdPartUser later find these entries by typeName.
                        List<ThirdUserInfo> thirdUserInfos = new ArrayList<>();
                        ThirdUserInfo tbInfo = new ThirdUserInfo();
                        tbInfo.setBind(userInfoResult.getTaobaoBind());
                        tbInfo.setNickName(userInfoResult.getTaobaoNickName());
                        tbInfo.setTypeName(SDKType.TYPE_TB.value());
                        thirdUserInfos.add(tbInfo);

                        tbInfo = new ThirdUserInfo();
                        tbInfo.setBind(userInfoResult.getWechatBind());
                        tbInfo.setTypeName(SDKType.TYPE_WECHAT.value());
                        tbInfo.setNickName(userInfoResult.getWechatNickName());
                        thirdUserInfos.add(tbInfo);

                        tbInfo = new ThirdUserInfo();
                        tbInfo.setBind(userInfoResult.getAlipayBind());
                        tbInfo.setTypeName(SDKType.TYPE_AL.value());
                        tbInfo.setNickName(userInfoResult.getAlipayNickName());
                        thirdUserInfos.add(tbInfo);

                        tbInfo = new ThirdUserInfo();
                        tbInfo.setBind(userInfoResult.getMiBind());
                        tbInfo.setTypeName(SDKType.TYPE_MI.value());
                        tbInfo.setNickName(userInfoResult.getMiNickName());
                        thirdUserInfos.add(tbInfo);
                        userInfo.setThirdUserInfos(thirdUserInfos);

                        // The profile is saved after every field is set, so the stored string
                        // matches what the callback receives and what getUser will return.
                        String jsonString = JSON.toJSONString(userInfo);
                        SharePreUtil.putString(BaseApplication.getAppContext(), SP_USER_INFO_KEY, jsonString);
                        callback.onSuccess(userInfo);
                    }
                });

    }

    @Override
    public boolean isLogin() {
        // Asks the host API from IndependentHelper; the cached userInfo plays no part. A non-null
        // getUser result therefore does not mean a session is active.
        return IndependentHelper.getImiHostApi().isLogin();
    }

    /**
     * Requests the code for the logout flow, sending the phone as account. Success always reports
     * an empty string, whatever the payload was.
     */
    @Override
    public void sendLogoutValidateCode(String phone, final ImiCallback<String> callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("account", phone);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), jsonObject.toString());
        UserRetrofitApi.getClient().sendLogoutCode(body)
                .compose(RxHelper.<Object>handleResult())
                .subscribe(new RxSubscribe<Object>() {

                    @Override
                    protected void onRequestError(ReqException e) {
                        callback.onFailed(e.getIntCode(), e.errorInfo);
                    }

                    @Override
                    protected void onData(Object o) {
                        callback.onSuccess("");
                    }
                });

    }


    /**
     * Sends the code to logoutAccount, completing the step begun by sendLogoutValidateCode.
     * Success reports an empty string and leaves both the cached userInfo and the stored profile
     * unchanged.
     */
    @Override
    public void logoutValidateCodeCheck(String code, final ImiCallback<String> callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), jsonObject.toString());
        UserRetrofitApi.getClient().logoutAccount(body)
                .compose(RxHelper.<Object>handleResult())
                .subscribe(new RxSubscribe<Object>() {

                    @Override
                    protected void onRequestError(ReqException e) {
                        callback.onFailed(e.getIntCode(), e.errorInfo);
                    }

                    @Override
                    protected void onData(Object o) {
                        callback.onSuccess("");
                    }
                });

    }

    /**
     * Sends the nickname as a direct argument. On success it updates the cached userInfo, which
     * must already be loaded, and reports the nickname joined to isUpdated(). For example,
     * nickname abc with true gives abctrue.
     */
    @Override
    public void setNickName(final String nickName, final ImiCallback<String> callback) {
        UserRetrofitApi.getClient().accountUpdateNickName(nickName)
                .compose(RxHelper.<UpdateResult>handleResult())
                .subscribe(new RxSubscribe<UpdateResult>() {

                    @Override
                    protected void onRequestError(ReqException e) {
                        callback.onFailed(e.getIntCode(), e.errorInfo);
                    }

                    @Override
                    protected void onData(UpdateResult updateResult) {
                        userInfo.setNickName(nickName);
                        callback.onSuccess(nickName + updateResult.isUpdated());
                    }
                });
    }

    @Override
    public void uploadAvatar(String avatarPath, final ImiCallback<String> callback) {
        MediaType mediaType = MediaType.parse("image/*");
        File file = new File(avatarPath);
        RequestBody requestBody = RequestBody.create(mediaType, file);

        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);

        builder.addFormDataPart("file", file.getName(), requestBody);

        UserRetrofitApi.getClient().accountUpdateAvatar(builder.build())
                .compose(RxHelper.<UpdateAvatarResult>handleResult())
                .subscribe(new RxSubscribe<UpdateAvatarResult>() {

                    @Override
                    protected void onRequestError(ReqException e) {
                        callback.onFailed(e.getIntCode(), e.errorInfo);
                    }

                    @Override
                    protected void onData(UpdateAvatarResult updateResult) {
                        if (updateResult.isUpdated()) {
                            userInfo.setIconUrl(updateResult.getAvatarUrl());
                            callback.onSuccess(updateResult.getAvatarUrl());
                        } else {
                            callback.onFailed(-1, "upload  Avatar fail");
                        }

                    }
                });
    }

    /**
     * Shorthand for the first page: no group filter, page 1, 100 devices per page.
     */
    public void getImiAppDevices(ImiCallback<List<IMIDeviceInfo>> callback) {
        getImiAppDevices(callback, null, 1, 100);
    }

    /**
     * 获取设备列表
     *
     * @param callback
     * @param groupId  分组id
     * @param page     页码(默认1)
     * @param limit    每页限制(默认100)
     */
    public void getImiAppDevices(final ImiCallback<List<IMIDeviceInfo>> callback, String groupId, int page, int limit) {
        JSONObject jsonObject = new JSONObject();
        // A negative page or limit falls back to 1 or 100. Zero passes through unchanged, so page
        // 0 is sent as pageNo 0.
        page = page < 0 ? 1 : page;
        limit = limit < 0 ? 100 : limit;
        try {
            jsonObject.put("pageNo", page);
            jsonObject.put("pageSize", limit);
            // A null groupId leaves the field out entirely rather than sending a JSON null.
            if (groupId != null) {
                jsonObject.put("groupId", groupId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("Content-Type: application/json"), jsonObject.toString());

        OauthRetrofitApi.getClient().getAppDevices(requestBody)
                .compose(RxHelper.<List<IMIDeviceInfo>>handleResult())
                .subscribe(new RxSubscribe<List<IMIDeviceInfo>>() {


                    @Override
                    protected void onData(List<IMIDeviceInfo> imiDeviceBeanList) {
                        // A null callback is accepted here and simply drops the result; the other
                        // methods in this class call their callback without this check.
                        if (callback == null) return;
                        callback.onSuccess(imiDeviceBeanList);
                    }

                    @Override
                    protected void onRequestError(ReqException e) {
                        // The base handler runs first. Then the string errorCode is converted to
                        // an int, and the exception message, not errorInfo, becomes the failure
                        // text.
                        super.onRequestError(e);
                        if (callback == null) return;
                        callback.onFailed(Integer.parseInt(e.errorCode), e.getMessage());
                    }


                });

    }

    /**
     * 设备别名
     *
     * @param callback
     * @param iotId
     * @param nickName
     * @param isAli    是否为ali设备
     */
    public void setImiNicknameAppDevice(final ImiCallback<Object> callback, String iotId, String nickName, boolean isAli) {

        // Renames a device by iotId and sends isAli as a JSON boolean. On failure, after the base
        // handler runs, it reports the integer code with getMessage() rather than errorInfo.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("iotId", iotId);
            jsonObject.put("nickName", nickName);
            jsonObject.put("isAli", isAli);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("Content-Type: application/json"), jsonObject.toString());
        OauthRetrofitApi.getClient().nicknameAppDevice(requestBody)
                .compose(RxHelper.<Object>handleResult())
                .subscribe(new RxSubscribe<Object>() {

                    @Override
                    protected void onData(Object result) {
                        Log.d("setImiNicknameAppDevice", "onResult result=: " + result.toString());
                        callback.onSuccess(result);
                    }

                    @Override
                    protected void onRequestError(ReqException e) {
                        super.onRequestError(e);
                        callback.onFailed(e.getIntCode(), e.getMessage());
                    }

                });

    }

    /**
     * 绑定 app 设备
     *
     * @param deviceName
     * @param nickName
     * @param productKey
     * @param cateGoryKey
     * @param extraInfo
     * @param callback
     */
    public void bindImiAppDevice(String deviceName, String nickName, String productKey, String cateGoryKey, Map<String, String> extraInfo, final ImiCallback<BindSuccessResult> callback) {

        // Uses fastjson's JSONObject, which needs no JSONException handling and writes the
        // extraInfo map as a nested object. fastjson leaves null values out of the text by
        // default, so a null map produces no extraInfo field.
        com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
        jsonObject.put("deviceName", deviceName);
        jsonObject.put("nickName", nickName);
        jsonObject.put("productKey", productKey);
        jsonObject.put("categoryKey", cateGoryKey);
        jsonObject.put("extraInfo", extraInfo);

        RequestBody requestBody = RequestBody.create(MediaType.parse("Content-Type: application/json"), jsonObject.toString());
        OauthRetrofitApi.getClient().bindAppDevice(requestBody)
                .compose(RxHelper.<BindSuccessResult>handleResult())
                .subscribe(new RxSubscribe<BindSuccessResult>() {

                    @Override
                    protected void onData(BindSuccessResult result) {
                        Log.d("bindImiAppDevice", "onResult result=: " + result.toString());
                        callback.onSuccess(result);
                    }

                    @Override
                    protected void onRequestError(ReqException e) {
                        super.onRequestError(e);
                        // Server code BIND_NO_ACCESS (4) reaches the callback as 3. Every other
                        // code passes through with errorInfo.
                        if (IMI_ERROR_CODE.BIND_NO_ACCESS == e.getIntCode()) {
                            callback.onFailed(3, e.errorInfo);
                        } else {
                            callback.onFailed(e.getIntCode(), e.errorInfo);
                        }

                    }

                });
    }

    /**
     * Builds the same body as bindImiAppDevice, posts it to the same bindAppDevice endpoint and
     * applies the same 4-to-3 error mapping, so its results and errors match a bind call.
     */
    public void renamDevice(String deviceName, String nickName, String productKey, String cateGoryKey, Map<String, String> extraInfo, final ImiCallback<BindSuccessResult> callback) {

        com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
        jsonObject.put("deviceName", deviceName);
        jsonObject.put("nickName", nickName);
        jsonObject.put("productKey", productKey);
        jsonObject.put("categoryKey", cateGoryKey);
        jsonObject.put("extraInfo", extraInfo);

        RequestBody requestBody = RequestBody.create(MediaType.parse("Content-Type: application/json"), jsonObject.toString());
        OauthRetrofitApi.getClient().bindAppDevice(requestBody)
                .compose(RxHelper.<BindSuccessResult>handleResult())
                .subscribe(new RxSubscribe<BindSuccessResult>() {

                    @Override
                    protected void onData(BindSuccessResult result) {
                        Log.d("bindImiAppDevice", "onResult result=: " + result.toString());
                        callback.onSuccess(result);
                    }

                    @Override
                    protected void onRequestError(ReqException e) {
                        super.onRequestError(e);
                        if (IMI_ERROR_CODE.BIND_NO_ACCESS == e.getIntCode()) {
                            callback.onFailed(3, e.errorInfo);
                        } else {
                            callback.onFailed(e.getIntCode(), e.errorInfo);
                        }

                    }

                });
    }

    /**
     * 解绑 app 设备
     *
     * @param callback
     * @param iotId
     * @param isAli
     */
    public void unBindImiAppDevice(final ImiCallback<Object> callback, String iotId, boolean isAli) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("iotId", iotId);
            jsonObject.put("isAli", isAli);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The single object is wrapped in brackets to make a one-element JSON array, for example
        // [{"iotId":"x","isAli":true}], so the endpoint receives a list holding one device.
        RequestBody requestBody = RequestBody.create(MediaType.parse("Content-Type: application/json"), "[" + jsonObject.toString() + "]");
        OauthRetrofitApi.getClient().unbindAppDevice(requestBody)
                .compose(RxHelper.<Object>handleResult())
                .subscribe(new RxSubscribe<Object>() {

                    @Override
                    protected void onData(Object result) {
                        Log.d("unBindImiAppDevice", "onResult result=: " + result.toString());
                        // Success always reports null; the payload is only logged.
                        callback.onSuccess(null);
                    }

                    // This subscriber overrides onError itself, so failures arrive with code -1
                    // and the Throwable's message rather than a server code.
                    @Override
                    public void onError(Throwable e) {
                        Log.d("unBindImiAppDevice", "Throwable error=: " + e.toString());
                        callback.onFailed(-1, e.getMessage());
                    }

                });
    }

    /**
     * 获取背景图片
     *
     * @param callback
     * @param productKey
     */
    public void getImiAppWatchBg(final ImiCallback<List<IMIWatchBgInfo>> callback, String productKey) {
        // Asks getAppWatchBg for the backgrounds of one productKey. The payload comes back untyped
        // and is converted to IMIWatchBgInfo objects inside onData.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("productKey", productKey);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("Content-Type: application/json"), jsonObject.toString());
        OauthRetrofitApi.getClient().getAppWatchBg(requestBody)
                .compose(RxHelper.<Object>handleResult())
                .subscribe(new RxSubscribe<Object>() {

                    @Override
                    protected void onData(Object result) {
                        Log.d("unBindImiAppDevice", "onResult result=: " + result.toString());

                        try {
                            // Because the payload is typed Object, it is turned back into text and
                            // parsed as a list of IMIWatchBgInfo. A parse error is caught and
                            // reported as -1 with its message rather than thrown.
                            List<IMIWatchBgInfo> bgList = JSON.parseArray(result.toString(), IMIWatchBgInfo.class);
                            callback.onSuccess(bgList);
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.onFailed(-1, e.getMessage());
                        }


                    }

                    // As in unBindImiAppDevice, onError is overridden directly, so every failure
                    // is reported as -1 with the Throwable's message.
                    @Override
                    public void onError(Throwable e) {
                        Log.d("unBindImiAppDevice", "Throwable error=: " + e.toString());
                        callback.onFailed(-1, e.getMessage());
                    }

                });
    }

    /**
     * Posts feedback content with its numeric feedType. Success reports null and failure reports
     * -1 with the Throwable's message, through an overridden onError.
     */
    public void pushImiAppUserFeedback(final ImiCallback<Object> callback, String content, int feedType) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("content", content);
            jsonObject.put("feedType", feedType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("Content-Type: application/json"), jsonObject.toString());
        OauthRetrofitApi.getClient().pushAppUserFeedBack(requestBody)
                .compose(RxHelper.<Object>handleResult())
                .subscribe(new RxSubscribe<Object>() {

                    @Override
                    protected void onData(Object result) {
                        Log.d("pushImiAppUserFeedback", "onResult result=: " + result.toString());
                        callback.onSuccess(null);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.d("pushImiAppUserFeedback", "Throwable error=: " + e.toString());
                        callback.onFailed(-1, e.getMessage());
                    }

                });
    }

    /**
     * 获取设备升级文案等信息
     *
     * @param callback
     * @param iotId
     * @param productKey
     * @param firmwareVersion
     */
    public void getImiAppDeviceOTAInfo(final ImiCallback<IMIDeviceOTAInfo> callback, String iotId, String productKey, String firmwareVersion) {
        // Leaves out the app and rnVersion fields. The null strings and -1 sort values are exactly
        // the markers that the full method treats as absent.
        getImiAppDeviceOTAInfo(callback, iotId, productKey, firmwareVersion, null, -1, null, -1);
    }

    /**
     * 获取设备升级文案等信息
     *
     * @param callback
     * @param iotId
     * @param productKey
     * @param firmwareVersion
     * @param appVersion
     * @param appVersionSort
     * @param rnVersion
     * @param rnVersionSort
     */
    public void getImiAppDeviceOTAInfo(final ImiCallback<IMIDeviceOTAInfo> callback, String iotId, String productKey, String firmwareVersion,
                                       String appVersion, int appVersionSort, String rnVersion, int rnVersionSort) {

        // iotId, productKey and firmwareVersion are always sent. The four optional version fields
        // are added only when they carry a value.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("iotId", iotId);
            jsonObject.put("productKey", productKey);
            jsonObject.put("firmwareVersion", firmwareVersion);
            if (appVersion != null) {
                jsonObject.put("appVersion", appVersion);
            }
            // Sort values are sent when they are zero or above, so 0 counts as a real value and
            // any negative number is left out.
            if (appVersionSort >= 0) {
                jsonObject.put("appVersionSort", appVersionSort);
            }
            if (rnVersion != null) {
                jsonObject.put("rnVersion", rnVersion);
            }
            if (rnVersionSort >= 0) {
                jsonObject.put("rnVersionSort", rnVersionSort);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("Content-Type: application/json"), jsonObject.toString());
        OauthRetrofitApi.getClient().getOTA(requestBody)
                .compose(RxHelper.<IMIDeviceOTAInfo>handleResult())
                .subscribe(new RxSubscribe<IMIDeviceOTAInfo>() {


                    @Override
                    protected void onData(IMIDeviceOTAInfo imiDeviceOTAInfo) {
                        Log.d("getImiAppDeviceOTAInfo", "onResult result=: " + imiDeviceOTAInfo.toString());
                        callback.onSuccess(imiDeviceOTAInfo);
                    }

                    // Failures from getOTA come through this overridden onError as -1 with the
                    // Throwable's message, never as a server code.
                    @Override
                    public void onError(Throwable e) {
                        Log.d("getImiAppDeviceOTAInfo", "Throwable error=: " + e.toString());
                        callback.onFailed(-1, e.getMessage());
                    }

                });

    }
}
