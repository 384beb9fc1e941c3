/*
 * Completes an account login from an authorization code that arrives in the login arguments, and
 * logs the account out. The code runs Aliyun's auth-code login, then an IoT credential refresh
 * whose token is kept in VeldeVanTokenManager, then push binding, the IMI third-party bind and the
 * user-info fetch. Only after all of these does sendSuccess report whether the account counts as
 * third-party login ("1") or account login ("0"). Each failure on the way is sent as an error or a
 * cancel and is followed by logout(null). Stage timings and errors go to EventLogHelper, and the
 * fetched user details are then sent back to the cloud account.
 */
package com.veldevan.iotplan.aliyun;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.tmp.api.DeviceManager;
import com.aliyun.iot.aep.sdk.apiclient.adapter.APIGatewayHttpAdapterImpl;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialListener;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManage;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageError;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageImpl;
import com.aliyun.iot.aep.sdk.credential.data.IoTCredentialData;
import com.aliyun.iot.aep.sdk.login.ILoginCallback;
import com.aliyun.iot.aep.sdk.login.ILogoutCallback;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.aliyun.iot.commonapp.base.rest.AbstractRequest;
import com.veldevan.comm.BaseApplication;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.comm.sdk.ImiSDKManager;
import com.veldevan.comm.threadpool.ThreadPool;
import com.veldevan.independent.auth.VeldeVanTokenManager;
import com.veldevan.independent.bean.UserInfo;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.iotplan.R;
import com.veldevan.sdk.login.IMIAccount;
import com.veldevan.sdk.login.IMIPeople;
import com.veldevan.sdk.login.LoginComponent;
import com.veldevan.sdk.push.PushPlatform;
import com.fentaria.loglib.Ilog;
import com.fentaria.loglib.statistics.EventLogHelper;
import com.fentaria.loglib.statistics.StopWatch;
import com.fentaria.loglib.statistics.strategy.bean.ErrorPointValueParams;
import com.fentaria.loglib.statistics.strategy.bean.TimePointValueParams;

import java.util.HashMap;
import java.util.Map;

/**
 * Login component for the SDK type read from the IMI config when it is built. Each attempt keeps
 * its values in locals captured by the nested callbacks, not in fields.
 */
public class ALOwnLoginImpl extends LoginComponent {

    private final String TAG = "ALOwnLoginImpl";

    public ALOwnLoginImpl() {
        super(ImiSDKManager.getInstance().getImiConfig().getSdkType().value());
    }

    @Override
    public void registerImpl() {

    }

    private final static String  LOGIN_URI = "link://account/pages/login";
    //阿里云请求取消时的标志
    private final static int CANCEL_LOGIN = 10003;

    /**
     * Shared failure route for authLogin: code 10003 becomes sendCancel, so a user-cancelled
     * Aliyun login is not shown as an error, and any other code becomes sendError with the
     * message. Its success branch refreshes the IoT credential and stores the new token, and
     * ignores a failed refresh.
     */
    private final ILoginCallback callback = new ILoginCallback() {
        @Override
        public void onLoginSuccess() {
            IoTCredentialManageUtils.asyncRefreshIoTCredential(new IoTCredentialListener() {
                @Override
                public void onRefreshIoTCredentialSuccess(IoTCredentialData ioTCredentialData) {
                    VeldeVanTokenManager.getInstance().setToken(ioTCredentialData.iotToken);
                }

                @Override
                public void onRefreshIoTCredentialFailed(IoTCredentialManageError ioTCredentialManageError) {

                }
            });
        }

        @Override
        public void onLoginFailed(int code, String s) {
            if(code == CANCEL_LOGIN) {
                sendCancel();
            }else {
                sendError(s, code);
            }
        }
    };

    @Override
    public void loginImpl(Context context, Bundle args) {
        // Loading is sent before the asynchronous login starts, and each later branch of authLogin
        // ends it with sendSuccess, sendError or sendCancel.
        sendLoading();
        //拿到auth code, 做自己的登录逻辑
        String authCode = args.getString("result_auth_code");
        // Fixed to false, so the later decision rests only on the bind result. For example, with
        // password false and state 1, !resetPwd is true, so registerThird is false and the result
        // is "0".
        boolean resetPwd = false;
        authLogin(authCode,resetPwd);
    }

    /**
     * 修改用户信息
     */

private void modifyAccount(String email, String phone, String nickName,String identityId){

    // Sends the user's phone, email and nickname to Aliyun's modifyAccount API for the given
    // identity. A debug build selects the region key "china_develop", otherwise
    // "china_production", and the app key for that region comes from the gateway adapter.
    String env = ImiSDKManager.getInstance().isDebug() ? "develop" : "production";

    Map<String, Object> accountV2 = new HashMap<>();
    String cloudRegion = "china_" + env;
    String appKey = APIGatewayHttpAdapterImpl.getAppKey(context,cloudRegion);
    // Phone and email are added only when non-null and non-empty, while appKey and nickName are
    // always put, even when null.
    if(!TextUtils.isEmpty(phone)){
       accountV2.put("phone",phone);
    }
    if(!TextUtils.isEmpty(email)){
        accountV2.put("email",email);
    }
    accountV2.put("appKey",appKey);
    accountV2.put("nickName",nickName);
    // The body nests as "request", holding identityId and accountMetaV2, and accountMetaV2 holds
    // the account fields built above.
    Map<String, Object> mapParams = new HashMap<>();
    mapParams.put("identityId", identityId);
    mapParams.put("accountMetaV2", accountV2);
    Map<String, Object> params = new HashMap<>();
    params.put("request", mapParams);

    // The response is passed through unchanged and both outcomes are only logged, so this request
    // never changes the login result already sent.
    new AbstractRequest("1.0.5", "/iotx/account/modifyAccount", params) {
        @Override
        protected Object a(Object response) {
            return response;
        }
    }.execute(new AbstractRequest.RequestCallback<Object>() {
        @Override
        public void onSuccess(Object result) {
            Log.d(TAG, "onSuccess: ");
        }

        @Override
        public void onError(Throwable error) {
            Log.d(TAG, "onSuccess: ");
        }
    });
}

    @Override
    public void sendSuccess(String result) {
        super.sendSuccess(result);
    }



    /**
     * Times the Aliyun auth-code login and the credential refresh with separate StopWatches, and
     * tags each time point with the auth code.
     */
    private void authLogin(String authCode, boolean resetPwd) {
        StopWatch authWatch = new StopWatch();
        authWatch.start();

        //在这里通过authCode，完成自己后台账号的登录
        LoginBusiness.authCodeLogin(authCode, new ILoginCallback() {
            @Override
            public void onLoginSuccess() {
                authWatch.stop();
                // AliAuthTotalTime runs from the call to authCodeLogin to its success callback; a
                // failure records an error point instead of a time.
                EventLogHelper.addNoneAuthTime(new TimePointValueParams("AliAuthTotalTime", authWatch.getTotalTimeMillis(), authWatch.getStartTime(), authWatch.getEndTime(), authCode));
                //刷新iot身份
                IoTCredentialManage ioTCredentialManage = IoTCredentialManageImpl.getInstance(BaseApplication.getInstance());
                // A missing credential manager ends the login with code -1001, which the shared
                // callback reports as an error because it is not 10003.
                if (ioTCredentialManage == null) {
                    callback.onLoginFailed(-1001, "IoTCredentialManage NULL");
                    return;
                }
                StopWatch refreshWatch = new StopWatch();
                refreshWatch.start();
                ioTCredentialManage.asyncRefreshIoTCredential(new IoTCredentialListener() {
                    @Override
                    public void onRefreshIoTCredentialSuccess(final IoTCredentialData data) {
                        refreshWatch.stop();
                        EventLogHelper.addNoneAuthTime(new TimePointValueParams("AliRefreshTokenTotalTime", refreshWatch.getTotalTimeMillis(), refreshWatch.getStartTime(), refreshWatch.getEndTime(), authCode));
                        VeldeVanTokenManager.getInstance().setToken(data.iotToken);
                        PushPlatform.getInstance().getPushComponent().bind();
                        //调用创蜜IMI ，生成用户各类信息
                        IndependentHelper.getCommUser().bindThirdPart(new ImiCallback<Object>() {
                            @Override
                            public void onSuccess(final Object result) {
                                // User info is fetched only after the bind succeeds, and the bind
                                // result stays captured for the decision below.
                                IndependentHelper.getCommUser().getUserInfo(new ImiCallback<UserInfo>() {
                                    @Override
                                    public void onSuccess(UserInfo userInfo) {
                                        // A bind result that is not a JSONObject is logged and
                                        // taken as third-party login, "1". For a JSONObject,
                                        // password true gives "0", password false with state 1
                                        // gives "0" unless resetPwd is set, and any other state
                                        // gives "1".
                                        if (result instanceof JSONObject) {
                                            JSONObject imiData = (JSONObject) result;
                                            boolean password = imiData.getBoolean("password");
                                            int state = imiData.getInteger("state");
                                            boolean registerThird;  //true： 三方登录  false：账号登录
                                            if (password || (state == 1 && !resetPwd)) {
                                                registerThird = false;
                                            } else {
                                                registerThird = true;
                                            }
                                            if (registerThird) {
                                                sendSuccess("1");
                                            } else {
                                                sendSuccess("0");
                                            }
                                        } else {
                                            Ilog.e(TAG, "bindThirdPartId result " + result);
                                            sendSuccess("1");
                                        }

                                        /**
                                         * 用户信息同步到云端
                                         */
                                        modifyAccount(userInfo.getEmail(),userInfo.getMobile(),userInfo.getNickName(),data.identity);

                                        // modifyAccount runs after sendSuccess, so the cloud sync
                                        // never delays the login result. The queued time points
                                        // are committed only on this successful path, while
                                        // failing paths post error events.
                                        EventLogHelper.commitTime();
                                    }

                                    @Override
                                    public void onFailed(int code, String errorInfo) {
                                        Ilog.e(TAG, "getUserInfo onFailed code: " + code + ", errorInfo: " + errorInfo);
                                        EventLogHelper.eventPostNoneAuthError("IMIGetUserInfoError", ErrorPointValueParams.create(String.valueOf(code), String.valueOf(errorInfo), authCode));
                                        // This branch calls sendError directly instead of the
                                        // shared callback, so it has no mapping of code 10003 to a
                                        // cancel.
                                        sendError(errorInfo, code);
                                        // The logout reports to no listener, so the login's
                                        // listener hears only this error.
                                        logout(null);
                                    }
                                });
                            }

                            @Override
                            public void onFailed(int code, String errorInfo) {
                                Ilog.e(TAG, "bindThirdPart onFailed code: " + code + ", errorInfo: " + errorInfo);
                                EventLogHelper.eventPostNoneAuthError("IMIAccountCheckAndBindError", ErrorPointValueParams.create(String.valueOf(code), String.valueOf(errorInfo), authCode));
                                // Bind failures pass through the shared callback, so code 10003
                                // becomes a cancel, and the error is logged under its own event
                                // name.
                                callback.onLoginFailed(code, errorInfo);
                                logout(null);
                            }
                        });
                    }

                    //刷新ioT身份凭证失败
                    @Override
                    public void onRefreshIoTCredentialFailed(IoTCredentialManageError error) {
                        // A null error is replaced with code 1 and "unknown error" so that the
                        // logging and reporting below can read its fields.
                        if (error == null) {
                            error = new IoTCredentialManageError(1, "unknown error");
                        }
                        Ilog.e(TAG, "refresh onRefreshIoTCredentialFailed failed " + error.toString());
                        EventLogHelper.eventPostNoneAuthError("AliRefreshTokenError", ErrorPointValueParams.create(String.valueOf(error.errorCode), String.valueOf(error.detail), authCode));
                        // The user is shown the generic network-retry string, and the SDK's own
                        // detail goes only to the error event.
                        callback.onLoginFailed(error.errorCode, context.getResources().getString(R.string.comm_network_error_retry));
                        logout(null);
                    }
                });
            }

            //登陆失败，进入登陆失败处理
            @Override
            public void onLoginFailed(int code, String message) {
                // Any Aliyun auth failure, including code 10003, is logged, routed through the
                // shared callback and followed by logout(null).
                Ilog.e(TAG, "onLoginFailed code: " + code + ", errorInfo: " + message);
                EventLogHelper.eventPostNoneAuthError("AliAuthError", ErrorPointValueParams.create(String.valueOf(code), message, authCode));
                callback.onLoginFailed(code, message);
                logout(null);
            }
        });

    }

    /**
     * Logout runs on the main thread through the shared handler. On success it clears the device
     * access-token cache and zeroes the stored expiry and token before it reports "success".
     */
    @Override
    public void logoutImpl() {

        //在主线程里调用退出接口
        ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                //调用阿里登出接口
                LoginBusiness.logout(new ILogoutCallback() {
                    @Override
                    public void onLogoutSuccess() {

                        DeviceManager.getInstance().clearAccessTokenCache();
                        VeldeVanTokenManager.getInstance().setXMExpiresIn(0L);
                        VeldeVanTokenManager.getInstance().setToken("");

                        sendSuccess("success");

                        // The local broadcast is sent only when a context is set.
                        if (context != null) {
                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ACTION_login_success"));
                        }

                    }

                    @Override
                    public void onLogoutFailed(int i, String s) {
                        sendError(s, i);
                    }
                });
            }
        });
    }

    @Override
    public IMIPeople getIMIPeople() {
        // Builds a new IMIPeople from the cached user on each call, or returns null when no user
        // is cached. The user name is left unset when the nickname equals the fixed default name.
        UserInfo userInfo = IndependentHelper.getCommUser().getUser();
        if (userInfo == null) {
            return null;
        }
        IMIPeople people = new IMIPeople();
        IMIAccount imiAccount = new IMIAccount();
        people.setWhitelist(userInfo.isWhitelist());



        if (!TextUtils.equals(userInfo.getNickName(), "小白用户")) {//不是小白用户时才设置用户名
            imiAccount.setUserName(userInfo.getNickName());
        }
        imiAccount.setPassword(userInfo.isPassword());
        imiAccount.setUserID(userInfo.getUserID());
        imiAccount.setIcon(userInfo.getIconUrl());
        people.setUserPhone(userInfo.getMobile());
        people.setCountryCode(userInfo.getCountryCode());
        people.setUserEmail(userInfo.getEmail());
        people.setImiAccount(imiAccount);
        people.setThirdUserInfos(userInfo.getThirdUserInfos());
        return people;
    }
}
