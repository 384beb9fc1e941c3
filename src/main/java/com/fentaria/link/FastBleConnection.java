/*
 * Adapts the IWDConnection contract onto the FastBle BleManager singleton, one device at a time.
 * startConnect converts the peripheral into a BleDevice and stores it in bleDevice; disConnect,
 * isConnect, subscribe, unsubscribe, writeData and release then act on that stored device, so
 * startConnect must run first. subscribe enables notifications on the fixed service and notify
 * characteristic and optionally decrypts each incoming packet. It hands the packet to
 * PacketParser, whose parsed messages come back through loadListener to the listener saved in
 * notifyListener. Outgoing payloads go through writeData to the fixed write characteristic, with
 * the optional IMsgCrypto handed to FastBle; the heart, sleep, motion, user-info, time and dial
 * methods do nothing or return empty values.
 */
package com.fentaria.link;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.util.Log;

import com.veldevan.link.telvelia.callback.IWDConnection;
import com.veldevan.wearable.core.bl.listener.WDDeviceStateListener;
import com.veldevan.wearable.core.bl.listener.WDMsgListener;
import com.veldevan.wearable.core.bl.listener.WDNotifyCallback;
import com.veldevan.wearable.core.bl.listener.WDWriteListener;
import com.veldevan.link.telvelia.model.ILBleDeviceTransform;
import com.veldevan.link.telvelia.model.ILBlePeripheral;
import com.veldevan.wearable.core.bl.bean.UserInfo;
import com.veldevan.wearable.core.bl.bean.WDReqMessage;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.crypto.IMsgCrypto;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.utils.HexUtil;
import com.fentaria.loglib.Ilog;

import java.util.List;

/**
 * SDK 和蓝牙的连接，使用 FastBle 实现
 */
public class FastBleConnection implements IWDConnection {
    public final static String TAG = "IMIBleConnection";
    /**
     * This service UUID and the two characteristic UUIDs below are passed unchanged to every
     * notify, stopNotify and write call, so both characteristics are looked up under this one
     * service.
     */
    public final String serviceUuid = "4a6e4000-5e16-459a-9e5b-86f23a314181";
    public final String notifyUuid = "4a6e4007-5e16-459a-9e5b-86f23a314181";
    public final String writeUuid = "4a6e4008-5e16-459a-9e5b-86f23a314181";

    public final ILBleDeviceTransform deviceTransform;
    public final Context context;

    public String deviceId;
    /**
     * Set by startConnect and read by every later device operation; it is null until the first
     * startConnect, and each startConnect replaces it.
     */
    public BleDevice bleDevice;
    /**
     * Holds the listener from the latest subscribe; loadListener forwards each parsed message to
     * it, so it has to be set before notifications arrive.
     */
    public WDMsgListener notifyListener;
    public WDMsgListener pendingListener;

    /**
     * Initializes the shared BleManager with this context and tunes it: one reconnect attempt
     * after 5000 ms, a 20000 ms connect timeout and a 5000 ms timeout per operation. Because
     * BleManager.getInstance returns a single shared manager, creating another instance re-applies
     * these settings to that same manager.
     */
    public FastBleConnection(Context context) {
        this.bleDevice = null;
        this.context = context;
        this.deviceTransform = new ILBleDeviceTransform();
        BleManager.getInstance().init(context);
        BleManager.getInstance().enableLog(true)
                .setReConnectCount(1, 5000)
                .setConnectOverTime(20000)
                .setOperateTimeout(5000);
    }

    /**
     * Device state listeners are not supported here; both register and unregister return false
     * without storing the listener.
     */
    @Override
    public boolean regDeviceStateListener(ILBlePeripheral iLBlePeripheral, WDDeviceStateListener wdDeviceStateListener) {
        return false;
    }

    @Override
    public boolean unRegDeviceStateListener(ILBlePeripheral iLBlePeripheral, WDDeviceStateListener wdDeviceStateListener) {
        return false;
    }

    /**
     * The converted device is stored before connecting, which is what ties all later calls to this
     * peripheral. The GATT callbacks map one-to-one onto the caller's listener: failure to
     * onFailed, success to onConnected, and any disconnect, active or not, to onDisConnected.
     */
    @Override
    public void startConnect(final ILBlePeripheral iLBlePeripheral, final IWDConnection.WDConnectListener wdConnectListener) {
        bleDevice = deviceTransform.from(iLBlePeripheral);
        BleManager.getInstance().connect(this.bleDevice, new BleGattCallback() {
            @Override
            public void onStartConnect() {
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                Ilog.e(TAG, "onConnectFail() callback.  BleException :" + exception.toString());
                wdConnectListener.onFailed();
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                // On success the discovered services are only logged; no UUID is checked before
                // onConnected, and the fixed UUID constants are used as they are.
                List<BluetoothGattService> list = gatt.getServices();
                for (BluetoothGattService service : list
                ) {
                    Log.d(TAG, "onConnectSuccess BluetoothGattService = serviceUUID=" + service.getUuid().toString());
                }
                wdConnectListener.onConnected();
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
                wdConnectListener.onDisConnected();
            }
        });

    }

    @Override
    @Deprecated
    public void reConnect() {

    }

    /**
     * The argument is ignored; the device from the last startConnect is disconnected.
     */
    @Override
    public void disConnect(ILBlePeripheral iLBlePeripheral) {
        Ilog.i(TAG, "disConnect()# ");
        BleManager.getInstance().disconnect(bleDevice);
    }

    /**
     * Asks BleManager about the stored bleDevice, not about the peripheral passed in.
     */
    @Override
    public boolean isConnect(ILBlePeripheral iLBlePeripheral) {
        return BleManager.getInstance().isConnected(bleDevice);
    }

    @Override
    public void syncTime(WDDataCallBack wdDataCallBack) {

    }

    @Override
    public void requestAllData(WDDataCallBack wdDataCallBack) {

    }

    @Override
    public void sendClockDialData(byte[] bytes, DialPanCallBack dialPanCallBack) {

    }

    /**
     * Delegates with a null crypto, so incoming packets reach the parser exactly as received.
     */
    @Override
    public boolean subscribe(WDReqMessage wdReqMessage, WDMsgListener wdMsgListener, WDNotifyCallback wdNotifyCallback) {
        return subscribe(wdReqMessage, null, wdMsgListener, wdNotifyCallback);
    }

    /**
     * Stores the message listener, then asks FastBle to enable notifications; notifyCallback hears
     * whether setup succeeded and then receives every packet. The true returned means only that
     * the request was issued, not that notification is enabled.
     */
    @Override
    public boolean subscribe(WDReqMessage wdReqMessage, IMsgCrypto iMsgCrypto, WDMsgListener wdMsgListener, WDNotifyCallback notifyCallback) {
        Ilog.i(TAG, "subscribe()#  iMsgCrypto: " + iMsgCrypto);


        this.notifyListener = wdMsgListener;
        BleManager.getInstance().notify(
                this.bleDevice,
                serviceUuid,
                notifyUuid,
                new BleNotifyCallback() {
                    @Override
                    public void onNotifySuccess() {
                        Ilog.i(TAG, "onNotifySuccess callback. ");
                        notifyCallback.onSuccess();
                    }

                    @Override
                    public void onNotifyFailure(BleException exception) {
                        Ilog.e(TAG, "onNotifyFailure callback. : " + exception.toString());
                        notifyCallback.onNotifyFailure(exception);
                    }

                    @Override
                    public void onCharacteristicChanged(byte[] data) {
                        // 打印收到的数据
                        Ilog.d(TAG, "onCharacteristicChanged callback. " + "raw hex data: " + HexUtil.printBytesToHexString(data));

                        // 有解密器时先解密
                        byte[] decryptedData = null;
                        // With a crypto present the parser sees the output of bleDecryptText
                        // instead of the raw bytes.
                        if (iMsgCrypto != null) {
                            try {
                                decryptedData = iMsgCrypto.bleDecryptText(data);
                            } catch (Exception e) {
                                Ilog.e(TAG, "onCharacteristicChanged Exception: " + e.toString());
                                e.printStackTrace();
                            }
                            PacketParser.parseIncoming(decryptedData, loadListener);

                        } else {
                            PacketParser.parseIncoming(data, loadListener);
                        }
                        // notifyCallback gets the original received bytes, not the decrypted ones,
                        // and only after the parser has run.
                        notifyCallback.onCharacteristicChanged(data);

                    }

                }
        );


        return true;
    }

    /**
     * A single bridge object handed to PacketParser for every packet. It reads notifyListener at
     * call time, so a later subscribe redirects parsed messages without replacing this object.
     */
    public final WDMsgListener loadListener = new WDMsgListener() {
        @Override
        public void onLoad(WDReqMessage wdMsgData) {
            Ilog.i(TAG, "onLoad finish, current: justWrite length: " + wdMsgData.payload.length);
            notifyListener.onLoad(wdMsgData);

        }

    };


    /**
     * Stops notifications on the stored device's notify characteristic; the stopNotify result is
     * only logged, and the method returns false either way. Its arguments are not used.
     */
    @Override
    public boolean unsubscribe(WDReqMessage wdReqMessage, WDMsgListener wdMsgListener) {

        pendingListener = null;
        boolean stopNotifyRet = BleManager.getInstance().stopNotify(bleDevice,
                serviceUuid,
                notifyUuid);
        Ilog.i(TAG, " unsubscribe()# ret: " + stopNotifyRet);
        return false;
    }

    /**
     * Sends without crypto and returns true whatever the write outcome, which arrives through
     * wdWriteListener.
     */
    @Override
    public boolean asyncSendRequest(WDReqMessage wdReqMessage, WDWriteListener wdWriteListener) {
        asyncSendRequest(
                wdReqMessage,
                null,
                wdWriteListener
        );

        return true;
    }

    /**
     * Logs the payload length, counting a null payload as 0, and hands the bytes to writeData; the
     * false return says nothing about the write, whose result comes through wdWriteListener.
     */
    @Override
    public boolean asyncSendRequest(WDReqMessage wdReqMessage, IMsgCrypto iMsgCrypto, final WDWriteListener wdWriteListener) {

        byte[] send = wdReqMessage.payload;
        Ilog.d(TAG, "asyncSendRequest length: " + (send == null ? 0 : send.length));
        writeData(send, iMsgCrypto, wdWriteListener);

        return false;
    }

    /**
     * Passes the bytes and the optional crypto to FastBle's write on the stored device's fixed
     * service and write characteristic. The current and total counts and the bytes just written
     * are forwarded unchanged to the caller's listener, as is a failure's BleException.
     */
    public void writeData(final byte[] justWrite,
                          final IMsgCrypto iMsgCrypto,
                          final WDWriteListener wdWriteListener) {
        BleManager.getInstance().write(this.bleDevice,
                iMsgCrypto,
                serviceUuid,
                writeUuid,
                justWrite,
                new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        Ilog.i(TAG, "onWriteSuccess write success, current: " + current
                                + " total: " + total
                                + " justWrite length: " + justWrite.length);
                        wdWriteListener.onWriteSuccess(current, total, justWrite);
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        Ilog.e(TAG, "onWriteFailure: " + exception.toString());
                        wdWriteListener.onWriteFailure(exception);
                    }
                }
        );

    }

    /**
     * Local heart, sleep and motion lists and user info are not kept by this connection: getters
     * return an empty array or null, and setters discard their input.
     */
    @Override
    public String[] getLocalHeartDataList(String s) {
        return new String[0];
    }

    @Override
    public String[] getLocalSleepDataList(String s) {
        return new String[0];
    }

    @Override
    public String[] getLocalMotionDataList(String s) {
        return new String[0];
    }

    @Override
    public void setLocalHeartDataList(String s, String[] strings) {

    }

    @Override
    public void setLocalSleepDataList(String s, String[] strings) {

    }

    @Override
    public void setLocalMotionDataList(String s, String[] strings) {

    }

    @Override
    public void setUserInfo(String s, UserInfo userInfo) {

    }

    @Override
    public UserInfo getUserInfo(String s) {
        return null;
    }

    /**
     * Disconnects the last connected device if there is one; the null check covers a release
     * before any startConnect.
     */
    @Override
    public void release() {
        Ilog.i(TAG, "release()#  ConnectBleDevice:" + bleDevice);
        if (bleDevice != null) {
            BleManager.getInstance().disconnect(bleDevice);
        }
    }
}
