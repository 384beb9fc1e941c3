/*
 * Logs in by sending the user to Aliyun's login page and finishing from that page's activity
 * result. loginImpl sends loading and opens the page with request code 2020. onActivityResult
 * turns that result into an error, a cancel, or an authorization code for authLogin. authLogin
 * runs, in order, the Aliyun auth-code login, the IoT credential refresh, token storage, the push
 * bind, the IMI third-party bind and the user-info fetch, and then reports "1" for third-party
 * login or "0" for account login. Logout clears the stored tokens on the main thread.
 */
package com.veldevan.iotplan.aliyun;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.tmp.api.DeviceManager;
import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialListener;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManage;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageError;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageImpl;
import com.aliyun.iot.aep.sdk.credential.data.IoTCredentialData;
import com.aliyun.iot.aep.sdk.login.ILoginCallback;
import com.aliyun.iot.aep.sdk.login.ILogoutCallback;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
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

public class AllivingLoginImpl extends LoginComponent {

    private String TAG = "AllivingLoginImpl";

    private final static String LOGIN_URI = "link://account/pages/login";
    //阿里云请求取消时的标志
    private final static int CANCEL_LOGIN = 10003;

    public AllivingLoginImpl() {
        super(ImiSDKManager.getInstance().getImiConfig().getSdkType().value());
    }


    /**
     * Every result goes to the superclass first, and only request code 2020 is acted on here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results other than RESULT_OK for the login request, cancel included, end the loading
        // state as a cancel.
        if(resultCode != Activity.RESULT_OK) {
            if(requestCode == 2020) {
                sendCancel();
            }
            return;
        }

        if(requestCode == 2020) {
            // A null data intent, or a state other than -10001, -10002 and -10003 (the default 0
            // included), sends no result at all.
            if(data != null) {
                //拿到返回的回调
                int state = data.getIntExtra("result_code_state", 0);
                if(state == -10001) { //发生了错误
                    int errorCode = data.getIntExtra("result_error_code", 0);
                    String errorMsg = data.getStringExtra("result_errorInfo");

                    sendError(errorMsg,errorCode);

                }else if(state == -10003) { //在授权页取消返回
                    sendCancel();

                }else if(state == -10002) { //授权成功
                    String authCode = data.getStringExtra("result_auth_code");
                    // The reset-password flag defaults to false when absent. When it is true,
                    // state 1 alone no longer gives "0".
                    boolean resetPwd = data.getBooleanExtra("result_reset_pwd_code", false);

                    authLogin(authCode, resetPwd);
                }
            }
        }
    }



    /**
     * Runs the same chain as the code-in-arguments login but with no timing or event logging and
     * no account sync afterwards. Failures before the user-info fetch go through the shared
     * callback, which turns code 10003 into a cancel.
     */
    private void authLogin(String code, boolean resetPwd) {

        //在这里通过authCode，完成自己后台账号的登录
        LoginBusiness.authCodeLogin(code, new ILoginCallback() {
            @Override
            public void onLoginSuccess() {
                //刷新iot身份
                IoTCredentialManage ioTCredentialManage = IoTCredentialManageImpl.getInstance(
                        BaseApplication.getInstance());
                if(ioTCredentialManage == null) {
                    // -1001 marks a missing credential manager and is reported as an error.
                    callback.onLoginFailed(-1001, "IoTCredentialManage NULL");
                    return;
                }
                ioTCredentialManage.asyncRefreshIoTCredential(new IoTCredentialListener() {
                    @Override
                    public void onRefreshIoTCredentialSuccess(final IoTCredentialData ioTCredentialData) {
                        VeldeVanTokenManager.getInstance().setToken(ioTCredentialData.iotToken);
                        PushPlatform.getInstance().getPushComponent().bind();
                        //调用创蜜IMI ，生成用户各类信息
                        IndependentHelper.getCommUser().bindThirdPart(new ImiCallback<Object>() {
                            @Override
                            public void onSuccess(final Object result) {
                                IndependentHelper.getCommUser().getUserInfo(new ImiCallback<UserInfo>() {
                                    @Override
                                    public void onSuccess(UserInfo userInfo) {
                                        // A result that is not a JSONObject gives "1". For a
                                        // JSONObject, password true gives "0", password false with
                                        // state 1 gives "0" unless resetPwd is set, and any other
                                        // state gives "1". For example, password false, state 1
                                        // and resetPwd true yield "1".
                                        if (result instanceof JSONObject) {
                                            JSONObject imiData = (JSONObject) result;
                                            boolean password = imiData.getBoolean("password");
                                            int state = imiData.getInteger("state");
                                            boolean registerThird;  //true： 三方登录  false：账号登录
                                            if(password || (state == 1 && !resetPwd)) {
                                                registerThird = false;
                                            }else {
                                                registerThird = true;
                                            }
                                            if (registerThird) {
                                                sendSuccess("1");
                                            }else {
                                                sendSuccess("0");
                                            }
                                        } else {
                                            Ilog.e(TAG, "bindThirdPartId result " + result);
                                            sendSuccess("1");
                                        }
                                    }

                                    @Override
                                    public void onFailed(int code, String errorInfo) {
                                        // A user-info failure is reported directly with sendError,
                                        // without the cancel mapping, and is then followed by a
                                        // logout.
                                        sendError(errorInfo, code);
                                        logout(null);
                                    }
                                });
                            }

                            @Override
                            public void onFailed(int code, String errorInfo) {
                                callback.onLoginFailed(code, errorInfo);
                                logout(null);
                            }
                        });
                    }

                    //刷新ioT身份凭证失败
                    @Override
                    public void onRefreshIoTCredentialFailed(IoTCredentialManageError error) {
                        Log.d("loginImpl", "refresh IoTCredentailData failed ");
                        // A null error is reported with code 1. The logout after a failed login
                        // reports to no listener, so the login's listener hears only the failure.
                        if (error == null) {
                            error = new IoTCredentialManageError(1, "unknown error");
                        }
                        Log.d("loginImpl", "error code is:" + error.errorCode);
                        // The message shown is the generic network-retry string, not the SDK's
                        // error detail.
                        callback.onLoginFailed(error.errorCode,context.getResources().getString(R.string.comm_network_error_retry));
                        logout(null);
                    }
                });
            }

            //登陆失败，进入登陆失败处理
            @Override
            public void onLoginFailed(int code, String s) {
                Log.d(TAG, "code: " + code + ", str: " + s);

                // An Aliyun auth failure is only passed to the shared callback, and unlike the
                // later failures, no logout follows.
                callback.onLoginFailed(code, s);
            }
        });

    }


    @Override
    public void loginImpl(Context context, Bundle args) {
        //跳转到阿里云登录页
        sendLoading();
        // context must be an Activity, because the page is opened for a result with request code
        // 2020, which onActivityResult matches.
        Router.getInstance().toUrlForResult((Activity)context, LOGIN_URI, 2020);
    }

    @Override
    public void registerImpl() {

    }

    /**
     * Posts the Aliyun logout to the main thread. On success it clears the device token cache,
     * expiry and stored token before it sends "success", and a failure is reported with its code
     * and message.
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
                    }

                    @Override
                    public void onLogoutFailed(int i, String s) {
                        sendError(s, i);
                    }
                });
            }
        });
    }

    /**
     * Maps failures for authLogin: code 10003 becomes sendCancel, and any other code becomes
     * sendError with the message. Its success branch only starts a credential refresh and acts on
     * neither outcome.
     */
    private ILoginCallback callback = new ILoginCallback() {
        @Override
        public void onLoginSuccess() {
            IoTCredentialManageUtils.asyncRefreshIoTCredential(new IoTCredentialListener() {
                @Override
                public void onRefreshIoTCredentialSuccess(IoTCredentialData ioTCredentialData) {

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
    public IMIPeople getIMIPeople() {
        // Returns null when no user is cached. Otherwise it copies the cached user into a new
        // IMIPeople and leaves the user name unset when the nickname equals the fixed default name
        // below.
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
