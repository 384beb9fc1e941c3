/*
 * Binds a sub-device to a parent hub in stages. action resolves the sub-device's binding data from
 * the cloud, asks the parent through the CameraBinding service to start binding, joins the
 * sub-device's hotspot and sends it a framed TCP packet, then polls the parent until a token
 * arrives. Cloud replies, Wi-Fi callbacks, socket events and the Rx poll all run asynchronously,
 * and each hands off to the next stage by a direct call. They share the stopped flag, reSendCount,
 * the main-thread handler and the Wi-Fi helpers that startLoopHub and stop release.
 * setBindDeviceCallback must be called before action.
 */
package com.fentaria.iot;

import android.net.Network;
import android.net.wifi.WifiConfiguration;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import com.alibaba.fastjson.JSON;
import com.veldevan.common.application.BaseApp;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.iot.exception.ILBindError;
import com.veldevan.common.iot.exception.ILBindState;
import com.veldevan.common.iot.protocol.IDeviceLinkManager;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.common.utils.ILJsonUtils;
import com.veldevan.common.utils.ILNetworkUtils;
import com.veldevan.common.utils.ILThreadPool;
import com.veldevan.iot.ILIotKit;
import com.veldevan.link.telvelia.model.ILBindDeviceInfo;
import com.veldevan.link.telvelia.model.ILInputLink;
import com.veldevan.link.telvelia.model.ILInputLink2_0;
import com.veldevan.iotplan.aliyun.iot.bean.ResultDevBind;
import com.veldevan.iotplan.aliyun.iot.bean.ResultDevBindForMac;
import com.veldevan.link.telvelia.wifimanager.BaseWifiManager;
import com.veldevan.link.telvelia.wifimanager.IWifiManager;
import com.veldevan.link.telvelia.wifimanager.WifiDelegate;
import com.veldevan.link.telvelia.wifimanager.connect.OnWifiConnectStatusChangeListener;
import com.veldevan.link.telvelia.wifimanager.connect.WifiAutoConnectManager;
import com.veldevan.link.telvelia.wifimanager.connect.WifiInfo;
import com.veldevan.link.telvelia.wifimanager.connect.WifiUtil;
import com.veldevan.link.lancomm.ptop.TaskCenter;
import com.veldevan.link.protocol.IDevBindAction;
import com.veldevan.iotplan.aliyun.iot.bind.RetryWithDelay;
import com.veldevan.iotplan.aliyun.iot.bind.Utils;
import com.veldevan.net.model.ILNetItem;
import com.veldevan.netkit.ILNetKit;
import com.veldevan.netkit.callback.ILRequestCallback;
import com.fentaria.loglib.Ilog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Implements IDevBindAction; callers drive it through setBindDeviceCallback, action and stop, and
 * receive results through the bind callback.
 */
public class SubDeviceBinder implements IDevBindAction {
    
    public static final String TAG = "p";
    public static final String DEVICE_HOST = "192.168.1.1";
    public static final int DEVICE_PORT = 55763;
    
    public static final int STATUS_INIT = 0;
    public static final int STATUS_WAITING = 1;
    public static final int STATUS_CONNECTING = 2;
    public static final int STATUS_ERROR = 3;
    
    /**
     * Cap on socket reconnects. onHubDisconnected gives up once reSendCount reaches 5, and
     * doSendBindCommandBySocket stops rejoining the hotspot once the count passes 5. From 0, five
     * reconnects run (count 0 to 4, each followed by an increment), and the sixth disconnect
     * reports activation failure.
     */
    public static final int MAX_RESEND_COUNT = 5;
    
    public static final int BIND_ERROR_CODE = 101;
    
    public static final int BIND_TIMEOUT_MS = 2 * 60 * 1000;
    public IDeviceLinkManager.IBindDeviceCallback bindCallback;
    public String parentDevId;
    public String subMacAddress;
    /**
     * Set by stop and cleared by action; most asynchronous steps check it first, so replies that
     * arrive after stop do nothing.
     */
    public boolean stopped = false;
    
    
    /**
     * Main-looper handler used for postDelayed retries; removeCallbacksAndMessages(null) on it
     * cancels every pending reconnect or hotspot retry at once.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            }
        }
    };
    public WifiUtil wifiUtil;
    /**
     * Counts socket reconnect attempts; reset by action and again when WifiDelegate reports the
     * hotspot available.
     */
    public int reSendCount = 0;
    public WifiDelegate wifiDelegate;
    /**
     * Password passed when joining the device hotspot through WifiUtil.connectWifi and
     * WifiDelegate.connect.
     */
    public String wifiPassword = "12345678";
    public IWifiManager iWifiManager;
    /**
     * Subscription of the status poll, stored in onSubscribe so that stop can dispose it through
     * disposeBindTimer.
     */
    public Disposable bindDisposable;
    /**
     * Released only in stop.
     */
    public BaseWifiManager baseWifiManager;
    
    /**
     * 连接设备热点，连上后通过 socket 发送绑定命令
     */
    public final void connectWifiAp(String apSsid, @NonNull String subModel, @NonNull String subSn, String subSnKey, String parentId) {
        // WifiUtil path: drops any saved entry for apSsid, connects with wifiPassword, and hands
        // over to the socket step once the phone reports the expected SSID. Arguments arrive as
        // (hotspot SSID, MAC, product key, sub-device name, cloud network value) from
        // connectDevAp.
        Ilog.e(TAG, "onConnect  开始连接 apsSid " + apSsid);
        wifiUtil.removeWifi(apSsid);
        wifiUtil.connectWifi(apSsid, wifiPassword, new OnWifiConnectStatusChangeListener() {
            @Override
            public void onStatusChange(boolean handshake, int connectStatus) {
                switch (connectStatus) {
                    case WifiUtil.STATUS_CONNECTED:
                        Ilog.i(TAG, "已连接");
                        break;
                    case WifiUtil.STATUS_DISCONNECTED:
                        Ilog.i(TAG, "已断开连接");
                        break;
                    case WifiUtil.ERROR_NO_WIFI:
                        Ilog.i(TAG, "错误：设备无Wifi");
                        break;
                    case WifiUtil.ERROR_CONFIG_EXISTS:
                        Ilog.i(TAG, "错误：设备已存在相同Wifi配置");
                        break;
                    case WifiUtil.ERROR_CONNECT:
                        // A failed connection only asks the user, through onBindState, to join the
                        // device hotspot by hand; no retry is scheduled here.
                        Ilog.e(TAG, "错误：连接失败");
                        if (getBindCallback() != null) {
                            getBindCallback().onBindState(ILBindState.SAP_NEED_USER_TO_CONNECT_DEVICE_AP);
                        }
                    default:
                }
            }
            
            @Override
            public void onConnect(WifiInfo wifiInfo) {
                Ilog.i(TAG, "onConnect: " + wifiInfo.toString());
                
                // After the attempt the phone may land on a different network; only a match on the
                // device SSID goes on to the socket.
                if (TextUtils.equals(apSsid, wifiInfo.getName())) {
                    // Passes a null Network, so the socket is not bound to a specific network. The
                    // listener is then detached and all pending handler retries are cancelled.
                    doSendBindCommandBySocket(parentId, subSn, subSnKey, subModel, null);
                    wifiUtil.setOnWifiConnectStatusChangeListener(null);
                    getHandler().removeCallbacksAndMessages(null);
                } else {
                    // Any other SSID schedules a full reconnect after 3 s. This loop is not
                    // counted in reSendCount; it ends only when a later match, startLoopHub or
                    // stop clears the handler.
                    getHandler().postDelayed(() -> {
                        wifiUtil.setOnWifiConnectStatusChangeListener(null);
                        connectWifiAp(apSsid, subModel, subSn, subSnKey, parentId);
                    }, 3000);
                    Ilog.e(TAG, "onConnect 错误：连接超时，自动切换到了主WIFI");
                }
            }
        });
        wifiUtil.stopScan();
    }
    
    /**
     * Runs when TaskCenter's socket connects. Arguments come from doSendBindCommandBySocket as
     * (MAC, product key, sub-device name, cloud network value), so the payload sent is the network
     * value fetched by getNetInfoForDN.
     */
    private void onConnected(String apSsid, String subModel, String subSn, String subSNKey) {
        Ilog.i(TAG, "ConnectedCallback  连接成功");
        
        wifiUtil.setOnWifiConnectStatusChangeListener(new OnWifiConnectStatusChangeListener() {
            @Override
            public void onStatusChange(boolean handshake, int connectStatus) {
                Ilog.d(TAG, "timerLoopSendBindInfo onStatusChange send statusCode：" + connectStatus);
                // Status code 3 while the phone is no longer on the device hotspot also ends the
                // socket stage and starts polling, the same as receiving a device message.
                if (connectStatus == 3 && !TextUtils.equals(Utils.getAPSSid(apSsid),
                        WifiAutoConnectManager.getInstance().getSSID())) {
                    startLoopHub(subModel, subSn);
                }
            }
            
            @Override
            public void onConnect(WifiInfo wifiInfo) {
            }
        });
        // The payload is the network value's bytes in the platform default charset, framed by
        // packCommandData.
        TaskCenter.sharedCenter().sendReCount(packCommandData(subSNKey.getBytes()));
    }
    
    /**
     * Socket-drop handler. Once reSendCount reaches MAX_RESEND_COUNT it reports activation failure
     * (1104) on the main thread. Otherwise it retries after 2 s through the handler, so
     * startLoopHub or stop can still cancel the retry.
     */
    private void onHubDisconnected(String parentId, String productModel, String productSN, String subSNKey, Network network, IOException e) {
        Ilog.i(TAG, "TaskCenter  断开连接\n");
        if (reSendCount >= MAX_RESEND_COUNT) {
            ILThreadPool.MainThreadHandler.getInstance().post(() -> SubDeviceBinder.this.onActivationFail());
            return;
        }
        handler.postDelayed(() -> onReConnect(parentId, productModel, productSN, subSNKey, network), 2000);
    }
    
    private void onReConnect(String parentId, String productModel, String productSN, String subSNKey, Network network) {
        doSendBindCommandBySocket(parentId, productModel, productSN, subSNKey, network);
        // The count is incremented after the attempt is issued, so each retry adds one to what
        // onHubDisconnected checks on the next drop.
        reSendCount++;
    }
    
    private void onHubMessage(String productModel, String productSn, byte[] receivedMessage) {
        // Any message from the device counts as its acknowledgement; the content is only logged.
        Ilog.i(TAG, "收到设备ACK  receivedMessage :", Arrays.toString(receivedMessage));
        startLoopHub(productModel, productSn);
    }
    
    /**
     * Ends the hotspot stage. It releases the TaskCenter socket, unregisters or destroys the Wi-Fi
     * helpers and clears pending retries, so the hotspot flow's listeners and delayed reconnects
     * are gone before polling starts. Parameters are the product key and sub-device name that the
     * poll sends.
     */
    public final void startLoopHub(String productModel, String productSN) {
        if (stopped) {
            return;
        }
        TaskCenter.sharedCenter().release();
        Ilog.d(TAG, " doStartLoopHub      mWifiDelegate " + wifiDelegate);
        if (wifiDelegate != null) {
            wifiDelegate.unregisterNetworkCallback();
            wifiDelegate = null;
        }
        
        if (iWifiManager != null) {
            iWifiManager.destroy();
            iWifiManager = null;
        }
        
        if (wifiUtil != null) {
            wifiUtil.release();
            wifiUtil = null;
        }
        
        Ilog.d(TAG, "timerLoopSendBindInfo onReceived stopTimerLoopSendBindInfo ");
        handler.removeCallbacksAndMessages(null);
        
        timeLoopPullBindStatus(productModel, productSN);
    }
    
    /**
     * 直连设备热点，通过 socket 发送绑定命令
     */
    public void doSendBindCommandBySocket(String parentId, String subSn, String subModel, String subSNKey, Network network) {
        // Parameter order is (cloud network value, product key, sub-device name, MAC, Network),
        // and every caller in this class passes them in that order.
        if (stopped) {
            return;
        }
        if (wifiUtil == null) {
            wifiUtil = new WifiUtil(BaseApp.getContext());
        }
        // 判断是否链接到指定热点,指定热点如果未链接
        if (!TextUtils.equals(Utils.getAPSSid(subSNKey), wifiUtil.getNowLinkedWifiSSID())) {
            
            // If the phone is not on the hotspot derived from the MAC, it rejoins through
            // connectDevAp while reSendCount is at most 5. Either way the socket is skipped on
            // this call.
            Ilog.i(TAG, "未连接到指定热点无法发送消息 reSendCmdCount " + reSendCount);
            if (reSendCount <= MAX_RESEND_COUNT) {
                connectDevAp(subSNKey, subSn, subModel, parentId);
            }
            return;
        }
        
        // Callbacks are installed before connect, so events from this attempt reach handlers that
        // carry this attempt's arguments.
        TaskCenter.sharedCenter().setDisconnectedCallback(
            exception -> onHubDisconnected(parentId, subSn, subModel, subSNKey, network, exception));
        TaskCenter.sharedCenter().setConnectedCallback(() -> onConnected(subSNKey, subSn, subModel, parentId));
        TaskCenter.sharedCenter().setReceivedCallback(receivedMessage -> onHubMessage(subSn, subModel, receivedMessage));
        Ilog.i(TAG, " network :", network);
        // On the WifiDelegate path a Network is supplied, and binding the socket to it sends
        // traffic over the hotspot rather than the default network. A bind failure is only logged,
        // and the connect still goes ahead.
        if (network != null) {
            Socket socket = TaskCenter.sharedCenter().getSocket();
            try {
                network.bindSocket(socket);
            } catch (IOException e) {
                Ilog.e(TAG, "bindSocket e " + e);
                e.printStackTrace();
            }
        }
        // The device endpoint is fixed at DEVICE_HOST:DEVICE_PORT on the hotspot network.
        TaskCenter.sharedCenter().connect(DEVICE_HOST, DEVICE_PORT);
    }
    
    /**
     * 封包：0x5A 0xA5 头，1 字节类型，2 字节小端长度，1 字节保留，后接数据
     */
    public byte[] packCommandData(byte[] data) {
        byte[] type = {0};
        // Example: a 300-byte payload gives length bytes 44 (300 & 0xFF) and 1 (300 >>> 8), for a
        // 306-byte packet. Only the low 16 bits of the length are encoded.
        byte[] length = {(byte) data.length, (byte) (data.length >>> 8)};
        byte[] reserved = {0};
        byte[] packet = new byte[data.length + 6];
        // 90 and -91 are 0x5A and 0xA5 written as signed Java bytes.
        packet[0] = 90;
        packet[1] = -91;
        System.arraycopy(type, 0, packet, 2, 1);
        System.arraycopy(length, 0, packet, 3, 2);
        System.arraycopy(reserved, 0, packet, 5, 1);
        System.arraycopy(data, 0, packet, 6, data.length);
        Ilog.i(TAG, "timerLoopSendBindInfo packCommandData sendData: \r\n" + Arrays.toString(packet));
        return packet;
    }
    
    /**
     * 通过父设备发送绑定命令，成功后连接子设备热点
     */
    public final void sendBindCommandAndConnect(String devId, String productId, String deviceName, String mac) {
        // devId is the network value from the cloud lookup. An empty one stops here with 1110
        // before anything is sent to the parent; bindCallback is called without a null check.
        if (TextUtils.isEmpty(devId)) {
            bindCallback.onBindError(new ILBindError(1110, -1, "network info is null."));
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("cmd", 0);
        params.put("product_key", productId);
        params.put("device_name", deviceName);
        params.put("timeout", 120);
        // Sent to parentDevId, the parent id taken from DeviceInfo, not the hub id that
        // getNetInfoForMac may have passed on to the name lookup.
        sendBindCommandWithPatch(params, parentDevId, new ILCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                if (stopped) {
                    return;
                }
                Ilog.i(SubDeviceBinder.TAG, "privateLinkModeV2 sendCameraBindingCommand  onSuccess   data " + data);
                if (data == null) {
                    notifyBindError(new ILBindError(1105, -5, "data null"));
                    return;
                }
                // wifiUtil may have been released by an earlier startLoopHub, so it is recreated
                // before the current Wi-Fi is disconnected.
                if (wifiUtil == null) {
                    wifiUtil = new WifiUtil(BaseApp.getContext());
                }
                wifiUtil.disconnect();
                // The arguments shift here: MAC, product key, sub-device name and network value
                // become connectDevAp's macAddress, devid, model and deviceName.
                connectDevAp(mac, productId, deviceName, devId);
            }
            
            @Override
            public void onFailed(ILException errorInfo) {
                Ilog.e(SubDeviceBinder.TAG, "privateLinkModeV2  sendCameraBindingCommand onFailed errorInfo " + errorInfo.getMessage() + " errorCode " + errorInfo.getCode());
                notifyBindError(new ILBindError(1100, errorInfo.getCode(), errorInfo.getMessage()));
                
                
            }
        });
    }
    
    /**
     * 连接热点
     */
    public final boolean connectDevAp(@NonNull String macAddress, @NonNull String devid, String model, String deviceName) {
        // Registers the device hotspot as an open network and tries to enable it. On Android Q and
        // above a failed enable switches to WifiDelegate through connectBeforeQ; otherwise,
        // including after a successful enable, WifiUtil's connect flow runs. Returns false only
        // when stopped.
        if (wifiUtil == null) {
            wifiUtil = new WifiUtil(BaseApp.getContext());
        }
        if (stopped) {
            return false;
        }
        String sn = Utils.getSubMacAddressRaw(macAddress);
        String apsSid = Utils.getAPSSid(sn);
        WifiConfiguration config =
            wifiUtil.getWifiAutoConnectManager().createWifiInfo(apsSid, "", WifiAutoConnectManager.WifiCipherType.WIFICIPHER_NOPASS);
        int mNetId = wifiUtil.getWifiAutoConnectManager().getWifiManager().addNetwork(config);
        boolean supports = wifiUtil.getWifiAutoConnectManager().getWifiManager().enableNetwork(mNetId, true);
        Ilog.i(TAG, "connectDevAp: apsSid " + apsSid + "  config " + config + " support " + supports + "  rest " + mNetId);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !supports) {
            connectBeforeQ(apsSid, macAddress, devid, model, deviceName);
        } else {
            startWifiConnect(apsSid, macAddress, devid, model, deviceName);
        }
        return true;
    }
    
    /**
     * 连接热点
     */
    public final void startWifiConnect(String apsSid, @NonNull String subModel, @NonNull String subSn, String subSNKey, String parentId) {
        // Pass-through to connectWifiAp with the same arguments.
        connectWifiAp(apsSid, subModel, subSn, subSNKey, parentId);
    }
    
    private void onActivationFail() {
        // Reached when socket reconnects run out; reported as code 1104 with sub-code -3.
        notifyBindError(new ILBindError(1104, -3, "device activation fail."));
    }
    
    /**
     * WifiDelegate requests the hotspot and reports a Network. Only the Available state starts the
     * socket step, after resetting reSendCount so the reconnect budget starts again. error asks
     * the user through onBindState to cancel, and lost is only logged. The delegate is kept in
     * wifiDelegate so that startLoopHub or stop can unregister it.
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    public final void connectBeforeQ(String apsSid, @NonNull String subModel, @NonNull String subSn, String subSNKey, String msg) {
        wifiDelegate = new WifiDelegate(new WifiDelegate.WifiDelegateCall() {
            @Override
            public void error(String info) {
                Ilog.i(SubDeviceBinder.TAG, "connectionBeforeQ  error info " + info);
                if (getBindCallback() != null) {
                    getBindCallback().onBindState(ILBindState.SAP_NEED_USER_TO_CANCEL);
                }
            }
            
            @Override
            public void success(WifiDelegate.ConnectState status, @androidx.annotation.NonNull Network network) {
                if (status == WifiDelegate.ConnectState.Available) {
                    reSendCount = 0;
                    doSendBindCommandBySocket(msg, subSn, subSNKey, subModel, network);
                }
            }
            
            @Override
            public void lost(Network network) {
                Ilog.i(SubDeviceBinder.TAG, " connectionBeforeQ  lost " + wifiDelegate);
            }
        }, BaseApp.getContext());
        wifiDelegate.removeWifi(apsSid);
        wifiDelegate.connect(apsSid, wifiPassword);
        
    }
    
    @Override
    public void notifyBindError(ILBindError error) {
        Ilog.i(SubDeviceBinder.TAG, " notifyBindError :  " + error);
        // No stopped check here, but stop nulls bindCallback, so errors reported after stop are
        // dropped.
        if (bindCallback != null) {
            bindCallback.onBindError(error);
        }
    }
    
    @Override
    public void notifyBindSuccess(DeviceInfo deviceInfo) {
        // A success after stop is ignored; otherwise pending handler retries are cancelled before
        // the callback fires.
        if (stopped) {
            return;
        }
        handler.removeCallbacksAndMessages(null);
        
        if (null != bindCallback) {
            bindCallback.onBindSuccess(deviceInfo);
        }
    }
    
    @Override
    public void setBindDeviceCallback(IDeviceLinkManager.IBindDeviceCallback deviceCallback) {
        bindCallback = deviceCallback;
    }
    
    @Override
    public void action(DeviceInfo deviceInfo) {
        // Resets stopped and reSendCount so the same instance can run again after stop.
        stopped = false;
        reSendCount = 0;
        doDeviceBind(deviceInfo);
    }
    
    /**
     * 开始绑定
     */
    public final void doDeviceBind(DeviceInfo deviceInfo) {
        // Kept in a field because every CameraBinding call (start, poll and stop) targets it.
        parentDevId = deviceInfo.getPrentDevID();
        if (TextUtils.isEmpty(parentDevId)) {
            bindCallback.onBindError(new ILBindError(1110, -1, "PrentDevID is null."));
            return;
        }
        bindCallback.onBinding();
        String subDnName = deviceInfo.getDeviceName();
        subMacAddress = deviceInfo.getAddress() == null ? "" : deviceInfo.getAddress().trim();
        subDnName = TextUtils.isEmpty(subDnName) ? "" : subDnName.trim();
        String subPk = deviceInfo.getModel() == null ? null : deviceInfo.getModel().trim();
        Ilog.i(TAG, " privateLinkModeV2  raw   -->  " + subMacAddress + "  subDn " + subDnName + " subPK " + subPk);
        // Name and MAC both set go straight to the name lookup, MAC alone goes through
        // getNetInfoForMac first, and neither reports 1110. Example: address " AB " with a null
        // name gives subMacAddress "AB" and subDnName "", so the MAC branch runs.
        if (!TextUtils.isEmpty(subDnName) && !TextUtils.isEmpty(subMacAddress)) {
            getNetInfoForDN(parentDevId, subDnName, subPk, subMacAddress);
        } else if (!TextUtils.isEmpty(subMacAddress)) {
            getNetInfoForMac(parentDevId, subMacAddress);
        } else {
            Ilog.e(TAG, "subDn null && mac null  " + deviceInfo);
            bindCallback.onBindError(new ILBindError(1110, -1, "subDn null && mac null "));
        }
    }
    
    public final void getNetInfoForDN(String parentId, String subDnName, String subPk, String macAddress) {
        // Posts parent id, product key, name and MAC to the network-info endpoint. The reply's
        // network, sub product key and sub device name feed sendBindCommandAndConnect, while
        // macAddress is carried through from the caller.
        ILInputLink2_0 userBindItem2_0 = new ILInputLink2_0(parentId, subPk, subDnName, macAddress);
        ILNetItem item = new ILNetItem.Builder().apiUrl("api/app_device/subset/network/info").params(ILJsonUtils.toJson(userBindItem2_0)).create();
        ILNetKit.getDefault().request(item, new ILRequestCallback() {
            @Override
            public void onFailed(ILException errorInfo) {
                Ilog.e(SubDeviceBinder.TAG, "privateLinkModeV2   getNetInfoForDN   onException " + errorInfo.getMessage());
                notifyBindError(new ILBindError(1110, errorInfo.getCode(), errorInfo.getMessage()));
                
            }
            
            @Override
            public void onSuccess(String data) {
                ResultDevBind bind = ILJsonUtils.fromJson(data, ResultDevBind.class);
                // A reply that parses to null ends the flow silently; no error reaches
                // bindCallback.
                if (bind == null) {
                    return;
                }
                Ilog.i(SubDeviceBinder.TAG, "privateLinkModeV2  getNetInfoForDN onResult  network " + bind);
                // 已结束
                if (stopped) {
                    return;
                }
                String network = bind.getNetwork();
                String subProductKey = bind.getSubProductKey();
                String subDeviceName = bind.getSubDeviceName();
                sendBindCommandAndConnect(network, subProductKey, subDeviceName, macAddress);
            }
        });
        
    }
    
    public final void getNetInfoForMac(String parentId, String macAddress) {
        ILInputLink userBindItem = new ILInputLink(parentId, macAddress);
        ILNetItem item = new ILNetItem.Builder().apiUrl("api/app_device/subset/device_meta").params(ILJsonUtils.toJson(userBindItem)).create();
        ILNetKit.getDefault().request(item, new ILRequestCallback() {
            @Override
            public void onFailed(ILException errorInfo) {
                Ilog.e(SubDeviceBinder.TAG, "privateLinkModeV2   getNetInfoForMac   onException :" + errorInfo.getMessage());
                // A failed MAC lookup is reported as 1009, which is distinct from the 1110 used by
                // the name lookup.
                notifyBindError(new ILBindError(1009, errorInfo.getCode(), errorInfo.getMessage()));
                
            }
            
            @Override
            public void onSuccess(String data) {
                ResultDevBindForMac network = ILJsonUtils.fromJson(data, ResultDevBindForMac.class);
                // As in the name lookup, an unparsable reply ends the flow without reporting an
                // error.
                if (null == network) {
                    return;
                }
                Ilog.i(SubDeviceBinder.TAG, "privateLinkModeV2  getNetInfoForMac onResult  network " + network);
                //已停止
                if (stopped) {
                    return;
                }
                String subProductKey = network.getSubProductKey();
                String subDeviceName = network.getSubDeviceName();
                String hubIotId = network.getHubIotId();
                // The reply's hub id replaces the parent id for the name lookup only;
                // CameraBinding calls still go to parentDevId.
                getNetInfoForDN(hubIotId, subDeviceName, subProductKey, macAddress);
            }
        });
        
        
    }
    
    /**
     * Polls the parent with cmd 3 for this product key and name until a reply parses to an
     * ILBindDeviceInfo with a token. The map step throws on a null reply, a null parse or an empty
     * token (ILException 1103). retryWhen hands those errors to RetryWithDelay(40, 2000) to decide
     * on resubscribing, and a valid result is delayed 1 s and then delivered on the main thread.
     */
    public final void timeLoopPullBindStatus(String subPk, String subDn) {
        Ilog.i(TAG, "timeLoopPullBindStatus    subPK  " + subPk + "  subDn " + subDn);
        if (stopped) {
            return;
        }
        
        
        Map<String, Object> params = new HashMap<>();
        
        params.put("cmd", 3);
        params.put("product_key", subPk);
        params.put("device_name", subDn);
        
        
        Observable.just(params).flatMap(params1 -> createPollObservable(params1)).map(data -> {
            if (data == null) {
                Ilog.e(TAG, "Data null ");
                throw new Exception("Data null");
            } else {
                // The reply is turned back into text and parsed by fastjson, so the message text
                // that pollBindStatus emits on failure is fed to this parse too.
                ILBindDeviceInfo deviceInfo = JSON.parseObject(data.toString(), ILBindDeviceInfo.class);
                
                if (deviceInfo == null) {
                    Ilog.e(TAG, "Binding null ");
                    throw new Exception("Binding null");
                }
                if (TextUtils.isEmpty(deviceInfo.token)) {
                    Ilog.e(TAG, "Token null ");
                    throw new ILException(1103, "token null");
                    
                }
                return deviceInfo;
            }
        }).delay(1000, TimeUnit.MILLISECONDS)
            .retryWhen(new RetryWithDelay(40, 2000))
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<ILBindDeviceInfo>() {
                @Override
                public void onSubscribe(@NonNull Disposable d) {
                    // Stores the subscription so that stop can cancel the poll through
                    // disposeBindTimer.
                    setBindDisposable(d);
                }
                
                @Override
                public void onNext(@NonNull ILBindDeviceInfo data) {
                    Ilog.i(TAG, " bind onNext data " + data.toString());
                    // Only the token, product key and device name are copied into the DeviceInfo
                    // reported as success.
                    DeviceInfo deviceInfo = new DeviceInfo();
                    deviceInfo.setToken(data.token);
                    deviceInfo.setModel(data.product_key);
                    deviceInfo.setDeviceName(data.device_name);
                    Ilog.i(TAG, "  等待建立綁定关系 ");
                    notifyBindSuccess(deviceInfo);
                }
                
                @Override
                public void onError(@NonNull Throwable e) {
                    Ilog.i(TAG, "timeLoopPullBindStatus  bind timeout " + e.toString());
                    // An ILException keeps its own code (1103 for a missing token); any other
                    // error that reaches here is reported as ERROR_TIMEOUT.
                    if (e instanceof ILException) {
                        notifyBindError(new ILBindError(((ILException)e).getCode(), -1, e.getMessage()));
                    } else {
                        notifyBindError(ILBindError.ERROR_TIMEOUT());
                    }
                }
                
                @Override
                public void onComplete() {
                    Ilog.i(TAG, "timeLoopPullBindStatus  onComplete");
                }
            });
        
    }
    
    private ObservableSource createPollObservable(Map<String, Object> params1) {
        // Observable.create runs its body on each subscription, so every retry sends a new cmd 3
        // request.
        return Observable.create(emitter -> {
            pollBindStatus(params1, emitter);
        });
    }
    
    private void pollBindStatus(Map<String, Object> params1, ObservableEmitter emitter) {
        if (!ILNetworkUtils.isNetworkAvailable(BaseApp.getContext())) {
            // Without connectivity it emits a text message instead of a reply and does not
            // complete, leaving the text to the map step and the retry logic.
            emitter.onNext("NetWork not Available , wait 2000ms ");
            return;
        }
        sendBindCommandWithPatch(params1, parentDevId, new ILCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                Ilog.i(TAG, "timeLoop  onSuccess data " + data);
                // Success emits the reply and completes; failure emits only the error message and
                // does not complete.
                emitter.onNext(data);
                emitter.onComplete();
            }
            
            @Override
            public void onFailed(ILException errorInfo) {
                Ilog.e(TAG, " 消息发送失败 errorInfo " + errorInfo.getMessage());
                emitter.onNext(errorInfo.getMessage());
                
            }
        });
    }
    
    @Override
    public void stop() {
        // stopped is set first so in-flight cloud and Wi-Fi callbacks bail out, and bindCallback
        // is cleared so no later result reaches the caller.
        stopped = true;
        Ilog.i(TAG, "STOP()#");
        bindCallback = null;
        handler.removeCallbacksAndMessages(null);
        TaskCenter.sharedCenter().release();
        Map<String, Object> params = new HashMap<>();
        // Sends cmd 2 to the parent; its outcome is ignored.
        params.put("cmd", 2);
        sendBindCommandWithPatch(params, parentDevId, new ILCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                
            }
            
            @Override
            public void onFailed(ILException errorInfo) {
                
            }
        });
        if (wifiUtil != null) {
            wifiUtil.release();
            wifiUtil = null;
        }
        
        if (wifiDelegate != null) {
            wifiDelegate.unregisterNetworkCallback();
            wifiDelegate = null;
        }
        
        if (iWifiManager != null) {
            iWifiManager.destroy();
            iWifiManager = null;
        }
        if (baseWifiManager != null) {
            baseWifiManager.destroy();
            baseWifiManager = null;
        }
        
        // Cancels the status poll if one was subscribed.
        disposeBindTimer();
    }
    
    public final void disposeBindTimer() {
        if (bindDisposable != null) {
            bindDisposable.dispose();
        }
    }
    
    /**
     * Every parent command goes through here as a CameraBinding service call on deviceId through
     * ILIotKit's thing manager. In this class cmd 0 comes from sendBindCommandAndConnect, cmd 3
     * from the poll and cmd 2 from stop, and each targets parentDevId.
     */
    public final void sendBindCommandWithPatch(Map<String, Object> params, String deviceId, ILCallback<Object> callback) {
        Ilog.i(TAG, "sendCameraBindingCommand " + params.toString() + " devId " + deviceId);
        ILIotKit.getThingManager().invokeService(deviceId, "CameraBinding", params, callback);
    }
    
    private IDeviceLinkManager.IBindDeviceCallback getBindCallback() {
        return bindCallback;
    }
    
    private Disposable setBindDisposable(Disposable bindDisposable) {
        this.bindDisposable = bindDisposable;
        return bindDisposable;
    }
    
    private Handler getHandler() {
        return handler;
    }
}
