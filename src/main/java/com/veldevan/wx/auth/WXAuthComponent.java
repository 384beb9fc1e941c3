package com.veldevan.wx.auth;

import android.content.Context;
import android.os.Bundle;

import com.veldevan.common.model.enums.SDKType;
import com.veldevan.sdk.login.IMIPeople;
import com.veldevan.sdk.login.LoginComponent;

/**
 * WeChat sign-in for binding the account (a third-party sign-in: no WeChat SDK or app is present
 * here, so an authorization attempt ends as cancelled by the user, and signing out succeeds).
 */
public class WXAuthComponent extends LoginComponent {

    public WXAuthComponent() {
        super(SDKType.TYPE_WECHAT.value());
    }

    @Override
    public void registerImpl() {
    }

    @Override
    public void loginImpl(Context context, Bundle bundle) {
        sendCancel();
    }

    @Override
    public void logoutImpl() {
        sendSuccess("success");
    }

    @Override
    public IMIPeople getIMIPeople() {
        return null;
    }
}
