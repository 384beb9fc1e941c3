package com.veldevan.wx.pay;

import android.content.Context;

import com.veldevan.common.model.enums.SDKType;
import com.veldevan.sdk.pay.PayComponent;

/**
 * WeChat Pay component. No WeChat Pay service is reachable from this build, so every payment
 * answers unpaid: the listener gets an error and no order is paid.
 */
public class WXPayComponent extends PayComponent {

    public static final int ERROR_NOT_PAID = -2;

    public WXPayComponent() {
        super(SDKType.TYPE_WECHAT.value());
    }

    @Override
    protected void startPay(Context context, String publishToken) {
        sendError("WeChat Pay is not available: the order stays unpaid", ERROR_NOT_PAID);
    }
}
