/*
 * Declares a Wi-Fi provisioning helper used over BLE: init receives a context and the ImiBleCrypto
 * from authentication, configWifiBleHelper takes a target device plus WifiInfo and reports through
 * IBleWifiConfigListener, and deviceNeedWifi registers a WDMsgListener.
 */
package com.veldevan.wearable.core.bl.business;

import android.content.Context;

import com.veldevan.independent.bean.WifiInfo;
import com.veldevan.wearable.core.bl.auth.BleAuthException;
import com.veldevan.wearable.core.bl.bean.WDConnectDevInfo;
import com.veldevan.wearable.core.bl.bean.WDReqMessage;
import com.veldevan.wearable.core.bl.impl.telvelia.auth.crypto.ImiBleCrypto;
import com.veldevan.wearable.core.bl.listener.WDMsgListener;

/**
 * 帮助配网的时候 处理相关业务
 */
public interface IBleWifiConfigHelper {
    void init(Context context, ImiBleCrypto imiBleCrypto);

    void configWifiBleHelper(WDConnectDevInfo wdConnectDevInfo, WifiInfo wifiInfo, IBleWifiConfigListener bleWifiConfigListener);

    void deviceNeedWifi(WDMsgListener listener);

    /**
     * Outcome of one configWifiBleHelper call: success carries a WDReqMessage, failure a
     * BleAuthException.
     */
    interface IBleWifiConfigListener {
        void onSuccess(WDReqMessage reqMessage);

        void onFailure(BleAuthException e);
    }

}
