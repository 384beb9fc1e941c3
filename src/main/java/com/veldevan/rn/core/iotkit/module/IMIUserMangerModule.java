/*
 * Reports the login state and the current user to JavaScript through the user service from
 * IndependentHelper. getUserInfo checks login first, then prefers the locally held user and
 * fetches asynchronously only when none is held. User objects reach JavaScript as fastjson text.
 */
package com.veldevan.rn.core.iotkit.module;

import com.alibaba.fastjson.JSON;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.independent.bean.UserInfo;
import com.veldevan.independent.utils.IndependentHelper;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import javax.annotation.Nonnull;

public class IMIUserMangerModule extends ReactContextBaseJavaModule {

    public static final String MODULE_NAME = "IMIUserManger";

    public IMIUserMangerModule(@Nonnull ReactApplicationContext context) {
        super(context);
    }

    @ReactMethod
    public void isLogin(Promise promise) {
        boolean isLogin = IndependentHelper.getCommUser().isLogin();
        // The boolean is resolved directly, not as text.
        promise.resolve(isLogin);
    }

    @ReactMethod
    public void getUserInfo(Promise promise) {
        //如果本地没有就去获取
        boolean login = IndependentHelper.getCommUser().isLogin();
        // A logged-out state rejects with code "-1300" before any user lookup.
        if (!login) {
            promise.reject(String.valueOf(-1300), " user is not login ");
            return;
        }
        UserInfo user = IndependentHelper.getCommUser().getUser();
        // A held user is returned at once; the network fetch runs only when getUser gives null.
        if (user != null) {
            promise.resolve(JSON.toJSONString(user));
        } else {
            IndependentHelper.getCommUser().getUserInfo(new ImiCallback<UserInfo>() {
                @Override
                public void onSuccess(final UserInfo userInfo) {
                    String s = JSON.toJSONString(userInfo);
                    promise.resolve(s);
                }

                @Override
                public void onFailed(int code, String msg) {
                    // On a fetch failure, the numeric code is passed to JavaScript as a string.
                    promise.reject(String.valueOf(code), msg);
                }
            });
        }


    }

    @Nonnull
    @Override
    public String getName() {
        return MODULE_NAME;
    }

}
