/*
 * Declares the cloud requests of BLE device registration and login; each call reports its result
 * through the ILCallback it is given, typed by what the request returns.
 */
package com.veldevan.link.protocol;

import com.veldevan.common.callback.ILCallback;
import com.veldevan.wearable.core.bl.impl.telvelia.req.bean.LMTKResult;
import com.veldevan.wearable.core.bl.impl.telvelia.req.bean.TKResult;

import java.util.Map;

/**
 * The cloud calls a BLE device's registration and login need: the key exchange results, the
 * device's extra info, and lock ciphers.
 */
public interface IBleApiProtocol {

    void deviceInitTK(String deviceName, String productKey,
                      String devicePublicKey, String deviceSignature,
                      String appPublicKey, String appSecretText, ILCallback<TKResult> callback);

    void getDeviceExtraInfo(String iotId, ILCallback<Map<String, String>> callback);

    /**
     * Unlike deviceInitTK, it names the device by iotId and takes two device public keys, one for
     * the app and one for the cloud.
     */
    void getLMTK(String iotId, String productKey,
                 String devicePublicKeyApp, String devicePublicKeyCloud,
                 String deviceSignature, String appPublicKey,
                 String appSecretText, ILCallback<LMTKResult> callback);

    /**
     * Pin-code count and bit length are passed as strings.
     */
    void getLockCiphers(String iotId, String pinCodeCount, String pinCodeBits, ILCallback<String> callback);

    void lmtkConfirm(String iotId, String sumResponse, ILCallback<String> callback);
}
