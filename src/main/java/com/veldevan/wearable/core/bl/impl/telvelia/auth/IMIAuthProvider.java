/*
 * Runs the two Bluetooth handshakes with a wearable device, registration and login, as chains of
 * asynchronous callbacks in which each device ack or cloud reply starts the next write or request.
 * Registration connects, subscribes and sends a start-bind message. It builds an app ECDH key pair
 * from the device's pda, fetches cloud key material and asks the device to commit under a
 * 30-second timer. It then sends the combined keys, confirms with the cloud and reports success;
 * bindResultAck later sends the bind result and waits for the device's Wi-Fi state. Login gets the
 * MAC directly or from the cloud, scans, connects with retries and exchanges keys through
 * deviceInitTK. The steps share mutable fields such as mDn, mPk, mImiBleCrypto and the app key
 * strings, and the failure paths go through notifyAuthStateFailure, which disconnects.
 */
package com.veldevan.wearable.core.bl.impl.telvelia.auth;

import android.bluetooth.le.ScanFilter;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.veldevan.comm.bean.DeviceInfo;
import com.veldevan.comm.provider.ContextProvider;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.wearable.core.bl.IBluetoothDevScanner;
import com.veldevan.wearable.core.bl.IWDConnection;
import com.veldevan.wearable.core.bl.WDManager;
import com.veldevan.wearable.core.bl.auth.BleAuthException;
import com.veldevan.wearable.core.bl.auth.IAuthProvider;
import com.veldevan.wearable.core.bl.auth.IAuthProviderListener;
import com.veldevan.wearable.core.bl.auth.IAuthStateListener;
import com.veldevan.wearable.core.bl.bean.WDConnectDevInfo;
import com.veldevan.wearable.core.bl.bean.WDReqMessage;
import com.veldevan.wearable.core.bl.business.IBleWifiConfigHelper;
import com.veldevan.wearable.core.bl.impl.telvelia.BleErrorConst;
import com.veldevan.wearable.core.bl.impl.telvelia.BleMessage;
import com.veldevan.wearable.core.bl.impl.telvelia.auth.crypto.ImiBleCrypto;
import com.veldevan.wearable.core.bl.impl.telvelia.auth.message.bean.BaseAck;
import com.veldevan.wearable.core.bl.impl.telvelia.auth.message.bean.BindDevACK;
import com.veldevan.wearable.core.bl.impl.telvelia.auth.message.bean.LoginDevACK;
import com.veldevan.wearable.core.bl.impl.telvelia.auth.message.bean.WifiStateAck;
import com.veldevan.wearable.core.bl.impl.telvelia.business.IMIBleWifiConfigHelper;
import com.veldevan.wearable.core.bl.impl.telvelia.datapackage.DataStack;
import com.veldevan.wearable.core.bl.impl.telvelia.req.IMBleApi;
import com.veldevan.wearable.core.bl.impl.telvelia.req.bean.LMTKResult;
import com.veldevan.wearable.core.bl.impl.telvelia.req.bean.TKResult;
import com.veldevan.wearable.core.bl.listener.WDMsgListener;
import com.veldevan.wearable.core.bl.listener.WDNotifyCallback;
import com.veldevan.wearable.core.bl.listener.WDWriteListener;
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

/**
 * Holds one handshake's session state between callbacks; registerDevice or loginDevice must run
 * first because they assign mWdConnection, mDeviceInfo and the listeners that every later step
 * uses, and starting a second handshake on the same instance overwrites them.
 */
public class IMIAuthProvider implements IAuthProvider {
    /**
     * Target of the current handshake; isLogin needs it non-null, and the success paths write the
     * updated DeviceInfo back into its extData.
     */
    private WDConnectDevInfo mCurrentConnectInfo;
    /**
     * Receiver of the second registration stage; only bindResultAck sets it, and only the device's
     * bind-success ack path reports success to it.
     */
    private IAuthProviderListener mIAuthProviderListener;
    private IWDConnection mWdConnection;
    private IAuthStateListener mIAuthStateListener;
    /**
     * Session crypto created per handshake by getAppCryptoBean; whether it is set is half of the
     * isLogin test, and it is handed to the state listener and to the Wi-Fi helper.
     */
    ImiBleCrypto mImiBleCrypto;
    private ImiBleCrypto.AppCryptoBean mAppCryptoBean = null;
    /**
     * Product key taken from DeviceInfo.getModel(); sent to the cloud together with mDn and
     * checked non-empty before lmtkConfirm.
     */
    String mPk = "";
    private DeviceInfo mDeviceInfo;
    private String mCloudSignature;
    private int currentState;
    /**
     * Device name from the bind or login ack; the success paths copy it into DeviceInfo as the
     * device name.
     */
    String mDn = "";
    private static final String TAG = "IMIAuthProvider";
    /**
     * Cloud reply from getLMTK, kept so the commit-ack branch can read the cloud public key,
     * secret text and signature once the device answers.
     */
    LMTKResult mLmtkResult;
    /**
     * Hex strings of the app ECDH public key and secret text, set from mAppCryptoBean when the
     * device ack arrives and reused by the crypto-change, login-result and bind-success messages.
     */
    String appPublicKey;
    String appSecretText;
    /**
     * Connection retries already spent in connectBle; reset to zero on each scan hit.
     */
    private int mRetryCount = 0;
    /**
     * The one message posted to mHandler: sendDeviceCommit posts it with a delay, and the commit
     * ack, any failure and release remove it.
     */
    private static final int MSG_TIMEOUT = 1;
    /**
     * 等待设备 commit 回执的超时时间
     */
    private static final int MAX_COMMIT_TIMEOUT = 30000;
    /**
     * Error code of the last failure, set by notifyAuthStateFailure and read by the commit-ack
     * branch.
     */
    int mCurrentErrorCode;
    /**
     * Bound to the looper of the thread that constructs the provider, so the timeout failure is
     * delivered on that thread.
     */
    final Handler mHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.what is not checked, so any message reaching this handler is reported as a
            // commit timeout; that matches because MSG_TIMEOUT is the only message posted.
            notifyAuthStateFailure(BleErrorConst.EXC_WAIT_DEV_COMMIT_TIMEOUT);
        }
    };

    @Override
    public void registerDevice(Context context,
                               WDConnectDevInfo connectInfo,
                               IAuthStateListener authStateListener) {
        // Both counters are cleared so that an error code 2 left by an earlier failure cannot stop
        // this registration at the commit ack.
        currentState = 0;
        mCurrentErrorCode = 0;
        // The handshake needs a DeviceInfo in extData; any other type, null included, is rejected
        // with IllegalArgumentException before any connection is made.
        Object devConnectInfoExtData = connectInfo.getExtData();
        if (!(devConnectInfoExtData instanceof DeviceInfo)) {
            throw new IllegalArgumentException("please set extData from device Info");
        }
        mDeviceInfo = (DeviceInfo) devConnectInfoExtData;
        mPk = mDeviceInfo.getModel();
        mWdConnection = WDManager.getInstance().getWDConnection(context);
        mIAuthStateListener = authStateListener;
        mCurrentConnectInfo = connectInfo;
        // Unlike login, registration connects straight to connectInfo with no scan and no retry;
        // subscribing only after onConnected puts the notify channel in place before the
        // start-bind message is written.
        mWdConnection.startConnect(connectInfo, new IWDConnection.WDConnectListener() {
            @Override
            public void onConnected() {
                subscribeRegisterDevice();
            }

            @Override
            public void onDisConnected() {
                // A disconnect at any later stage of the chain ends the registration as a failure.
                notifyAuthStateFailure(BleErrorConst.EXC_DISCONNECT);
            }

            @Override
            public void onFailed() {
                notifyAuthStateFailure(BleErrorConst.EXC_CONNECT_FAIL);
            }
        });
    }

    /**
     * True only while a crypto session exists and the link to the current device is up; after
     * release mCurrentConnectInfo is null, and after a failed key derivation mImiBleCrypto is
     * null, so both give false.
     */
    @Override
    public boolean isLogin() {
        Ilog.i(TAG, "isLogin#   CurrentConnectInfo   " + mCurrentConnectInfo + "   WdConnection " + mWdConnection + " mImiBleCrypto " + mImiBleCrypto);
        if (mCurrentConnectInfo == null || mWdConnection == null) {
            return false;
        }
        return mImiBleCrypto != null && mWdConnection.isConnect(mCurrentConnectInfo);
    }

    /**
     * Second registration stage, meant for after the state listener has seen onSuccess: it stores
     * the listener that will get the device's Wi-Fi state and sends the bind result, which carries
     * appPublicKey from the earlier bind ack.
     */
    @Override
    public void bindResultAck(boolean success, IAuthProviderListener listener) {
        mIAuthProviderListener = listener;
        sendDeviceBindSuccess(success);
    }

    /**
     * Login needs the device MAC; if connectInfo already has one the scan starts at once,
     * otherwise it is fetched from the cloud by device id.
     */
    @Override
    public void loginDevice(Context context,
                            WDConnectDevInfo connectInfo,
                            IAuthStateListener authStateListener) {
        Object object = connectInfo.getExtData();
        if (!(object instanceof DeviceInfo)) {
            throw new IllegalArgumentException("please set extData from DeviceInfo or mac");
        }
        this.mDeviceInfo = (DeviceInfo) object;
        mPk = mDeviceInfo.getModel();
        mWdConnection = WDManager.getInstance().getWDConnection(context);
        mIAuthStateListener = authStateListener;
        mCurrentConnectInfo = connectInfo;
        if (!TextUtils.isEmpty(mCurrentConnectInfo.getDevMac())) {
            login(context, connectInfo);
            return;
        }
        // With neither a MAC nor a device id there is nothing to look up, so the login fails at
        // once.
        String deviceId = mDeviceInfo.getDeviceId();
        if (TextUtils.isEmpty(deviceId)) {
            notifyAuthStateFailure(BleErrorConst.EXC_PK_DN_NULL);
            return;
        }
        IMBleApi.getInstance().getDeviceExtraInfo(deviceId, new ImiCallback<Map<String, String>>() {
            @Override
            public void onSuccess(Map<String, String> data) {
                // The cloud map is read under the key mac; a missing or empty value fails as an
                // invalid parameter instead of scanning for nothing.
                String mac = data.get("mac");
                if (TextUtils.isEmpty(mac)) {
                    notifyAuthStateFailure(BleErrorConst.EXC_ERROR_INVALID_PARAM);
                    return;
                }
                // Writing the MAC back into connectInfo, the same object as mCurrentConnectInfo,
                // lets a later login skip this lookup.
                connectInfo.setDevMac(mac);
                login(context, connectInfo);
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                notifyAuthStateFailure(new BleAuthException(errorMsg, errorCode));
            }
        });
    }

    /**
     * Cancels the commit timer first so it cannot report a failure after teardown, then releases
     * the connection and drops every session value; a new registerDevice or loginDevice call is
     * needed before the provider is used again.
     */
    @Override
    public void release() {
        Ilog.i(TAG, "release()#");
        mHandler.removeMessages(MSG_TIMEOUT);
        if (mWdConnection != null) {
            mWdConnection.release();
            mWdConnection = null;
        }
        mIAuthStateListener = null;
        mIAuthProviderListener = null;
        mCurrentConnectInfo = null;
        mImiBleCrypto = null;
        mAppCryptoBean = null;
        appPublicKey = null;
        appSecretText = null;
        mCloudSignature = null;
        mDeviceInfo = null;
    }

    /**
     * Closes the link to the current device but, unlike release, keeps the connection object and
     * mImiBleCrypto.
     */
    private void logout() {
        Ilog.i(TAG, "logout()# WdConnection :" + mWdConnection);
        if (mCurrentConnectInfo != null && mWdConnection != null) {
            mWdConnection.disConnect(mCurrentConnectInfo);
        }
        mAppCryptoBean = null;
    }

    private void login(Context context, WDConnectDevInfo connectInfo) {
        // An empty MAC fails as an invalid parameter before any scan.
        if (TextUtils.isEmpty(connectInfo.getDevMac())) {
            notifyAuthStateFailure(BleErrorConst.EXC_ERROR_INVALID_PARAM);
            return;
        }
        // A live session with the current device is reported as success again from the stored mDn
        // and mPk, with no scan or key exchange.
        if (isLogin()) {
            Ilog.i(TAG, " 已经登录成功 无需再次登录，直接返回登录成功的数据");
            callbackNotifyAuthStateSuccess();
            return;
        }
        // Scans for 10 * 1000 ms, that is 10 seconds, with a filter on the single device address,
        // so only that device matches.
        WDManager.getInstance()
                .getBluetoothDevScanner(context)
                .startScan(() -> {
                            ScanFilter filter = new ScanFilter.Builder()
                                    .setDeviceAddress(connectInfo.getDevMac()).build();
                            List<ScanFilter> filters = new ArrayList<>();
                            filters.add(filter);
                            return filters;
                        }, 10 * 1000L,
                        new IBluetoothDevScanner.IBluetoothDevListener() {
                            @Override
                            public void onScanData(WDConnectDevInfo devInfo) {
                                // 一定要重置连接次数
                                mRetryCount = 0;
                                // The device found by the scan, not the original connectInfo, is
                                // passed on to connect.
                                connectBle(devInfo);
                            }

                            @Override
                            public void onFinish(List<WDConnectDevInfo> devInfos) {
                                // Only an empty result list is handled here, as device not found;
                                // found devices are handled through onScanData.
                                if (devInfos.isEmpty()) {
                                    notifyAuthStateFailure(BleErrorConst.EXC_CODE_SCAN_DEVICE_NOT_FOUND);
                                }
                            }

                            @Override
                            public void onError(int errorCode, String errorMsg) {
                                notifyAuthStateFailure(new BleAuthException(errorMsg, errorCode));
                            }
                        });
    }

    /**
     * Connects and, once connected, starts the login subscription; it calls itself from onFailed
     * to retry.
     */
    private void connectBle(WDConnectDevInfo devInfo) {
        mWdConnection.startConnect(devInfo, new IWDConnection.WDConnectListener() {
            @Override
            public void onConnected() {
                subscribeLoginDevice();
            }

            @Override
            public void onDisConnected() {
                notifyAuthStateFailure(BleErrorConst.EXC_DISCONNECT);
            }

            @Override
            public void onFailed() {
                // 连接失败最多重试 3 次
                if (mRetryCount >= 3) {
                    notifyAuthStateFailure(BleErrorConst.EXC_CONNECT_FAIL);
                } else {
                    // Retries are counted after the first attempt: as the count goes 0, 1, 2, 3
                    // the device gets four connection attempts, and the fourth failure is reported
                    // as a connect failure.
                    mRetryCount++;
                    connectBle(devInfo);
                }
            }
        });
    }

    /**
     * Failure exit used by each step: it records the code, cancels the commit timer so a pending
     * timeout cannot report a second failure, tells the state listener, then disconnects through
     * logout.
     */
    final void notifyAuthStateFailure(BleAuthException exception) {
        mCurrentErrorCode = exception.errorCode;
        mHandler.removeMessages(MSG_TIMEOUT);
        Ilog.e(TAG, " notifyAuthStateFailure " + exception.toString());
        if (mIAuthStateListener != null) {
            mIAuthStateListener.onFailure(exception);
        }
        logout();
    }

    /**
     * Final success of registration, reported from the bind-success branch with the device's Wi-Fi
     * state ack; only the provider listener is told.
     */
    final void notifyAuthStateSuccess(Object devData) {
        if (null != mIAuthProviderListener) {
            mIAuthProviderListener.onComplete(devData);
        }
    }

    /**
     * Success of the first registration stage or of login, passing the session crypto so the
     * caller can go on talking to the device.
     */
    private void notifyAuthStateSuccess(WDConnectDevInfo devInfo, ImiBleCrypto imiBleCrypto) {
        if (mIAuthStateListener != null) {
            mIAuthStateListener.onSuccess(devInfo, imiBleCrypto);
        }
    }

    /**
     * Stores the state and forwards the progress code; registration sends 7201 once the commit is
     * written and 7202 once the device acknowledges it.
     */
    final void notifyState(int state) {
        Ilog.i(TAG, "notifyState " + state);
        this.currentState = state;
        if (mIAuthStateListener != null) {
            mIAuthStateListener.onState(state);
        }
    }

    /**
     * One subscription handles every registration reply; each payload is matched on the start-bind
     * function id plus a sub-id, and the branches move the handshake on in this order: start-bind
     * ack, commit ack, crypto-change ack, and later the bind-success ack.
     */
    private void subscribeRegisterDevice() {
        final WDReqMessage message = new WDReqMessage();
        mWdConnection.subscribe(message, new WDMsgListener() {
                    @Override
                    public void onLoad(WDReqMessage message) {
                        final byte[] packData = message.payload;
                        // Start-bind ack: on success the device name is kept and key creation plus
                        // the cloud request begin; getLMTKForCloud stops by itself if the key pair
                        // cannot be made.
                        if (DataStack.isCommonAck(packData, BleMessage.FUNC_ID_START_BIND_MSG, BleMessage.SUB_FUNC_ID_START_BIND_MSG)) {
                            BindDevACK ack = BleMessage.parseAckBindPackData(packData);
                            Ilog.i(TAG, "bindDevACK:" + ack.toString());
                            if (ack.isSuccess()) {
                                mDn = ack.dn;
                                // ack.pda is the device public key that seeds the ECDH pair, and pdc and
                                // dsign are forwarded to the cloud unchanged.
                                getLMTKForCloud(mPk, mDn, ack.pda, ack.pdc, ack.dsign);
                                return;
                            }
                            notifyAuthStateFailure(new BleAuthException("device ack fail", ack.getState()));
                        } else if (DataStack.isCommonAck(packData, BleMessage.FUNC_ID_START_BIND_MSG, BleMessage.SUB_FUNC_ID_CHANGE_CRYPTO)) {
                            // Crypto-change ack, answering sendChangeBindCryptoMsg; on success the
                            // pairing is confirmed with the cloud, which needs both mDn and mPk.
                            BaseAck baseAck = BleMessage.parseAckChangeCryptoData(packData);
                            ToastUtil.showLongToast(ContextProvider.getContext(), "密钥交换成功" + baseAck.isSuccess());
                            if (baseAck.isSuccess()) {
                                if (TextUtils.isEmpty(mDn) || TextUtils.isEmpty(mPk)) {
                                    notifyAuthStateFailure(BleErrorConst.EXC_PK_DN_NULL);
                                    return;
                                }
                                lmtkConfirm(mDn, mPk);
                                return;
                            }
                            notifyAuthStateFailure(new BleAuthException("device ack fail", baseAck.getState()));
                        } else if (DataStack.isCommonAck(packData, BleMessage.FUNC_ID_START_BIND_MSG, BleMessage.SUB_FUNC_ID_DEV_COMMIT)) {
                            // Commit ack, answering sendDeviceCommit; mLmtkResult is already set
                            // here because the commit is only sent from the getLMTK success
                            // callback.
                            BaseAck baseAck = BleMessage.parseACKDeviceCommitSuccess(packData);
                            Ilog.e(TAG, " devCommitAck： " + baseAck.toString());
                            if (baseAck.isSuccess()) {
                                // 提交成功
                                mHandler.removeMessages(MSG_TIMEOUT);
                                // If a failure with code 2 was recorded after the timer started,
                                // the ack is taken but the handshake does not continue.
                                if (mCurrentErrorCode == 2) {
                                    return;
                                }
                                notifyState(7202);
                                // 处理完 提交的回应 就开始 走密钥交换
                                String cloudPublicKey = mLmtkResult.getCloudPublicKey();
                                String cloudSecretText = mLmtkResult.getCloudSecretText();
                                String cloudSignature = mLmtkResult.getCloudSignature();
                                // The crypto-change message carries the app key values from the
                                // bind ack together with the three cloud values from getLMTK.
                                sendChangeBindCryptoMsg(appPublicKey, appSecretText, cloudPublicKey, cloudSecretText, cloudSignature);
                            } else {
                                notifyAuthStateFailure(new BleAuthException("device ack fail", baseAck.getState()));
                            }
                        } else if (DataStack.isCommonAck(packData, BleMessage.FUNC_ID_START_BIND_MSG, BleMessage.SUB_FUNC_ID_SEND_DEV_BIND_SUCCESS)) {
                            // Bind-success ack, answering bindResultAck; on success a Wi-Fi config
                            // helper is built on the session crypto, and its deviceNeedWifi reply
                            // decides the outcome.
                            BaseAck baseAck = BleMessage.parseBindSuccess(packData);
                            if (baseAck.isSuccess()) {
                                IBleWifiConfigHelper helper = new IMIBleWifiConfigHelper();
                                helper.init(ContextProvider.getContext(), mImiBleCrypto);
                                helper.deviceNeedWifi((response -> {
                                    Ilog.i(TAG, "disConnect()# deviceNeedWifi callback called. ");
                                    // Code 0 means success and cbContext is cast to WifiStateAck
                                    // for the provider listener; any other code is reported as a
                                    // failure carrying that code.
                                    if (response.code == 0) {
                                        WifiStateAck ack = (WifiStateAck) response.cbContext;
                                        notifyAuthStateSuccess(ack);
                                    } else {
                                        notifyAuthStateFailure(new BleAuthException("device ack fail", response.code));
                                    }
                                }));
                                return;
                            }
                            notifyAuthStateFailure(new BleAuthException("device ack fail", baseAck.getState()));
                        }
                    }
                },
                new WDNotifyCallback() {
                    @Override
                    public void onSuccess() {
                        // The start-bind message is written only after notifications are enabled,
                        // so the device's ack cannot arrive before the listener is in place.
                        sendStartBindMsg();
                    }

                    @Override
                    public void onNotifyFailure(BleException exception) {
                        notifyAuthStateFailure(new BleAuthException(exception.getDescription(), exception.getCode()));
                    }

                    @Override
                    public void onCharacteristicChanged(byte[] data) {
                        Log.d(TAG, "onCharacteristicChanged: " + HexUtil.printBytesToHexString(data));
                    }
                });
    }


    /**
     * First write of registration; a failed write ends the handshake, while a successful one just
     * waits for the ack in subscribeRegisterDevice.
     */
    private void sendStartBindMsg() {
        WDReqMessage message = new WDReqMessage();
        message.payload = BleMessage.createBindPackData();
        mWdConnection.asyncSendRequest(message, new WDWriteListener() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                Log.d(TAG, "onWriteSuccess  , current: " + current + " total: " + total + " justWrite: " + HexUtil.printBytesToHexString(justWrite));
            }

            @Override
            public void onWriteFailure(BleException exception) {
                Ilog.e(TAG, "onWriteFailure failed errorInfo : " + exception.toString());
                notifyAuthStateFailure(new BleAuthException(exception.getDescription(), exception.getCode()));
            }
        });
    }


    /**
     * Builds the app key pair from the device's pda, hex-encodes its public key and secret text
     * into the shared fields, then asks the cloud for its key material for this dn and pk.
     */
    final void getLMTKForCloud(String pk, String dn, String pda, String pdc, String dsign) {
        // On failure getAppCryptoBean has already reported it and logged out, so this just
        // returns.
        mAppCryptoBean = getAppCryptoBean(pda);
        if (mAppCryptoBean == null) {
            return;
        }
        appPublicKey = HexUtil.encodeHexStr(mAppCryptoBean.getAppPublicKey());
        appSecretText = HexUtil.encodeHexStr(mAppCryptoBean.getAppSecretText());
        IMBleApi.getInstance().getLMTK(dn, pk, pda, pdc, dsign, appPublicKey, appSecretText, new IMBleApi.ImiBleCallback<LMTKResult>() {
            @Override
            public void onSuccess(LMTKResult data) {
                // The result is stored before the commit is sent, so it is in place whenever the
                // commit ack arrives.
                mLmtkResult = data;
                // 获取之后 首先发送 提交命令 然后根据回执才继续接下来的逻辑 所以做一个超时
                sendDeviceCommit(MAX_COMMIT_TIMEOUT);

            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                notifyAuthStateFailure(new BleAuthException(errorMsg, errorCode));
            }
        });
    }

    /**
     * Asks the device to commit; the timeout starts only once the write succeeds, so a failed
     * write reports its own error instead of a timeout.
     */
    private void sendDeviceCommit(int timeout) {
        byte[] commitBytes = BleMessage.createSendCommit();
        WDReqMessage message = new WDReqMessage();
        message.payload = commitBytes;
        Log.i(TAG, "sendChangeBindCryptoMsg " + HexUtil.printBytesToHexString(commitBytes));
        mWdConnection.asyncSendRequest(message, new WDWriteListener() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                Ilog.i(TAG, "sendDeviceCommit onWriteSuccess  , current: " + current + " total: " + total + " justWrite: " + HexUtil.printBytesToHexString(justWrite));
                notifyState(7201);
                // Removing first leaves at most one pending timer; with 30000 ms the registration
                // fails 30 seconds after the write if no commit ack has arrived.
                mHandler.removeMessages(MSG_TIMEOUT);
                mHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, timeout);
            }

            @Override
            public void onWriteFailure(BleException exception) {
                Ilog.e(TAG, "onWriteFailure failed errorInfo : " + exception.toString());
                notifyAuthStateFailure(new BleAuthException(exception.getDescription(), exception.getCode()));
            }
        });
    }

    /**
     * Tells the device the caller's bind result; appPublicKey from the bind ack goes with it, so
     * this must follow a registration that got past the bind ack.
     */
    private void sendDeviceBindSuccess(boolean success) {
        byte[] bindSuccessBytes = BleMessage.createSendBindSuccessMsg(success, appPublicKey);
        WDReqMessage message = new WDReqMessage();
        message.payload = bindSuccessBytes;
        mWdConnection.asyncSendRequest(message, new WDWriteListener() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                Log.d(TAG, "onWriteSuccess  , current: " + current + " total: " + total + " justWrite: " + HexUtil.printBytesToHexString(justWrite));
            }

            @Override
            public void onWriteFailure(BleException exception) {
                Ilog.e(TAG, "onWriteFailure failed errorInfo : " + exception.toString());
                notifyAuthStateFailure(new BleAuthException(exception.getDescription(), exception.getCode()));
            }
        });
    }

    /**
     * Sends the combined app and cloud key values; the next step runs when the crypto-change ack
     * arrives in subscribeRegisterDevice.
     */
    final void sendChangeBindCryptoMsg(String appPublicKey, String appSecretText, String cloudPublicKey, String cloudSecretText, String cloudSignature) {
        byte[] bindCryptoBytes = BleMessage.createBindCryptoData(appPublicKey, appSecretText, cloudPublicKey, cloudSecretText, cloudSignature);
        HexUtil.printBytesToHexString(bindCryptoBytes);
        WDReqMessage message = new WDReqMessage();
        message.payload = bindCryptoBytes;
        Log.i(TAG, "sendChangeBindCryptoMsg " + HexUtil.printBytesToHexString(bindCryptoBytes));
        mWdConnection.asyncSendRequest(message, new WDWriteListener() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                Log.d(TAG, "onWriteSuccess  , current: " + current + " total: " + total + " justWrite: " + HexUtil.printBytesToHexString(justWrite));
                ToastUtil.showLongToast(ContextProvider.getContext(), " 最后一步 回复设备消息 等待中");
            }

            @Override
            public void onWriteFailure(BleException exception) {
                Ilog.e(TAG, "onWriteFailure failed errorInfo : " + exception.toString());
                notifyAuthStateFailure(new BleAuthException(exception.getDescription(), exception.getCode()));
            }
        });
    }

    /**
     * Confirms the pairing with the cloud; on success the device name is written into DeviceInfo
     * and the connect info, and the state listener gets success with the session crypto.
     */
    final void lmtkConfirm(String dn, String pk) {
        IMBleApi.getInstance().lmtkConfirm(dn, pk, new IMBleApi.ImiBleCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                Log.d(TAG, "onSuccess: " + data.toString());
                mDeviceInfo.setDeviceName(dn);
                mCurrentConnectInfo.setExtData(mDeviceInfo);
                notifyAuthStateSuccess(mCurrentConnectInfo, mImiBleCrypto);
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                Ilog.e(TAG, "lmtkConfirm failed errorInfo : " + errorMsg);
                notifyAuthStateFailure(new BleAuthException(errorMsg, errorCode));
            }
        });
    }

    /**
     * Login counterpart of subscribeRegisterDevice with two replies: the login ack carrying pda,
     * dn and dsign, and the final login-result ack.
     */
    private void subscribeLoginDevice() {
        WDReqMessage message = new WDReqMessage();
        mWdConnection.subscribe(message, new WDMsgListener() {
                    @Override
                    public void onLoad(WDReqMessage message) {
                        final byte[] packData = message.payload;
                        Log.d(TAG, "subscribeLoginDevice onLoad payload: " + HexUtil.printBytesToHexString(packData));
                        // Both checks use the start-bind function id and differ only in sub-id; a
                        // payload that matches neither is ignored.
                        boolean isAckLogin = DataStack.isCommonAck(packData, BleMessage.FUNC_ID_START_BIND_MSG, BleMessage.SUB_FUNC_ID_START_LOGIN);
                        boolean isAckLoginSuccess = DataStack.isCommonAck(packData, BleMessage.FUNC_ID_START_BIND_MSG, BleMessage.SUB_FUNC_ID_START_LOGIN_SEND_DEV);
                        if (isAckLogin) {
                            LoginDevACK loginDevACK = BleMessage.parseAckLoginPackData(packData);
                            if (loginDevACK.isSuccess()) {
                                // A new key pair is made from this login's pda; if that fails,
                                // getAppCryptoBean has already reported it.
                                mAppCryptoBean = getAppCryptoBean(loginDevACK.pda);
                                if (mAppCryptoBean == null) {
                                    return;
                                }
                                mDn = loginDevACK.dn;
                                appPublicKey = HexUtil.encodeHexStr(mAppCryptoBean.getAppPublicKey());
                                appSecretText = HexUtil.encodeHexStr(mAppCryptoBean.getAppSecretText());
                                // The cloud gets dn, pk, the device's pda and dsign plus the app
                                // key values, and replies with the cloud signature that is sent to
                                // the device next.
                                loginCloud(mDn, mPk, loginDevACK.pda, loginDevACK.dsign, appPublicKey, appSecretText);
                            } else {
                                Ilog.i(TAG, "baseAck parseAckLoginPackData" + (int) loginDevACK.getState());
                                notifyAuthStateFailure(BleErrorConst.EXC_ACK_LOGIN);
                            }
                        } else if (isAckLoginSuccess) {
                            // Final login step: a success ack reports success with the stored dn
                            // and pk, and anything else counts as a login ack failure.
                            BaseAck baseAckFromLoginSuccessData = BleMessage.parseAckLoginSuccessData(packData);
                            if (baseAckFromLoginSuccessData.isSuccess()) {
                                callbackNotifyAuthStateSuccess();
                            } else {
                                notifyAuthStateFailure(BleErrorConst.EXC_ACK_LOGIN);
                            }
                        }
                    }
                },
                new WDNotifyCallback() {
                    @Override
                    public void onSuccess() {
                        // As in registration, the login message is written only once notifications
                        // are on.
                        startLoginDev();
                    }

                    @Override
                    public void onNotifyFailure(BleException exception) {
                        notifyAuthStateFailure(new BleAuthException(exception.getDescription(), exception.getCode()));
                    }

                    @Override
                    public void onCharacteristicChanged(byte[] data) {
                        Log.d(TAG, "onCharacteristicChanged: " + HexUtil.printBytesToHexString(data));
                    }
                });
    }

    /**
     * Writes pk and dn into DeviceInfo and back into the connect info before reporting, so the
     * listener sees this session's values.
     */
    private void callbackNotifyAuthStateSuccess() {
        mDeviceInfo.setModel(mPk);
        mDeviceInfo.setDeviceName(mDn);
        mCurrentConnectInfo.setExtData(mDeviceInfo);
        notifyAuthStateSuccess(mCurrentConnectInfo, mImiBleCrypto);
    }

    /**
     * Starts the device side of login; the reply is handled in subscribeLoginDevice.
     */
    private void startLoginDev() {
        byte[] loginBytes = BleMessage.createLoginData();
        WDReqMessage message = new WDReqMessage();
        message.payload = loginBytes;
        mWdConnection.asyncSendRequest(message, new WDWriteListener() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                Log.d(TAG, "onWriteSuccess  , current: " + current + " total: " + total + " justWrite: " + HexUtil.printBytesToHexString(justWrite));
            }

            @Override
            public void onWriteFailure(BleException exception) {
                Ilog.e(TAG, "onWriteFailure failed errorInfo : " + exception.toString());
                notifyAuthStateFailure(new BleAuthException(exception.getDescription(), exception.getCode()));
            }
        });
    }

    /**
     * Gets the cloud signature for this login from deviceInitTK and passes it on to the device.
     */
    private void loginCloud(String deviceName, String pk, String pda, String dSign, String appPublicKey, String appSecretText) {
        IMBleApi.getInstance().deviceInitTK(deviceName, pk, pda, dSign, appPublicKey, appSecretText, new IMBleApi.ImiBleCallback<TKResult>() {
            @Override
            public void onSuccess(TKResult data) {
                mCloudSignature = data.getCloudSignature();
                if (TextUtils.isEmpty(mCloudSignature)) {
                    Ilog.e(TAG, " CloudSignature nul , cloud check please");
                }
                // Empty key or signature values are only logged; the login result is still sent,
                // and the device's login-result ack decides the outcome.
                if (TextUtils.isEmpty(appPublicKey) ||
                        TextUtils.isEmpty(appSecretText) ||
                        TextUtils.isEmpty(mCloudSignature)) {
                    Ilog.e(TAG, "appPublicKey appSecretText appSecretText mCloudSignature  null," + appPublicKey + "," + appSecretText + ", mCloudSignature");
                }
                sendLoginResultToDev(appPublicKey, appSecretText, mCloudSignature);
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                Log.d(TAG, "getLMTKForCloud failed errorInfo: " + errorMsg);
                // Like the other failure paths, this goes through notifyAuthStateFailure, so the
                // connection is dropped and the error code is recorded.
                notifyAuthStateFailure(new BleAuthException(errorMsg, errorCode));
            }
        });
    }

    /**
     * Sends the app key values and the cloud signature, which travels here as the dsign argument.
     */
    private void sendLoginResultToDev(String appPublicKey, String appSecretText, String dsign) {
        byte[] loginCloudData = BleMessage.createLoginCloudData(appPublicKey, appSecretText, dsign);
        WDReqMessage message = new WDReqMessage();
        message.payload = loginCloudData;
        mWdConnection.asyncSendRequest(message, new WDWriteListener() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                Log.d(TAG, "onWriteSuccess  , current: " + current + " total: " + total + " justWrite: " + HexUtil.printBytesToHexString(justWrite));
            }

            @Override
            public void onWriteFailure(BleException exception) {
                Ilog.e(TAG, "onWriteFailure failed errorInfo : " + exception.toString());
                // This also goes through notifyAuthStateFailure, so the link is closed after a
                // failed write.
                notifyAuthStateFailure(new BleAuthException(exception.getDescription(), exception.getCode()));
            }
        });
    }

    /**
     * 首先获取{@link ImiBleCrypto.AppCryptoBean} 主要结果有公钥的密文和密钥
     *
     * @param pda 设备回执中的参数 用于生成 ECDH 密钥对
     * @return 应用的密钥
     */
    private ImiBleCrypto.AppCryptoBean getAppCryptoBean(String pda) {
        // Clears the old session crypto first, so a failure below leaves isLogin false instead of
        // keeping keys from an earlier session.
        ImiBleCrypto.AppCryptoBean appCryptoBean = null;
        mImiBleCrypto = null;
        mAppCryptoBean = null;
        try {
            mImiBleCrypto = new ImiBleCrypto();
            // The listed crypto exceptions are caught and printed, leaving appCryptoBean null, so
            // a throw and a null result take the same failure path.
            appCryptoBean = mImiBleCrypto.appCreateECDHPair(pda);
        } catch (InvalidKeyException | NoSuchAlgorithmException | IllegalBlockSizeException | BadPaddingException | InvalidAlgorithmParameterException | NoSuchPaddingException e) {
            e.printStackTrace();
        }
        if (appCryptoBean == null) {
            // The failure clears the session and goes through notifyAuthStateFailure, so the
            // link is closed here.
            mImiBleCrypto = null;
            notifyAuthStateFailure(BleErrorConst.EXC_AUTH_CRYPTO_CREATE);
        }
        // Null on failure; both callers check for null and stop, since the failure has already
        // been reported.
        return appCryptoBean;
    }


}
