/*
 * Runs BLE login and registration of a device over a shared connection, with each step started
 * from the callback of the one before. Login finds the mac (from the cloud by device id if it is
 * missing), scans for it, connects with retries and subscribes. It then writes a login pack,
 * builds an ECDH pair from the ack, fetches a token from the cloud, writes it, and reports success
 * on the token ack. Registration connects, subscribes and writes a bind header; later acks request
 * LMTK, write a commit under a timeout, write the key pack and confirm with the cloud. Fields
 * carry keys, names and results between steps, and every failure goes through
 * notifyAuthStateFailure.
 */
package com.fentaria.link;

import android.bluetooth.le.ScanFilter;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.veldevan.common.application.BaseApp;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.iot.exception.ILBindState;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.link.constant.BleErrorConst;
import com.veldevan.link.telvelia.ILWDManager;
import com.veldevan.link.telvelia.auth.IAuthProvider;
import com.veldevan.link.telvelia.auth.crypto.ILBleCrypto;
import com.veldevan.link.telvelia.auth.message.bean.BaseAck;
import com.veldevan.wearable.core.bl.impl.telvelia.auth.message.bean.BindDevACK;
import com.veldevan.wearable.core.bl.impl.telvelia.auth.message.bean.LoginDevACK;
import com.veldevan.wearable.core.bl.impl.telvelia.auth.message.bean.WifiStateAck;
import com.veldevan.link.telvelia.business.IBleWifiConfigHelper;
import com.veldevan.link.telvelia.business.ILBleWifiConfigHelper;
import com.veldevan.link.telvelia.callback.IAuthProviderListener;
import com.veldevan.link.telvelia.callback.IAuthStateListener;
import com.veldevan.link.telvelia.callback.IWDConnection;
import com.veldevan.wearable.core.bl.listener.WDNotifyCallback;
import com.veldevan.wearable.core.bl.listener.WDWriteListener;
import com.veldevan.link.telvelia.exception.ILBleAuthException;
import com.veldevan.link.telvelia.model.ILBlePeripheral;
import com.veldevan.wearable.core.bl.impl.telvelia.req.bean.LMTKResult;
import com.veldevan.wearable.core.bl.impl.telvelia.req.bean.TKResult;
import com.veldevan.wearable.core.bl.bean.WDReqMessage;
import com.veldevan.link.protocol.IBluetoothDevScanner;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.utils.HexUtil;
import com.fentaria.loglib.Ilog;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class BleAuthProvider implements IAuthProvider {

    public static final String TAG = "IMIAuthProvider";
    /**
     * The handler treats any message as a commit timeout, so removeMessages with this value is how
     * the pending timer is cancelled.
     */
    public static final int MSG_COMMIT_TIMEOUT = 1;
    /**
     * 30 000 ms, the wait for the device's commit ack; requestLmtk's success passes it to
     * sendDeviceCommit.
     */
    public static final int DEFAULT_TIMEOUT_MS = 30 * 1000;
    /**
     * Application context
     */
    public Context context;
    /**
     * Listen event for bind result ack
     */
    public IAuthProviderListener listener;
    /**
     * Listen event for login and register device
     */
    public IAuthStateListener stateListener;
    /**
     * BLE peripheral object
     */
    public ILBlePeripheral peripheral;
    /**
     * Bluetooth cryptography object
     */
    public ILBleCrypto crypto;
    /**
     * App encryption object
     */
    public ILBleCrypto.AppCryptoBean appCryptoBean = null;
    /**
     * Model name
     */
    public String model = "";
    /**
     * Device name
     */
    public String deviceName = "";
    /**
     * Connect retry count
     */
    public int retryCount = 0;
    /**
     * Device info
     */
    public DeviceInfo deviceInfo;
    /**
     * app public key
     */
    public String appPublicKey;
    /**
     * app secret text
     */
    public String appSecretText;
    /**
     * cloud signature
     */
    public String cloudSignature;
    /**
     * lmtk result
     */
    public LMTKResult lmtkResult;

    /**
     * Code of the most recent failure, set in notifyAuthStateFailure and reset to 0 by
     * registerDevice; the commit ack branch of handleDeviceAck stops when it equals 2.
     */
    public int errorCode;
    /**
     * Last value passed to notifyState, for example IMIBindVerifyMode_Ack after the commit is
     * fully written and IMIBindVerifyMode_Fin after its ack; reset to 0 by registerDevice.
     */
    public int state;
    /**
     * Posted messages run on the looper of the thread that creates this provider, so the timeout
     * failure is delivered there.
     */
    public final Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // only the device commit timeout is ever posted
            notifyAuthStateFailure(BleErrorConst.EXC_WAIT_DEV_COMMIT_TIMEOUT);
        }
    };

    /**
     * Says to Connect device.
     *
     * @param context          context object
     * @param blePeripheral    BLE device object
     * @param authStateListener listen device state event
     */
    @Override
    public void loginDevice(Context context, ILBlePeripheral blePeripheral, final IAuthStateListener authStateListener) {
        Ilog.i(TAG, "loginBleDev called." + "   blePeripheral " + blePeripheral.toString() + " authStateListener  "
                + authStateListener);
        // An extData that is not a DeviceInfo throws here, before any listener is stored, so the
        // caller gets an exception rather than an onFailure call.
        final Object extData = blePeripheral.getExtData();
        if (extData instanceof DeviceInfo) {
            deviceInfo = (DeviceInfo) extData;
            model = deviceInfo.getModel();
        } else {
            throw new IllegalArgumentException("please set extData from DeviceInfo or mac");
        }
        stateListener = authStateListener;
        peripheral = blePeripheral;

        // With a mac already set, the scan starts at once; otherwise the mac is fetched from the
        // cloud by device id and written back to the peripheral before scanning.
        if (!TextUtils.isEmpty(blePeripheral.getDevMac())) {
            startScanAndLogin(context, blePeripheral);
        } else {
            final String deviceId = deviceInfo.getDeviceId();
            if (TextUtils.isEmpty(deviceId)) { // the device id is needed to look up the mac
                notifyAuthStateFailure(BleErrorConst.EXC_PK_DN_NULL);
                return;
            }
            BleApiImpl.getInstance().getDeviceExtraInfo(deviceId, new ILCallback<Map<String, String>>() {
                @Override
                public void onSuccess(Map<String, String> data) {
                    // The cloud result is read under the key "mac"; a missing or empty value fails
                    // with EXC_ERROR_INVALID_PARAM instead of scanning with no address.
                    String mac = data.get("mac");
                    if (TextUtils.isEmpty(mac)) {
                        notifyAuthStateFailure(BleErrorConst.EXC_ERROR_INVALID_PARAM);
                        return;
                    }
                    blePeripheral.setDevMac(mac);
                    startScanAndLogin(context, blePeripheral);
                }

                @Override
                public void onFailed(ILException errorInfo) {
                    notifyAuthStateFailure(new ILBleAuthException(errorInfo.getMessage(), errorInfo.getCode()));
                }
            });
        }
    }

    /**
     * Says to Create a link connect for registered device.
     *
     * @param context                 application context
     * @param blePeripheral           BLE device object
     * @param authRegisterDevListener listen register device event
     */
    @Override
    public void registerDevice(Context context, ILBlePeripheral blePeripheral, final IAuthStateListener authRegisterDevListener) {
        // Clearing errorCode matters because the commit ack branch stops when errorCode equals 2;
        // a code left over from an earlier run would otherwise stop this registration at that
        // point.
        state = 0;
        errorCode = 0;
        //1. check
        final Object extData = blePeripheral.getExtData();
        if (extData instanceof DeviceInfo) {
            deviceInfo = (DeviceInfo) extData;
            model = deviceInfo.getModel();
        } else {
            throw new IllegalArgumentException("please set extData from device Info");
        }

        // getWdConnection reads this field, so it is assigned before the connection is looked up
        // below.
        this.context = context;
        stateListener = authRegisterDevListener;
        peripheral = blePeripheral;

        // Unlike connectDevice, a failed connect here is not retried; every connect outcome other
        // than onConnected ends the registration with a failure.
        IWDConnection wdConnection = getWdConnection();
        wdConnection.startConnect(blePeripheral, new IWDConnection.WDConnectListener() {
            @Override
            public void onConnected() {
                // Connecting leads to the subscribe step, whose success writes the bind header, so
                // the next expected event is the bind ack in handleDeviceAck.
                callSubscribeRegisterDevice();
            }

            @Override
            public void onDisConnected() {
                notifyAuthStateFailure(BleErrorConst.EXC_DISCONNECT);
            }

            @Override
            public void onFailed() {
                notifyAuthStateFailure(BleErrorConst.EXC_CONNECT_FAIL);
            }
        });
    }

    /**
     * Says to determine whether you have successfully logged in
     *
     * @return result: Y/N
     */
    @Override
    public boolean isLogin() {
        // All four must hold. Within this class crypto is set only by createAppCrypto, so a
        // connected peripheral that never got through key creation does not count as logged in.
        return peripheral != null
                && getWdConnection() != null
                && crypto != null
                && getWdConnection().isConnect(peripheral);
    }

    /**
     * Says to subscribe to device notifications while registering
     */
    public final void subscribeRegisterDevice() {
        Ilog.d(TAG, " subscribeRegisterDevice()# called. ");
        // An empty request is used for the subscription; device notifications arrive as messages
        // passed to handleDeviceAck.
        WDReqMessage reqMessage = new WDReqMessage();
        getWdConnection()
                .subscribe(reqMessage,
                        this::handleDeviceAck,
                        new WDNotifyCallback() {
                            @Override
                            public void onCharacteristicChanged(byte[] data) {
                                Log.d(TAG, "onCharacteristicChanged: " + HexUtil.printBytesToHexString(data));
                            }

                            @Override
                            public void onNotifyFailure(BleException exception) {
                                notifyAuthStateFailure(new ILBleAuthException(exception.getDescription(), exception.getCode()));
                            }

                            @Override
                            public void onSuccess() {
                                Ilog.d(TAG, " subscribeRegisterDevice onSuccess()# callback");
                                // The bind header is written only after notifications are enabled,
                                // so the ack handler is subscribed before the device is asked to
                                // reply.
                                callSendStartBind();
                            }
                        });

    }

    /**
     * Says to subscribe to device notifications while logging in
     */
    public final void subscribeLoginDevice() {
        // Same pattern as subscribeRegisterDevice, but notifications go to handleLoginAck and a
        // successful subscribe writes the login pack instead of the bind header.
        WDReqMessage reqMessage = new WDReqMessage();
        getWdConnection()
                .subscribe(reqMessage,
                        this::handleLoginAck,
                        new WDNotifyCallback() {
                            @Override
                            public void onCharacteristicChanged(byte[] data) {
                                Log.d(TAG, "onCharacteristicChanged: " + HexUtil.printBytesToHexString(data));
                            }

                            @Override
                            public void onNotifyFailure(BleException exception) {
                                notifyAuthStateFailure(new ILBleAuthException(exception.getDescription(), exception.getCode()));
                            }

                            @Override
                            public void onSuccess() {
                                callSendSecretRequest();
                            }
                        });

    }

    /**
     * Says to Releasing resources
     */
    @Override
    public void release() {
        Ilog.i(TAG, "release()#");
        // release tears down the shared connection itself, unlike logout, which only disconnects
        // the peripheral; the pending commit timer is cancelled so it does not report a failure
        // after the teardown.
        if (getWdConnection() != null) {
            getWdConnection().release();
        }
        handler.removeMessages(MSG_COMMIT_TIMEOUT);
        // With the listeners null, callbacks from requests still in flight run but report to no
        // one; isLogin turns false because peripheral and crypto are cleared.
        stateListener = null;
        listener = null;
        peripheral = null;
        crypto = null;
        appCryptoBean = null;
        appPublicKey = null;
        appSecretText = null;
        cloudSignature = null;
        deviceInfo = null;
    }

    /**
     * Says to Connection device
     *
     * @param blePeripheral BLE device object
     */
    public final void connectDevice(final ILBlePeripheral blePeripheral) {
        // A null connection is taken to mean the provider was released, so retries stop quietly
        // without reporting a failure.
        if (getWdConnection() == null) {
            Ilog.i(TAG, "Ble Has been release -> return.");
            return;
        }
        getWdConnection().startConnect(blePeripheral, new IWDConnection.WDConnectListener() {
            @Override
            public void onConnected() {
                callSubscribeLoginDevice();
            }

            @Override
            public void onDisConnected() {
                notifyAuthStateFailure(BleErrorConst.EXC_DISCONNECT);
            }

            @Override
            public void onFailed() {
                // retryCount is reset to 0 by each scan hit, so a login makes up to four connect
                // attempts: failures at counts 0, 1 and 2 bump the count and retry, and the
                // failure at 3 reports EXC_ERROR_CONNECT_TIMEOUT.
                if (retryCount >= 3) {
                    notifyAuthStateFailure(BleErrorConst.EXC_ERROR_CONNECT_TIMEOUT);
                } else {
                    retryCount++;
                    connectDevice(blePeripheral);
                }
            }
        });
    }

    /**
     * Says to Scan and login device
     *
     * @param context       application context
     * @param blePeripheral BLE device object
     */
    public final void startScanAndLogin(Context context, ILBlePeripheral blePeripheral) {
        if (TextUtils.isEmpty(blePeripheral.getDevMac())) {
            notifyAuthStateFailure(BleErrorConst.EXC_ERROR_INVALID_PARAM);
            return;
        }
        // An existing login (see isLogin) skips the scan and reports success again with the stored
        // crypto, model and device name.
        if (isLogin()) {
            Ilog.i(TAG, " 已经登录成功 无需再次登录，直接返回登录成功的数据");
            applyLoginData();
            return;
        }

        IBluetoothDevScanner bleDevScanner = ILWDManager.getInstance().getBluetoothDevScanner(context);
        // The scan runs for 10 000 ms and matches only the peripheral's mac, through a single
        // ScanFilter built in the supplier.
        bleDevScanner.startScan(() -> {
            List<ScanFilter> scanFilters = new ArrayList<>();
            ScanFilter scanFilter = new ScanFilter
                    .Builder()
                    .setDeviceAddress(blePeripheral.getDevMac())
                    .build();
            scanFilters.add(scanFilter);
            return scanFilters;
        }, 10 * 1000L, new IBluetoothDevScanner.IBluetoothDevListener() {
            @Override
            public void onScanData(final ILBlePeripheral blePeripheral) {
                // A found device restarts the retry budget before connecting; the peripheral
                // delivered by the scan, not the one passed in, is the one connected.
                retryCount = 0;
                callConnectDevice(blePeripheral);
            }

            @Override
            public void onError(int errorCode, String errorInfo) {
                notifyAuthStateFailure(new ILBleAuthException(errorInfo, errorCode));
            }

            @Override
            public void onFinish(List<ILBlePeripheral> blePeripherals) {
                // onFinish reports only when nothing matched; a non-empty result leaves the
                // outcome to the connect already started from onScanData.
                if (blePeripherals.isEmpty()) {
                    notifyAuthStateFailure(BleErrorConst.EXC_CODE_SCAN_DEVICE_NOT_FOUND);
                }
            }
        });
    }

    /**
     * The private call* methods forward to the public steps of matching name; the callbacks and
     * ack handlers reach those steps through them.
     */
    private void callSubscribeRegisterDevice() {
        subscribeRegisterDevice();
    }

    private void callSubscribeLoginDevice() {
        subscribeLoginDevice();
    }

    private void callSendSecretRequest() {
        sendSecretRequest();
    }

    private void callNotifyLoginSuccess(ILBlePeripheral blePeripheral, ILBleCrypto crypto) {
        notifyLoginSuccess(blePeripheral, crypto);
    }

    private void callNotifyAuthStateFailure(ILBleAuthException exception) {
        notifyAuthStateFailure(exception);
    }

    private void callConnectDevice(ILBlePeripheral blePeripheral) {
        connectDevice(blePeripheral);
    }

    private void callSendStartBind() {
        sendStartBind();
    }

    private void callNotifyState(int state) {
        notifyState(state);
    }

    private void callNotifyComplete(Object message) {
        notifyComplete(message);
    }

    private void callSendLoginResult(String publicKey, String secretText, String signature) {
        sendLoginResult(publicKey, secretText, signature);
    }

    private void callSendBindSuccess(boolean success) {
        sendBindSuccess(success);
    }

    private void callSendDeviceCommit(int timeout) {
        sendDeviceCommit(timeout);
    }

    private void callSendChangeBindCrypto(String key, String result, String signature, String cloudResult, String dn) {
        sendChangeBindCrypto(key, result, signature, cloudResult, dn);
    }

    private void callConfirmLmtk(String dn, String pk) {
        confirmLmtk(dn, pk);
    }

    /**
     * Runs after a successful bind ack; callLmtk passes model as pk and deviceName as dn. Key
     * creation from pda comes first, and if it fails createAppCrypto has already reported it, so
     * this just returns.
     */
    public final void requestLmtk(String pk, String dn, String pda, String pdc, String dsign) {
        ILBleCrypto.AppCryptoBean appCryptoBean = createAppCrypto(pda);
        this.appCryptoBean = appCryptoBean;
        if(appCryptoBean==null){
            return;
        }
        // Both key values are sent to the cloud as hex strings and kept; appPublicKey and
        // appSecretText are reused by sendChangeBindCrypto, and appPublicKey also by
        // sendBindSuccess.
        appPublicKey = HexUtil.encodeHexStr(appCryptoBean.getAppPublicKey());
        appSecretText = HexUtil.encodeHexStr(this.appCryptoBean.getAppSecretText());

        Ilog.i(TAG, " getLMTKForCloud()# called. ");
        BleApiImpl.getInstance().getLMTK(dn,
                pk,
                pda,
                pdc,
                dsign,
                appPublicKey,
                appSecretText,
                new ILCallback<LMTKResult>() {
                    // lmtkResult is stored before the commit is written, so when the commit ack
                    // reaches handleDeviceAck its cloud values are already in place.
                    @Override
                    public void onSuccess(LMTKResult data) {
                        //call send device commit
                        lmtkResult = data;
                        //发送返回设备的commit 命令
                        callSendDeviceCommit(DEFAULT_TIMEOUT_MS);
                    }

                    // The third constructor argument, 1002 here, 1003 in confirmLmtk and 1004 in
                    // requestDeviceInitTk, differs for each cloud call that can fail.
                    @Override
                    public void onFailed(ILException errorInfo) {
                        callNotifyAuthStateFailure(new ILBleAuthException(errorInfo.getMessage(), errorInfo.getCode(), 1002));
                    }
                });
    }

    /**
     * Called from handleLoginAck with the ack's dn, model as pk and the app keys just built. The
     * cloud signature returned is stored and, together with the app keys, written to the device as
     * the token pack.
     */
    public final void requestDeviceInitTk(String dn, String pk, String pda, String dsign, String appPublicKey, String appSecretText) {
        BleApiImpl.getInstance().deviceInitTK(dn,
                pk,
                pda,
                dsign,
                appPublicKey,
                appSecretText,
                new ILCallback<TKResult>() {
                    @Override
                    public void onSuccess(TKResult data) {
                        cloudSignature = data.getCloudSignature();
                        if (TextUtils.isEmpty(cloudSignature)) {
                            Ilog.e(TAG, " CloudSignature nul , cloud check please");
                        }
                        // Empty values are only logged; the token pack is written in any case.
                        if (TextUtils.isEmpty(appPublicKey)
                                || TextUtils.isEmpty(appSecretText)
                                || TextUtils.isEmpty(cloudSignature)) {
                            Ilog.e(TAG, "appPublicKey appSecretText appSecretText mCloudSignature  null," + appPublicKey + ","
                                    + appSecretText + ", mCloudSignature");

                        }
                        callSendLoginResult(appPublicKey, appSecretText, cloudSignature);
                    }

                    @Override
                    public void onFailed(ILException errorInfo) {
                        Log.d(TAG, "getLMTKForCloud failed errorInfo: " + errorInfo.getMessage());
                        // Like the other failure paths, this goes through notifyAuthStateFailure,
                        // so the link is closed and the error code is recorded.
                        callNotifyAuthStateFailure(new ILBleAuthException(errorInfo.getMessage(), errorInfo.getCode(), 1004));
                    }
                });
    }

    /**
     * Writes the stored model and deviceName onto the DeviceInfo and attaches it to the
     * peripheral, so the success callback carries them; relies on deviceInfo and peripheral still
     * being set, since release clears both.
     */
    public final void applyLoginData() {
        deviceInfo.setModel(model);
        deviceInfo.setDeviceName(deviceName);
        peripheral.setExtData(deviceInfo);
        callNotifyLoginSuccess(peripheral, crypto);
    }

    /**
     * Success leaves stateListener in place, unlike failure, so a later failure in the same run
     * can still reach the listener.
     */
    public final void notifyLoginSuccess(ILBlePeripheral blePeripheral, ILBleCrypto crypto) {
        if (getStateListener() != null)
            getStateListener().onSuccess(blePeripheral, crypto);
    }

    /**
     * Every failure path comes here: it cancels the commit timer, records the code, reports once
     * and drops the listener, then disconnects through logout. Example: a write failure after a
     * failure was already reported only logs and disconnects again, because stateListener is by
     * then null.
     */
    public final void notifyAuthStateFailure(ILBleAuthException errorInfo) {
        handler.removeMessages(MSG_COMMIT_TIMEOUT);
        errorCode = errorInfo.errorCode;
        Ilog.e(TAG, " notifyAuthStateFailure " + errorInfo);
        if (getStateListener() != null) {
            getStateListener().onFailure(errorInfo);
            stateListener = null;
        }
        logout();
    }

    private IAuthStateListener getStateListener() {
        return stateListener;
    }

    /**
     * state is stored even with no listener, so it still reflects the last stage reached.
     */
    public final void notifyState(int state) {
        Ilog.i(TAG, "notifyState " + state);
        this.state = state;
        if (getStateListener() != null)
            getStateListener().onState(this.state);
    }

    /**
     * Looked up again on every call from ILWDManager with the context field, so all steps share
     * the connection the manager holds for that context.
     */
    public final IWDConnection getWdConnection() {
        return ILWDManager.getInstance().getWDConnection(context);
    }

    public final void sendLoginResult(String publicKey, String secretText, String signature) {
        // The device answers this write with a config token frame, handled in handleLoginAck;
        // write success itself is only logged.
        byte[] tkPack = BleMessageCodec.createConfigTokenPack(publicKey, secretText, signature);
        WDReqMessage reqMessage = new WDReqMessage();
        reqMessage.payload = tkPack;
        getWdConnection().asyncSendRequest(reqMessage, new WDWriteListener() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                Log.d(TAG, "sendLoginResultToDev onWriteSuccess " +
                        "" +
                        " , current: " + current +
                        " total: " + total +
                        " justWrite length: " + justWrite.length);

            }

            @Override
            public void onWriteFailure(BleException exception) {
                Ilog.e(TAG, "onWriteFailure failed errorInfo : " + exception.toString());
                // This also goes through notifyAuthStateFailure, so the link is closed after a
                // failed write.
                callNotifyAuthStateFailure(new ILBleAuthException(exception.getDescription(), exception.getCode()));
            }
        });
    }

    /**
     * listener is set by bindResultAck; the object it receives is the WifiStateAck passed on by
     * handleWifiStateAck.
     */
    public final void notifyComplete(Object message) {
        if (listener != null)
            listener.onComplete(message);
    }

    public final void sendSecretRequest() {
        // Written once the login subscription is active; the device answers with a login frame
        // handled in handleLoginAck.
        byte[] request = BleMessageCodec.createLoginPack();
        WDReqMessage reqMessage = new WDReqMessage();
        reqMessage.payload = request;
        getWdConnection().asyncSendRequest(reqMessage, new WDWriteListener() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                Log.d(TAG, "onWriteSuccess " +
                        "" +
                        " , current: " + current +
                        " total: " + total +
                        " justWrite: " + HexUtil.printBytesToHexString(justWrite));
            }

            @Override
            public void onWriteFailure(BleException exception) {
                Ilog.e(TAG, "onWriteFailure failed errorInfo : " + exception.toString());
                callNotifyAuthStateFailure(new ILBleAuthException(exception.getDescription(), exception.getCode()));
            }
        });
    }

    public final void sendStartBind() {
        // Starts the bind exchange; the answer is handled by the bind frame branch of
        // handleDeviceAck.
        byte[] bindHeader = BleMessageCodec.createBindHeader();
        WDReqMessage reqMessage = new WDReqMessage();
        reqMessage.payload = bindHeader;
        getWdConnection().asyncSendRequest(reqMessage, new WDWriteListener() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                Ilog.d(TAG, "sendStartBindMsg onWriteSuccess " +
                        "" +
                        " , current: " + current +
                        " total: " + total +
                        " justWrite: " + HexUtil.printBytesToHexString(justWrite));
            }

            @Override
            public void onWriteFailure(BleException exception) {
                Ilog.e(TAG, "sendStartBindMsg onWriteFailure failed errorInfo : " + exception.toString());
                callNotifyAuthStateFailure(new ILBleAuthException(exception.getDescription(), exception.getCode()));
            }
        });
    }

    /**
     * Handles notifications on the login path. A frame is checked as a login ack first, then as a
     * config token ack, and a frame that is neither is ignored. A token ack ends the login either
     * way; a successful login ack builds keys and asks the cloud for the token that is then
     * written.
     */
    private void handleLoginAck(final WDReqMessage reqMessage) {
        ILBleAuthException error = null;
        byte[] data = reqMessage.payload;
        // An empty payload is a failure of its own and falls through to the single
        // notifyAuthStateFailure call at the end.
        if (data == null || data.length == 0) {
            error = BleErrorConst.EXC_ACK_DATA_NULL;
        } else {
            Log.d(TAG, "subscribeLoginDevice onLoad payload: " + HexUtil.printBytesToHexString(data));
            //提取协议数据
            boolean isValidSecKeyAck = PacketParser.isValidFrame(data, BleMessageCodec.CMD_GROUP, BleMessageCodec.CMD_LOGIN);
            boolean isValidTokenAck = PacketParser.isValidFrame(data, BleMessageCodec.CMD_GROUP, BleMessageCodec.CMD_CONFIG_TOKEN);

            // error code
            if (!isValidSecKeyAck) {
                if (isValidTokenAck) {
                    BaseAck tokenACK = BleMessageCodec.parseConfigTokenAck(data);
                    if (!tokenACK.isSuccess()) {
                        notifyAuthStateFailure(BleErrorConst.EXC_ACK_LOGIN);
                    } else {
                        applyLoginData();
                    }
                }
                // Any frame that is not a login ack returns here, whether or not it was a token
                // ack.
                return;
            }
            LoginDevACK loginDevACK = BleMessageCodec.parseLoginAck(data);
            if (!loginDevACK.isSuccess()) {
                error = BleErrorConst.EXC_ACK_LOGIN;
                Ilog.i(TAG, "baseAck parseAckLoginPackData" + loginDevACK.getState());
            } else {
                this.appCryptoBean = createAppCrypto(loginDevACK.pda);
                // A null bean means createAppCrypto already reported the failure, so returning
                // avoids a second report.
                if (appCryptoBean == null) {
                    return;
                }

                deviceName = loginDevACK.dn;
                appPublicKey = HexUtil.encodeHexStr(appCryptoBean.getAppPublicKey());
                appSecretText = HexUtil.encodeHexStr(appCryptoBean.getAppSecretText());
                // model goes in the position that requestDeviceInitTk names pk, and deviceName in
                // the dn position.
                requestDeviceInitTk(deviceName, model, loginDevACK.pda, loginDevACK.dsign, appPublicKey, appSecretText);
                return;
            }
        }
        notifyAuthStateFailure(error);
    }

    /**
     * Handles notifications on the register path. Frames are tested in order as bind, device info,
     * commit and device state; each matched branch returns, and a frame matching none is ignored.
     * Each stage's success writes the next request, so on a normal run the acks arrive in the
     * order bind, commit, device info.
     */
    private void handleDeviceAck(WDReqMessage message) {
        byte[] data = message.payload;
        // deviceAck
        boolean deviceAck = PacketParser.isValidFrame(data, BleMessageCodec.CMD_GROUP, BleMessageCodec.CMD_BIND);
        if (deviceAck) {
            BindDevACK bindDevACK = BleMessageCodec.parseBindDevAck(data);
            Ilog.i(TAG, "bindDevACK:" + bindDevACK);
            if (!bindDevACK.isSuccess()) {
                notifyAuthStateFailure(new ILBleAuthException("device ack fail", bindDevACK.getState()));
            } else {
                // deviceName from the bind ack is used later by the non-empty check in the device
                // info branch and by confirmLmtk.
                deviceName = bindDevACK.dn;
                callLmtk(bindDevACK);
            }
            return;
        }

        // changeCryptoAck
        boolean changeCryptoAck = PacketParser.isValidFrame(data, BleMessageCodec.CMD_GROUP, BleMessageCodec.CMD_DEVICE_INFO);
        if (changeCryptoAck) {
            Ilog.i(TAG, "changeCryptoAck:" + changeCryptoAck);
            BaseAck parseAckBindingDevice = BleMessageCodec.parseDeviceInfoAck(data);
            if (!parseAckBindingDevice.isSuccess()) {
                notifyAuthStateFailure(new ILBleAuthException("device ack fail", parseAckBindingDevice.getState()));
            } else {
                // call confirm lmtk
                if (TextUtils.isEmpty(deviceName) || TextUtils.isEmpty(model)) {
                    callNotifyAuthStateFailure(BleErrorConst.EXC_PK_DN_NULL);// 获取PK或者DN为null
                } else {
                    callConfirmLmtk(deviceName, model);
                }
            }
            return;
        }

        boolean devCommitAck = PacketParser.isValidFrame(data, BleMessageCodec.CMD_GROUP, BleMessageCodec.CMD_RESET);
        if (devCommitAck) {
            BaseAck parse = BleMessageCodec.parseResetAck(data);
            Ilog.e(TAG, " devCommitAck： " + parse.toString());
            if (!parse.isSuccess()) {
                notifyAuthStateFailure(new ILBleAuthException("device ack fail", parse.getState()));// 设备端未返回成功确认
                return;
            }
            // The commit was answered, so the timeout is cancelled first; if the timer had already
            // fired, the failure was reported and the link closed.
            handler.removeMessages(MSG_COMMIT_TIMEOUT);
            // When the recorded errorCode is 2 the exchange stops here, after the timer is
            // cancelled; registerDevice resets errorCode to 0 at its start.
            if (errorCode == 2)
                return;
            callNotifyState(ILBindState.IMIBindVerifyMode_Fin);

            // These cloud values, set by requestLmtk before the commit was written, go with the
            // app keys into the device info pack.
            String cloudPublicKey = lmtkResult.getCloudPublicKey();
            String cloudSecretText = lmtkResult.getCloudSecretText();
            String cloudSignature = lmtkResult.getCloudSignature();
            callSendChangeBindCrypto(appPublicKey, appSecretText, cloudPublicKey, cloudSecretText, cloudSignature);
            return;
        }

        boolean deviceStateAckAck = PacketParser.isValidFrame(data, BleMessageCodec.CMD_GROUP, BleMessageCodec.CMD_DEVICE_STATE);
        if (deviceStateAckAck) {
            BaseAck parse = BleMessageCodec.parseDeviceStateAck(data);
            Ilog.d(TAG, " ackDeviceSuccess ack . " + parse.toString());
            if (!parse.isSuccess()) {
                notifyAuthStateFailure(new ILBleAuthException("device ack fail", parse.getState()));
                return;
            }

            // A device state ack answers sendBindSuccess; the helper is built with the current
            // crypto and hands its deviceNeedWifi result to handleWifiStateAck.
            IBleWifiConfigHelper iBleWifiConfigHelper = new ILBleWifiConfigHelper();
            iBleWifiConfigHelper.init(BaseApp.getContext(), crypto);
            iBleWifiConfigHelper.deviceNeedWifi(this::callDeviceNeedWifi);
        }

    }

    private void callLmtk(BindDevACK bindDevACK) {
        requestLmtk(model, deviceName, bindDevACK.pda, bindDevACK.pdc, bindDevACK.dsign);
    }

    /**
     * Final cloud step of registration, run after the device info ack with deviceName and model.
     * On success the DeviceInfo gets dn as its device name and login success is reported with the
     * current crypto.
     */
    public final void confirmLmtk(String dn, String pk) {

        BleApiImpl.getInstance().lmtkConfirm(dn, pk, new ILCallback<String>() {
            @Override
            public void onSuccess(String data) {
                Log.d(TAG, "onSuccess: " + data);
                deviceInfo.setDeviceName(dn);
                peripheral.setExtData(deviceInfo);
                callNotifyLoginSuccess(peripheral, crypto);
            }

            @Override
            public void onFailed(ILException errorInfo) {
                Ilog.e(TAG, "lmtkConfirm failed errorInfo : " + errorInfo.getMessage());
                callNotifyAuthStateFailure(new ILBleAuthException(errorInfo.getMessage(), errorInfo.getCode(), 1003));
            }
        });
    }

    private void callDeviceNeedWifi(WDReqMessage reqMessage) {
        handleWifiStateAck(reqMessage);
    }

    private void handleWifiStateAck(WDReqMessage reqMessage) {
        Ilog.i(TAG, "disConnect()# deviceNeedWifi callback called. ");
        // A non-zero code becomes the failure code; zero completes the bind listener with
        // cbContext, which must be a WifiStateAck or the cast throws.
        if (reqMessage.code != 0) {
            notifyAuthStateFailure(new ILBleAuthException("device ack fail", reqMessage.code));
        } else {
            callNotifyComplete((WifiStateAck) reqMessage.cbContext);
        }
    }

    /**
     * Both crypto and appCryptoBean are cleared first, so a failed key creation never leaves an
     * older key pair in use. On failure crypto is cleared again, the failure EXC_AUTH_CRYPTO_CREATE
     * goes through notifyAuthStateFailure, which closes the link, and null is returned.
     */
    public final ILBleCrypto.AppCryptoBean createAppCrypto(String pda) {
        this.crypto = null;
        this.appCryptoBean = null;
        // Only GeneralSecurityException is caught here; a thrown exception and a null result from
        // appCreateECDHPair both end in the null check below.
        try {
            crypto = new ILBleCrypto();
            appCryptoBean = crypto.appCreateECDHPair(pda);
        } catch (java.security.GeneralSecurityException e) {
            e.printStackTrace();
        }
        if (appCryptoBean == null) {
            crypto = null;
            notifyAuthStateFailure(BleErrorConst.EXC_AUTH_CRYPTO_CREATE);
            return null;
        }
        return appCryptoBean;
    }

    @Override
    public void bindResultAck(boolean result, IAuthProviderListener listener) {
        // The listener stored here receives the final notifyComplete once the device state and
        // wifi exchanges succeed.
        this.listener = listener;
        callSendBindSuccess(result);
    }

    public final void sendBindSuccess(boolean result) {
        // The pack carries the bind result and appPublicKey, which is null after release or when
        // no key pair was made.
        byte[] bindSuccess = BleMessageCodec.createDeviceStatePack(result, appPublicKey);
        WDReqMessage reqMessage = new WDReqMessage();
        reqMessage.payload = bindSuccess;
        getWdConnection().asyncSendRequest(reqMessage, new WDWriteListener() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                Ilog.d(TAG, "sendDeviceBindSuccess onWriteSuccess " +
                        "" +
                        " , current: " + current +
                        " total: " + total +
                        " justWrite: " + HexUtil.printBytesToHexString(justWrite));

            }

            @Override
            public void onWriteFailure(BleException exception) {
                Ilog.e(TAG, "onWriteFailure failed errorInfo : " + exception.toString());
                callNotifyAuthStateFailure(new ILBleAuthException(exception.getDescription(), exception.getCode()));
            }
        });
    }

    /**
     * The write may report in chunks, and only the callback where current equals total reports
     * IMIBindVerifyMode_Ack and arms the timer. Example: with total 3, the calls at 1 and 2
     * return, and the call at 3 posts MSG_COMMIT_TIMEOUT after the timeout passed in, 30 000 ms
     * from requestLmtk.
     */
    public final void sendDeviceCommit(int timeout) {
        byte[] devCommit = BleMessageCodec.createResetPack();
        WDReqMessage reqMessage = new WDReqMessage();
        reqMessage.payload = devCommit;
        Ilog.i(TAG, "sendDeviceCommit " + HexUtil.printBytesToHexString(devCommit));
        getWdConnection().asyncSendRequest(reqMessage, new WDWriteListener() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                Ilog.i(TAG, "sendDeviceCommit onWriteSuccess " +
                        "" +
                        " , current: " + current +
                        " total: " + total +
                        " justWrite: " + HexUtil.printBytesToHexString(justWrite));
                if (total != current) {
                    return;
                } else {
                    Ilog.i(TAG, "sendDeviceCommit finish " +
                            "" +
                            " , current: " + current +
                            " total: " + total +
                            " justWrite: " + HexUtil.printBytesToHexString(justWrite));
                }
                callNotifyState(ILBindState.IMIBindVerifyMode_Ack);
                // Clearing first keeps a single pending timer even if the commit is written again.
                handler.removeMessages(MSG_COMMIT_TIMEOUT);
                handler.sendEmptyMessageDelayed(MSG_COMMIT_TIMEOUT, timeout);
            }

            @Override
            public void onWriteFailure(BleException exception) {
                Ilog.e(TAG, "onWriteFailure failed errorInfo : " + exception.toString());
                callNotifyAuthStateFailure(new ILBleAuthException(exception.getDescription(), exception.getCode()));
            }
        });
    }

    /**
     * Arguments go in the order createDeviceInfoPack takes them; the device answers with a device
     * info frame handled in handleDeviceAck.
     */
    public final void sendChangeBindCrypto(String appPredKey, String appSecretResult, String cloudPublicKey, String cloudSecretText, String cloudSignature) {
        byte[] change = BleMessageCodec.createDeviceInfoPack(appPredKey, appSecretResult, cloudPublicKey, cloudSecretText, cloudSignature);
        HexUtil.printBytesToHexString(change);
        WDReqMessage writeReqMessage = new WDReqMessage();
        writeReqMessage.payload = change;
        Log.i(TAG, "sendChangeBindCryptoMsg length " + change.length);
        getWdConnection().asyncSendRequest(writeReqMessage, new WDWriteListener() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                Ilog.d(TAG, "sendChangeBindCryptoMsg onWriteSuccess " +
                        "" +
                        " , current: " + current +
                        " total: " + total +
                        " justWrite length: " + justWrite.length);

            }

            @Override
            public void onWriteFailure(BleException exception) {
                Ilog.e(TAG, "onWriteFailure failed errorInfo : " + exception.toString());
                callNotifyAuthStateFailure(new ILBleAuthException(exception.getDescription(), exception.getCode()));
            }
        });
    }

    /**
     * Disconnects only: the connection object and crypto are kept, unlike in release. Every
     * failure calls this, so the null checks cover a peripheral already cleared by release.
     */
    public final void logout() {
        Ilog.i(TAG, "logout()# WdConnection :" + getWdConnection());
        if (peripheral != null && getWdConnection() != null) {
            getWdConnection().disConnect(peripheral);
        }
        this.appCryptoBean = null;
    }

}
