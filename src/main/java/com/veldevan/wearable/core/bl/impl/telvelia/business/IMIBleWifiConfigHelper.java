/*
 * Drives Wi-Fi provisioning of a connected BLE device and queries its Wi-Fi state over the shared
 * connection. init must run first to obtain the connection and crypto. configWifiBleHelper stores
 * the device, Wi-Fi info and listener, subscribes to device notifications, and writes the Wi-Fi
 * packet only once the subscription succeeds. deviceNeedWifi follows the same subscribe-then-write
 * pattern to request the Wi-Fi state, and checks the device stored by the last configWifiBleHelper
 * call. Incoming ACKs are matched by function and sub-function ID and turned into listener calls,
 * some made directly and some posted through a Handler.
 */
package com.veldevan.wearable.core.bl.impl.telvelia.business;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.annotation.NonNull;

import com.veldevan.independent.bean.WifiInfo;
import com.veldevan.wearable.core.bl.IWDConnection;
import com.veldevan.wearable.core.bl.WDManager;
import com.veldevan.wearable.core.bl.auth.BleAuthException;
import com.veldevan.wearable.core.bl.bean.WDConnectDevInfo;
import com.veldevan.wearable.core.bl.bean.WDReqMessage;
import com.veldevan.wearable.core.bl.business.IBleWifiConfigHelper;
import com.veldevan.wearable.core.bl.impl.telvelia.BleErrorConst;
import com.veldevan.wearable.core.bl.impl.telvelia.BleMessage;
import com.veldevan.wearable.core.bl.impl.telvelia.auth.crypto.ImiBleCrypto;
import com.veldevan.wearable.core.bl.impl.telvelia.auth.message.bean.BaseAck;
import com.veldevan.wearable.core.bl.impl.telvelia.auth.message.bean.NotifyTokenDevACK;
import com.veldevan.wearable.core.bl.impl.telvelia.auth.message.bean.WifiStateAck;
import com.veldevan.wearable.core.bl.impl.telvelia.datapackage.DataStack;
import com.veldevan.wearable.core.bl.listener.WDMsgListener;
import com.veldevan.wearable.core.bl.listener.WDNotifyCallback;
import com.veldevan.wearable.core.bl.listener.WDWriteListener;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.utils.HexUtil;
import com.fentaria.loglib.Ilog;

import java.util.Arrays;

public class IMIBleWifiConfigHelper implements IBleWifiConfigHelper {

    private static final String TAG = "IMIBleWifiConfigHelper";

    /**
     * Codes 100 and 101 route to mNeedWifiListener, 102 and 103 to mConfigListener, through the
     * Handler.
     */
    private final static int MSG_NEED_WIFI_SUCCESS = 100;
    private final static int MSG_NEED_WIFI_NOTIFY = 101;//  need wifi notify code error

    private final static int MSG_CONFIG_WIFI_FAIL = 102;
    private final static int MSG_CONFIG_WIFI_SUCCESS = 103;


    /**
     * Each call replaces these, so only the most recent caller of configWifiBleHelper or
     * deviceNeedWifi receives results.
     */
    private WDMsgListener mNeedWifiListener;
    private IBleWifiConfigListener mConfigListener;

    private IWDConnection mWdConnection;
    private ImiBleCrypto imiBleCrypto;
    private WifiInfo mWifiInfo;
    private WDConnectDevInfo mWdConnectDevInfo;

    /**
     * Bound to the Looper of the thread that constructs the helper, so posted results reach
     * listeners on that thread; returning false lets the Handler's own handleMessage run
     * afterwards.
     */
    private final Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            Ilog.i(TAG, "handleMessage(@" + "  " + msg.toString());
            switch (msg.what) {
                case MSG_NEED_WIFI_SUCCESS:
                case MSG_NEED_WIFI_NOTIFY:
                    mNeedWifiListener.onLoad((WDReqMessage) msg.obj);
                    break;
                case MSG_CONFIG_WIFI_FAIL:
                case MSG_CONFIG_WIFI_SUCCESS:
                    mConfigListener.onSuccess((WDReqMessage) msg.obj);
                    break;
                default:
                    break;
            }
            return false;
        }
    });


    @Override
    public void init(Context context, ImiBleCrypto imiBleCrypto) {
        // Must run before the other methods, since all of them use mWdConnection.
        mWdConnection = WDManager.getInstance().getWDConnection(context);
        this.imiBleCrypto = imiBleCrypto;
    }

    @Override
    public void configWifiBleHelper(WDConnectDevInfo wdConnectDevInfo, WifiInfo wifiInfo, IBleWifiConfigListener listener) {
        mConfigListener = listener;
        mWifiInfo = wifiInfo;
        mWdConnectDevInfo = wdConnectDevInfo;
        // Without a live connection nothing is sent, and the listener gets the not-logged-in error
        // at once.
        boolean isConnect = mWdConnection.isConnect(mWdConnectDevInfo);
        Ilog.i(TAG, " connect " + isConnect);
        if (isConnect) {
            subscribeConfigWifi(wifiInfo);
        } else {
            listener.onFailure(BleErrorConst.EXC_ERROR_BLE_NOT_LOGIN);
        }
    }

    @Override
    public void deviceNeedWifi(WDMsgListener wdMsgListener) {
        mNeedWifiListener = wdMsgListener;
        // Checks the device saved by configWifiBleHelper; if it is not connected, the listener
        // gets a message whose code is ERROR_BLE_NOT_LOGIN instead of a state.
        if(mWdConnection.isConnect(mWdConnectDevInfo)){
            subscribeGetWifiState();
        }else {
            WDReqMessage reqMessage= new WDReqMessage();
            reqMessage.code = BleErrorConst.ERROR_BLE_NOT_LOGIN;
            wdMsgListener.onLoad(reqMessage);
        }
    }
    /*---------------------------------------------配网---------------------------------------------*/

    private void subscribeConfigWifi(WifiInfo wifiInfo) {
        WDReqMessage message = new WDReqMessage();
        // The Wi-Fi packet is written only in onSuccess, so replies are already being listened for
        // before the request goes out.
        mWdConnection.subscribe(message, imiBleCrypto, res -> {
            byte[] data = res.payload;
            Ilog.i(TAG, "onLoad: configWifiPackData " + HexUtil.printBytesToHexString(data));
            // 配网ACK 0c.6
            if (DataStack.isCommonAck(data, BleMessage.FUNC_ID_START_BIND_MSG, BleMessage.SUB_FUNC_ID_CONFIG_WIFI)) {
                // Only states CONNECT_WIFI_FAIL (15) and WIFI_PWD_ERROR (16) trigger a callback,
                // made directly on the notification thread; any other state, success included,
                // produces no call here.
                BaseAck ack = BleMessage.parseAckConfigWifiPackData(data);
                if (ConfigWifiErrorConst.CONNECT_WIFI_FAIL == ack.getState()) {
                    mConfigListener.onFailure(ConfigWifiErrorConst.EXC_ERROR_CONNECT_WIFI_FAIL);
                }
                if (ConfigWifiErrorConst.WIFI_PWD_ERROR == ack.getState()) {
                    mConfigListener.onFailure(ConfigWifiErrorConst.EXC_ERROR_WIFI_INFO_ERROR);
                }
            } else if (DataStack.isCommonAck(data, BleMessage.FUNC_ID_START_BIND_MSG, BleMessage.SUB_FUNC_ID_NOTIFY_BIND_TOKEN)) {
                // A successful token ACK becomes the result's cbContext; otherwise its status byte
                // becomes the result code, for example 0x60 for NOT_OWN_MSG. Either way, the
                // result is posted through the Handler.
                NotifyTokenDevACK notifyToken = BleMessage.parseAckTokenPackData(data);
                Ilog.d(TAG, "onLoad: notifyToken " + notifyToken.toString());
                WDReqMessage result = new WDReqMessage();
                if (notifyToken.isSuccess()) {
                    result.cbContext = notifyToken;
                } else {
                    result.code = notifyToken.getState();
                }
                mHandler.obtainMessage(MSG_CONFIG_WIFI_SUCCESS, result).sendToTarget();
            }
        }, new WDNotifyCallback() {
            @Override
            public void onSuccess() {
                sendWifiInfo(wifiInfo);
            }

            @Override
            public void onNotifyFailure(BleException exception) {
                // A subscription failure is reported directly, wrapping the BLE error's
                // description and code.
                mConfigListener.onFailure(new BleAuthException(exception.getDescription(),exception.getCode()));
            }

            @Override
            public void onCharacteristicChanged(byte[] data) {
                Ilog.d(TAG, "subscribeConfigWifi onCharacteristicChanged: " + Arrays.toString(data));
            }
        });
    }

    /**
     * 设备在线探测
     */
    private void subscribeGetWifiState() {
        WDReqMessage message =new WDReqMessage();
        // Mirrors subscribeConfigWifi: the state query is written only in onSuccess, after
        // notifications are enabled.
        mWdConnection.subscribe(message, imiBleCrypto, res -> {
            byte[] data = res.payload;
            // WiFi状态ACK 0c.05
            if (DataStack.isCommonAck(data, BleMessage.FUNC_ID_START_BIND_MSG, BleMessage.SUB_FUNC_ID_GET_BIND_STATE)) {
                // On success the WifiStateAck goes to the listener as cbContext, and on failure
                // its status goes as code; both are delivered directly rather than through the
                // Handler.
                WifiStateAck wifiStateAck = BleMessage.parseACKWifiStatePackData(data);
                Log.d(TAG, "onLoad: wifiStateAck " + wifiStateAck.toString());
                WDReqMessage wdReqMessage =new WDReqMessage();
                if(wifiStateAck.isSuccess()){
                    wdReqMessage.cbContext = wifiStateAck;
                    mNeedWifiListener.onLoad(wdReqMessage);
                }else {
                    wdReqMessage.code = wifiStateAck.getState();
                    mNeedWifiListener.onLoad(wdReqMessage);
                }
            }
        }, new WDNotifyCallback() {
            @Override
            public void onSuccess() {
                sendGetWifiState();
            }

            @Override
            public void onNotifyFailure(BleException exception) {
                // A subscription failure goes through the Handler with the BLE error code, so the
                // listener runs on the Handler's thread.
                WDReqMessage wdReqMessageException = new WDReqMessage();
                wdReqMessageException.code = exception.getCode();
                mHandler.obtainMessage(MSG_NEED_WIFI_NOTIFY, wdReqMessageException).sendToTarget();
            }

            @Override
            public void onCharacteristicChanged(byte[] data) {
                Log.d(TAG, "onCharacteristicChanged: " + Arrays.toString(data));
            }
        });
    }

    private void sendGetWifiState() {
        WDReqMessage wdReqMessage = new WDReqMessage();
        byte[] getWifiStatePackData = null;
        try {
            getWifiStatePackData = BleMessage.createGetWifiStatePackData();
        } catch (Exception e) {
            e.printStackTrace();
        }
        wdReqMessage.payload = getWifiStatePackData;
        // Write progress is only logged; the answer arrives through the subscription in
        // subscribeGetWifiState, and only a write failure reaches the listener from here, as
        // MSG_NEED_WIFI_NOTIFY.
        mWdConnection.asyncSendRequest(wdReqMessage, imiBleCrypto, new WDWriteListener() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                Log.d(TAG, "onWriteSuccess: " + Arrays.toString(justWrite));
            }

            @Override
            public void onWriteFailure(BleException exception) {
                Log.e(TAG, "sendGetWifiState onWriteFailure: " + exception.toString());
                WDReqMessage wdReqMessageException = new WDReqMessage();
                wdReqMessageException.code = exception.getCode();
                mHandler.obtainMessage(MSG_NEED_WIFI_NOTIFY, wdReqMessageException).sendToTarget();
            }
        });
    }


    private void sendWifiInfo(WifiInfo wifiInfo) {
        WDReqMessage wdReqMessage = new WDReqMessage();
        // The whole Wi-Fi info goes as one payload, and onWriteSuccess then reports progress as
        // current out of total.
        wdReqMessage.payload = BleMessage.createConfigWifiPackData(wifiInfo);
        mWdConnection.asyncSendRequest(wdReqMessage, imiBleCrypto, new WDWriteListener() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                // Only the final report, where current equals total, is logged; with total 3, for
                // example, only the call with current 3 logs.
                if (total != current) {
                    return;
                }
                Ilog.i(TAG, "sendWifiInfo onWriteSuccess: ");
            }

            @Override
            public void onWriteFailure(BleException exception) {
                Ilog.e(TAG, "sendGetWifiState onWriteFailure: " + exception.toString());
                WDReqMessage wdReqMessageException = new WDReqMessage();
                wdReqMessageException.code = exception.getCode();
                // The BLE error code travels in the message's code field, posted through the
                // Handler to the config listener.
                mHandler.obtainMessage(MSG_CONFIG_WIFI_FAIL, wdReqMessageException).sendToTarget();
            }
        });
    }


}
