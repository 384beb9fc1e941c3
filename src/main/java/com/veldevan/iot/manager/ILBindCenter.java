/*
 * Binds devices to the user's account through a shared singleton and reports progress to one
 * registered ILBindCallback. A caller sets the callback, then startActivateDevice validates the
 * model and home config, stores them in instance fields, and routes by link type. The BLE_1 type
 * goes to BLE authentication plus a cloud bind call; the other types go to Wi-Fi provisioning
 * through ILDeviceLinkManager. Provisioning success leads to addDevice, which resolves a home id
 * and registers the device with the device manager. Asynchronous reports go through
 * obtainBindCallback, so results that arrive after stop() has cleared the callback are dropped.
 */
package com.veldevan.iot.manager;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.veldevan.common.application.BaseApp;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.iot.exception.ILBindError;
import com.veldevan.common.iot.exception.ILBindState;
import com.veldevan.common.iot.model.ApDeviceInfo;
import com.veldevan.common.iot.model.WifiInfo;
import com.veldevan.common.iot.model.enums.ILDiscoveryType;
import com.veldevan.common.iot.model.enums.ILLinkType;
import com.veldevan.common.iot.protocol.IDeviceLinkManager;
import com.veldevan.common.iot.protocol.listener.IApDeviceInfoCallback;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.common.utils.ILStringUtils;
import com.veldevan.common.utils.ILThreadPool;
import com.veldevan.iot.ILIotKit;
import com.veldevan.iot.constant.ILDeviceBindHomeConfig;
import com.veldevan.iot.protocol.IBinderCenter;
import com.veldevan.link.telvelia.ILWDManager;
import com.veldevan.link.telvelia.auth.crypto.ILBleCrypto;
import com.veldevan.wearable.core.bl.impl.telvelia.auth.message.bean.WifiStateAck;
import com.veldevan.link.telvelia.callback.IAuthStateListener;
import com.veldevan.link.telvelia.callback.ILBindCallback;
import com.veldevan.link.telvelia.exception.ILBleAuthException;
import com.veldevan.link.telvelia.model.ILBindDeviceModel;
import com.veldevan.link.telvelia.model.ILBlePeripheral;
import com.veldevan.link.telvelia.model.TelveLiaBindSuccessResult;
import com.veldevan.net.utils.Utils;
import com.fentaria.loglib.Ilog;

import java.util.List;

/**
 * Entry point for activation and discovery. All bind state lives in the public fields below and is
 * shared by every flow on the same instance.
 */
public class ILBindCenter implements IBinderCenter {
    public final static String TAG = ILBindCenter.class.getSimpleName();
    /**
     * 升级云端对应的错误码
     */
    public final static int UPGRADE_TO_THE_LATEST_VERSION = 28806;
    /**
     * Default timeout value (20 * 1000) that the one-argument startDiscoveryDevice passes on,
     * together with ILDiscoveryType.ALL_DEVICE.
     */
    public final static int ONE_SCAN_TIMEOUT = 20 * 1000;

    /**
     * Set by setBindCallback and cleared by stop(). Code reads it through obtainBindCallback, so a
     * null value silently suppresses every report.
     */
    public ILBindCallback bindCallback;
    /**
     * Taken from the model's ext data in startActivateDevice. dealBindDevice copies its homeId
     * onto the provisioned device, and the BLE ack path writes the cloud iotId into it.
     */
    public DeviceInfo deviceInfo;
    /**
     * Replaced by each startDiscoveryDevice call and cleared by stopDiscovery. Discovery results
     * are forwarded only while it is non-null.
     */
    public ILCallback<List<DeviceInfo>> mDiscoveryCallback;
    /**
     * Stays BLE_1 until startActivateDevice overwrites it. addDevice stamps its info() onto the
     * device, so a direct addDevice call before any activation reports BLE_1.
     */
    public ILLinkType linkType = ILLinkType.BLE_1;
    /**
     * Stored by startActivateDevice and read by addDevice when choosing between a real and a
     * virtual home id lookup.
     */
    public ILDeviceBindHomeConfig bindHomeConfig;

    /**
     * Holder idiom: INSTANCE is created when InstanceHolder is first loaded, which happens on the
     * first getDefault call. The constructor is still public, so separately constructed instances
     * keep their own fields.
     */
    public static class InstanceHolder {
        public static final ILBindCenter INSTANCE = new ILBindCenter();

        public static ILBindCenter getInstance() {
            return INSTANCE;
        }
    }

    public ILBindCenter() {
    }

    public static ILBindCenter getDefault() {
        return InstanceHolder.getInstance();
    }


    @Override
    public void addDeviceWithWindow(final DeviceInfo deviceInfo, final ILDeviceBindHomeConfig bindHomeConfig, final ILBindCallback callback) {
        performGetHomeId(bindHomeConfig, new ILCallback<String>() {
            @Override
            public void onSuccess(String homeId) {
                // An empty home id keeps whatever home id the device already carries.
                if (!TextUtils.isEmpty(homeId)) {
                    deviceInfo.setHomeId(homeId);
                }
                Ilog.i(TAG, " addDeviceWithWindow homeId: " + deviceInfo.getHomeId());
                ILIotKit.getDeviceManager().addDevice(deviceInfo, new ILCallback<String>() {
                    @Override
                    public void onSuccess(String deviceGlobalId) {
                        Ilog.i(TAG, "addDeviceWithWindow onSuccess  iotId: " + deviceGlobalId);
                        deviceInfo.setDeviceId(deviceGlobalId);
                        callback.onAddDeviceSuccess(deviceGlobalId, deviceInfo);
                    }

                    @Override
                    public void onFailed(ILException error) {
                        Ilog.i(TAG, "addDeviceWithWindow onFailed error : " + error.toString());
                        // Category 1107 wraps the device manager's own error code and message
                        // unchanged.
                        ILBindError bindError = new ILBindError(1107, error.getCode(), error.getMessage());
                        callback.onAddDeviceFailed(bindError, deviceInfo);
                    }
                });
            }

            @Override
            public void onFailed(ILException error) {
                Ilog.e(TAG, "addDeviceWithWindow onException： " + error.toString());
                // The home lookup code and 28806 are joined as text, then parsed. For example,
                // error code 3 gives "3" + "28806" = "328806", so the reported code is 328806.
                int code = ILStringUtils.toInt(error.getCode() + "" + UPGRADE_TO_THE_LATEST_VERSION);
                ILBindError bindError = new ILBindError(1108, code, error.getMessage());
                callback.onAddDeviceFailed(bindError, deviceInfo);
            }
        });
    }

    /**
     * Registers a provisioned device in the cloud using the shared bindHomeConfig and
     * bindCallback. dealBindDevice calls it after a non-local provisioning success.
     */
    public void addDevice(final DeviceInfo deviceInfo) {
        if (obtainBindCallback() != null) {
            // State 2603 is reported before the home id lookup starts.
            bindCallback.onBindState(2603);
        }

        performGetHomeId(bindHomeConfig, new ILCallback<String>() {
            @Override
            public void onSuccess(String homeId) {
                Ilog.i(TAG, "getHomeId  homeId: " + homeId);
                if (!TextUtils.isEmpty(homeId)) {
                    deviceInfo.setHomeId(homeId);
                }
                // The link type chosen by startActivateDevice is recorded on the device before it
                // is sent to the device manager.
                deviceInfo.setLinkType(linkType.info());
                Ilog.i(TAG, " addDevice mLinkType info: " + linkType.info() + " ,homeId: " + deviceInfo.getHomeId());
                ILIotKit.getDeviceManager().addDevice(deviceInfo, new ILCallback<String>() {
                    @Override
                    public void onSuccess(String deviceGlobalId) {
                        Ilog.i(TAG, "addDevice onSuccess  iotId: " + deviceGlobalId);
                        deviceInfo.setDeviceId(deviceGlobalId);
                        if (obtainBindCallback() != null) {
                            bindCallback.onAddDeviceSuccess(deviceGlobalId, deviceInfo);
                        }
                    }

                    @Override
                    public void onFailed(ILException error) {
                        Ilog.e(TAG, "addDevice exception: " + error.toString());
                        ILBindError bindError = new ILBindError(1107, error.getCode(), error.getMessage());
                        if (obtainBindCallback() != null) {
                            bindCallback.onAddDeviceFailed(bindError, deviceInfo);
                        }
                    }
                });
            }

            @Override
            public void onFailed(ILException exception) {
                Ilog.e(TAG, "getHomeId onException： " + exception.toString());
                int code = ILStringUtils.toInt(exception.getCode() + "" + UPGRADE_TO_THE_LATEST_VERSION);
                ILBindError bindError = new ILBindError(1108, code, exception.getMessage());
                if (obtainBindCallback() != null) {
                    bindCallback.onAddDeviceFailed(bindError, deviceInfo);
                }
            }
        });
    }

    /**
     * 执行获取HOME ID
     */
    public final void performGetHomeId(final ILDeviceBindHomeConfig bindHomeConfig, final ILCallback<String> callback) {
        // When offline, the lookup is posted to the main thread handler with a 2 * 1000 delay. The
        // delayed query runs once without checking the network again, and its result goes straight
        // to the same callback.
        if (!Utils.isNetworkAvailable(BaseApp.getContext())) {
            Ilog.i(TAG, "performGetHomeId network not available !");
            ILThreadPool.MainThreadHandler.getInstance().post(() -> {
                retryQueryHomeId(bindHomeConfig, callback);
            }, 2 * 1000);
        } else {
            queryHomeId(bindHomeConfig, callback);
        }
    }

    /**
     * 网路状态不可用时，等待2秒后重试
     */
    private void retryQueryHomeId(ILDeviceBindHomeConfig bindHomeConfig, ILCallback callback) {
        queryHomeId(bindHomeConfig, callback);
    }

    @Override
    public void setBindCallback(ILBindCallback bindCallBack) {
        // Must be called before startActivateDevice, which throws when this field is null.
        bindCallback = bindCallBack;
    }


    /**
     * 开始绑定设备
     *
     * @param deviceModel 包含：ILLinkType为类型，DeviceInfo为设备信息
     */
    @Override
    public void startActivateDevice(ILBindDeviceModel deviceModel, ILDeviceBindHomeConfig bindHomeConfig) {

        // 非空校验
        if (deviceModel == null) {
            // The checks run in order: model, callback, link type, home config, then device info.
            // Each one throws IllegalArgumentException synchronously, before any bind work starts.
            throw new IllegalArgumentException("startActivateDevice deviceModel is null .");
        }
        if (bindCallback == null) {
            throw new IllegalArgumentException("startActivateDevice bindCallback is null .");
        } else {
            // linkType is overwritten before its own null check, so a rejected call can still
            // leave the field changed.
            linkType = deviceModel.getType();
            if (linkType == null) {
                throw new IllegalArgumentException("startActivateDevice linkType is null .");
            }
        }
        Ilog.i(TAG, "startActivateDevice linkType: " + linkType.info());
        // The config is stored before the null check, so a null config replaces the previously
        // stored one before the exception is thrown.
        this.bindHomeConfig = bindHomeConfig;
        if (bindHomeConfig == null) {
            throw new IllegalArgumentException("startActivateDevice mBindHomeConfig is null .");
        }
        // The ext data is cast directly. A non-DeviceInfo object throws ClassCastException instead
        // of the null-check message.
        deviceInfo = (DeviceInfo) deviceModel.getExtData();
        if (deviceInfo == null) {
            throw new IllegalArgumentException("startActivateDevice DeviceInfo is null .please call setBindCallback#");
        }

        // 根据不同类型进行绑定
        switch (linkType) {
            // Only BLE_1 needs a peripheral model for authentication. BLE_2 and every other type
            // take the Wi-Fi provisioning path, since bindDeviceModel only delegates to
            // dealBindDevice.
            case BLE_1:
                if (deviceModel instanceof ILBlePeripheral) {
                    connectBleDevice((ILBlePeripheral) deviceModel);
                } else {
                    throw new IllegalArgumentException("The startActivateDevice parameter must be the ILBlePeripheral object");
                }
                break;
            case BLE_2:
                bindDeviceModel(deviceModel);
                break;
            default:
                dealBindDevice(deviceModel);
                break;
        }
    }

    /**
     * 绑定设备
     */
    public final void bindDeviceModel(ILBindDeviceModel deviceModel) {
        // Thin final wrapper used for BLE_2, so that type shares the provisioning logic of
        // dealBindDevice.
        dealBindDevice(deviceModel);
    }

    /**
     * 配网绑定
     */
    public void dealBindDevice(ILBindDeviceModel deviceModel) {
        // An empty SSID or password is only logged here; the WifiInfo is still built from whatever
        // values the model holds.
        if (TextUtils.isEmpty(deviceModel.getSsid()) || TextUtils.isEmpty(deviceModel.getPwd())) {
            Ilog.i(TAG, "dealBindDevice: deviceModel.NULL () ");
        }
        WifiInfo mWifiInfo = new WifiInfo();
        mWifiInfo.ssid = deviceModel.getSsid();
        mWifiInfo.passWord = deviceModel.getPwd();
        Ilog.i(TAG, "dealBindDevice: deviceModel.mWifiInfo.ssid() " + mWifiInfo.ssid + " ,passWord: ***");
        Ilog.i(TAG, "dealBindDevice mWifiInfo:" + mWifiInfo);
        // Provisioning is delegated with the current linkType and the shared deviceInfo. The
        // anonymous callback translates link-manager events into bindCallback calls.
        ILDeviceLinkManager.getInstance().bindDevice(linkType, mWifiInfo, deviceInfo, new IDeviceLinkManager.IBindDeviceCallback() {
            @Override
            public void onBinding() {
                Ilog.i(TAG, "dealBindDevice onBinding.");
            } //绑定中

            @Override
            public void onBindSuccess(DeviceInfo newDeviceInfo) {      // 绑定成功回调
                Ilog.i(TAG, "dealBindDevice onBindSuccess.");
                if (obtainBindCallback() != null) {
                    // State 2605 is reported for every bind success, including when newDeviceInfo
                    // is null. In that null case nothing else follows.
                    bindCallback.onBindState(2605);
                }
                if (newDeviceInfo != null) {
                    Ilog.i(TAG, "newDeviceInfo :" + newDeviceInfo.toString());
                    // 设置homeId
                    if (!TextUtils.isEmpty(deviceInfo.getHomeId())) {
                        // The provisioned device does not keep the home id found earlier, so it is
                        // copied from the shared deviceInfo when present.
                        newDeviceInfo.setHomeId(deviceInfo.getHomeId());
                    }
                    // LOCAL_TCP devices are marked non-Ali and handed back through
                    // onConnectLocalDevice without cloud registration. All other types continue to
                    // addDevice.
                    if (deviceModel.getType() == ILLinkType.LOCAL_TCP) {
                        newDeviceInfo.setAli(false);
                        if (obtainBindCallback() != null) {
                            bindCallback.onConnectLocalDevice(newDeviceInfo);
                        }

                    } else {
                        addDevice(newDeviceInfo);
                    }
                }
            }

            @Override
            public void onBindError(ILBindError bindErrorInfo) {

                Ilog.i(TAG, "bindDeviceCloud  onBindError: " + bindErrorInfo);
                // Errors are posted to the main thread before reaching handleBindError. The BLE
                // path calls handleBindError directly on whatever thread delivers the failure.
                ILThreadPool.MainThreadHandler.getInstance().post(() -> handleBindError(bindErrorInfo));
            }

            @Override
            public void onBindApSelect(List<ApDeviceInfo> list, IApDeviceInfoCallback callback) {
                if (obtainBindCallback() != null) {
                    // The link manager cannot pick an access point itself, so the list and its
                    // reply callback are passed to the app. The app answers through that
                    // IApDeviceInfoCallback.
                    bindCallback.onBindApSelect(list, callback);
                }
            }

            @Override
            public void onBindStart() {
                Ilog.i(TAG, "dealBindDevice onBindStart.");
                //开始绑定
                if (obtainBindCallback() != null) {
                    // A provisioning start is reported as state 2000.
                    bindCallback.onBindState(2000);
                }
            }


            @Override
            public void onBindState(ILBindState state) {
                //绑定状态回调
                Ilog.i(TAG, "dealBindDevice onBindState: " + state.toString());
                if (obtainBindCallback() != null) {
                    // Link-manager states are forwarded as their numeric code(), so app-side state
                    // numbers and these codes share one space.
                    bindCallback.onBindState(state.code());
                }
            }
        });
    }

    /**
     * 连接蓝牙WD系列设备
     *
     * @param blePeripheral model
     */
    public final void connectBleDevice(ILBlePeripheral blePeripheral) {
        // Flow: the auth provider registers the peripheral, the device is bound in the cloud with
        // its MAC, then the bind result is acknowledged to the device. The device's Wi-Fi state
        // then decides the final reported state.
        Ilog.i(TAG, "connectWD devInfo: " + blePeripheral.toString());
        // 注册
        ILWDManager.getInstance().getAuthProvider().registerDevice(BaseApp.getContext(), blePeripheral, new IAuthStateListener() {
            @Override
            public void onFailure(ILBleAuthException ilBleAuthException) {
                Ilog.e(TAG, "connectBleDevice  onFailure:" + ilBleAuthException.toString());
                // A positive cloud code means the cloud rejected the bind, so it becomes the error
                // category with the BLE code attached. Otherwise the ERROR_BLE factory builds a
                // BLE-only error.
                if (ilBleAuthException.getCloudCode() > 0) {
                    handleBindError(new ILBindError(ilBleAuthException.getCloudCode(), ilBleAuthException.errorCode, ilBleAuthException.getMessage()));
                } else {
                    handleBindError(ILBindError.ERROR_BLE(ilBleAuthException.errorCode, ilBleAuthException.getMessage()));
                }
            }

            @Override
            public void onState(int state) {
                Ilog.i(TAG, "connectBleDevice onState:" + state);
                if (obtainBindCallback() != null) {
                    // Auth states are forwarded unchanged as bind states.
                    bindCallback.onBindState(state);
                }
            }

            @Override
            public void onSuccess(ILBlePeripheral peripheral, ILBleCrypto ilBleCrypto) {
                // 获取扩展数据
                Object mtExtData = peripheral.getExtData();
                // Without a DeviceInfo in the ext data the flow stops here, and no error or state
                // reaches bindCallback.
                if (!(mtExtData instanceof DeviceInfo)) {
                    // 不是正确格式的回调
                    Ilog.e(TAG, "Auth device callback error, not found DeviceInfo.");
                    return;
                }
                Ilog.i(TAG, "registerDevice onSuccess.");
                DeviceInfo mDeviceInfo = (DeviceInfo) mtExtData;

                Ilog.i(TAG, "connectWD mDeviceInfo: " + mDeviceInfo.toString());
                JSONObject params = new JSONObject();
                if (TextUtils.isEmpty(peripheral.getDevMac())) {
                    Ilog.e(TAG, "bind ble error Mac null ");
                }
                // The MAC is the only extra parameter sent to the cloud bind. A missing MAC is
                // only logged, and the value is still put into the params as returned.
                params.put("mac", peripheral.getDevMac());
                String deviceName = mDeviceInfo.getName();
                if (TextUtils.isEmpty(deviceName)) {
                    // "imi_door" is the fallback display name when the device has no name.
                    deviceName = "imi_door";
                }
                ILIotKit.getDeviceApi().bindIMIDevice(mDeviceInfo.getDeviceName(), deviceName, mDeviceInfo.getModel(), blePeripheral.getCategoryKey(), params, new ILCallback<TelveLiaBindSuccessResult>() {
                    @Override
                    public void onSuccess(TelveLiaBindSuccessResult result) {
                        Ilog.i(TAG, "bindIMIDevice onSuccess: " + result);
                        if (result == null) {
                            // A null cloud result is reported as category 1005 with code -1, and
                            // no acknowledgement is sent to the device.
                            handleBindError(new ILBindError(1005, -1, "TelveLiaBindSuccessResult is null."));
                            return;
                        }

                        String iotId = result.getIotId();
                        if (obtainBindCallback() != null) {
                            // onBindStandAloneSuccess fires right after the cloud bind, before the
                            // device acknowledgement completes.
                            bindCallback.onBindStandAloneSuccess(iotId);
                        }
                        // 设备在IOT上绑定成功，回执绑定结果后根据wifi状态通知
                        ILWDManager.getInstance().getAuthProvider().bindResultAck(true, (Object object) -> {
                            deviceInfo.setDeviceId(iotId);
                            WifiStateAck stateAck = (WifiStateAck) object;
                            if (stateAck.existWifi) {
                                if (obtainBindCallback() != null) {
                                    bindCallback.onBindState(2601);
                                }

                            } else {
                                if (obtainBindCallback() != null) {
                                    bindCallback.onBindState(2602);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailed(ILException exception) {
                        Ilog.e(TAG, "bindIMIDevice onFailed: " + exception.toString());
                        // 失败
                        ILWDManager.getInstance().getAuthProvider().bindResultAck(false, (Object object) -> handleBindError(new ILBindError(1005, exception.getCode(), exception.getMessage())));
                    }
                });
            }
        });

    }

    /**
     * 停止绑定
     */
    @Override
    public void stop() {
        // Stops provisioning in the link manager and drops the callback. deviceInfo, linkType and
        // bindHomeConfig keep their last values.
        ILDeviceLinkManager.getInstance().stopBindDevice();
        if (bindCallback != null) {
            bindCallback = null;
        }
    }

    /**
     * 停止发现设备
     */
    @Override
    public void stopDiscovery() {
        // Stopping discovery also clears the stored callback, so results that arrive late are
        // discarded by the null checks in startDiscoveryDevice.
        ILDeviceLinkManager.getInstance().stopDiscovery();
        if (mDiscoveryCallback != null) {
            mDiscoveryCallback = null;
        }
    }


    /**
     * 处理配网错误
     */
    public final void handleBindError(ILBindError bindError) {
        // Single exit point for bind failures, shared by the provisioning and BLE paths.
        Ilog.i(TAG, "doBindBleFail errInfo：" + bindError.errMsg);
        if (obtainBindCallback() != null) {
            bindCallback.onBindError(bindError);
        }
    }


    /**
     * 发现周边可绑定的板器设备
     *
     * @param callback 发现结果回调
     */
    @Override
    public void startDiscoveryDevice(ILCallback<List<DeviceInfo>> callback) {
        // Convenience overload that scans for all device types with ONE_SCAN_TIMEOUT.
        startDiscoveryDevice(ILDiscoveryType.ALL_DEVICE, ONE_SCAN_TIMEOUT, callback);
    }

    /**
     * 发现周边可绑定的板器设备
     *
     * @param callback 发现结果回调
     */
    @Override
    public void startDiscoveryDevice(ILDiscoveryType type, int timeout, ILCallback<List<DeviceInfo>> callback) {
        // Only one discovery callback is kept. The forwarding callback reads this field at
        // delivery time, so results from an earlier scan reach whichever callback was stored last.
        this.mDiscoveryCallback = callback;

        // 实际IoT的发现方式
        ILDeviceLinkManager.getInstance().startDiscoveryDevice(type, timeout, new ILCallback<List<DeviceInfo>>() {
            @Override
            public void onSuccess(List<DeviceInfo> result) {
                if (null != mDiscoveryCallback) {
                    mDiscoveryCallback.onSuccess(result);
                }
            }

            @Override
            public void onFailed(ILException exception) {
                if (null != mDiscoveryCallback) {
                    mDiscoveryCallback.onFailed(exception);
                }
            }
        });
    }

    /**
     * 查询homeId，无家庭配置时查询虚拟homeId
     */
    public final void queryHomeId(ILDeviceBindHomeConfig bindHomeConfig, final ILCallback<String> callback) {
        Ilog.i(TAG, "getHomeId start bindHomeConfig: " + bindHomeConfig);
        // Identity comparison with the without-home constant selects the virtual home id. Any
        // other config, including null, uses the real home id query.
        if (ILDeviceBindHomeConfig.ILDeviceBindHomeConfigWithoutHome == bindHomeConfig) {
            // Both branches pass the same fixed room name and forward success and failure
            // unchanged to the caller.
            ILIotKit.getUserRoomApi().queryVirtualHomeId("客厅", new ILCallback<String>() {
                @Override
                public void onSuccess(String homeId) {
                    callback.onSuccess(homeId);
                }

                @Override
                public void onFailed(ILException exception) {  // 失败
                    Ilog.e(TAG, "queryVirtualHomeId getHomeId exception:" + exception.toString());
                    callback.onFailed(exception);
                }
            });

        } else {
            ILIotKit.getUserRoomApi().queryHomeId("客厅", new ILCallback<String>() {
                @Override
                public void onSuccess(String homeId) {
                    callback.onSuccess(homeId);
                }

                @Override
                public void onFailed(ILException exception) {  // 失败
                    Ilog.e(TAG, "queryHomeId getHomeId exception:" + exception.toString());

                    callback.onFailed(exception);
                }
            });
        }
    }


    /**
     * 获取绑定回调信息
     *
     * @return 当前的回调信息
     */
    public final ILBindCallback obtainBindCallback() {
        // Returns null and logs when the callback is gone, so every async report must check the
        // result before calling bindCallback.
        if (bindCallback == null) {
            Ilog.e(TAG, "bind stop,bindCallback is null. ");
            return null;
        }
        return bindCallback;
    }
}
