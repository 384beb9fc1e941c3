/*
 * Binds a Wi-Fi-only device that joins through a parent hub. privateLinkMode asks the imiServer
 * backend for the hub's network data, looking it up by device name or first by MAC. A
 * CameraBinding request then tells the hub to start binding, and wifiListener scans for and joins
 * the device's access point. Once the phone is on that AP, timerLoopSendBindInfoQ uses the shared
 * TaskCenter to open a TCP connection to DEVICE_IP:DEVICE_PORT and sends the network data as a
 * small framed packet; a reply, or a later Wi-Fi drop, leads to doStartLoopHub, which tears down
 * the Wi-Fi helpers and polls the hub for a device token. Every stage shares mStop and the
 * main-thread mHandler, so stop can silence pending scans, retries and success reports, and
 * setBindDeviceCallback must be called before action.
 */
package com.veldevan.iotplan.aliyun.iot.bind;

import android.net.Network;
import android.net.wifi.ScanResult;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.alibaba.fastjson.JSON;
import com.veldevan.comm.bean.DeviceInfo;
import com.veldevan.link.lancomm.ptop.TaskCenter;
import com.veldevan.comm.network.utils.NetWorkUtils;
import com.veldevan.comm.provider.ContextProvider;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.comm.sdk.ImiSDKManager;
import com.veldevan.comm.threadpool.ThreadPool;
import com.veldevan.independent.http.retrofit.CommonRetrofitApi;
import com.veldevan.independent.http.retrofit.RxHelper;
import com.veldevan.independent.http.retrofit.RxSubscribe;
import com.veldevan.independent.iot.ICommLinkManger;
import com.veldevan.independent.iot.bind.IDevBindAction;
import com.veldevan.link.telvelia.wifimanager.BaseWifiManager;
import com.veldevan.link.telvelia.wifimanager.IWifiManager;
import com.veldevan.link.telvelia.wifimanager.WifiConnectCallback;
import com.veldevan.link.telvelia.wifimanager.WifiDelegate;
import com.veldevan.link.telvelia.wifimanager.connect.OnWifiConnectStatusChangeListener;
import com.veldevan.link.telvelia.wifimanager.connect.OnWifiScanListener;
import com.veldevan.link.telvelia.wifimanager.connect.WifiAutoConnectManager;
import com.veldevan.link.telvelia.wifimanager.connect.WifiInfo;
import com.veldevan.link.telvelia.wifimanager.connect.WifiUtil;
import com.veldevan.iotplan.aliyun.iot.bean.IMIBindDeviceInfo;
import com.veldevan.iotplan.aliyun.iot.bean.IMIInputLink;
import com.veldevan.iotplan.aliyun.iot.bean.IMIInputLink2_0;
import com.veldevan.iotplan.aliyun.iot.bean.ResultDevBind;
import com.veldevan.iotplan.aliyun.iot.bean.ResultDevBindForMac;
import com.veldevan.iotplan.aliyun.iot.service.IMILinkDevService;
import com.fentaria.loglib.Ilog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * A900，A901等纯Wifi设备配网绑定模块
 */
public class IMIPABindModeV3 implements IDevBindAction {


    private static final String TAG = "IMIPABindMode";
    /**
     * 120 seconds in milliseconds (1000 × 120 = 120000).
     */
    private static final int MAX_TIME = 1000 * 120;
    /**
     * Network callback handed to APDeviceConnectHelper; created once per bind in connectDevAp, and
     * once it is non-null, later scan matches cannot start a second connection.
     */
    private WifiConnectCallback mWifiConnectCallback;
    private CommonRetrofitApi mCommonRetrofitApi;
    /**
     * Trimmed device address from DeviceInfo, "" when absent; it is the server lookup key and the
     * source of the device AP SSID.
     */
    private String address;
    private String subDn;
    private String subPK;
    /**
     * Scans, reports the currently linked SSID and connects; it is set to null after release, so
     * send paths recreate it before use.
     */
    WifiUtil mWifiUtil;

    /**
     * ANDROID Q 以后跳Wifi配网
     */
    private static final int START_CONNECT_WIFI_AFTER_Q = 101;
    /**
     * Expected SSID of the device's access point, derived in privateLinkMode from the raw address
     * and compared against scan results and connect events.
     */
    String apSSID;
    private WifiDelegate mWifiDelegate;
    private ICommLinkManger.IBindDeviceCallback mBindDeviceCallback;
    private Disposable mDisposable;
    /**
     * Cancellation flag: true after stop, reset by action; scan callbacks, delayed rescans, the
     * send path and notifyBindSuccess all return early when it is set.
     */
    boolean mStop;
    private BaseWifiManager mWifiManager;
    /**
     * Main-looper handler used as a timer queue for postDelayed retries and rescans;
     * removeCallbacksAndMessages(null) cancels all of them at once, and handleMessage does nothing
     * beyond reading what.
     */
    final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
        }
    };
    /**
     * Hub id; every CameraBinding request, including the stop command, is addressed to it.
     */
    private String mPaPrentDevID;
    /**
     * Created on the first AP connect and reused; destroyed and cleared in stop.
     */
    private APDeviceConnectHelper mAPDeviceConnectHelper;

    @Override
    public void setBindDeviceCallback(ICommLinkManger.IBindDeviceCallback iBindDeviceCallback) {
        this.mBindDeviceCallback = iBindDeviceCallback;
    }

    @Override
    public void action(DeviceInfo info) {
        // Cleared before starting so that an earlier stop does not make the new run's callbacks
        // return at once.
        mStop = false;
        privateLinkMode(info);
    }

    /**
     * Stop the bind
     */
    @Override
    public void stop() {
        // Set first so scan callbacks and delayed runnables already queued see the stop and exit
        // instead of reconnecting.
        mStop = true;
        Ilog.i(TAG, "STOP()#");
        // With the callback gone, later notifyBindError and notifyBindSuccess calls do nothing.
        mBindDeviceCallback = null;
        // Reset so the next bind gets the full number of socket reconnect attempts.
        reSendCmdCount = 0;
        mHandler.removeCallbacksAndMessages(null);
        TaskCenter.sharedCenter().release();

        // Tells the hub to leave binding mode; the result is ignored because the bind is being
        // abandoned anyway.
        Map<String, Object> param = new HashMap<>();
        param.put("cmd", BindCmdStop); //停止配网
        sendCameraBindingCommand(param, mPaPrentDevID, new ImiCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
            }

            @Override
            public void onFailed(int errorCode, String errorInfo) {
            }
        });

        // Each helper below is released and its field set to null, so stop can run more than once
        // and a later action builds fresh objects.
        if (mAPDeviceConnectHelper != null) {
            mAPDeviceConnectHelper.destroy();
            mAPDeviceConnectHelper = null;
        }
        if (mWifiConnectCallback != null) {
            mWifiConnectCallback.callback = null;
            mWifiConnectCallback = null;
        }

        if (mWifiUtil != null) {
            mWifiUtil.release();
            mWifiUtil = null;
        }

        if (mWifiDelegate != null) {
            mWifiDelegate.unregisterNetworkCallback();
            mWifiDelegate = null;
        }

        if (wifiManagerConnect != null) {
            wifiManagerConnect.destroy();
            wifiManagerConnect = null;
        }
        if (mWifiManager != null) {
            mWifiManager.destroy();
            mWifiManager = null;
        }
        // Disposes the hub status polling if it was started.
        stopLoop();
    }

    /**
     * Posts hub id, product key, device name and address as JSON to getDevBindNetwork2_0. The
     * returned network string goes to sendHubStartBind, which rejects an empty one with
     * SERVER_FAIL.
     */
    private void getNetInfoForDN(String hubIotId) {

        IMIInputLink2_0 inputLink2_0 = new IMIInputLink2_0(hubIotId, subPK, subDn, address);
        Object inputJson = JSON.toJSON(inputLink2_0);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), inputJson.toString());

        CommonRetrofitApi.getClient("imiServer", IMILinkDevService.class)
                .getDevBindNetwork2_0(requestBody)
                .compose(RxHelper.handleResult())
                .subscribe(new RxSubscribe<ResultDevBind>() {
                    @Override
                    protected void onData(ResultDevBind resultDevBind) {
                        Ilog.i(TAG, "privateLinkModeV2  getNetInfoForDN onResult  network " + resultDevBind.toString());
                        String network = resultDevBind.getNetwork();
                        String productKey = resultDevBind.getSubProductKey();
                        String deviceName = resultDevBind.getSubDeviceName();
                        // Only the network string carries the flow forward; it becomes the payload
                        // later sent to the device over the socket.
                        sendHubStartBind(network);
                    }

                    @Override
                    protected void onRequestError(RxHelper.ReqException reqException) {
                        super.onRequestError(reqException);
                        Ilog.e(TAG, "privateLinkModeV2   getNetInfoForDN   onException " + reqException.toString());
                        // errorCode goes through Integer.parseInt, so a non-numeric code throws
                        // NumberFormatException here instead of reaching notifyBindError.
                        notifyBindError(new ICommLinkManger.BindError(reqException.errorInfo, Integer.parseInt(reqException.errorCode)));
                    }
                });

    }

    /**
     * Used when no device name is known: looks up device metadata by hub id and MAC, then
     * continues with getNetInfoForDN using the hub id the server returns.
     */
    private void getNetInfoForMac(String hubIotId, String mac) {

        IMIInputLink imiInputLink = new IMIInputLink(hubIotId, mac);
        Object inputJson = JSON.toJSON(imiInputLink);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), inputJson.toString());
        CommonRetrofitApi.getClient("imiServer", IMILinkDevService.class)
                .getDevBindDeviceMeta(requestBody)
                .compose(RxHelper.handleResult())
                .subscribe(new RxSubscribe<ResultDevBindForMac>() {
                    @Override
                    protected void onData(ResultDevBindForMac resultDevBindForMac) {
                        Ilog.i(TAG, "privateLinkModeV2  getNetInfoForMac onResult  network " + resultDevBindForMac.toString());
                        String productKey = resultDevBindForMac.getSubProductKey();
                        String deviceName = resultDevBindForMac.getSubDeviceName();
                        String hubIotId = resultDevBindForMac.getHubIotId();
                        getNetInfoForDN(hubIotId);
                    }

                    @Override
                    protected void onRequestError(RxHelper.ReqException reqException) {
                        super.onRequestError(reqException);
                        Ilog.e(TAG, "privateLinkModeV2   getNetInfoForMac   onException " + reqException.toString());
                        notifyBindError(new ICommLinkManger.BindError(reqException.errorInfo, Integer.parseInt(reqException.errorCode)));
                    }
                });

    }

    /**
     * 流程：
     * 1.服务器查询网关的network
     * 2.网关开启配网模式
     * 3.等待设备配网成功上线
     * 4.回调配网结果
     */
    private void privateLinkMode(DeviceInfo info) {

        // The hub id is required because the start, stop and poll commands are all sent through
        // it.
        mPaPrentDevID = info.getPrentDevID();
        if (TextUtils.isEmpty(mPaPrentDevID)) {
            // Called without a null check, so setBindDeviceCallback must have been called first.
            mBindDeviceCallback.onBindError(ICommLinkManger.BindError.PARAMS_ERROR());
            return;
        }

        if (mCommonRetrofitApi != null) {
            mCommonRetrofitApi = CommonRetrofitApi.create("imiServer");
        }

        mBindDeviceCallback.onBinding();

        // A missing address becomes "", while a missing device name or model stays null; the
        // checks below use TextUtils.isEmpty, which treats both alike.
        address = info.getAddress() == null ? "" : info.getAddress().trim();
        subDn = info.getDeviceName() == null ? null : info.getDeviceName().trim();
        subPK = info.getModel() == null ? null : info.getModel().trim();
        String subMacAddressRaw = Utils.getSubMacAddressRaw(address);
        apSSID = Utils.getAPSSid(subMacAddressRaw);
        Ilog.i(TAG, " privateLinkModeV2  raw   -->  " + address + "  subDn " + subDn + " subPK " + subPK);

        // Route choice: device name and address both present leads to the name lookup, and address
        // alone leads to the MAC lookup. With no address the result is PARAMS_ERROR, even when a
        // device name is set.
        if (!TextUtils.isEmpty(subDn) && !TextUtils.isEmpty(address)) {
            getNetInfoForDN(mPaPrentDevID);
        } else if (!TextUtils.isEmpty(address)) {
            getNetInfoForMac(mPaPrentDevID, address);
        } else {
            Ilog.e(TAG, "subDn null && mac null  " + info.toString());
            mBindDeviceCallback.onBindError(ICommLinkManger.BindError.PARAMS_ERROR("subDn null && mac null "));
            return;
        }

    }

    /**
     * Without network data from the server the bind ends with SERVER_FAIL before any hub command
     * is sent.
     */
    private void sendHubStartBind(String bindData) {
        if (TextUtils.isEmpty(bindData)) {
            notifyBindError(ICommLinkManger.BindError.SERVER_FAIL());
            return;
        }

        Map<String, Object> param = new HashMap<>();
        param.put("cmd", BindCmdStart); //开启配网
        param.put("product_key", subPK);
        param.put("device_name", subDn); //mac
        param.put("timeout", 120);

        sendCameraBindingCommand(param, mPaPrentDevID, new ImiCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                Ilog.i(TAG, "privateLinkModeV2 sendCameraBindingCommand  onSuccess   data " + data);
                // A success with null data counts as failure (code -1), so AP scanning starts only
                // after a non-null hub reply.
                if (data == null) {
                    notifyBindError(new ICommLinkManger.BindError("data null", -1));
                    return;
                }
                //wifi开始连接

                wifiListener(bindData);

            }

            @Override
            public void onFailed(int errorCode, String errorInfo) {
                Ilog.e(TAG, "privateLinkModeV2  sendCameraBindingCommand onFailed errorInfo " + errorInfo + " errorCode " + errorCode);
                notifyBindError(new ICommLinkManger.BindError(errorInfo, errorCode));
            }
        });

    }

    /**
     * Watches both connect events and scan results: being on apSSID starts the socket send, and a
     * scan hit for apSSID starts connectDevAp.
     */
    private void wifiListener(String bindData) {

        if (mWifiUtil == null) {
            mWifiUtil = new WifiUtil(ContextProvider.getContext());
        }
        //给wifi设置链接状态相应监听
        mWifiUtil.setOnWifiConnectStatusChangeListener(new OnWifiConnectStatusChangeListener() {
            @Override
            public void onStatusChange(boolean isSuccess, int status) {
                Ilog.e(TAG, "onStatusChange " + status);
            }

            @Override
            public void onConnect(WifiInfo wifiInfo) {

                // A connect to any other network, such as the phone falling back to its usual
                // Wi-Fi, is only logged.
                if (TextUtils.equals(apSSID, wifiInfo.getName())) {
                    Ilog.e(TAG, "onConnect " + apSSID);
                    //配网指令发送
                    timerLoopSendBindInfoQ(bindData);
                } else {
                    Ilog.e(TAG, "onConnect 错误：连接超时，自动切换到了主WIFI");
                }
            }
        });

        mWifiUtil.scan(new OnWifiScanListener() {
            @Override
            public void onScanStop(List<ScanResult> list) {
                super.onScanStop(list);
                if (mStop) {
                    return;
                }
                // Once the phone is on the device AP, the scan listener is removed with scan(null)
                // and no rescan is queued.
                if (isConnectWifi(apSSID)) { //判断是否已经连接上
                    mWifiUtil.scan(null);
                    return;
                }

                // Otherwise the scan repeats every 2 seconds until the AP is joined; the runnable
                // rechecks mStop because stop may come during the delay.
                mHandler.postDelayed(() -> {
                    if(mStop){
                        return;
                    }
                    mWifiUtil.startScan();
                }, 2 * 1000);
            }

            @Override
            public void onScan(List<ScanResult> list) {
                Log.i(TAG, "onScan: 扫描结果Callback ");

                if (isConnectWifi(apSSID)) { //判断是否已经连接上
                    Log.i(TAG, "onScan: 已经连接期望连接的热点 ");
                    mWifiUtil.scan(null);
                    timerLoopSendBindInfoQ(bindData); //连接当前热点
                    return;
                }

                // The loop does not break, so several results with the same SSID each call
                // connectDevAp; only the first connects, because connectDevAp does nothing once
                // mWifiConnectCallback exists.
                for (ScanResult result : list) {
                    if (TextUtils.equals(apSSID, result.SSID)) {
                        Log.i(TAG, "扫描到想要连接的热点:  result1.BSSID " + result.SSID + " apsSid " + apSSID);
                        mWifiUtil.scan(null);
                        connectDevAp(bindData, result);
                    }
                }
            }
        });
    }

    /**
     * 配网命令发送
     */
    final void timerLoopSendBindInfoQ(String bindData) {
        // Sends without a specific Network, then removes the connect listener and every pending
        // mHandler runnable, including a queued 2-second rescan.
        timerLoopSendBindInfoQ(bindData, null);
        mWifiUtil.setOnWifiConnectStatusChangeListener(null);
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Frame of 6 + payload bytes: two fixed marker bytes, one zero key byte, the payload length
     * low byte first, one zero body byte, then the payload. A 300-byte payload (0x012C) gives
     * length bytes 0x2C, 0x01 at offsets 3 and 4 and a 306-byte frame. Above 65535 bytes, only the
     * low 16 bits of the length are kept.
     */
    public byte[] createPackCommandData(byte[] payload) {
        byte[] key = {0};
        byte[] length = {(byte) payload.length, (byte) (payload.length >>> 8)};
        byte[] body = {0};
        byte[] data = new byte[2 + key.length + length.length + body.length + payload.length];
        data[0] = (byte) 0x5a;
        data[1] = (byte) 0xa5;
        System.arraycopy(key, 0, data, 2, key.length);
        System.arraycopy(length, 0, data, 2 + key.length, length.length);
        System.arraycopy(body, 0, data, 2 + key.length + length.length, body.length);
        System.arraycopy(payload, 0, data, 2 + key.length + length.length + body.length, payload.length);
        Ilog.i(TAG, "timerLoopSendBindInfo packCommandData sendData: \r\n" + Arrays.toString(data));
        return data;
    }

    /**
     * Compares Utils.getAPSSid of the argument with the SSID mWifiUtil reports as linked.
     * mWifiUtil must be non-null, and TextUtils.equals also returns true when both sides are null.
     */
    final boolean isConnectWifi(String address) {
        return TextUtils.equals(Utils.getAPSSid(address), mWifiUtil.getNowLinkedWifiSSID());
    }

    /**
     * Address and port the phone connects to once it is on the device's access point.
     */
    public static final String DEVICE_IP = "192.168.1.1";
    public static final int DEVICE_PORT = 55763;

    public static final int BindCmdStart = 0; //开启配网
    public static final int BindCmdState = 1; //查询配网状态
    public static final int BindCmdStop = 2; //停止配网
    public static final int BindSuccessSend = 3; //发送绑定成功结果给设备
    /**
     * Number of socket reconnects allowed after disconnects before the bind fails with
     * DEVICE_FAIL.
     */
    private static final int RE_SEND_CMD_COUNT_MAX = 5;
    private int reSendCmdCount = 0;

    /**
     * Registers the three TaskCenter callbacks before connect so that no event is missed. When
     * network is non-null, the socket is bound to it first, so the connection goes over the device
     * AP rather than the default network.
     */
    public void timerLoopSendBindInfoQ(String bindData, Network network) {

        if (mStop) {
            Ilog.e(TAG, " 已经调用停止绑定不发送消息 ");
            return;
        }

        if (mWifiUtil == null) {
            mWifiUtil = new WifiUtil(ContextProvider.getContext());
        }
        Ilog.i(TAG, " 当前连接的SSID: " + mWifiUtil.getNowLinkedWifiSSID());

        // Returns silently when the phone is not on the device AP; a later connect event or scan
        // result calls in again.
        if (!isConnectWifi(address)) {
            return;
        }

        TaskCenter.sharedCenter().setDisconnectedCallback(new TaskCenter.OnServerDisconnectedCallbackBlock() {
            @Override
            public void callback(IOException e) {
                Ilog.i(TAG, "TaskCenter  断开连接\n");
                // While reSendCmdCount is 0 to 4, each disconnect schedules a retry 2 seconds
                // later that increments it. After five retries the next disconnect posts
                // DEVICE_FAIL on the main thread instead.
                if (reSendCmdCount >= RE_SEND_CMD_COUNT_MAX) {
                    ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            notifyBindError(ICommLinkManger.BindError.DEVICE_FAIL());
                        }
                    });
                    return;
                }
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        timerLoopSendBindInfoQ(bindData, network);
                        reSendCmdCount++;
                    }
                }, 2 * 1000);
            }
        });
        TaskCenter.sharedCenter().setConnectedCallback(new TaskCenter.OnServerConnectedCallbackBlock() {
            @Override
            public void callback() {
                Ilog.i(TAG, "TaskCenter  连接成功\n");

                // After connecting, a Wi-Fi status of 3 moves on to hub polling, unless
                // WifiAutoConnectManager still reports the device AP's SSID.
                mWifiUtil.setOnWifiConnectStatusChangeListener(new OnWifiConnectStatusChangeListener() {
                    @Override
                    public void onStatusChange(boolean isSuccess, int status) {
                        Ilog.d(TAG, "timerLoopSendBindInfo onStatusChange send statusCode：" + status);
                        if (status == 3) { //wifi网络断开回调
                            if (TextUtils.equals(Utils.getAPSSid(address), WifiAutoConnectManager.getInstance().getSSID())) {
                                return;
                            }
                            doStartLoopHub();
                        }
                    }

                    @Override
                    public void onConnect(WifiInfo wifiInfo) {
                    }
                });
                // Sends the string's default-charset bytes wrapped by createPackCommandData.
                TaskCenter.sharedCenter().send(createPackCommandData(bindData.getBytes()));
            }
        });
        // Any reply from the device moves on to polling; its content is not inspected.
        TaskCenter.sharedCenter().setReceivedCallback((data) -> {
            Ilog.i(TAG, "callback:  receivedMessage");
            doStartLoopHub();
        });

        if (network != null) {
            Socket socket = TaskCenter.sharedCenter().getSocket();
            try {
                // A failed bind is only logged, and the connect below still goes ahead.
                network.bindSocket(socket);
            } catch (IOException e) {
                Ilog.e(TAG, "bindSocket e " + e.toString());
                e.printStackTrace();
            }
        }
        TaskCenter.sharedCenter().connect(DEVICE_IP, DEVICE_PORT);
    }

    /**
     * Closes the device socket and drops the Wi-Fi helpers and pending mHandler work, so the phone
     * can return to a network with internet before the hub polling begins.
     */
    private void doStartLoopHub() {
        TaskCenter.sharedCenter().release();

        Ilog.d(TAG, " doStartLoopHub      mWifiDelegate " + mWifiDelegate);
        if (mWifiDelegate != null) {
            mWifiDelegate.unregisterNetworkCallback();
            mWifiDelegate = null;
        }
        if (wifiManagerConnect != null) {
            wifiManagerConnect.destroy();
            wifiManagerConnect = null;
        }
        if (mWifiUtil != null) {
            mWifiUtil.release();
            mWifiUtil = null;
        }
        Ilog.d(TAG, "timerLoopSendBindInfo onReceived stopTimerLoopSendBindInfo ");
        mHandler.removeCallbacksAndMessages(null);
        timeLoopPullBindStatus(); //服务器轮询
    }

    private IWifiManager wifiManagerConnect;

    /**
     * Starts at most one connection to the device AP through APDeviceConnectHelper; the returned
     * true carries no information. onAvailable sends over the AP's Network, onUnavailable asks the
     * user to cancel, and onLost disconnects the helper.
     */
    final boolean connectDevAp(String bindData, ScanResult result) {

        // Same SSID derivation as apSSID in privateLinkMode.
        String apsSid = Utils.getAPSSid(Utils.getSubMacAddressRaw(address));
        if (mWifiConnectCallback == null) {
            mWifiConnectCallback = new WifiConnectCallback() {
                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);
                    Ilog.i(TAG, " onAvailable  network " + network);
                    timerLoopSendBindInfoQ(bindData, network);
                }

                @Override
                public void onUnavailable() {
                    super.onUnavailable();
                    Ilog.i(TAG, " onUnavailable ");
                    if (mBindDeviceCallback != null) {
                        mBindDeviceCallback.onBindState(ICommLinkManger.BindStatus.SAP_NEED_USER_TO_CANCEL);
                    }
                }

                @Override
                public void onLost(Network network) {
                    super.onLost(network);
                    Ilog.i(TAG, " onLost " + network);
                    // Relies on mAPDeviceConnectHelper, which is assigned before connectToAP is
                    // called.
                    mAPDeviceConnectHelper.disConnect();
                }
            };

            if (mAPDeviceConnectHelper == null) {
                mAPDeviceConnectHelper = new APDeviceConnectHelper(ContextProvider.getContext(), mWifiConnectCallback);
            }
            mAPDeviceConnectHelper.connectToAP(ContextProvider.getContext(), apsSid, result);
        }
        return true;

    }

    /**
     * 使用WifiDelegate 连接设备热点
     * 连接Wifi 会出现系统弹窗，请求链接 这时候立即返回不会进入timerLoopSendBindInfoQ，这时候需要等待系统回调
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    private void connectionBeforeQ(String ssid, @NonNull String productKey, @NonNull String deviceName, String paPrentDevID, String bindData) {

        // Connects through WifiDelegate with an empty password after removing any saved entry for
        // ssid. An Available result resets the reconnect counter and sends over that Network,
        // while an error asks the user to cancel.
        mWifiDelegate = new WifiDelegate(new WifiDelegate.WifiDelegateCall() {
            @Override
            public void error(String s) {
                Ilog.i(TAG, "connectionBeforeQ  error info " + s);
                if (mBindDeviceCallback != null) {
                    mBindDeviceCallback.onBindState(ICommLinkManger.BindStatus.SAP_NEED_USER_TO_CANCEL);
                }
            }

            @Override
            public void success(WifiDelegate.ConnectState connectState, @androidx.annotation.NonNull Network network) {
                if (connectState == WifiDelegate.ConnectState.Available) {
                    reSendCmdCount = 0;
                    timerLoopSendBindInfoQ(bindData, network);
                }
            }

            @Override
            public void lost(Network network) {
                Ilog.i(TAG, " connectionBeforeQ  lost " + String.valueOf(mWifiDelegate));
            }
        }, ContextProvider.getContext());

        mWifiDelegate.removeWifi(ssid);
        mWifiDelegate.connect(ssid, "");
    }

    /**
     * Android Q 以后跳Wifi配网
     */
    private void changeToWifiAfterQ(String ssid, @NonNull String productKey, @NonNull String deviceName, String paPrentDevID, String bindData) {

        //弹出连接热点
        startConnectWifiAfterQ(ssid, productKey, deviceName, paPrentDevID, bindData);
    }

    /**
     * 连接Wifi 会出现系统弹窗，请求链接 这时候立即返回不会进入timerLoopSendBindInfoQ，这时候需要等待系统回调
     */
    private void startConnectWifiAfterQ(String apSsid, @NonNull String productKey, @NonNull String deviceName, String paPrentDevID, String bindData) {

        Ilog.e(TAG, "onConnect  开始连接 apsSid " + apSsid);
        // Uses mWifiUtil directly, so it must already exist when this runs.
        WifiUtil wifiUtil = mWifiUtil;
        wifiUtil.removeWifi(apSsid);
        wifiUtil.connectWifi(apSsid, "", new OnWifiConnectStatusChangeListener() {
            @Override
            public void onStatusChange(boolean isSuccess, int status) {
                // Only ERROR_CONNECT affects the bind, by asking the user to join the device AP by
                // hand; the other statuses are only logged.
                switch (status) {
                    //已连接
                    case WifiUtil.STATUS_CONNECTED:
                        Ilog.i(TAG, "已连接");
                        break;
                    //连接失败
                    case WifiUtil.ERROR_CONNECT:
                        Ilog.e(TAG, "错误：连接失败");
                        if (mBindDeviceCallback != null) {
                            mBindDeviceCallback.onBindState(ICommLinkManger.BindStatus.SAP_NEED_USER_TO_CONNECT_DEVICE_AP);
                        }
                        break;
                    //设备无Wifi
                    case WifiUtil.ERROR_NO_WIFI:
                        Ilog.i(TAG, "错误：设备无Wifi");
                        break;
                    //设备已存在相同Wifi配置
                    case WifiUtil.ERROR_CONFIG_EXISTS:
                        Ilog.i(TAG, "错误：设备已存在相同Wifi配置");
                        break;
                    //已断开连接
                    case WifiUtil.STATUS_DISCONNECTED:
                        Ilog.i(TAG, "已断开连接");
                        break;
                }
            }

            @Override
            public void onConnect(WifiInfo wifiInfo) { //wifi连接成功回调

                Ilog.i(TAG, "onConnect: " + wifiInfo.toString());

                // On any other SSID the whole connect is retried after 3 seconds, and this repeats
                // for as long as the phone lands on a different network.
                if (TextUtils.equals(apSsid, wifiInfo.getName())) { //是期望中链接的wifi就发送配网指令，否则继续尝试链接
                    //配网指令
                    timerLoopSendBindInfoQ(bindData, null);
                    mWifiUtil.setOnWifiConnectStatusChangeListener(null); //注销Wifi断开链接回调
                    mHandler.removeCallbacksAndMessages(null); //链接指定的Wifi成功后注销MessageHandler 超时自动重新发起链接指令
                } else { //重新发起链接
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mWifiUtil.setOnWifiConnectStatusChangeListener(null);
                            changeToWifiAfterQ(apSsid, productKey, deviceName, paPrentDevID, bindData);
                        }
                    }, 3 * 1000);
                    Ilog.e(TAG, "onConnect 错误：连接超时，自动切换到了主WIFI");
                }
            }
        });
        wifiUtil.stopScan();
    }

    /**
     * mDisposable stays set after disposing; disposing it again has no further effect in RxJava.
     */
    private void stopLoop() {
        if (mDisposable != null) {
            mDisposable.dispose();
        }
    }

    /**
     * 设备端查询绑定状态: 轮询设备是否绑定
     */
    private void timeLoopPullBindStatus() {

        Ilog.i(TAG, "timeLoopPullBindStatus    subPK  " + subPK + "  subDn " + subDn);

        // The reply to this request counts only when it parses to an IMIBindDeviceInfo with a
        // non-empty token.
        Map<String, Object> param = new HashMap<>();
        param.put("cmd", BindSuccessSend);
        param.put("product_key", subPK);//A101
        param.put("device_name", subDn);//mac

        // Observable.just is cold, so each retry runs the create block again and sends a fresh
        // request. Each attempt is delayed 1 s, and RetryWithDelay(40, 2000) governs retrying;
        // when it gives up, onError reports "bind timeout" with -20001. Requests run on an io
        // thread and results arrive on the main thread.
        Observable.just(param)
                .flatMap(new Function<Map<String, Object>, ObservableSource<Object>>() {
                    @Override
                    public ObservableSource<Object> apply(@NonNull Map<String, Object> stringObjectMap) {

                        return Observable.create(new ObservableOnSubscribe<Object>() {
                            @Override
                            public void subscribe(@NonNull ObservableEmitter<Object> emitter) {


                                // Without network the emitted text is no valid binding result, so
                                // map throws and a retry follows.
                                boolean netWorkAvailable = NetWorkUtils.isNetWorkAvailable();
                                if (!netWorkAvailable) {
                                    emitter.onNext("NetWork not Available , wait 2000ms ");
                                    return;
                                }
                                sendCameraBindingCommand(stringObjectMap, mPaPrentDevID, new ImiCallback<Object>() {
                                    @Override
                                    public void onSuccess(Object data) {
                                        Ilog.i(TAG, "timeLoop  onSuccess data " + data);
                                        emitter.onNext(data);
                                        emitter.onComplete();
                                    }

                                    @Override
                                    public void onFailed(int errorCode, String errorInfo) {
                                        Ilog.e(TAG, " 消息发送失败 errorInfo " + errorInfo);
                                        // A failed request also emits text that fails in map and
                                        // triggers a retry; only onSuccess completes the inner
                                        // observable.
                                        emitter.onNext(errorInfo);
                                    }
                                });
                            }
                        });
                    }
                }).map(new Function<Object, IMIBindDeviceInfo>() {
            @Override
            public IMIBindDeviceInfo apply(@NonNull Object object) throws Exception {
                //bean  不能为null
                if (object == null) {
                    Ilog.e(TAG, "Data null ");
                    throw new Exception("Data null"); // 重试 出现异常
                }

                // Any reply that is null, fails to parse or lacks a token ends in an exception,
                // which is what drives the retry.
                IMIBindDeviceInfo imiBindDeviceInfo = com.alibaba.fastjson.JSON.parseObject(object.toString(), IMIBindDeviceInfo.class);

                //结果解析有异常  比如出现null等原因
                if (imiBindDeviceInfo == null) {
                    Ilog.e(TAG, "Binding null ");
                    throw new Exception("Binding null");
                }

                //token 不能为 null
                if (TextUtils.isEmpty(imiBindDeviceInfo.token)) {
                    Ilog.e(TAG, "Token null ");
                    throw new Exception("Token null");
                }
                return imiBindDeviceInfo;
            }
        }).delay(1000, TimeUnit.MILLISECONDS) //延迟1s 触发
                .retryWhen(new RetryWithDelay(40, 2000))
                .subscribeOn(Schedulers.io())  //回到子线程
                .unsubscribeOn(Schedulers.io())//回到子线程
                .observeOn(AndroidSchedulers.mainThread())//完成在主线程
                .subscribe(new Observer<IMIBindDeviceInfo>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // Kept so that stopLoop can cancel polling from stop.
                        mDisposable = d;
                    }

                    @Override
                    public void onNext(@NonNull IMIBindDeviceInfo imiBindDeviceInfo) {
                        Ilog.i(TAG, " bind onNext data " + imiBindDeviceInfo.toString());
                        DeviceInfo deviceInfo = new DeviceInfo();
                        deviceInfo.setToken(imiBindDeviceInfo.token);
                        deviceInfo.setModel(imiBindDeviceInfo.product_key);
                        deviceInfo.setDeviceName(imiBindDeviceInfo.device_name);
                        Ilog.i(TAG, "  等待建立绑定关系 ");
                        // notifyBindSuccess drops the result if stop has already run.
                        notifyBindSuccess(deviceInfo);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        Ilog.i(TAG, "timeLoopPullBindStatus  bind timeout " + e.toString());
                        notifyBindError(new ICommLinkManger.BindError("bind timeout ", -20001));
                    }

                    @Override
                    public void onComplete() {
                        Ilog.i(TAG, "timeLoopPullBindStatus  onComplete");
                    }
                });
    }

    /**
     * All hub commands go through the host API as a "CameraBinding" server request to the given
     * hub id.
     */
    private void sendCameraBindingCommand(Map<String, Object> param, String paPrentDevID, ImiCallback<Object> callback) {
        Ilog.i(TAG, "sendCameraBindingCommand " + param.toString() + " devId " + paPrentDevID);
        ImiSDKManager.getInstance().getHostApi().sendDeviceServerRequest(paPrentDevID, "CameraBinding", param, callback);
    }

    /**
     * 配网成功
     */
    private void notifyBindSuccess(DeviceInfo bindDeviceInfo) {

        if (mStop) {
            return;
        }
        // Cancels queued retries so nothing restarts after success.
        mHandler.removeCallbacksAndMessages(null);

        if (mBindDeviceCallback != null) {
            mBindDeviceCallback.onBindSuccess(bindDeviceInfo);
        }
    }

    /**
     * 配网失败
     */
    private void notifyBindError(ICommLinkManger.BindError bindError) {
        // No mStop check here; after stop the callback is null, so the error is dropped.
        Ilog.i(TAG, " notifyBindError :  " + bindError);
        if (mBindDeviceCallback != null) {
            mBindDeviceCallback.onBindError(bindError);
        }
    }
}
