/*
 * Binds a device over Bluetooth LE: it checks that Bluetooth is on, logs into the device through
 * WDManager's auth provider, then sends Wi-Fi settings through IMIBleWifiConfigHelper. Progress,
 * errors and success, with the device's token, are reported to IBindDeviceCallback. The
 * constructor registers BtReceiver, so a bind tried while Bluetooth was off runs again through
 * action when Bluetooth turns on. stop releases WDManager and unregisters that receiver. isSuccess
 * marks a finished bind so that a later disconnect is not reported, and the callback is dropped
 * after the first error.
 */
package com.veldevan.iotplan.aliyun.iot.bind;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.veldevan.comm.bean.DeviceInfo;
import com.veldevan.comm.provider.ContextProvider;
import com.veldevan.independent.bean.WifiInfo;
import com.veldevan.independent.iot.ICommLinkManger;
import com.veldevan.independent.iot.bind.IDevBindAction;
import com.veldevan.wearable.core.bl.WDManager;
import com.veldevan.wearable.core.bl.auth.BleAuthException;
import com.veldevan.wearable.core.bl.auth.IAuthStateListener;
import com.veldevan.wearable.core.bl.bean.WDConnectDevInfo;
import com.veldevan.wearable.core.bl.bean.WDReqMessage;
import com.veldevan.wearable.core.bl.business.IBleWifiConfigHelper;
import com.veldevan.wearable.core.bl.impl.telvelia.BleErrorConst;
import com.veldevan.wearable.core.bl.impl.telvelia.auth.crypto.ImiBleCrypto;
import com.veldevan.wearable.core.bl.impl.telvelia.auth.message.bean.NotifyTokenDevACK;
import com.veldevan.wearable.core.bl.impl.telvelia.auth.message.bean.WifiStateAck;
import com.veldevan.wearable.core.bl.impl.telvelia.business.IMIBleWifiConfigHelper;
import com.clj.fastble.BleManager;
import com.fentaria.loglib.Ilog;

public class IMIBleBindMode implements IDevBindAction {

    private static final String TAG = "IMIBleBindMode";
    /**
     * Set through setBindDeviceCallback. After the first error it becomes null, and later states,
     * errors and success are only logged.
     */
    private ICommLinkManger.IBindDeviceCallback mBindDeviceCallback;
    private final WifiInfo wifiInfo;
    public final BtReceiver mBtReceiver = new BtReceiver();
    /**
     * Bluetooth state as seen by the last action call. BtReceiver retries only when this is false.
     */
    private boolean mCurrentBlueEnable;
    /**
     * Device from the last action call, kept so BtReceiver can retry it.
     */
    private DeviceInfo mDeviceInfo;

    @Override
    public void setBindDeviceCallback(ICommLinkManger.IBindDeviceCallback callback) {
        this.mBindDeviceCallback = callback;
    }

    public IMIBleBindMode(WifiInfo wifiInfo) {
        this.wifiInfo = wifiInfo;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Registered once per instance on the provider context. stop unregisters it, and
        // unregisterReceiver throws if the receiver is no longer registered, so stop should run
        // once.
        ContextProvider.getContext().registerReceiver(mBtReceiver, intentFilter);
    }

    @Override
    public void action(DeviceInfo deviceInfo) {
        this.mDeviceInfo = deviceInfo;
        String mMac = deviceInfo.getAddress();
        // When Bluetooth is off, BLE_NEED_BLE_ENABLED is reported and the bind waits for
        // BtReceiver to see STATE_ON.
        mCurrentBlueEnable = BleManager.getInstance().isBlueEnable();
        if (!mCurrentBlueEnable) {
            notifyBindState(ICommLinkManger.BindStatus.BLE_NEED_BLE_ENABLED);
            return;
        }

        notifyBindState(ICommLinkManger.BindStatus.BLE_BLE_ENABLED);
        // Reset on each attempt, so the disconnect filter in onFailure only applies after this
        // attempt succeeds.
        isSuccess = false;
        WDConnectDevInfo connectInfo = new WDConnectDevInfo();
        connectInfo.setDevMac(mMac);
        // The DeviceInfo travels as ext data and is read back in onSuccess by the instanceof
        // check.
        connectInfo.setExtData(deviceInfo);
        configBleDevWifi(connectInfo, wifiInfo);
    }

    private void configBleDevWifi(WDConnectDevInfo connectInfo, WifiInfo wifiInfo) {
        notifyBindState(ICommLinkManger.BindStatus.BIND_STEP_SECURITY_CHANNEL);
        Ilog.d(TAG, "onSuccess: configBleDevWifi callback. " + connectInfo.toString());
        WDManager.getInstance().getAuthProvider().loginDevice(ContextProvider.getContext(), connectInfo, new IAuthStateListener() {
            @Override
            public void onSuccess(WDConnectDevInfo connectDevInfo, ImiBleCrypto crypto) {
                Object extData = connectDevInfo.getExtData();
                // If the ext data is not a DeviceInfo, the error is only logged and the bind
                // callback receives nothing.
                if (!(extData instanceof DeviceInfo)) {
                    Ilog.e(TAG, "Auth device callback error ,not found DeviceInfo");
                    return;
                }
                Ilog.d(TAG, "loginDevice onSuccess: " + crypto);
                DeviceInfo mExtData = (DeviceInfo) extData;
                notifyBindState(ICommLinkManger.BindStatus.BLE_DEVICE_LOGIN_OK);
                IMIBleWifiConfigHelper wifiConfigHelper = new IMIBleWifiConfigHelper();
                wifiConfigHelper.init(ContextProvider.getContext(), crypto);
                notifyBindState(ICommLinkManger.BindStatus.BIND_STEP_TRANSMIT_NET_MESSAGE);
                // A null wifiInfo skips the deviceNeedWifi query and sends the configuration at
                // once.
                if (wifiInfo == null) {
                    configWifiMessage(wifiConfigHelper, mExtData, connectDevInfo);
                    return;
                }
                wifiConfigHelper.deviceNeedWifi(bleDeviceNeedWifiResponse -> {
                    Ilog.d(TAG, "onSuccess: deviceNeedWifi callback. " + bleDeviceNeedWifiResponse.toString());
                    // A non-zero code is reported as BLE_ERROR_DEVICE_ACK_FAIL with that code. For
                    // a zero code, existWifi only decides which state is reported; configuration
                    // is sent in both cases.
                    if (bleDeviceNeedWifiResponse.code != 0) {
                        notifyBindError(new ICommLinkManger.BindError(ICommLinkManger.BindError.BLE_ERROR_DEVICE_ACK_FAIL, bleDeviceNeedWifiResponse.code));
                    } else {
                        WifiStateAck response = (WifiStateAck) bleDeviceNeedWifiResponse.cbContext;
                        if (response.existWifi) {
                            notifyBindState(ICommLinkManger.BindStatus.SAP_SKIP_CONFIG_WIFI);
                        } else {
                            notifyBindState(ICommLinkManger.BindStatus.BIND_STEP_CONNECT_NET);
                        }
                        configWifiMessage(wifiConfigHelper, mExtData, connectDevInfo);
                    }
                });
            }

            @Override
            public void onState(int state) {
                Ilog.i(TAG, "onState: authBindState   " + state);
            }

            @Override
            public void onFailure(BleAuthException exception) {
                Ilog.e(TAG, "loginDevice onFailure " + exception.toString() + " isSuccess " + isSuccess);
                // The check compares the exception to the EXC_DISCONNECT constant by identity. A
                // disconnect after a bind has succeeded is ignored; any other failure becomes
                // BLE_ERROR_BIND_COMMON_FAIL with the exception's errorCode.
                if (exception == BleErrorConst.EXC_DISCONNECT && isSuccess) {
                    return;
                }
                notifyBindError(new ICommLinkManger.BindError(ICommLinkManger.BindError.BLE_ERROR_BIND_COMMON_FAIL, exception.errorCode));
            }
        });
    }

    /**
     * Set in notifyBindSuccess and read in the login listener's onFailure.
     */
    boolean isSuccess = false;

    final void configWifiMessage(IBleWifiConfigHelper wifiConfigHelper, DeviceInfo mExtData, WDConnectDevInfo deviceInfo) {
        wifiConfigHelper.configWifiBleHelper(deviceInfo, wifiInfo, new IBleWifiConfigHelper.IBleWifiConfigListener() {
            @Override
            public void onSuccess(WDReqMessage wdReqMessage) {
                Ilog.d(TAG, "onSuccess: wdReqMessage " + wdReqMessage.toString());
                // A non-zero code fails the bind. A zero code carries a NotifyTokenDevACK whose
                // token is stored on the DeviceInfo before success is reported.
                if (wdReqMessage.code != 0) {
                    notifyBindError(new ICommLinkManger.BindError(ICommLinkManger.BindError.BLE_ERROR_DEVICE_ACK_FAIL, wdReqMessage.code));
                } else {
                    NotifyTokenDevACK notifyNetDevAck = (NotifyTokenDevACK) wdReqMessage.cbContext;
                    mExtData.setToken(notifyNetDevAck.token);
                    notifyBindSuccess(mExtData);
                }
            }

            @Override
            public void onFailure(BleAuthException bleAuthException) {
                Ilog.e(TAG, "onFailure: exception " + bleAuthException.toString());
                // The exception message is used as the error's first argument, with the
                // exception's errorCode.
                notifyBindError(new ICommLinkManger.BindError(bleAuthException.getMessage(), bleAuthException.errorCode));
            }
        });
    }

    @Override
    public void stop() {
        WDManager.getInstance().release();
        ContextProvider.getContext().unregisterReceiver(mBtReceiver);
    }

    private void notifyBindSuccess(DeviceInfo deviceInfo) {
        Ilog.d(TAG, "notifyBindSuccess token :" + deviceInfo.token);
        // Set before the callback, so a disconnect raised while or after onBindSuccess runs is
        // filtered out.
        isSuccess = true;
        if (mBindDeviceCallback != null) {
            mBindDeviceCallback.onBindSuccess(deviceInfo);
        }
    }

    final void notifyBindState(ICommLinkManger.BindStatus state) {
        Ilog.d(TAG, "notifyBindState " + state.toString());
        if (mBindDeviceCallback != null) {
            mBindDeviceCallback.onBindState(state);
        }
    }

    final void notifyBindError(ICommLinkManger.BindError error) {
        Ilog.e(TAG, "notifyBindError " + error.toString());
        if (mBindDeviceCallback != null) {
            mBindDeviceCallback.onBindError(error);
            // Cleared so that only the first error reaches the caller.
            mBindDeviceCallback = null;
        }
    }

    public class BtReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action == null) {
                return;
            }
            switch (action) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    // A missing extra reads as 0, and only STATE_ON counts as enabled.
                    int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    boolean blueEnable = false;
                    if (blueState == BluetoothAdapter.STATE_ON) {
                        blueEnable = true;
                    }
                    Ilog.i(TAG, " enable change  " + blueEnable);
                    // Retry binding only if a device was already requested
                    if (!mCurrentBlueEnable && blueEnable && mDeviceInfo != null) {
                        // action sets mCurrentBlueEnable to true, so a further STATE_ON broadcast
                        // does not start a second bind.
                        action(mDeviceInfo);
                    }
                    break;
            }
        }
    }
}
