/*
 * Runs Wi-Fi provisioning of a BLE peripheral over an IWDConnection in two flows that share
 * handler, retryCount and the connection and crypto set by init. configWifiBleHelper checks the
 * connection, subscribes for replies and, once subscribed, writes the Wi-Fi info; config and
 * notify-token acks are posted through handler to configListener. deviceNeedWifi subscribes for
 * Wi-Fi state, and sendGetWifiState then writes state requests. A delayed handler message resends
 * them until an ack arrives or the retries run out, with results going to msgListener. init must
 * run before either flow, and deviceNeedWifi checks the peripheral last stored by
 * configWifiBleHelper.
 */
package com.veldevan.link.telvelia.business;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

import com.veldevan.common.iot.model.WifiInfo;
import com.veldevan.link.constant.BleErrorConst;
import com.veldevan.link.telvelia.ILWDManager;
import com.veldevan.link.telvelia.auth.crypto.ILBleCrypto;
import com.veldevan.link.telvelia.auth.message.bean.BaseAck;
import com.veldevan.wearable.core.bl.impl.telvelia.auth.message.bean.NotifyTokenDevACK;
import com.veldevan.wearable.core.bl.impl.telvelia.auth.message.bean.WifiStateAck;
import com.veldevan.link.telvelia.callback.IWDConnection;
import com.veldevan.wearable.core.bl.listener.WDMsgListener;
import com.veldevan.wearable.core.bl.listener.WDNotifyCallback;
import com.veldevan.wearable.core.bl.listener.WDWriteListener;
import com.veldevan.link.telvelia.exception.ILBleAuthException;
import com.veldevan.link.telvelia.model.ILBlePeripheral;
import com.veldevan.wearable.core.bl.bean.WDReqMessage;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.utils.HexUtil;
import com.fentaria.link.PacketParser;
import com.fentaria.link.BleMessageCodec;
import com.fentaria.loglib.Ilog;

import java.util.Arrays;

public class ILBleWifiConfigHelper implements IBleWifiConfigHelper {
    public static final String TAG = "IMIBleWifiConfigHelperTest";

    /**
     * 信息
     */
    public WifiInfo wifiInfo;

    /**
     * 重试次数
     */
    public int retryCount = 0;

    /**
     * 设备蓝牙对象
     */
    public ILBlePeripheral peripheral;


    /**
     * 最大重试次数
     */
    public static final int MAX_RETRY_COUNT = 6;


    /**
     * 加载中
     */
    public static final int MSG_ON_LOAD = 100;
    /**
     * 加载超时
     */
    public static final int MSG_ON_LOAD_TIMEOUT = 101;
    /**
     * 成功
     */
    public static final int MSG_ON_SUCCESS = 102;

    //成功配置信息
    public static final int MSG_ON_SUCCESS_CONFIG = 103;

    /**
     * 获取wifi状态
     */
    public static final int MSG_GET_WIFI_STATE = 104;


    /**
     * 事件回调
     */
    public final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            Ilog.i(TAG, "handleMessage(@  " + msg.toString());
            // Both load codes go to msgListener.onLoad and both success codes to
            // configListener.onSuccess, with the WDReqMessage taken from obj. The matching
            // listener must already be set when such a message arrives.
            switch (msg.what) {
                case MSG_ON_LOAD_TIMEOUT:
                case MSG_ON_LOAD:
                    msgListener.onLoad((WDReqMessage) msg.obj);
                    break;
                case MSG_ON_SUCCESS:
                case MSG_ON_SUCCESS_CONFIG:
                    configListener.onSuccess((WDReqMessage) msg.obj);
                    break;
                case MSG_GET_WIFI_STATE:
                    // Each delayed tick increments retryCount and resends the request, which
                    // schedules the next tick; the tick after MAX_RETRY_COUNT reports a timeout.
                    if (retryCount >= MAX_RETRY_COUNT) {
                        retryCount = 0;
                        WDReqMessage timeoutMessage = new WDReqMessage();
                        timeoutMessage.code = BleException.ERROR_CODE_TIMEOUT;
                        msgListener.onLoad(timeoutMessage);
                        break;
                    }
                    retryCount++;
                    sendGetWifiState();
                    break;
                default:
                    break;
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });


    /**
     * 蓝牙连接对象
     */
    public IWDConnection wdConnection;


    /**
     * 加密类
     */
    public ILBleCrypto bleCrypto;


    public ILBleWifiConfigHelper() {

    }

    @Override
    public void init(Context context, ILBleCrypto bleCrypto) {
        // Must run before any send or subscribe, since every BLE call here goes through
        // wdConnection and is passed bleCrypto.
        wdConnection = ILWDManager.getInstance().getWDConnection(context);
        this.bleCrypto = bleCrypto;
    }


    /**
     * 获取wifiState
     */
    private void handleWifiStateAck(WDReqMessage wdReqMessage) {
        byte[] bytes = wdReqMessage.payload;
        // Only frames of the Wi-Fi state command are handled; any other notification on this
        // subscription is ignored.
        boolean wifiStateInfoAck = PacketParser.isValidFrame(bytes, BleMessageCodec.CMD_GROUP, BleMessageCodec.CMD_WIFI_STATE);
        if (wifiStateInfoAck) {
            WifiStateAck wifiStateAck = BleMessageCodec.parseWifiStateAck(bytes);
            Ilog.d(TAG, "onLoad: wifiStateAck " + wifiStateAck.toString());
            WDReqMessage message = new WDReqMessage();
            // A valid ack resets the counter and cancels the pending tick, so no timeout follows.
            // A successful ack is passed in cbContext, and a failing one passes its state byte as
            // code. The result goes to msgListener directly, not through handler.
            retryCount = 0;
            handler.removeMessages(MSG_GET_WIFI_STATE);
            if (wifiStateAck.isSuccess()) {
                message.cbContext = wifiStateAck;
            } else {
                message.code = wifiStateAck.getState();
            }
            msgListener.onLoad(message);
        }
    }


    /**
     * 获取wifi状态
     */
    public final void sendGetWifiState() {
        WDReqMessage wdReqMessage = new WDReqMessage();
        try {
            wdReqMessage.payload = BleMessageCodec.createWifiStateRequest();
        } catch (Exception e) {
            e.printStackTrace();
        }


        Ilog.d(TAG, "sendGetWifiState: Count  " + retryCount);
        // The tick is armed before the write, so even a write that never completes times out. With
        // MAX_RETRY_COUNT 6, requests go out at counts 0 through 6, seven in all, two seconds
        // apart. The tick about 14 seconds after the first request reports the timeout.
        if (retryCount <= MAX_RETRY_COUNT) {
            //延迟发送 先发送消息
            Message msg = new Message();
            msg.what = MSG_GET_WIFI_STATE;
            boolean sent = this.handler.sendMessageDelayed(msg, 2 * 1000);
            Ilog.d(TAG, "onWriteFailure: sendMessageCount  " + retryCount + " sendResult " + sent);
        }


        wdConnection.asyncSendRequest(wdReqMessage, bleCrypto, new WDWriteListener() {
            @Override
            public void onWriteFailure(BleException exception) {
                // A failed write stops polling at once: the counter resets, pending ticks are
                // dropped, and the error code reaches msgListener through MSG_ON_LOAD_TIMEOUT.
                retryCount = 0;
                handler.removeMessages(MSG_GET_WIFI_STATE);
                Ilog.e(TAG, "sendGetWifiState onWriteFailure: " + exception.toString());
                WDReqMessage message = new WDReqMessage();
                message.code = exception.getCode();
                handler.obtainMessage(MSG_ON_LOAD_TIMEOUT, message).sendToTarget();

                Ilog.d(TAG, "onWriteFailure: sendMessageCount  " + retryCount);
            }

            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                Ilog.d(TAG, "onWriteSuccess: sendMsg:" + Arrays.toString(justWrite));
                Ilog.d(TAG, "onWriteSuccess: sendMessageCount  " + retryCount);

            }
        });


    }


    /**
     * 发送wifi信息
     */
    public final void sendWifiInfo(WifiInfo wifiInfo) {

        WDReqMessage wdReqMessage = new WDReqMessage();
        // The whole Wi-Fi info is packed into one request; completion is logged only when current
        // equals total.
        wdReqMessage.payload = BleMessageCodec.createConfigWifiPack(wifiInfo);
        wdConnection.asyncSendRequest(wdReqMessage, bleCrypto, new WDWriteListener() {
            @Override
            public void onWriteFailure(BleException exception) {
                Ilog.e(TAG, "sendGetWifiState onWriteFailure: " + exception.toString());
                WDReqMessage message = new WDReqMessage();
                message.code = exception.getCode();
                // A write error is posted as MSG_ON_SUCCESS, so configListener.onSuccess receives
                // a message whose code carries the BLE error.
                handler.obtainMessage(MSG_ON_SUCCESS, message).sendToTarget();
            }

            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                if (total != current) {
                    return;
                }
                Ilog.i(TAG, "sendWifiInfo onWriteSuccess: ");
            }
        });
    }


    /**
     * 配网监听器
     */
    public IBleWifiConfigListener configListener;
    /**
     * 设备需要配网
     */
    public WDMsgListener msgListener;

    /**
     * Falls back to logging when no config listener has been set.
     */
    public final void notifyConfigOnFailure(ILBleAuthException exception) {
        if (configListener != null) {
            configListener.onFailure(exception);
        } else {
            Ilog.e(TAG, " notifyConfigOnFailure " + exception.toString());
        }
    }


    /**
     * 订阅wifi状态
     */
    public final void subscribeWifiState() {
        WDReqMessage msg = new WDReqMessage();
        // Replies go to handleWifiStateAck, and the first state request is written only in
        // onSuccess, after the subscription is in place.
        wdConnection.subscribe(msg, bleCrypto, wdReqMessage -> {
            handleWifiStateAck(wdReqMessage);
        }, new WDNotifyCallback() {
            @Override
            public void onNotifyFailure(BleException exception) {
                // Reported to the Wi-Fi state caller with the BLE error code, as a write failure is.
                WDReqMessage message = new WDReqMessage();
                message.code = exception.getCode();
                handler.obtainMessage(MSG_ON_LOAD_TIMEOUT, message).sendToTarget();
            }

            @Override
            public void onSuccess() {
                sendGetWifiState();
            }

            @Override
            public void onCharacteristicChanged(byte[] ack) {
                Ilog.d(TAG, "onCharacteristicChanged: " + Arrays.toString(ack));
            }
        });
    }


    /**
     * 订阅并发送 wifi信息
     */
    public final void subscribeConfigWifi(WifiInfo wifiInfo) {
        WDReqMessage wdReqMessage = new WDReqMessage();
        // A new message object is filled in and posted for every matching reply.
        wdConnection.subscribe(wdReqMessage, bleCrypto, configMessage -> {
            WDReqMessage resultMessage = new WDReqMessage();
            byte[] payload = configMessage.payload;
            Ilog.i(TAG, "onLoad: configWifiPackData " + HexUtil.printBytesToHexString(payload));
            boolean matched = PacketParser.isValidFrame(payload, BleMessageCodec.CMD_GROUP, BleMessageCodec.CMD_WIFI_CONFIG);
            //判断设置成功
            if (matched) {
                // A config ack with success state is passed in cbContext, and any other state
                // becomes the code. Both outcomes reach configListener.onSuccess through
                // MSG_ON_SUCCESS_CONFIG.
                BaseAck baseAck = BleMessageCodec.parseConfigWifiAck(payload);
                if (baseAck.isSuccess()) {
                    resultMessage.cbContext = baseAck;
                } else {
                    resultMessage.code = baseAck.getState();
                }
                handler.obtainMessage(MSG_ON_SUCCESS_CONFIG, resultMessage).sendToTarget();
                return;
            }
            //判断通知token回复
            matched = PacketParser.isValidFrame(payload, BleMessageCodec.CMD_GROUP, BleMessageCodec.CMD_NOTIFY_TOKEN);
            if (matched) {
                NotifyTokenDevACK notifyTokenDevAck = BleMessageCodec.parseNotifyTokenAck(payload);
                Ilog.d(TAG, "onLoad: notifyToken " + notifyTokenDevAck.toString());
                if (notifyTokenDevAck.isSuccess()) {
                    resultMessage.cbContext = notifyTokenDevAck;
                } else {
                    resultMessage.code = notifyTokenDevAck.getState();
                }
                handler.obtainMessage(MSG_ON_SUCCESS_CONFIG, resultMessage).sendToTarget();
            }

        }, new WDNotifyCallback() {
            @Override
            public void onNotifyFailure(BleException exception) {
                notifyConfigOnFailure(new ILBleAuthException(exception.getDescription(), exception.getCode()));
            }

            @Override
            public void onSuccess() {
                // The Wi-Fi info is written only after the subscription succeeds, so replies are
                // already being listened for when the request goes out.
                sendWifiInfo(wifiInfo);
            }

            @Override
            public void onCharacteristicChanged(byte[] ack) {
                Ilog.d(TAG, "subscribeConfigWifi onCharacteristicChanged: " + Arrays.toString(ack));
            }
        });
    }


    @Override
    public void configWifiBleHelper(ILBlePeripheral peripheral, WifiInfo wifiInfo, IBleWifiConfigListener configListener) {
        this.configListener = configListener;
        this.wifiInfo = wifiInfo;
        this.peripheral = peripheral;
        // Without a connection to this peripheral, the flow ends with EXC_ERROR_BLE_NOT_LOGIN and
        // nothing is subscribed.
        boolean connect = wdConnection.isConnect(peripheral);
        Ilog.i(TAG, " connect " + connect);
        if (connect) {
            subscribeConfigWifi(wifiInfo);
        } else {
            configListener.onFailure(BleErrorConst.EXC_ERROR_BLE_NOT_LOGIN);
        }
    }


    @Override
    public void deviceNeedWifi(WDMsgListener listener) {
        this.msgListener = listener;
        // Without a connection, the listener is answered at once with ERROR_BLE_NOT_LOGIN as code,
        // and no subscription or polling starts.
        if (wdConnection.isConnect(peripheral)) {
            subscribeWifiState();
        } else {
            WDReqMessage wdReqMessage = new WDReqMessage();
            wdReqMessage.code = BleErrorConst.ERROR_BLE_NOT_LOGIN;
            listener.onLoad(wdReqMessage);
        }
    }

}
