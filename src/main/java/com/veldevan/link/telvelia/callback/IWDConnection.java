/*
 * Contract for talking to a BLE wearable: connect or reconnect, sync time and data, push a dial
 * image with progress, and exchange WDReqMessage requests with optional per-call crypto. The
 * boolean methods report whether the request could be issued, not the device's answer. The get/set
 * pairs store file-name lists per device address and user info per user string.
 */
package com.veldevan.link.telvelia.callback;

import com.clj.fastble.crypto.IMsgCrypto;
import com.veldevan.link.telvelia.model.ILBlePeripheral;
import com.veldevan.wearable.core.bl.bean.UserInfo;
import com.veldevan.wearable.core.bl.bean.WDReqMessage;
import com.veldevan.wearable.core.bl.listener.WDDeviceStateListener;
import com.veldevan.wearable.core.bl.listener.WDMsgListener;
import com.veldevan.wearable.core.bl.listener.WDNotifyCallback;
import com.veldevan.wearable.core.bl.listener.WDWriteListener;

/**
 * Connection to one BLE device: connect, message channels with optional encryption, and the
 * per-user and per-device records a wearable keeps.
 */
public interface IWDConnection {

    void startConnect(ILBlePeripheral peripheral, WDConnectListener connectListener);

    /**
     * Takes no peripheral, so it applies to the connection the implementation already holds.
     */
    void reConnect();

    void disConnect(ILBlePeripheral peripheral);

    void syncTime(WDDataCallBack wdDataCallBack);

    void requestAllData(WDDataCallBack wdDataCallBack);

    void sendClockDialData(byte[] dialData, DialPanCallBack dialPanCallBack);

    boolean regDeviceStateListener(ILBlePeripheral peripheral, WDDeviceStateListener deviceStateListener);

    boolean unRegDeviceStateListener(ILBlePeripheral peripheral, WDDeviceStateListener deviceStateListener);

    boolean isConnect(ILBlePeripheral peripheral);

    boolean asyncSendRequest(WDReqMessage req, WDWriteListener listener);

    /**
     * Same as the two-argument form, with crypto applied to this message only.
     */
    boolean asyncSendRequest(WDReqMessage req, IMsgCrypto crypto, WDWriteListener listener);

    /**
     * listener receives the device's messages; callback reports the subscription itself.
     */
    boolean subscribe(WDReqMessage req, WDMsgListener listener, WDNotifyCallback callback);

    boolean subscribe(WDReqMessage req, IMsgCrypto crypto, WDMsgListener listener, WDNotifyCallback callback);

    boolean unsubscribe(WDReqMessage req, WDMsgListener listener);

    void release();

    void setUserInfo(String userStr, UserInfo userInfo);

    UserInfo getUserInfo(String userStr);

    /**
     * Stores the file names for one device address; the getter returns the list kept for that
     * address.
     */
    void setLocalSleepDataList(String devAddr, String[] filelist);

    String[] getLocalSleepDataList(String devAddr);

    void setLocalHeartDataList(String devAddr, String[] filelist);

    String[] getLocalHeartDataList(String devAddr);

    void setLocalMotionDataList(String devAddr, String[] filelist);

    String[] getLocalMotionDataList(String devAddr);

    /**
     * Start, then progress as sent out of total, then one finish call with a result code and
     * message.
     */
    interface DialPanCallBack {
        void onStartSetDialPan();

        void onTransformDialPan(int progress, int total);

        void onFinishSetDialPan(int resultCode, String resultMsg);
    }

    interface WDConnectListener {
        void onConnected();

        void onDisConnected();

        void onFailed();
    }

    interface WDDataCallBack {
        void onSleepData(String sleepData);

        void onHeartData(String heartData);

        void onMotionData(String motionData);
    }
}
