/*
 * Binds a sub-device through a parent hub. The app asks the server for the sub-device's network
 * payload, tells the hub to start binding, joins the device's own hotspot, pushes the payload to
 * it over a TCP socket, then polls the hub until it reports a token. action starts the chain, and
 * each step's asynchronous callback starts the next: privateLinkMode, the server lookups,
 * sendHubStartBind, connectDevAp, timerLoopSendBindInfoQ, doStartLoopHub and
 * timeLoopPullBindStatus. Every callback checks the shared mStop flag, so stop cuts the chain at
 * whatever step is in flight and tears down the Wi-Fi helpers, the socket and the polling
 * subscription. Results reach the caller only through the callback set with setBindDeviceCallback.
 */
package com.veldevan.iotplan.aliyun.iot.bind;

import android.net.Network;
import android.net.wifi.WifiConfiguration;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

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
import com.veldevan.link.telvelia.wifimanager.NetworkChange;
import com.veldevan.link.telvelia.wifimanager.WifiDelegate;
import com.veldevan.link.telvelia.wifimanager.connect.OnWifiConnectStatusChangeListener;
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
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Holds per-attempt state in instance fields, so one instance should run one bind at a time; a new
 * action reuses the same fields and the same reSendCmdCount.
 */
public class IMIPABindModeRaw implements IDevBindAction {
    private static final int MAX_TIME = 120 * 1000;
    private static final String TAG = "IMIPABindMode";
    private static final int START_CONNECT_WIFI_AFTER_Q = 101;
    /**
     * Dereferenced without a null check in privateLinkMode and sendHubStartBind, so it must be set
     * before action; stop sets it to null so that late notifyBindError calls go nowhere.
     */
    private ICommLinkManger.IBindDeviceCallback mBindDeviceCallback;
    /**
     * Cleared by action and set by stop; every asynchronous callback returns early when it is
     * true, which is how a stop cancels work already in flight.
     */
    private boolean mStop;
    /**
     * Parent hub id taken from the DeviceInfo; every CameraBinding command, including the stop
     * command, is addressed to it.
     */
    private String mPaPrentDevID;
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int defChangeCode = msg.what;

        }
    };
    /**
     * Subscription of the status poll, kept so stopLoop can dispose it.
     */
    private Disposable mDisposable;
    private WifiUtil mWifiUtil;
    private CommonRetrofitApi mCommonRetrofitApi;
    private BaseWifiManager mWifiManager;
    private IWifiManager wifiManagerConnect;
    private WifiDelegate mWifiDelegate;

    private static final int RE_SEND_CMD_COUNT_MAX = 5;
    /**
     * Counts socket retries against RE_SEND_CMD_COUNT_MAX; it is reset to zero only when the
     * WifiDelegate path reports an available network.
     */
    private int reSendCmdCount = 0;
    private String address;

    @Override
    public void setBindDeviceCallback(ICommLinkManger.IBindDeviceCallback callback) {
        mBindDeviceCallback = callback;
    }

    @Override
    public void action(DeviceInfo bindInfo) {
        // Must be cleared before the chain starts, because a stop from an earlier attempt leaves
        // it true and would make every callback return early.
        mStop = false;
        privateLinkMode(bindInfo);
    }

    @Override
    public void stop() {
        // Set first, so callbacks that fire while the teardown below runs already see the stop.
        mStop = true;
        Ilog.i(TAG, "STOP()#");
        mBindDeviceCallback = null;
        // Drops pending socket retries and the delayed AP reconnects posted by
        // startConnectWifiAfterQ.
        mHandler.removeCallbacksAndMessages(null);
        TaskCenter.sharedCenter().release();
        Map<String, Object> params = new HashMap<>();
        // Tells the hub to stop binding; the result is ignored, so the teardown below goes ahead
        // whether or not the hub accepts it.
        params.put("cmd", BindCmdStop);
        sendCameraBindingCommand(params, mPaPrentDevID, new ImiCallback<Object>() {
            @Override
            public void onSuccess(Object data) {

            }

            @Override
            public void onFailed(int errorCode, String errorInfo) {

            }
        });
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
        // Disposes the status poll if one was started; a disposed subscription delivers no further
        // onNext or onError.
        stopLoop();
    }

    /**
     * 根据子设备名称向服务端获取配网信息
     */
    private void getNetInfoForDN(String parentDevId, String subDn, String subPK, final String address) {
        // The request body is the fastjson rendering of this bean, sent as a UTF-8 JSON string.
        IMIInputLink2_0 imiInputLink2_0 = new IMIInputLink2_0(parentDevId, subPK, subDn, address);
        Object value = JSON.toJSON(imiInputLink2_0);
        RequestBody req = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), value.toString());
        CommonRetrofitApi.getClient("imiServer", IMILinkDevService.class).getDevBindNetwork2_0(req)
                .compose(RxHelper.handleResult()).subscribe(new RxSubscribe<ResultDevBind>() {
            @Override
            protected void onData(ResultDevBind resultDevBind) {
                Ilog.i(TAG, "privateLinkModeV2  getNetInfoForDN onResult  network " + resultDevBind.toString());
                // The request is not cancelled by stop, so the result is dropped here instead.
                if (mStop) {
                    return;
                }
                String network = resultDevBind.getNetwork();
                String subPK = resultDevBind.getSubProductKey();
                String subDn = resultDevBind.getSubDeviceName();
                // The server may also return corrected product key and device name; these, not the
                // caller's values, go to the hub.
                sendHubStartBind(network, subPK, subDn, address);
            }

            @Override
            protected void onRequestError(RxHelper.ReqException reqException) {
                super.onRequestError(reqException);
                Ilog.e(TAG, "privateLinkModeV2   getNetInfoForDN   onException " + reqException.toString());
                // errorCode is a String turned into the int code of BindError; Integer.parseInt
                // throws NumberFormatException if it is not numeric.
                notifyBindError(new ICommLinkManger.BindError(reqException.errorInfo, Integer.parseInt(reqException.errorCode)));
            }
        });
    }

    /**
     * 根据 mac 地址向服务端获取子设备信息
     */
    private void getNetInfoForMac(String parentDevId, final String address) {
        // Used when only the MAC is known: the server maps parent id and MAC to the sub-device
        // identity.
        IMIInputLink imiInputLink = new IMIInputLink(parentDevId, address);
        Object value = JSON.toJSON(imiInputLink);
        RequestBody req = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), value.toString());
        CommonRetrofitApi.getClient("imiServer", IMILinkDevService.class).getDevBindDeviceMeta(req)
                .compose(RxHelper.handleResult()).subscribe(new RxSubscribe<ResultDevBindForMac>() {
            @Override
            protected void onData(ResultDevBindForMac resultDevBind) {
                if (mStop) {
                    return;
                }
                Ilog.i(TAG, "privateLinkModeV2  getNetInfoForMac onResult  network " + resultDevBind.toString());
                String subPK = resultDevBind.getSubProductKey();
                String subDn = resultDevBind.getSubDeviceName();
                String iotID = resultDevBind.getHubIotId();
                // The hub IoT id from the server replaces the caller's parent id for the follow-up
                // network request only; later hub commands still go to mPaPrentDevID.
                getNetInfoForDN(iotID, subDn, subPK, address);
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
     * Validates input, reports onBinding, then picks a server lookup by what the caller supplied.
     */
    private void privateLinkMode(DeviceInfo data) {
        mPaPrentDevID = data.getPrentDevID();
        if (TextUtils.isEmpty(mPaPrentDevID)) {
            // No parent id means no hub to command, so the attempt ends before onBinding is
            // reported.
            mBindDeviceCallback.onBindError(ICommLinkManger.BindError.PARAMS_ERROR());
            return;
        }
        if (mCommonRetrofitApi != null) {
            mCommonRetrofitApi = CommonRetrofitApi.create("imiServer");
        }
        mBindDeviceCallback.onBinding();
        String subDn = data.getDeviceName();
        // mac
        address = data.getAddress() == null ? null : data.getAddress().trim();
        if (TextUtils.isEmpty(subDn)) {
            subDn = "";
        } else {
            subDn = subDn.trim();
        }
        String subPK = data.getModel() == null ? null : data.getModel().trim();
        Ilog.i(TAG, " privateLinkModeV2  raw   -->  " + address + "  subDn " + subDn + " subPK " + subPK);

        // Both name and MAC known: ask directly for the network payload. Only the MAC known:
        // resolve the name first through getNetInfoForMac, which then calls getNetInfoForDN.
        // Neither: report PARAMS_ERROR. A name with no MAC is also rejected, since the hotspot
        // SSID comes from the MAC.
        if (!TextUtils.isEmpty(subDn) && !TextUtils.isEmpty(address)) {
            getNetInfoForDN(mPaPrentDevID, subDn, subPK, address);
        } else if (!TextUtils.isEmpty(address)) {
            getNetInfoForMac(mPaPrentDevID, address);
        } else {
            Ilog.e(TAG, "subDn null && mac null  " + data.toString());
            mBindDeviceCallback.onBindError(ICommLinkManger.BindError.PARAMS_ERROR("subDn null && mac null "));
        }
    }

    private void sendHubStartBind(String network, final String subPK, String subDn, final String address) {
        // An empty payload means there is nothing to push to the device, which is reported as a
        // server failure.
        if (TextUtils.isEmpty(network)) {
            mBindDeviceCallback.onBindError(ICommLinkManger.BindError.SERVER_FAIL());
            return;
        }
        // 发送ap  配网信息
        Map<String, Object> params = new HashMap<>();

        params.put("cmd", BindCmdStart);
        params.put("product_key", subPK);
        params.put("device_name", subDn);
        // Sent with the start command and passed through as is.
        params.put("timeout", 120);

        sendCameraBindingCommand(params, mPaPrentDevID, new ImiCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                if (mStop) {
                    return;
                }
                Ilog.i(TAG, "privateLinkModeV2 sendCameraBindingCommand  onSuccess   data " + data);
                // A success callback carrying no data is still treated as a failure.
                if (data == null) {
                    notifyBindError(new ICommLinkManger.BindError("data null", -1));
                    return;
                }
                if (mWifiUtil == null) {
                    mWifiUtil = new WifiUtil(ContextProvider.getContext());
                }
                // Drops the phone's current Wi-Fi so the join of the device hotspot that follows
                // is not competing with it.
                mWifiUtil.disconnect();
                connectDevAp(address, subPK, subDn, network);
            }

            @Override
            public void onFailed(int errorCode, String errorInfo) {
                Ilog.e(TAG, "privateLinkModeV2  sendCameraBindingCommand onFailed errorInfo " + errorInfo + " errorCode " + errorCode);
                notifyBindError(new ICommLinkManger.BindError(errorInfo, errorCode));
            }
        });
    }

    /**
     * 对数据打包
     */
    public byte[] createPackCommandData(byte[] data) {
        // Frame layout: bytes 0x5a 0xa5, one version byte 0, two length bytes with the low byte
        // first, one zero byte, then the payload. For a 300-byte payload (0x012C) the length bytes
        // are 0x2C, 0x01 and the frame is 306 bytes. Only the low 16 bits of the length fit, so
        // payloads above 65535 bytes get a wrong length field.
        byte[] version = { 0 };
        byte[] length = new byte[]{
                (byte) data.length,
                (byte) (data.length >>> 8)
        };
        byte[] magic = { 0 };
        byte[] magics = new byte[2 + version.length + length.length + magic.length + data.length];
        magics[0] = (byte) 0x5a;
        magics[1] = (byte) 0xa5;
        System.arraycopy(version, 0, magics, 2, version.length);
        System.arraycopy(length, 0, magics, 2 + version.length, length.length);
        System.arraycopy(magic, 0, magics, 2 + version.length + length.length, magic.length);
        System.arraycopy(data, 0, magics, 2 + version.length + length.length + magic.length, data.length);
        Ilog.i(TAG, "timerLoopSendBindInfo packCommandData sendData: \r\n" + Arrays.toString(magics));
        return magics;
    }

    /**
     * Opens a TCP socket to the device at DEVICE_IP:DEVICE_PORT and sends the framed network
     * payload. It retries after a socket drop and moves to polling once the device replies or the
     * phone leaves the hotspot. net is the hotspot Network from WifiDelegate, or null on the
     * WifiUtil path.
     */
    public void timerLoopSendBindInfoQ(final String network, final String subPK, final String subDn, final String address, Network net) {
        if (mStop) {
            return; // task
        }
        if (mWifiUtil == null) {
            mWifiUtil = new WifiUtil(ContextProvider.getContext());
        }
        // Sending only makes sense while the phone is on the device hotspot; otherwise it asks
        // connectDevAp to rejoin, which leads back here. Once reSendCmdCount exceeds
        // RE_SEND_CMD_COUNT_MAX it just returns and reports nothing.
        if (!TextUtils.equals(Utils.getAPSSid(address), mWifiUtil.getNowLinkedWifiSSID())) {
            Ilog.i(TAG, "未连接到指定热点无法发送消息 reSendCmdCount " + reSendCmdCount);
            if (reSendCmdCount <= RE_SEND_CMD_COUNT_MAX) {
                connectDevAp(address, subPK, subDn, network);
            }
            return;
        }

        // The three callbacks are set before connect so none of the socket events is missed;
        // TaskCenter is a shared singleton, so they replace any callbacks set earlier.
        TaskCenter.sharedCenter().setDisconnectedCallback(new TaskCenter.OnServerDisconnectedCallbackBlock() {
            @Override
            public void callback(IOException e) {
                Ilog.i(TAG, "TaskCenter  断开连接\n");
                // After RE_SEND_CMD_COUNT_MAX retries the bind fails; the error is posted to the
                // main thread because this callback may come from the socket thread.
                if (reSendCmdCount >= RE_SEND_CMD_COUNT_MAX) {
                    ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            notifyBindError(ICommLinkManger.BindError.DEVICE_FAIL());
                        }
                    });
                    return;
                }
                // Retries the whole send two seconds later, counting each retry. Counting starts
                // at 0 and the check is >=, so at most five retries follow the first try.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        timerLoopSendBindInfoQ(network, subPK, subDn, address, net);
                        reSendCmdCount++;
                    }
                }, 2000);
            }
        });

        TaskCenter.sharedCenter().setConnectedCallback(new TaskCenter.OnServerConnectedCallbackBlock() {
            @Override
            public void callback() {
                Ilog.i(TAG, "ConnectedCallback  连接成功");

                // Watches the Wi-Fi link once the socket is up: status code 3 while the current
                // SSID is no longer the device hotspot is taken as the device having taken the
                // payload, so polling starts even without an ACK.
                mWifiUtil.setOnWifiConnectStatusChangeListener(new OnWifiConnectStatusChangeListener() {
                    @Override
                    public void onStatusChange(boolean isConnectSuccess, int errorCode) {
                        Ilog.d(TAG, "timerLoopSendBindInfo onStatusChange send statusCode：" + errorCode);
                        if (errorCode == 3) {// 已断开连接
                            if (!TextUtils.equals(Utils.getAPSSid(address), WifiAutoConnectManager.getInstance().getSSID())) {
                                doStartLoopHub(subPK, subDn);
                            }
                        }
                    }

                    @Override
                    public void onConnect(WifiInfo wifiInfo) {
                    }
                });

                // The payload string is framed as its bytes in the platform default charset.
                TaskCenter.sharedCenter().sendReCount(createPackCommandData(network.getBytes()));
            }
        });

        TaskCenter.sharedCenter().setReceivedCallback(new TaskCenter.OnReceiveCallbackBlock() {
            @Override
            public void callback(byte[] receivedMessage) {
                Ilog.i(TAG, "收到设备ACK  receivedMessage :", Arrays.toString(receivedMessage));
                // Any reply from the device counts as acknowledgement; its content is only logged.
                doStartLoopHub(subPK, subDn);
            }
        });

        Ilog.i(TAG, " network :", net);
        // Binding the socket to the hotspot Network makes its traffic use that network instead of
        // the system default route. A failure is only logged and the connect still goes ahead.
        if (net != null) {
            Socket socket = TaskCenter.sharedCenter().getSocket();
            try {
                net.bindSocket(socket);
            } catch (IOException e) {
                Ilog.e(TAG, "bindSocket e " + e.toString());
                e.printStackTrace();
            }
        }

        TaskCenter.sharedCenter().connect(DEVICE_IP, DEVICE_PORT);
    }

    /**
     * Leaves the device-hotspot phase: closes the socket, releases every Wi-Fi helper so the phone
     * can return to its normal network, and cancels pending socket retries before starting the
     * status poll. Both the ACK and the disconnect listener can call it.
     */
    private void doStartLoopHub(String subPK, String subDn) {
        if (mStop) {
            return;
        }
        // Releasing TaskCenter first stops further socket callbacks from calling back into this
        // flow.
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
        timeLoopPullBindStatus(subPK, subDn);
    }

    // 设备热点密码
    String apPassword = "12345678";

    /**
     * Joins the device hotspot, whose SSID Utils derives from the MAC. It first adds an open
     * network through WifiManager; whether enableNetwork accepts it chooses the connect path. It
     * returns false only when stopped; otherwise true, whatever the outcome of the join.
     */
    private boolean connectDevAp(@NonNull final String address, @NonNull final String subPK, String subDn, String network) {
        if (mWifiUtil == null) {
            mWifiUtil = new WifiUtil(ContextProvider.getContext());
        }
        if (mStop) {
            return false;
        }
        // The SSID is built from the MAC through Utils.getSubMacAddressRaw, while
        // timerLoopSendBindInfoQ builds it from the MAC directly; the two must give the same SSID
        // for the send check there to pass.
        String apSid = Utils.getAPSSid(Utils.getSubMacAddressRaw(address));
        WifiConfiguration wifiConfiguration = mWifiUtil.getWifiAutoConnectManager().createWifiInfo(apSid, "",
                WifiAutoConnectManager.WifiCipherType.WIFICIPHER_NOPASS);
        int rest = mWifiUtil.getWifiAutoConnectManager().getWifiManager().addNetwork(wifiConfiguration);
        boolean support = mWifiUtil.getWifiAutoConnectManager().getWifiManager().enableNetwork(rest, true);
        Ilog.i(TAG, "connectDevAp: " + "apsSid " + apSid + "  config " + wifiConfiguration + " support "
                + support + "  rest " + rest);
        // On API 29 and above, an enableNetwork that succeeds leads to the WifiUtil path and one
        // that fails leads to the WifiDelegate path; below 29 the WifiUtil path is always used.
        if (Build.VERSION.SDK_INT >= 29) {
            if (support) {
                changeToWifiAfterQ(apSid, address, subPK, subDn, network);
            } else {
                connectionBeforeQ(apSid, address, subPK, subDn, network);
            }
        } else {
            changeToWifiAfterQ(apSid, address, subPK, subDn, network);
        }
        return true;
    }

    @RequiresApi(api = Build.VERSION_CODES.Q)
    private void connectionBeforeQ(String apSid, @NonNull final String address, @NonNull final String subPK, String subDn, String network) {
        // The delegate's error is surfaced as SAP_NEED_USER_TO_CANCEL so the UI can involve the
        // user; lost is only logged.
        mWifiDelegate = new WifiDelegate(new WifiDelegate.WifiDelegateCall() {
            @Override
            public void error(String errorMsg) {
                Ilog.i(TAG, "connectionBeforeQ  error info " + errorMsg);
                if (mBindDeviceCallback != null) {
                    mBindDeviceCallback.onBindState(ICommLinkManger.BindStatus.SAP_NEED_USER_TO_CANCEL);
                }
            }

            @Override
            public void success(WifiDelegate.ConnectState connectStatus, @androidx.annotation.NonNull Network apNetwork) {
                // Only the Available state starts sending; the retry count is reset here so each
                // fresh hotspot connection gets a full set of retries, and the Network is passed
                // on so the socket can be bound to it.
                if (connectStatus == WifiDelegate.ConnectState.Available) {
                    reSendCmdCount = 0;
                    timerLoopSendBindInfoQ(network, subPK, subDn, address, apNetwork);
                }
            }

            @Override
            public void lost(Network networkA) {
                Ilog.i(TAG, " connectionBeforeQ  lost " + mWifiDelegate);
            }
        }, ContextProvider.getContext());
        // 先移除该热点已有的配置
        mWifiDelegate.removeWifi(apSid);
        // The password is the device hotspot key held in apPassword; removing any existing config
        // first means these credentials are used instead of a stale saved entry.
        mWifiDelegate.connect(apSid, apPassword);

    }

    /**
     * Only forwards to startConnectWifiAfterQ, which can call itself again to retry.
     */
    private void changeToWifiAfterQ(String apSid, @NonNull final String address, @NonNull final String subPK,
                                    String subDn, String network) {
        startConnectWifiAfterQ(apSid, address, subPK, subDn, network);
    }

    /**
     * Joins the hotspot through WifiUtil and retries every three seconds while the phone lands on
     * another network, with no limit on the count. Only a join of the expected SSID moves on to
     * sending.
     */
    private void startConnectWifiAfterQ(final String apSid, @NonNull final String address, @NonNull final String subPK,
                                        String subDn, String network) {
        Ilog.e(TAG, "onConnect  开始连接 apsSid " + apSid);
        // Drops any saved entry for the hotspot so connectWifi uses the credentials given here.
        mWifiUtil.removeWifi(apSid);
        // 连接设备AP
        mWifiUtil.connectWifi(apSid, apPassword, new OnWifiConnectStatusChangeListener() {
            @Override
            public void onStatusChange(boolean isConnectSuccess, int errorCode) {
                switch (errorCode) {
                    case WifiUtil.ERROR_NO_WIFI:// 设备无Wifi
                        Ilog.i(TAG, "错误：设备无Wifi");
                        break;
                    // Only a failed join is shown to the caller, as a request for the user to join
                    // the device hotspot by hand; the other statuses are only logged.
                    case WifiUtil.ERROR_CONNECT:// 连接尝试失败
                        Ilog.e(TAG, "错误：连接失败");
                        if (mBindDeviceCallback != null) {
                            mBindDeviceCallback.onBindState(ICommLinkManger.BindStatus.SAP_NEED_USER_TO_CONNECT_DEVICE_AP);
                        }
                        break;
                    case WifiUtil.ERROR_CONFIG_EXISTS:// 设备已存在相同Wifi配置
                        Ilog.i(TAG, "错误：设备已存在相同Wifi配置");
                        break;
                    case NetworkChange.NetStateChangeObserver.ERROR_PASSWORD:

                        break;
                    case WifiUtil.STATUS_CONNECTED:// 已连接
                        Ilog.i(TAG, "已连接");
                        break;
                    case WifiUtil.STATUS_DISCONNECTED:// 已断开连接
                        Ilog.i(TAG, "已断开连接");
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onConnect(WifiInfo wifiInfo) {
                Ilog.i(TAG, "onConnect: " + wifiInfo.toString());
                // Joined the expected hotspot: start sending. Listeners are cleared after the
                // call, so this callback does not fire again, and pending reconnect runnables are
                // dropped.
                if (TextUtils.equals(apSid, wifiInfo.getName())) {
                    timerLoopSendBindInfoQ(network, subPK, subDn, address, null);
                    mWifiUtil.setOnWifiConnectStatusChangeListener(null);
                    mHandler.removeCallbacksAndMessages(null);
                } else {
                    // Joined some other network, such as the phone's main Wi-Fi: clear this
                    // listener and try again in three seconds. stop removes this runnable through
                    // mHandler.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mWifiUtil.setOnWifiConnectStatusChangeListener(null);
                            startConnectWifiAfterQ(apSid, address, subPK, subDn, network);
                        }
                    }, 3000);
                    Ilog.e(TAG, "onConnect 错误：连接超时，自动切换到了主WIFI");
                }
            }
        });
        // Called right after connectWifi starts the join, without waiting for the join to finish.
        mWifiUtil.stopScan();
    }

    private void stopLoop() {
        if (mDisposable != null) {
            mDisposable.dispose();
        }
    }

    /**
     * Values of the cmd field in CameraBinding requests to the hub: start binding, state, stop
     * binding, and the query that timeLoopPullBindStatus polls for a token.
     */
    public static final int BindCmdStart = 0;
    public static final int BindCmdState = 1;
    public static final int BindCmdStop = 2;
    public static final int BindSuccessSend = 3;
    /**
     * Fixed address and port of the device while the phone is on its hotspot;
     * timerLoopSendBindInfoQ connects its socket here.
     */
    public static final String DEVICE_IP = "192.168.1.1";
    public static final int DEVICE_PORT = 55763;

    /**
     * 状态查询
     */
    private void timeLoopPullBindStatus(final String subPK, final String subDn) {
        Ilog.i(TAG, "timeLoopPullBindStatus    subPK  " + subPK +
                "  subDn " + subDn);
        if (mStop) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("cmd", BindSuccessSend);
        params.put("product_key", subPK);
        params.put("device_name", subDn);
        Observable.just(params)
                .flatMap(new Function<Map<String, Object>, ObservableSource<Object>>() {
                    @Override
                    public ObservableSource<Object> apply(@NonNull final Map<String, Object> params) {
                        return Observable.create(new ObservableOnSubscribe<Object>() {
                            @Override
                            public void subscribe(@NonNull final ObservableEmitter<Object> emitter) {
                                // With no network the source emits a notice string and does not
                                // complete; that string goes through map like any other value and
                                // fails there unless it parses into info with a token.
                                if (!NetWorkUtils.isNetWorkAvailable()) {
                                    emitter.onNext("NetWork not Available , wait 2000ms ");
                                    return;
                                }
                                sendCameraBindingCommand(params, mPaPrentDevID, new ImiCallback<Object>() {
                                    @Override
                                    public void onSuccess(Object data) {
                                        Ilog.i(TAG, "timeLoop  onSuccess data " + data);
                                        emitter.onNext(data);
                                        emitter.onComplete();
                                    }

                                    @Override
                                    public void onFailed(int errorCode, String errorInfo) {
                                        Ilog.e(TAG, " 消息发送失败 errorInfo " + errorInfo);
                                        // A failed request also emits a value instead of an error,
                                        // so map turns it into the error that reaches retryWhen.
                                        emitter.onNext(errorInfo);
                                    }
                                });
                            }
                        });
                    }
                })
                .map(new Function<Object, IMIBindDeviceInfo>() {
                    @Override
                    public IMIBindDeviceInfo apply(@NonNull Object o) throws Exception {
                        // Only a reply that parses into IMIBindDeviceInfo with a non-empty token
                        // passes; anything else throws, and the retryWhen handler decides whether
                        // to subscribe again.
                        if (o == null) {
                            Ilog.e(TAG, "Data null ");
                            throw new Exception("Data null");
                        }
                        IMIBindDeviceInfo info = JSON.parseObject(o.toString(), IMIBindDeviceInfo.class);
                        if (info == null) {
                            Ilog.e(TAG, "Binding null ");
                            throw new Exception("Binding null");
                        }
                        if (TextUtils.isEmpty(info.token)) {
                            Ilog.e(TAG, "Token null ");
                            throw new Exception("Token null");
                        }
                        return info;
                    }
                })
                .delay(1000, TimeUnit.MILLISECONDS)
                .retryWhen(new RetryWithDelay(40, 2 * 1000))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<IMIBindDeviceInfo>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // Stored so stopLoop can cancel the poll during stop.
                        mDisposable = d;
                    }

                    @Override
                    public void onNext(@NonNull IMIBindDeviceInfo data) {
                        Ilog.i(TAG, " bind onNext data " + data.toString());
                        // Only token, product key and device name are copied into the result; the
                        // rest of DeviceInfo is left at its defaults.
                        DeviceInfo bindInfo = new DeviceInfo();
                        bindInfo.setToken(data.token);
                        bindInfo.setModel(data.product_key);
                        bindInfo.setDeviceName(data.device_name);
                        Ilog.i(TAG, "  等待建立绑定关系 ");
                        notifyBindSuccess(bindInfo);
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
     * 向指定设备发送设备绑定指令
     */
    private void sendCameraBindingCommand(Map<String, Object> params, String paPrentDevID, ImiCallback<Object> imiCallback) {
        // All hub commands go through the host SDK as a device server request named CameraBinding
        // to the parent device, with params as its arguments.
        Ilog.i(TAG, "sendCameraBindingCommand " + params.toString() + " devId " + paPrentDevID);
        ImiSDKManager.getInstance().getHostApi().sendDeviceServerRequest(paPrentDevID,
                "CameraBinding", params, imiCallback);
    }

    /**
     * Ignored once stopped, so a poll result that arrives after stop is never reported; it also
     * clears pending handler work before reporting.
     */
    private void notifyBindSuccess(DeviceInfo bindInfo) {
        if (mStop) {
            return;
        }
        mHandler.removeCallbacksAndMessages(null);
        if (mBindDeviceCallback != null) {
            mBindDeviceCallback.onBindSuccess(bindInfo);
        }
    }

    /**
     * Not guarded by mStop; it relies on stop having set the callback to null, so errors after
     * stop are only logged.
     */
    private void notifyBindError(ICommLinkManger.BindError bindError) {
        Ilog.i(TAG, " notifyBindError :  " + bindError);
        if (mBindDeviceCallback != null) {
            mBindDeviceCallback.onBindError(bindError);
        }
    }

}
