/*
 * Binds a device over Bluetooth LE and then sends it Wi-Fi credentials. action checks that
 * Bluetooth is on, wraps the device address and DeviceInfo in an ILBlePeripheral, and calls
 * loginDevice. The login listener builds an ILBleWifiConfigHelper from the returned crypto; when
 * an SSID and password are present, it first asks the device whether it needs Wi-Fi, then calls
 * configWifiBle, which stores the device token and reports success. Progress, errors and success
 * all go through bindCallback, so it must be set before action. A Bluetooth state receiver,
 * registered in the constructor and unregistered in stop, calls action again when Bluetooth comes
 * on after action found it off.
 */
package com.fentaria.iot;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.veldevan.common.application.BaseApp;
import com.veldevan.common.iot.exception.ILBindError;
import com.veldevan.common.iot.exception.ILBindState;
import com.veldevan.common.iot.model.WifiInfo;
import com.veldevan.common.iot.protocol.IDeviceLinkManager;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.link.constant.BleErrorConst;
import com.veldevan.link.telvelia.ILWDManager;
import com.veldevan.link.telvelia.auth.crypto.ILBleCrypto;
import com.veldevan.wearable.core.bl.impl.telvelia.auth.message.bean.NotifyTokenDevACK;
import com.veldevan.wearable.core.bl.impl.telvelia.auth.message.bean.WifiStateAck;
import com.veldevan.link.telvelia.business.IBleWifiConfigHelper;
import com.veldevan.link.telvelia.business.ILBleWifiConfigHelper;
import com.veldevan.link.telvelia.callback.IAuthStateListener;
import com.veldevan.link.telvelia.exception.ILBleAuthException;
import com.veldevan.link.telvelia.model.ILBlePeripheral;
import com.veldevan.wearable.core.bl.bean.WDReqMessage;
import com.veldevan.link.protocol.IDevBindAction;
import com.clj.fastble.BleManager;
import com.fentaria.loglib.Ilog;

public class BleWifiBindAction implements IDevBindAction {

    public static final String TAG = "j";
    public final WifiInfo wifiInfo;
    /**
     * Receives state, error and success notifications. It is cleared after the first error but
     * kept after success.
     */
    public IDeviceLinkManager.IBindDeviceCallback bindCallback;
    /**
     * Set by action and read by the receiver to retry the same device once Bluetooth turns on.
     * While it is still null the receiver does nothing.
     */
    public DeviceInfo deviceInfo;
    /**
     * Result of the last Bluetooth check in action. The receiver only restarts when this is false,
     * so once a restart has set it to true, further ON broadcasts are ignored.
     */
    public boolean bleEnabled;
    public final BluetoothStateReceiver stateReceiver = new BluetoothStateReceiver();
    /**
     * Reset at each start and set in notifyBindSuccess. onFailure in loginDevice reads it to
     * decide whether a disconnect still counts as an error.
     */
    public boolean bindSuccess = false;

    /**
     * Registers the Bluetooth state receiver at construction, so each instance has to be ended
     * with stop to unregister it from the application context.
     */
    public BleWifiBindAction(WifiInfo wifiInfo) {
        this.wifiInfo = wifiInfo;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        BaseApp.getContext().registerReceiver(stateReceiver, intentFilter);
    }

    @Override
    public void action(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
        String devMac = deviceInfo.getAddress();
        bleEnabled = BleManager.getInstance().isBlueEnable();
        // With Bluetooth off the bind does not start: only BLE_NEED_ENABLED is reported, and the
        // receiver later calls action again.
        if (!bleEnabled) {
            notifyBindState(ILBindState.BLE_NEED_ENABLED);
            return;
        }
        notifyBindState(ILBindState.BLE_ENABLED);
        // Cleared before each attempt, so a disconnect in this attempt is reported even if an
        // earlier attempt succeeded.
        bindSuccess = false;
        ILBlePeripheral peripheral = new ILBlePeripheral();
        peripheral.setDevMac(devMac);
        // The DeviceInfo travels as extra data; the login listener's onSuccess recovers it with an
        // instanceof check.
        peripheral.setExtData(deviceInfo);
        loginDevice(peripheral, wifiInfo);
    }


    @Override
    public void notifyBindError(ILBindError error) {
        Ilog.e(TAG, "notifyBindError " + error.toString());
        if (bindCallback != null) {
            bindCallback.onBindError(error);
            // Dropping the callback means only the first error reaches the caller; every later
            // state, error or success notification sees null and is skipped until a new callback
            // is set.
            bindCallback = null;
        }
    }

    @Override
    public void notifyBindSuccess(DeviceInfo deviceInfo) {
        Ilog.d(TAG, "notifyBindSuccess token :" + deviceInfo.token);
        // Set before the callback runs, so a disconnect that follows is ignored by onFailure in
        // loginDevice.
        bindSuccess = true;
        if (bindCallback != null) {
            bindCallback.onBindSuccess(deviceInfo);
        }
    }

    @Override
    public void setBindDeviceCallback(IDeviceLinkManager.IBindDeviceCallback callback) {
        this.bindCallback = callback;
    }


    @Override
    public void stop() {
        // Releases the shared ILWDManager and unregisters the receiver. unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered, so stop should run once
        // per instance.
        ILWDManager.getInstance().release();
        BaseApp.getContext().unregisterReceiver(stateReceiver);
    }

    /**
     * Starts the secure-channel step; the auth provider logs in to the peripheral and reports
     * through the listener below. The wifiInfo parameter shadows the field: onSuccess reads the
     * parameter, while configWifiBle reads the field. action passes the field, so both are the
     * same object.
     */
    public final void loginDevice(ILBlePeripheral peripheral, WifiInfo wifiInfo) {
        notifyBindState(ILBindState.BIND_STEP_SECURITY_CHANNEL);
        Ilog.d(TAG, "onSuccess: configBleDevWifi callback. " + peripheral.toString());
        ILWDManager.getInstance().getAuthProvider().loginDevice(BaseApp.getContext(), peripheral, new IAuthStateListener() {
            @Override
            public void onState(int authBindState) {
                Ilog.i(TAG, "onState: authBindState   " + authBindState);
            }

            @Override
            public void onSuccess(ILBlePeripheral peripheral, ILBleCrypto crypto) {
                // extData is the DeviceInfo attached in action. Any other value ends in the else
                // branch with only a log line, so neither an error nor success is reported.
                Object extData = peripheral.getExtData();
                if (extData instanceof DeviceInfo) {
                    Ilog.d(TAG, "loginDevice onSuccess: " + crypto + " wifi info" + wifiInfo);
                    DeviceInfo deviceInfo = ((DeviceInfo) extData);
                    final IBleWifiConfigHelper iBleWifiConfigHelper = new ILBleWifiConfigHelper();
                    // The helper is initialised with the session crypto from this login, and the
                    // same instance is handed on to configWifiBle.
                    iBleWifiConfigHelper.init(BaseApp.getContext(), crypto);
                    dispatchBindState(BleWifiBindAction.this, ILBindState.BIND_STEP_TRANSMIT_NET_MESSAGE);
                    // Missing credentials (null wifiInfo, or an empty SSID or password) skip the
                    // device query and go straight to configWifiBle. With both present, the device
                    // is asked first whether it needs Wi-Fi.
                    if (wifiInfo == null || TextUtils.isEmpty(wifiInfo.ssid) || TextUtils.isEmpty(wifiInfo.passWord)) {
                        Ilog.d(TAG, "loginDevice  wifiInfo: " + wifiInfo);
                        dispatchConfigWifi(BleWifiBindAction.this, iBleWifiConfigHelper, deviceInfo, peripheral);
                    } else {
                        Ilog.d(TAG, "loginDevice  wifiInfo: " + wifiInfo);
                        iBleWifiConfigHelper.deviceNeedWifi(message -> handleWifiNeedResponse(iBleWifiConfigHelper, deviceInfo,
                                peripheral, message));
                    }
                } else {
                    Ilog.e(TAG, "Auth device callback error ,not found DeviceInfo");
                }
            }

            // A non-zero code fails the bind with BLE_ERROR_DEVICE_ACK_FAIL. With code 0 the
            // payload is read as a WifiStateAck; existWifi only selects which state is reported,
            // and Wi-Fi is configured in both cases.
            private void handleWifiNeedResponse(IBleWifiConfigHelper iBleWifiConfigHelper, DeviceInfo result, ILBlePeripheral peripheral, WDReqMessage message) {
                Ilog.d(TAG, "onSuccess: deviceNeedWifi callback. " + message.toString());
                int code = message.code;
                if (code != 0) {
                    notifyBindError(ILBindError.ERROR_BLE(code, ILBindError.BLE_ERROR_DEVICE_ACK_FAIL));
                } else {
                    WifiStateAck wifiStateAck = (WifiStateAck) message.cbContext;
                    if (wifiStateAck.existWifi) {
                        dispatchBindState(BleWifiBindAction.this, ILBindState.SAP_SKIP_CONFIG_WIFI);
                    } else {
                        dispatchBindState(BleWifiBindAction.this, ILBindState.BIND_STEP_CONNECT_NET);
                    }
                    dispatchConfigWifi(BleWifiBindAction.this, iBleWifiConfigHelper, result, peripheral);
                }
            }

            @Override
            public void onFailure(ILBleAuthException exception) {
                Ilog.e(TAG, "loginDevice onFailure " + exception.toString() + " isSuccess " + isBindSuccess(BleWifiBindAction.this));
                // exception is compared by reference with the shared EXC_DISCONNECT constant.
                // Every failure other than that case becomes BLE_ERROR_BIND_COMMON_FAIL carrying
                // the exception's errorCode.
                if (exception == BleErrorConst.EXC_DISCONNECT && isBindSuccess(BleWifiBindAction.this)) {
                    //断开连接时当前状态已经绑定成功,忽略
                    return;
                }
                notifyBindError(ILBindError.ERROR_BLE(exception.errorCode, ILBindError.BLE_ERROR_BIND_COMMON_FAIL));
            }
        });

    }

    /**
     * Sends this.wifiInfo to the device through the helper. On a zero reply code the payload is
     * read as a NotifyTokenDevACK, and its token is copied into deviceInfo before
     * notifyBindSuccess, so the caller receives the device with its token set. A non-zero code or
     * a failure ends in notifyBindError.
     */
    public final void configWifiBle(IBleWifiConfigHelper iBleWifiConfigHelper, DeviceInfo deviceInfo, ILBlePeripheral peripheral) {
        iBleWifiConfigHelper.configWifiBleHelper(peripheral, this.wifiInfo, new IBleWifiConfigHelper.IBleWifiConfigListener() {
            @Override
            public void onSuccess(WDReqMessage wdReqMessage) {
                Ilog.d(TAG, "onSuccess: wdReqMessage " + wdReqMessage.toString());
                int code = wdReqMessage.code;
                if (code != 0) {
                    notifyBindError(ILBindError.ERROR_BLE(code, ILBindError.BLE_ERROR_DEVICE_ACK_FAIL));
                } else {
                    NotifyTokenDevACK cbContext = (NotifyTokenDevACK) wdReqMessage.cbContext;
                    deviceInfo.setToken(cbContext.token);
                    notifyBindSuccess(deviceInfo);
                }
            }

            @Override
            public void onFailure(ILBleAuthException exception) {
                Ilog.e(TAG, "onFailure: exception " + exception.toString());
                // Unlike the login failure path, the error text here is the exception's own
                // message rather than a fixed constant.
                notifyBindError(ILBindError.ERROR_BLE(exception.errorCode, exception.getMessage()));
            }
        });
    }


    /**
     * Calls the callback without clearing it, so any number of states can be reported during one
     * attempt.
     */
    public final void notifyBindState(ILBindState state) {
        Ilog.d(TAG, "notifyBindState " + state.toString());
        if (bindCallback != null) {
            bindCallback.onBindState(state);
        }
    }

    /**
     * Restarts the bind when Bluetooth reaches STATE_ON, but only if the last check in action
     * found it off and action has already supplied a device.
     */
    public class BluetoothStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // A broadcast without EXTRA_STATE reads as 0, which is not STATE_ON, so it never
                // triggers a restart.
                int enableState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                boolean ble = enableState == BluetoothAdapter.STATE_ON;
                Ilog.i(TAG, " enable change  " + ble);
                if (!isBleEnabled(BleWifiBindAction.this) && ble && getDeviceInfo(BleWifiBindAction.this) != null) {
                    action(getDeviceInfo(BleWifiBindAction.this));
                }
            }
        }
    }

    /**
     * Static forwarders through which the receiver and the anonymous listeners reach this
     * instance's fields and methods.
     */
    public static boolean isBleEnabled(BleWifiBindAction ble) {
        return ble.bleEnabled;
    }


    public static DeviceInfo getDeviceInfo(BleWifiBindAction ble) {
        return ble.deviceInfo;
    }

    public static String getTag() {
        return TAG;
    }

    public static void dispatchBindState(BleWifiBindAction ble, ILBindState state) {
        ble.notifyBindState(state);
    }

    public static void dispatchConfigWifi(BleWifiBindAction ble, IBleWifiConfigHelper iBleWifiConfigHelper, DeviceInfo deviceInfo, ILBlePeripheral peripheral) {
        ble.configWifiBle(iBleWifiConfigHelper, deviceInfo, peripheral);
    }

    public static boolean isBindSuccess(BleWifiBindAction ble) {
        return ble.bindSuccess;
    }
}
