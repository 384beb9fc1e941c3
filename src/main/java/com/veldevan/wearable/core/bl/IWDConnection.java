/*
 * Defines the connection contract for a wearable device: connect, sync time, pull sleep, heart and
 * motion data, push watch-face bytes, and send or subscribe to device messages with optional
 * encryption. Results come back through the nested callback interfaces. Stored user info and
 * per-device file lists are read and written by key.
 */
package com.veldevan.wearable.core.bl;

import com.veldevan.wearable.core.bl.bean.UserInfo;
import com.veldevan.wearable.core.bl.bean.WDConnectDevInfo;
import com.veldevan.wearable.core.bl.bean.WDReqMessage;
import com.veldevan.wearable.core.bl.listener.WDDeviceStateListener;
import com.veldevan.wearable.core.bl.listener.WDMsgListener;
import com.veldevan.wearable.core.bl.listener.WDNotifyCallback;
import com.veldevan.wearable.core.bl.listener.WDWriteListener;
import com.clj.fastble.crypto.IMsgCrypto;

public interface IWDConnection {
    /**
     * 连接
     */
    void startConnect(WDConnectDevInfo devInfo, WDConnectListener connectListener);

    /**
     * 重连
     */
    void reConnect();

    /**
     * 主动断开
     */
    void disConnect(WDConnectDevInfo devInfo);

    /**
     * 同步时间
     */
    void syncTime(WDDataCallBack wdDataCallBack);

    /**
     * 请求所有数据（睡眠、心率、运动）
     */
    void requestAllData(WDDataCallBack wdDataCallBack);

    /**
     * 发送表盘数据
     */
    void sendClockDialData(byte[] dialData, DialPanCallBack dialPanCallBack);

    /**
     * 设置设备连接状态监听
     */
    boolean regDeviceStateListener(WDConnectDevInfo devInfo, WDDeviceStateListener deviceStateListener);

    /**
     * 取消设备连接状态监听
     */
    boolean unRegDeviceStateListener(WDConnectDevInfo connectDevice, WDDeviceStateListener deviceStateListener);

    /**
     * 获取当前设备连接状态
     */
    boolean isConnect(WDConnectDevInfo connectDevice);

    /**
     * 单次请求数据
     */
    boolean asyncSendRequest(WDReqMessage req, WDWriteListener listener);

    /**
     * 带有加密功能的单次请求数据
     */
    boolean asyncSendRequest(WDReqMessage req, IMsgCrypto crypto, WDWriteListener listener);

    /**
     * 订阅设备返回消息通道
     */
    boolean subscribe(WDReqMessage req, WDMsgListener listener, WDNotifyCallback callback);

    /**
     * 订阅设备返回消息通道(带有加密功能)
     */
    boolean subscribe(WDReqMessage req, IMsgCrypto crypto, WDMsgListener listener, WDNotifyCallback callback);

    /**
     * 取消设备返回的消息通道的订阅
     */
    boolean unsubscribe(WDReqMessage req, WDMsgListener listener);

    /**
     * 释放
     */
    void release();

    /**
     * Reports a watch-face transfer in stages: a start call, then progress updates as progress out
     * of total, then a finish call carrying a result code and message.
     */
    interface DialPanCallBack {
        void onStartSetDialPan();

        void onTransformDialPan(int progress, int total);

        void onFinishSetDialPan(int resultCode, String resultMsg);
    }

    /**
     * Connection outcomes for startConnect; onFailed is separate from onDisConnected, so a failed
     * attempt and a dropped link arrive on different calls.
     */
    interface WDConnectListener {
        void onConnected();

        void onDisConnected();

        void onFailed();
    }

    void setUserInfo(String userStr, UserInfo userInfo);

    UserInfo getUserInfo(String userStr);

    /**
     * Each data kind keeps its own file-name list keyed by device address, so sleep, heart and
     * motion lists are stored separately for each device.
     */
    void setLocalSleepDataList(String devAddr, String[] filelist);

    String[] getLocalSleepDataList(String devAddr);

    void setLocalHeartDataList(String devAddr, String[] filelist);

    String[] getLocalHeartDataList(String devAddr);

    void setLocalMotionDataList(String devAddr, String[] filelist);

    String[] getLocalMotionDataList(String devAddr);

    /**
     * Delivers fetched data as strings, one method per data kind, for syncTime and requestAllData.
     */
    interface WDDataCallBack {
        void onSleepData(String sleepData);

        void onHeartData(String heartData);

        void onMotionData(String motionData);
    }
}
