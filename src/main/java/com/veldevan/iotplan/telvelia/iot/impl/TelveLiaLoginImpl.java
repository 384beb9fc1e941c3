/*
 * Implements the host login component. loginImpl signs in with a uid taken from the bundle, then
 * fetches the user profile, reports success with a "0" or "1" flag and pushes the email, phone and
 * nickname to the account-modify API. logoutImpl logs out through the IoT user manager, and
 * getIMIPeople maps the cached user into the SDK's people and account model. Outcomes go out
 * through the base class's sendSuccess, sendError and mCallback. Failures of the login and of the
 * profile fetch are also sent to the event monitor together with the uid.
 */
package com.veldevan.iotplan.telvelia.iot.impl;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;

import com.aliyun.iot.aep.sdk.apiclient.adapter.APIGatewayHttpAdapterImpl;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.veldevan.auth.ILAuthKit;
import com.veldevan.auth.callback.ILoginCallback;
import com.veldevan.auth.model.ILUserInfo;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.iot.model.UserInfo;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.iot.ILIotKit;
import com.veldevan.net.model.ILNetItem;
import com.veldevan.net.model.enums.ILNetModel;
import com.veldevan.netkit.ILNetKit;
import com.veldevan.netkit.callback.ILRequestCallback;
import com.veldevan.netkit.token.TokenUtils;
import com.veldevan.sdk.ImiSDKManager;
import com.veldevan.sdk.login.IMIAccount;
import com.veldevan.sdk.login.IMIPeople;
import com.veldevan.sdk.login.LoginComponent;
import com.fentaria.loglib.Ilog;
import com.telvelia.statistics.main.statistics.EventLogHelper;
import com.telvelia.statistics.main.statistics.EventOption;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class TelveLiaLoginImpl extends LoginComponent {

    private static final String TAG = TelveLiaLoginImpl.class.getSimpleName();

    private static final String TELVELIA_COMMON_LOGIN_FAIL = "telvelia_common_login_fail";





    private static final String LOGIN_URI = "link://account/pages/login";
    private static final int CANCEL_LOGIN = 10003;

    public TelveLiaLoginImpl() {
        // Passes the SDK type value from the global config to the base component, so that config
        // must already be set up when this is constructed.
        super(ImiSDKManager.getInstance().getImiConfig().getSdkType().value());
    }

    @Override
    public IMIPeople getIMIPeople() {
        UserInfo userInfo = IndependentHelper.getCommUser().getUser();
        if (userInfo == null) {
            return null;
        }
        IMIPeople userInfoBean = new IMIPeople();
        IMIAccount imiAccount = new IMIAccount();
        userInfoBean.setWhitelist(userInfo.isWhitelist());

        String nickName = userInfo.getNickName();
        // The fixed placeholder nickname is never copied, which leaves the account user name
        // unset. Other names are URL-decoded as UTF-8, so "Ann%20Lee" becomes "Ann Lee", and if
        // decoding throws, the raw name is kept.
        if (!TextUtils.equals(nickName, "小白用户")) {
            try {
                imiAccount.setUserName(URLDecoder.decode(nickName, "UTF-8"));
            }catch (Exception e) {
                imiAccount.setUserName(nickName);
                e.printStackTrace();
            }
        }
        imiAccount.setPassword(userInfo.isPassword());
        imiAccount.setUserID(userInfo.getUserID());
        imiAccount.setIcon(userInfo.getIconUrl());
        userInfoBean.setUserPhone(userInfo.getMobile());
        userInfoBean.setCountryCode(userInfo.getCountryCode());
        userInfoBean.setDomainAbbreviation(userInfo.getDomainAbbreviation());
        userInfoBean.setAbbreviation(userInfo.getAbbreviation());
        userInfoBean.setUserEmail(userInfo.getEmail());
        userInfoBean.setImiAccount(imiAccount);
        userInfoBean.setThirdUserInfos(userInfo.getThirdUserInfos());
        return userInfoBean;
    }

    @Override
    public void registerImpl() {

    }

    @Override
    public void loginImpl(Context context, Bundle bundle) {
        // Signals loading before the asynchronous login starts. The uid is read from
        // result_auth_imi_uid in the bundle.
        sendLoading();
        final String uid = bundle.getString("result_auth_imi_uid");
        ILAuthKit.getDefault().loginWithUid(uid, new ILoginCallback() {
            @Override
            public void onLoginSuccess(ILUserInfo todoInfo) {
                // Login alone does not finish the flow: success is only reported once the user
                // profile has been fetched.
                IndependentHelper.getCommUser().getUserInfo(new ILCallback<UserInfo>() {
                    @Override
                    public void onSuccess(UserInfo data) {
                        // Flag "0" when the user has a password or the state is 1, otherwise "1".
                        // For example, no password and state 2 gives "1".
                        if (data.isPassword() || data.getState() == 1) {
                            sendSuccess("0");
                        } else {
                            sendSuccess("1");
                        }
                        // Runs after success has been reported, so the outcome of the account
                        // update never changes the login result. The identity id comes from
                        // TokenUtils.
                        modifyAccount(data.getEmail(), data.getMobile(), data.getNickName(), TokenUtils.getIdentityId());
                        EventLogHelper.commitTime();
                    }

                    @Override
                    public void onFailed(ILException exception) {
                        // With a null exception nothing is reported or monitored.
                        if (exception == null){
                            return;
                        }
                        Ilog.e(TAG,"login failed: " + exception);
                        EventOption errorOption = EventOption.getErrorOption(String.valueOf(exception.getCode()),exception.getMessage());
                        errorOption.setUid(uid);
                        EventLogHelper.monitor("IMIGetUserInfoError", errorOption);
                        sendError(exception.getMessage(), exception.getCode());
                    }
                });
            }

            @Override
            public void onLoginFailed(int code, String msg) {
                Ilog.e(TAG, "login failed: " + msg);
                // The error goes straight to mCallback, and the failure is then monitored under
                // IMISDKLoginError with the uid.
                mCallback.onError(msg, code);
                EventOption errorOption = EventOption.getErrorOption(String.valueOf(code),msg);
                errorOption.setUid(uid);
                EventLogHelper.monitor("IMISDKLoginError", errorOption);
            }
        });
    }

    @Override
    public synchronized void logoutImpl() {
        if (!LoginBusiness.isLogin()) {
            return;
        }
        ILIotKit.getUserManager().logout(new ILCallback<String>() {
            @Override
            public void onSuccess(String data) {
                sendSuccess("success");
                if (mCallback != null) {
                    mCallback = null;
                }
            }

            @Override
            public void onFailed(ILException e) {
                Ilog.e(TAG, "IMI logout failed :" + e.toString());
                sendError(e.getMessage(), e.getCode());
            }
        });
    }

    @Override
    public void sendSuccess(String topic) {
        super.sendSuccess(topic);
    }

    /**
     * Sends {request: {identityId, accountMetaV2: {phone, email, appKey, nickName}}} to
     * /iotx/account/modifyAccount, version 1.0.5. Phone and email are added only when they are
     * non-empty, while appKey and nickName are always put. The response or failure is only logged.
     */
    private void modifyAccount(String email, String phone,
                               String userName, String identityId) {
        ArrayMap accountMeta = new ArrayMap<String, Object>();
        // The app key for china_production is read through mContext from the base component.
        String appkey = APIGatewayHttpAdapterImpl.getAppKey(mContext, "china_production");
        if (!TextUtils.isEmpty(phone)) {
            accountMeta.put("phone", phone);
        }
        if (!TextUtils.isEmpty(email)) {
            accountMeta.put("email", email);
        }

        accountMeta.put("appKey", appkey);
        accountMeta.put("nickName", userName);

        Map request = new HashMap();
        request.put("identityId", identityId);
        request.put("accountMetaV2", accountMeta);

        ArrayMap<String, Object> maps = new ArrayMap<>();
        maps.put("request", request);
        ILNetItem netItem = new ILNetItem.Builder()
                .apiUrl("/iotx/account/modifyAccount")
                .apiVersion("1.0.5")
                .params(maps)
                .model(ILNetModel.MODEL_2)
                .create();
        ILNetKit.getDefault().request(netItem, new ILRequestCallback() {
            @Override
            public void onSuccess(String response) {
                Log.d(TAG, "onResponse: " + response);
            }

            @Override
            public void onFailed(ILException e) {
                Log.d(TAG, "onFailed: " + e.toString());
            }
        });
    }
}
