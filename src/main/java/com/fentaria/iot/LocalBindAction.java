/*
 * Binds a local (sap) device, reporting progress to the caller through bindCallback. action()
 * checks the model and creates a DeviceApScanner. If Utils.checkImiAp() is true it connects
 * straight to the local device server; otherwise it starts AP discovery and registers a Wi-Fi
 * receiver. Discovery results pass through connectDevAp: no device waits for the user to join the
 * AP, one device is connected directly, several go to a user selection. Once the local connection
 * is up, startBind sends the bind request and keeps its message id, and onReceiveMessage turns the
 * matching reply into onBindSuccess. stop() clears the callback, unregisters every listener and
 * stops scanning.
 */
package com.fentaria.iot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;

import com.veldevan.common.application.BaseApp;
import com.veldevan.common.iot.exception.ILBindError;
import com.veldevan.common.iot.exception.ILBindState;
import com.veldevan.common.iot.model.ApDeviceInfo;
import com.veldevan.common.iot.protocol.IDeviceLinkManager;
import com.veldevan.common.iot.protocol.listener.IApDeviceInfoCallback;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.common.utils.ILCheckUtils;
import com.veldevan.common.utils.ILThreadPool;
import com.veldevan.iot.link.bindmode.bean.BindInfoAckUtils;
import com.veldevan.iot.link.bindmode.bean.StartBindInfoAck;
import com.veldevan.iot.utils.Utils;
import com.veldevan.link.telvelia.wifimanager.connect.WifiUtil;
import com.veldevan.link.protocol.IDevBindAction;
import com.veldevan.localdevkit.client.ILLocalAVAPIs;
import com.veldevan.localdevkit.client.bean.BaseTcpAck;
import com.veldevan.localdevkit.client.bean.ILClientMessage;
import com.veldevan.localdevkit.jni.ILJniLocalCamera;
import com.fentaria.loglib.Ilog;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地设备（sap）设备绑定
 */
public class LocalBindAction implements IDevBindAction {
    public static final String TAG = "o";

    public static final int BIND_TIMEOUT_MS = 1000 * 120; //绑定超时2分钟

    public String productKey;  // 设备类型
    public String apAddress;  // sap 设备地址
    public DeviceApScanner apConnector;  // sap 设备扫描， 连接工具类
    public DeviceInfo deviceInfo; //设备信息
    public String deviceAddress;
    /**
     * This must be set through setBindDeviceCallback before action(), which calls onBinding on it
     * without a null check. stop() sets it back to null, which is why most later notifications
     * test for null first.
     */
    public IDeviceLinkManager.IBindDeviceCallback bindCallback;

    /**
     * Set by stop() and cleared by action(). Only notifyBindSuccess reads it.
     */
    public boolean stopped; //“停止”通知状态
    /**
     * Set when discovery returns an empty list. The Wi-Fi receiver acts only while this is true,
     * and resets it after connecting.
     */
    public boolean noDeviceFound;  // 未扫描到设备 ap
    /**
     * Limits retryLocalConnect to one connectLocalDevice call per instance. Nothing shown resets
     * it, including a new action() call.
     */
    public boolean retried;  // 是否已重试连接
    /**
     * Id returned by ILLocalAVAPIs.startBind. It is passed with every received message to the ack
     * parsers so that replies can be matched to this bind request.
     */
    public int startBindMsgId;

    public BroadcastReceiver wifiReceiver; // Wi-Fi 广播

    /**
     * Discovery started by bindToAp reports its device list here, and the list is handed to
     * connectDevAp.
     */
    public final IDeviceLinkManager.IDeviceScanListener scanListener = deviceInfoList ->
            connectDevAp(deviceInfoList);

    public final ILJniLocalCamera.IReceiveListener receiveListener = this::onReceiveMessage;
    /**
     * When the local connection comes up, the bind request is sent at once. Disconnects and events
     * are only logged.
     */
    public final ILJniLocalCamera.IServerStateCallback serverStateCallback = new ILJniLocalCamera.IServerStateCallback() {
        @Override
        public void onConnected() {
            Ilog.i(TAG, "onConnected callback.");
            startBind();
        }

        @Override
        public void onDisConnected(Exception e) {
            Ilog.i(TAG, "onDisConnected callback." + e.toString());
        }

        @Override
        public void onEvent(int code) {
            Ilog.i(TAG, "onEvent callback. code: " + code);
        }
    };

    /**
     * Scanner events: a newly available network triggers the one-time local connect retry, and an
     * unavailable network asks the user to cancel. Several found APs go to the selection dialog,
     * and an AP chosen through the scanner is connected directly.
     */
    public DeviceApScanner.ApScanListener apConnectorListener = new DeviceApScanner.ApScanListener() {
        @Override
        public void onAvailable(final Network network) {
            retryLocalConnect();
        }

        @Override
        public void onUnavailable() {
            if (bindCallback != null) {
                bindCallback.onBindState(ILBindState.SAP_NEED_USER_TO_CANCEL);
            }
        }

        @Override
        public void onFailed() {
            Ilog.e(TAG, "onConnectAPFail.");
        }

        @Override
        public void onApListFound(String productKey, String apAddress, List<DeviceInfo> list) {
            showApSelection(list);
        }

        @Override
        public void onApSelected(String productKey, String apAddress) {
            apConnector.connectDevAp(productKey, apAddress, null);
        }
    };

    /**
     * 开始绑定
     *
     * @param deviceInfo 设备信息
     */
    @Override
    public void action(DeviceInfo deviceInfo) {
        // Reset so that a success arriving after an earlier stop() is reported again by
        // notifyBindSuccess.
        stopped = false;
        String address = "";
        String productKey = "";
        bindCallback.onBinding();

        // The model serves as the product key. Without it, binding ends with error code 1100
        // before any scanner is created.
        if (TextUtils.isEmpty(deviceInfo.getModel())) {
            bindCallback.onBindError(new ILBindError(1100, -1, "pk null "));
            return;
        }
        this.deviceInfo = deviceInfo;
        if (!TextUtils.isEmpty(deviceInfo.getAddress())) {
            address = deviceInfo.getAddress().trim();
        }
        //设备的类型
        productKey = deviceInfo.getModel().trim();
        this.productKey = productKey;
        Ilog.i(TAG, " action# address:" + address + "  productKey " + productKey);

        // Each action() call creates a fresh scanner tied to the trimmed product key. Any earlier
        // scanner is replaced without being stopped here.
        apConnector = new DeviceApScanner(this.productKey, apConnectorListener);
        // If Utils.checkImiAp() is true, scanning is skipped. Otherwise discovery starts with the
        // given address, and the Wi-Fi receiver waits in case the user has to join the device AP
        // by hand.
        if (Utils.checkImiAp()) {
            connectLocalDevice();
        } else {
            bindToAp(productKey, address);
            registerWifiReceiver();
        }
    }

    /**
     * 通知绑定错误
     */
    @Override
    public void notifyBindError(ILBindError bindError) {
        Ilog.d(TAG, " notifyBindError :  " + bindError);
        if (bindCallback != null) {
            bindCallback.onBindError(bindError);
        }
    }

    /**
     * 绑定成功
     */
    @Override
    public void notifyBindSuccess(DeviceInfo info) {
        // Once stop() has run, success notifications are dropped even if a callback is still set.
        if (stopped) {
            return;
        }
        Ilog.d(TAG, " notifyBindSuccess :  " + info);
        if (bindCallback != null) {
            bindCallback.onBindSuccess(info);
        }
    }

    @Override
    public void setBindDeviceCallback(IDeviceLinkManager.IBindDeviceCallback callback) {
        this.bindCallback = callback;
    }


    /**
     * 停止绑定
     */
    @Override
    public void stop() {
        Ilog.i(TAG, "called stop()#");
        // The callback is cleared before the native stop and unregistration, so null-checked
        // notifications arriving during teardown reach nobody.
        stopped = true;
        bindCallback = null;
        int i = ILLocalAVAPIs.stopBind();
        Ilog.i(TAG, "called stop()# msgId " + i);
        //注销回调
        ILJniLocalCamera.getInstance().unRegisterReceiveListener(receiveListener);
        ILJniLocalCamera.getInstance().unRegisterOnServerStateCallback(serverStateCallback);
        unregisterWifiReceiver();
        if (apConnector != null) {
            apConnector.stopScan(true); //点了取消就不再用搜索连接wifi资源
            apConnector = null;
        }
    }

    /**
     * Listeners are registered before connecting, so neither onConnected nor the replies can be
     * missed. With an existing connection the bind starts immediately. Otherwise connect runs on
     * the thread pool, and startBind follows from serverStateCallback.onConnected.
     */
    public final void connectLocalDevice() {
        ILJniLocalCamera.getInstance().registerOnReceiveListener(receiveListener);
        ILJniLocalCamera.getInstance().registerOnServerStateCallback(serverStateCallback);
        if (ILLocalAVAPIs.isAlreadyConnect()) {
            startBind();
        } else {
            ILThreadPool.DefaultThreadPool.getInstance().submit(() -> {
                ILLocalAVAPIs.connect("192.168.14.1", "11111111");
            });

        }
    }

    public final void retryLocalConnect() {
        if (!retried) {
            retried = true;
            connectLocalDevice();
        }
    }

    public final void startBind() {
        // The returned id is kept so onReceiveMessage can match the reply to this request.
        startBindMsgId = ILLocalAVAPIs.startBind();
        Log.e(TAG, "onWifiConnect: startBindMsgId " + startBindMsgId);
    }

    public final void registerWifiReceiver() {
        // Of the three filtered actions, only NETWORK_STATE_CHANGED with state CONNECTED leads to
        // any action; Wi-Fi state and connectivity broadcasts fall through.
        wifiReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null || intent.getAction() == null) {
                    Log.e(TAG, "广播异常.");
                    return;
                } else {
                    //网络状态的改变
                    if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                        NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                        if (info.getState().equals(NetworkInfo.State.CONNECTED)) {
                            Log.i(TAG, "network connect.");
                            // Acts only after discovery found nothing. If the joined SSID passes
                            // Utils.checkLocalSSID and contains the model string, it connects
                            // locally, clears the flag and unregisters itself, so this happens at
                            // most once per registration.
                            if (noDeviceFound) {
                                WifiUtil wu = new WifiUtil(BaseApp.getContext());
                                String ssid = wu.getNowLinkedWifiSSID();
                                Log.i(TAG, "ssid: " + ssid);
                                if (Utils.checkLocalSSID(ssid) && ssid.contains(deviceInfo.getModel())) {
                                    connectLocalDevice();
                                    noDeviceFound = false;
                                    unregisterWifiReceiver();
                                }
                            }
                        }
                    }
                }
            }
        };

        // 注册广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered on the application context. It stays active until unregisterWifiReceiver
        // runs, either from stop() or after a matching SSID.
        BaseApp.getApplication().registerReceiver(wifiReceiver, intentFilter);
    }

    /**
     * 停止WiFi连接广播
     */
    public final void unregisterWifiReceiver() {
        // Returns without doing anything if the receiver is already gone, so stop() after the
        // receiver removed itself does no harm.
        if (wifiReceiver == null) {
            return;
        }
        BaseApp.getApplication().unregisterReceiver(wifiReceiver);
        wifiReceiver = null;
    }

    /**
     * Converts the scanned devices to ApDeviceInfo, with the address and the model as product key,
     * and hands them to the UI through onBindApSelect. The chosen address is stored in apAddress
     * and connected through the scanner, and cancelling maps to SAP_NEED_USER_TO_CANCEL. If stop()
     * has already cleared the callback, nothing is shown.
     */
    public final void showApSelection(List<DeviceInfo> deviceInfoList) {
        Ilog.d(TAG, "handleUICheckAp deviceInfoList :" + deviceInfoList.toString());
        if (bindCallback == null) {
            return;
        }
        List<ApDeviceInfo> list = new ArrayList<>();
        for (DeviceInfo device : deviceInfoList) {
            ApDeviceInfo apDeviceInfo = new ApDeviceInfo();
            apDeviceInfo.setAddress(device.getAddress());
            apDeviceInfo.setProductKey(device.getModel());
            list.add(apDeviceInfo);
        }
        bindCallback.onBindApSelect(list, new IApDeviceInfoCallback() {
            @Override
            public void onApDeviceSelect(ApDeviceInfo apDeviceInfo) {
                if (apDeviceInfo != null) {
                    apAddress = apDeviceInfo.getAddress();
                    Ilog.i(TAG, "onBindApSelect apDeviceInfo :" + apAddress);
                    apConnector.connectDevAp(productKey, apAddress, null);
                }
            }

            @Override
            public void onCancel() {
                if (bindCallback != null) {
                    bindCallback.onBindState(ILBindState.SAP_NEED_USER_TO_CANCEL);
                }
            }
        });
    }



    /**
     * An empty result sets noDeviceFound and asks the user to join the device AP, leaving the
     * Wi-Fi receiver to continue. One device (size 1) is connected directly; two or more open the
     * selection dialog.
     */
    private void connectDevAp(List deviceInfoList) {
        if (ILCheckUtils.isEmpty(deviceInfoList)) {
            noDeviceFound = true;
            bindCallback.onBindState(ILBindState.SAP_NEED_USER_TO_CONNECT_DEVICE_AP);
            return;
        }
        Ilog.d(TAG, "connectDevAp deviceInfoList： " + deviceInfoList);
        //Ap 只剩下一个设备 直接连接，否则弹出选择页面
        if (deviceInfoList.size() == 1) {
            String ap = ((DeviceInfo) deviceInfoList.get(0)).getAddress();
            apConnector.connectDevAp(productKey, ap, null);
        } else {
            showApSelection(deviceInfoList);
        }
    }

    /**
     * Stores the target address and product key, then starts discovery. Results come back through
     * scanListener.
     */
    public final void bindToAp(String productKey, String ap) {
        apAddress = ap;
        this.productKey = productKey;
        // 通过指定的设备类型，来发现设备
        apConnector.startDiscoverAp(
                ap,
                scanListener);
    }

    /**
     * 处理设备消息
     *
     * @param clientMessage 设备消息
     */
    private void onReceiveMessage(ILClientMessage clientMessage) {
        if (clientMessage == null) {
            return;
        }
        Ilog.i(TAG, "onReceiveMessage   " + clientMessage);
        byte[] data = clientMessage.data;
        // The reply is parsed against startBindMsgId. Anything that is not a successful ack for it
        // is logged and ignored.
        BaseTcpAck baseTcpAck = ILLocalAVAPIs.parseAckPackDataJson(data, startBindMsgId);
        if (!baseTcpAck.isSuccess()) {
            Log.e(TAG, "clientMessage fail : " + baseTcpAck);
            return;
        }
        //开始绑定的回调
        if (baseTcpAck.getCmd() == 259) {
            StartBindInfoAck startBindInfoAck = BindInfoAckUtils.startBindInfoAck(data, startBindMsgId);
            Ilog.i(TAG, "onReceiveMessage   startBindInfoAck" + startBindInfoAck);
            deviceInfo.setDeviceName(startBindInfoAck.deviceName);
            deviceInfo.mac = startBindInfoAck.mac;
            if (bindCallback != null) {
                bindCallback.onBindSuccess(deviceInfo);
            }
        }
    }
}
