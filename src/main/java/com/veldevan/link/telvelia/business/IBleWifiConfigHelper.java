/*
 * Contract for Wi-Fi provisioning over BLE: init supplies the context and crypto,
 * configWifiBleHelper sends the network to a peripheral and reports the device's reply message or
 * an ILBleAuthException, and deviceNeedWifi registers a message listener.
 */
package com.veldevan.link.telvelia.business;

import android.content.Context;

import com.veldevan.common.iot.model.WifiInfo;
import com.veldevan.link.telvelia.auth.crypto.ILBleCrypto;
import com.veldevan.link.telvelia.exception.ILBleAuthException;
import com.veldevan.link.telvelia.model.ILBlePeripheral;
import com.veldevan.wearable.core.bl.bean.WDReqMessage;
import com.veldevan.wearable.core.bl.listener.WDMsgListener;

/**
 * Hands a logged-in BLE device the Wi-Fi it should join, over the encrypted channel.
 */
public interface IBleWifiConfigHelper {
    /**
     * ILBleCrypto is the same type the auth flow hands back in IAuthStateListener.onSuccess.
     */
    void init(Context context, ILBleCrypto bleCrypto);

    void configWifiBleHelper(ILBlePeripheral peripheral, WifiInfo wifiInfo, IBleWifiConfigListener configListener);

    void deviceNeedWifi(WDMsgListener listener);

    interface IBleWifiConfigListener {
        void onSuccess(WDReqMessage reqMessage);

        void onFailure(ILBleAuthException e);
    }
}
