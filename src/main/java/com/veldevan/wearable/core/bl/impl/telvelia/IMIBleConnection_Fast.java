/*
 * Manages one BLE wearable connection through the FastBle `BleManager` singleton, which the
 * constructor initialises and configures. `startConnect` turns the connection info into a
 * `BleDevice` and stores it in `mConnectBleDevice`. Every later disconnect, write, notify, status
 * and release call uses that stored device, so `startConnect` must run first. Requests are written
 * to one characteristic of the fixed service, and notifications arrive on another. Each
 * notification is decrypted when a crypto is supplied, then fed to `DataStack.parser`, whose
 * finished messages go through `bleDataParserCallback` to the listener passed to `subscribe`. Many
 * interface methods are empty or return fixed values.
 */
package com.veldevan.wearable.core.bl.impl.telvelia;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.util.Log;

import com.veldevan.wearable.core.bl.IWDConnection;
import com.veldevan.wearable.core.bl.bean.UserInfo;
import com.veldevan.wearable.core.bl.bean.WDConnectDevInfo;
import com.veldevan.wearable.core.bl.bean.WDReqMessage;
import com.veldevan.wearable.core.bl.impl.telvelia.bean.IMIBleDeviceTransform;
import com.veldevan.wearable.core.bl.impl.telvelia.datapackage.DataStack;
import com.veldevan.wearable.core.bl.listener.WDDeviceStateListener;
import com.veldevan.wearable.core.bl.listener.WDMsgListener;
import com.veldevan.wearable.core.bl.listener.WDNotifyCallback;
import com.veldevan.wearable.core.bl.listener.WDWriteListener;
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

public class IMIBleConnection_Fast implements IWDConnection {

    private final static String TAG = "IMIBleConnection";

    private final Context applicationContext;

    /**
     * Listener from the latest `subscribe` call. `bleDataParserCallback` forwards every parsed
     * message to it, so it must be set before any notification is parsed.
     */
    private WDMsgListener mNotifyMsgCallback;

    private String mIdentifier;
    private WDMsgListener mWDMsgListener;

    /**
     * These three UUIDs are the service, then the characteristic passed to `notify`/`stopNotify`,
     * then the characteristic passed to `write`.
     */
    private final String mServiceID = "4a6e4000-5e16-459a-9e5b-86f23a314181";
    private final String mNotifyServiceID = "4a6e4007-5e16-459a-9e5b-86f23a314181";
    private final String mWriteServiceID = "4a6e4008-5e16-459a-9e5b-86f23a314181";
    private final IMIBleDeviceTransform mIMIBleDeviceTransform;
    /**
     * Set by `startConnect` and never cleared here. Before the first connect it is null, and
     * `release` is then the only method that checks for that.
     */
    private BleDevice mConnectBleDevice = null;

    public IMIBleConnection_Fast(Context context) {
        applicationContext = context;
        mIMIBleDeviceTransform = new IMIBleDeviceTransform();

        // `init` comes first so the following settings apply to the initialised singleton: one
        // reconnect attempt after 5000 ms, a 20000 ms connect timeout and a 5000 ms operation
        // timeout.
        BleManager.getInstance().init(applicationContext);
        BleManager.getInstance()
                .enableLog(true)
                .setReConnectCount(1, 5000)
                .setConnectOverTime(20000)
                .setOperateTimeout(5000);

    }

    @Override
    public void startConnect(WDConnectDevInfo devInfo, WDConnectListener listener) {

        // Replacing the stored device here means a second `startConnect` redirects all later
        // writes and notifications to the new device.
        mConnectBleDevice = mIMIBleDeviceTransform.from(devInfo);
        BleManager.getInstance().connect(mConnectBleDevice, new BleGattCallback() {

            @Override
            public void onStartConnect() {

            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                listener.onFailed();
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                // Logs each discovered service UUID, which helps check that `mServiceID` is
                // present on the device.
                List<BluetoothGattService> services = gatt.getServices();
                for (BluetoothGattService service : services) {
                    Log.d(TAG, "onConnectSuccess BluetoothGattService = serviceUUID=" + service.getUuid().toString());
                }
                listener.onConnected();
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice bleDevice, BluetoothGatt gatt, int status) {
                // Reported the same way whether the disconnect was requested locally or not;
                // `isActiveDisConnected` is ignored.
                listener.onDisConnected();
            }
        });

    }

    @Override
    @Deprecated
    public void reConnect() {
    }

    @Override
    public void disConnect(WDConnectDevInfo wdDev) {
        // The `wdDev` argument is ignored; the device stored by `startConnect` is the one
        // disconnected.
        Ilog.i(TAG, "disConnect()# ");
        BleManager.getInstance().disconnect(mConnectBleDevice);

    }

    @Override
    public boolean asyncSendRequest(WDReqMessage message, WDWriteListener writeListener) {
        // Delegates with no crypto and returns true whatever the write outcome, which arrives
        // later through `writeListener`.
        asyncSendRequest(message, null, writeListener);
        return true;
    }

    @Override
    public boolean asyncSendRequest(WDReqMessage message, IMsgCrypto iMsgCrypto, WDWriteListener writeListener) {
        byte[] justWrite = message.payload;
        Ilog.d(TAG, "asyncSendRequest: " + HexUtil.printBytesToHexString(justWrite));
        // Both branches pass `iMsgCrypto` through unchanged, so a null crypto and a real one take
        // the same call. The return value is false in either case.
        if (iMsgCrypto == null) {
            sendDataPackage(justWrite, null, writeListener);
        } else {
            sendDataPackage(justWrite, iMsgCrypto, writeListener);
        }
        return false;
    }

    /**
     * Writes the data to the write characteristic, passing the crypto (may be null) to the BLE layer.
     *
     * @param justWrite     data to write
     * @param iMsgCrypto    crypto, or null
     * @param writeListener receives the write result
     */
    public void sendDataPackage(byte[] justWrite, IMsgCrypto iMsgCrypto, WDWriteListener writeListener) {
        // `writeListener` must be non-null because both callbacks call it directly. The
        // current/total counts and the bytes are forwarded unchanged.
        BleManager.getInstance().write(
                mConnectBleDevice,
                iMsgCrypto,
                mServiceID,
                mWriteServiceID,
                justWrite,
                new BleWriteCallback() {

                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        Ilog.i(TAG, "onWriteSuccess write success, current: " + current + " total: " + total + " justWrite: " + HexUtil.formatHexString(justWrite, true));
                        writeListener.onWriteSuccess(current, total, justWrite);
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        Ilog.e(TAG, "onWriteFailure: " + exception.toString());
                        writeListener.onWriteFailure(exception);
                    }
                }
        );
    }


    @Override
    public boolean subscribe(WDReqMessage message, WDMsgListener msgCallback, WDNotifyCallback callback) {
        // Subscribes without a crypto, so notification bytes go to the parser exactly as received.
        return subscribe(message, null, msgCallback, callback);
    }

    @Override
    public boolean subscribe(WDReqMessage message, IMsgCrypto iMsgCrypto, WDMsgListener msgCallback, WDNotifyCallback callback) {
        Ilog.i(TAG, "subscribe()#  iMsgCrypto: " + iMsgCrypto);
        // Stored before `notify` is issued, so a notification arriving right after success already
        // has a target.
        this.mNotifyMsgCallback = msgCallback;

        //获取特征值的uuid 和serviceuuid
        BleManager.getInstance().notify(
                mConnectBleDevice,
                mServiceID,
                mNotifyServiceID,
                new BleNotifyCallback() {

                    @Override
                    public void onNotifySuccess() {
                        Ilog.i(TAG, "onNotifySuccess callback. ");
                        callback.onSuccess();
                    }

                    @Override
                    public void onNotifyFailure(BleException exception) {
                        Ilog.e(TAG, "onNotifyFailure callback. : " + exception.toString());
                        callback.onNotifyFailure(exception);
                    }

                    @Override
                    public void onCharacteristicChanged(byte[] data) {
                        Ilog.d(TAG, "onCharacteristicChanged callback. raw hex data: " + HexUtil.printBytesToHexString(data));
                        // The crypto is captured per subscription. If `bleDecryptText` throws,
                        // `realData` stays null and that null is what the parser receives.
                        if (iMsgCrypto != null) {
                            byte[] realData = null;
                            try {
                                realData = iMsgCrypto.bleDecryptText(data);
                            } catch (Exception e) {
                                Ilog.e(TAG, "onCharacteristicChanged Exception: " + e.toString());
                                e.printStackTrace();
                            }
                            DataStack.parser(realData, bleDataParserCallback);
                        } else {
                            DataStack.parser(data, bleDataParserCallback);
                        }
                        // The raw, undecrypted bytes go to `callback` only after parsing, so
                        // parsed messages reach `mNotifyMsgCallback` before this raw copy.
                        callback.onCharacteristicChanged(data);
                    }
                }
        );
        return true;
    }

    @Override
    public boolean unsubscribe(WDReqMessage message, WDMsgListener msgCallback) {
        mWDMsgListener = null;
        // Stops the same service/characteristic pair `subscribe` enabled and logs the result of
        // `stopNotify`. The method itself always returns false.
        Ilog.i(TAG, " unsubscribe()# ret: " + BleManager.getInstance().stopNotify(mConnectBleDevice, mServiceID, mNotifyServiceID));
        return false;
    }

    @Override
    public boolean isConnect(WDConnectDevInfo WDConnectDevInfo) {
        // Ignores its argument and reports the connection state of the stored device.
        return BleManager.getInstance().isConnected(mConnectBleDevice);
    }


    @Override
    public void syncTime(final WDDataCallBack wdDataCallBack) {

    }

    @Override
    public void requestAllData(final WDDataCallBack wdDataCallBack) {

    }

    @Override
    public void sendClockDialData(byte[] muiltData, DialPanCallBack wdDataCallBack) {

    }

    @Override
    public void release() {
        Ilog.i(TAG, "release()#  ConnectBleDevice:" + mConnectBleDevice);
        // Skips the disconnect when `startConnect` never ran. The stored device is kept, so a
        // later `startConnect` still replaces it.
        if (mConnectBleDevice != null) {
            BleManager.getInstance().disconnect(mConnectBleDevice);
        }
    }

    @Override
    public UserInfo getUserInfo(String securityKey) {
        return null;
    }

    @Override
    public boolean regDeviceStateListener(WDConnectDevInfo device, WDDeviceStateListener deviceStateListener) {
        return false;
    }

    @Override
    public boolean unRegDeviceStateListener(WDConnectDevInfo device, WDDeviceStateListener deviceStateListener) {
        return false;
    }


    /**
     * Each of these getters returns a new empty array rather than null; the matching setters
     * discard their input.
     */
    @Override
    public String[] getLocalMotionDataList(String address) {
        return new String[]{};
    }

    @Override
    public void setLocalMotionDataList(String address, String[] localMotionDataList) {
    }

    @Override
    public String[] getLocalSleepDataList(String address) {
        return new String[]{};
    }

    @Override
    public void setLocalSleepDataList(String address, String[] sleepDataList) {

    }

    @Override
    public String[] getLocalHeartDataList(String address) {
        return new String[]{};
    }

    @Override
    public void setLocalHeartDataList(String address, String[] localHeartDataList) {

    }

    @Override
    public void setUserInfo(String address, UserInfo userInfo) {
    }


    /**
     * Receives complete messages assembled by `DataStack.parser` from one or more notifications,
     * logs the payload, and hands the message to `mNotifyMsgCallback`.
     */
    private final WDMsgListener bleDataParserCallback = new WDMsgListener() {

        @Override
        public void onLoad(WDReqMessage message) {
            byte[] justWrite = message.payload;
            Ilog.i(TAG, "onLoad finish, current: justWrite: " + HexUtil.printBytesToHexString(justWrite));
            mNotifyMsgCallback.onLoad(message);
        }
    };
}
