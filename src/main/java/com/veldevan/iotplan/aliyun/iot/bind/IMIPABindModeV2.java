/*
 * Binds a sub-device that broadcasts its own open Wi-Fi hotspot, with a parent device acting
 * through the server. action() reads the parent id, MAC, product key and name, and asks the server
 * for network info, either directly by name or first by MAC to learn the hub id. It then sends a
 * start command to the parent, joins the sub-device hotspot, opens a socket to it and sends the
 * framed network info. Once the device replies or the phone leaves the hotspot, the socket and
 * Wi-Fi helpers are torn down and a polling command repeats until the server returns a bind token,
 * which is reported as success. Ids, the hotspot SSID, the retry count, the stop flag and the
 * helper objects live in shared fields, and stop() cancels commands, releases helpers and silences
 * callbacks at any point.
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
import com.veldevan.link.telvelia.wifimanager.WifiConnectCallback;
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
 * 绑定模式
 * <p>
 * 获取网络信息接口 两套逻辑: sub_dn or mac
 * 连接设备热点并发送配网信息
 * 轮询获取绑定 token
 */
public class IMIPABindModeV2 implements IDevBindAction {
    private static final String TAG = "IMIPABindMode";

    private CommonRetrofitApi mCommonRetrofitApi;
    /**
     * Parent device id from the DeviceInfo; every command sent through sendCameraBindingCommand,
     * including the stop command, is addressed to it.
     */
    private String mPaPrentDevID;

    /**
     * Values for the "cmd" key of the CameraBinding request: 0 starts binding on the parent, 2 is
     * sent by stop() to cancel it, and 3 is the polling request whose reply carries the bind
     * token.
     */
    public static final int BindCmdStart = 0;
    public static final int BindCmdState = 1;
    public static final int BindCmdStop = 2;
    public static final int BindSuccessSend = 3;
    /**
     * Fixed address and port that the socket connects to once the phone is on the device hotspot.
     */
    public static final String DEVICE_IP = "192.168.1.1";
    public static final int DEVICE_PORT = 55763;
    /**
     * 最大连接时间 2 分钟
     */
    private static final int MAX_TIME = 120 * 1000;
    private BaseWifiManager mWifiManager;

    /**
     * Runs on the main looper and receives only posted Runnables (the 2-second socket retries and
     * 3-second reconnects), so removeCallbacksAndMessages(null) cancels every pending retry at
     * once.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
        }

    };
    private ICommLinkManger.IBindDeviceCallback mBindDeviceCallback;
    /**
     * Sub-device MAC, trimmed and empty rather than null; the hotspot SSID is derived from it.
     */
    private String address;
    private String subDn;
    private String subPK;
    /**
     * Set by stop() and cleared by action(); checked before each socket send and before a success
     * is reported.
     */
    private boolean mStop;
    /**
     * Open hotspot name built from the MAC, compared against the currently connected SSID to tell
     * whether the phone is on the device network.
     */
    private String apSSID;
    /**
     * Counts socket retry attempts; reset to 0 by stop() and whenever the API 29 network callback
     * reports the hotspot available.
     */
    private int reSendCmdCount = 0;
    private static final int RE_SEND_CMD_COUNT_MAX = 5;
    private static final int START_CONNECT_WIFI_AFTER_Q = 101;
    private WifiUtil mWifiUtil;
    private IWifiManager wifiManagerConnect;
    private WifiDelegate mWifiDelegate;
    /**
     * Subscription of the token poll, disposed by stopLoop() so that stop() or a restarted poll
     * ends the previous one.
     */
    private Disposable mDisposable;

    @Override
    public void setBindDeviceCallback(ICommLinkManger.IBindDeviceCallback bindDeviceCallback) {
        this.mBindDeviceCallback = bindDeviceCallback;
    }

    @Override
    public void action(DeviceInfo deviceInfo) {
        // Clearing the flag lets an instance be reused after stop().
        mStop = false;
        privateLinkMode(deviceInfo);
    }

    @Override
    public void stop() {
        this.mStop = true;
        Ilog.i(TAG, "STOP()#");
        // Dropping the callback first means any response still arriving, including the outcome of
        // the stop command below, reaches notifyBindError with nothing to notify.
        mBindDeviceCallback = null;
        reSendCmdCount = 0;
        // Cancels pending socket retries and hotspot reconnects before the helpers they would
        // touch are released.
        mHandler.removeCallbacksAndMessages(null);
        TaskCenter.sharedCenter().release();
        // Tells the parent to abort the bind with cmd 2; both outcomes are ignored.
        Map<String, Object> bindingCmdStop = new HashMap<>();
        bindingCmdStop.put("cmd", IMIPABindModeV2.BindCmdStop);
        sendCameraBindingCommand(bindingCmdStop, mPaPrentDevID, new ImiCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
            }

            @Override
            public void onFailed(int errorCode, String error) {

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
        if (mAPDeviceConnectHelper != null) {
            mAPDeviceConnectHelper.destroy();
            mAPDeviceConnectHelper = null;
        }
        if (mWifiConnectCallback != null) {
            mWifiConnectCallback.callback = null;
            mWifiConnectCallback = null;
        }
        if (wifiManagerConnect != null) {
            wifiManagerConnect.destroy();
            wifiManagerConnect = null;
        }
        if (mWifiManager != null) {
            mWifiManager.destroy();
            mWifiManager = null;
        }

        // Ends the token poll if one is running.
        stopLoop();
    }

    /***
     * 根据 mac 获取子设备信息，再按 hubIotId 获取网络信息
     * @param mainDevId  主设备 id
     * @param address  子设备 mac
     */
    private void getNetInfoForMac(String mainDevId, String address) {
        // Posts the parent id and MAC as JSON; from the reply only the hub id moves on, becoming
        // the first argument of the name-based request.
        IMIInputLink input = new IMIInputLink(mainDevId, address);
        Object jsonObject = JSON.toJSON(input);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), jsonObject.toString());
        CommonRetrofitApi.getClient("imiServer", IMILinkDevService.class)
                .getDevBindDeviceMeta(requestBody)
                .compose(RxHelper.handleResult())
                .subscribe(new RxSubscribe<ResultDevBindForMac>() {
                    @Override
                    protected void onData(ResultDevBindForMac network) {
                        Ilog.i(TAG, "privateLinkModeV2  getNetInfoForMac onResult  network " + network.toString());
                        network.getSubProductKey();
                        network.getSubDeviceName();
                        String hubIotId = network.getHubIotId();
                        getNetInfoForDN(hubIotId);
                    }

                    @Override
                    protected void onRequestError(RxHelper.ReqException reqException) {
                        super.onRequestError(reqException);
                        Ilog.e(TAG, "privateLinkModeV2   getNetInfoForMac   onException " + reqException.toString());
                        // The server error code arrives as a string and is parsed into the integer
                        // that BindError takes.
                        notifyBindError(new ICommLinkManger.BindError(reqException.errorInfo, Integer.parseInt(reqException.errorCode)));
                    }
                });
    }

    /**
     * 根据子设备 DN 获取网络信息，成功后发送开始绑定指令
     *
     * @param hubIotId  主设备 id
     */
    private void getNetInfoForDN(String hubIotId) {
        // The sub product key, name and MAC come from fields set in privateLinkMode, so this
        // request is only meaningful after it has run.
        IMIInputLink2_0 input = new IMIInputLink2_0(
                hubIotId,
                subPK,
                subDn,
                address);
        Object jsonObject = JSON.toJSON(input);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), jsonObject.toString());
        CommonRetrofitApi.getClient("imiServer", IMILinkDevService.class)
                .getDevBindNetwork2_0(requestBody)
                .compose(RxHelper.handleResult())
                .subscribe(new RxSubscribe<ResultDevBind>() {
                    @Override
                    protected void onData(ResultDevBind network) {
                        Ilog.i(TAG, "privateLinkModeV2  getNetInfoForDN onResult  network " + network.toString());
                        // This network string is the payload that is later framed and sent to the
                        // device over the socket; it is passed on unchanged.
                        String wifiInfo = network.getNetwork();
                        network.getSubProductKey();
                        network.getSubDeviceName();
                        sendHubStartBind(wifiInfo);
                    }

                    @Override
                    protected void onRequestError(RxHelper.ReqException reqException) {
                        super.onRequestError(reqException);
                        Ilog.e(TAG, "privateLinkModeV2   getNetInfoForDN   onException " + reqException.toString());
                        notifyBindError(new ICommLinkManger.BindError(reqException.errorInfo, Integer.parseInt(reqException.errorCode)));
                    }
                });
    }

    /**
     * mBindDeviceCallback is used here without a null check, so setBindDeviceCallback must be
     * called before action().
     */
    private void privateLinkMode(DeviceInfo deviceInfo) {
        mPaPrentDevID = deviceInfo.getPrentDevID();
        // Without a parent id no command can be addressed, so binding fails with PARAMS_ERROR
        // before onBinding is ever reported.
        if (TextUtils.isEmpty(mPaPrentDevID)) {
            mBindDeviceCallback.onBindError(ICommLinkManger.BindError.PARAMS_ERROR());
            return;
        }
        if (mCommonRetrofitApi != null) {
            mCommonRetrofitApi = CommonRetrofitApi.create("imiServer");
        }
        // onBinding is reported before any server lookup starts.
        mBindDeviceCallback.onBinding();
        // 根据MAC 获取网络信息  address ==> mac address
        address = deviceInfo.getAddress() == null ? "" : deviceInfo.getAddress().trim();
        // 子设备DN
        subDn = deviceInfo.getDeviceName() == null ? null : deviceInfo.getDeviceName().trim();
        // 子设备 型号(product key)
        subPK = deviceInfo.getModel() == null ? null : deviceInfo.getModel().trim();

        // The SSID is computed once here and reused by every hotspot join and SSID comparison.
        String meb_sub = Utils.getSubMacAddressRaw(address);
        apSSID = Utils.getAPSSid(meb_sub);

        Ilog.i(TAG, " privateLinkModeV2  raw   -->  " + address + "  subDn " + subDn + " subPK " + subPK);
        // Three cases: an empty MAC fails with PARAMS_ERROR; a MAC with an empty name looks up the
        // hub by MAC first; both present go straight to the name lookup with the parent id as hub
        // id. Example: address "" with subDn "x" still fails, because the MAC check is made first.
        if (TextUtils.isEmpty(subDn) || TextUtils.isEmpty(address)) {
            if (TextUtils.isEmpty(address)) {
                Ilog.e(TAG, "subDn null && mac null  " + deviceInfo.toString());
                mBindDeviceCallback.onBindError(ICommLinkManger.BindError.PARAMS_ERROR("subDn null && mac null "));
            } else {
                getNetInfoForMac(mPaPrentDevID, address);
            }


        } else {
            getNetInfoForDN(mPaPrentDevID);
        }
    }

    /**
     * 发送开始绑定指令，成功后连接设备热点
     *
     * @param hubStartBindData  要发送给设备的网络信息
     */
    private void sendHubStartBind(String hubStartBindData) {
        // An empty network payload would leave the device nothing to configure, so it is reported
        // as a server failure.
        if (TextUtils.isEmpty(hubStartBindData)) {
            notifyBindError(ICommLinkManger.BindError.SERVER_FAIL());
            return;
        }
        Map<String, Object> bindingCmdStart = new HashMap<>();
        bindingCmdStart.put("cmd", IMIPABindModeV2.BindCmdStart);
        bindingCmdStart.put("product_key", subPK);
        bindingCmdStart.put("device_name", subDn);
        // Sent with the product key and name so the parent knows which sub-device to expect;
        // passed as the value 120.
        bindingCmdStart.put("timeout", 120);
        sendCameraBindingCommand(bindingCmdStart, mPaPrentDevID, new ImiCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                // 发送配网信息 ,准备连接AP
                Ilog.i(TAG, "privateLinkModeV2 sendCameraBindingCommand  onSuccess   data " + data);
                // A success without data is still a failure; only a non-null reply moves on to
                // joining the hotspot.
                if (data == null) {
                    notifyBindError(new ICommLinkManger.BindError("data null", -1));
                } else {
                    connectDevAp(hubStartBindData);
                }
            }

            @Override
            public void onFailed(int errorCode, String error) {
                Ilog.e(TAG, "privateLinkModeV2  sendCameraBindingCommand onFailed errorInfo " + error + " errorCode " + errorCode);
                notifyBindError(new ICommLinkManger.BindError(error, errorCode));
            }
        });
    }

    /**
     * 封包
     */
    public byte[] createPackCommandData(byte[] data) {
        // Frame layout: 0x5A 0xA5, command byte 0, a two-byte payload length low byte first, one
        // reserved zero byte, then the payload, so the total is 6 + data.length.
        byte[] cmd = new byte[]{0x00};
        // Only the low 16 bits of the length are carried. Example: a 300-byte payload (0x012C)
        // gives {0x2C, 0x01} and a 306-byte frame.
        byte[] lengthBytes = new byte[]{(byte) data.length, (byte) (data.length >>> 8)};
        byte[] reserveField = new byte[]{0x00};
        int totalLen = 2 + cmd.length + lengthBytes.length + reserveField.length + data.length;
        byte[] sendData = new byte[totalLen];
        //write fixed code: 0x5A 0xA5
        sendData[0] = 0x5A;
        sendData[1] = (byte) 0xA5;
        //cmd code
        System.arraycopy(cmd, 0, sendData, 2, cmd.length);
        //length
        System.arraycopy(lengthBytes, 0, sendData, 2 + cmd.length, lengthBytes.length);
        //reserverField
        System.arraycopy(reserveField, 0, sendData, 2 + cmd.length + lengthBytes.length, reserveField.length);
        //content
        System.arraycopy(data, 0, sendData, 2 + cmd.length + lengthBytes.length + reserveField.length, data.length);
        Ilog.i(TAG, "timerLoopSendBindInfo packCommandData sendData: " + "\r\n" + Arrays.toString(sendData));
        return sendData;
    }

    /**
     * 发送socket 消息
     */
    public void timerLoopSendBindInfoQ(String data, Network network) {
        // After stop() no new socket work starts, which also ends any retry chain posted earlier.
        if (mStop) {
            Ilog.e(TAG, " 已经调用停止绑定不发送消息 ");
            return;
        }
        if (mWifiUtil == null) {
            mWifiUtil = new WifiUtil(ContextProvider.getContext());
        }

        Ilog.i(TAG, " 当前连接的SSID: " + mWifiUtil.getNowLinkedWifiSSID());
        // The socket is only opened while the phone is on the hotspot; otherwise the hotspot join
        // is attempted again.
        if (TextUtils.equals(apSSID, mWifiUtil.getNowLinkedWifiSSID())) {
            // Callbacks are set on the shared TaskCenter singleton, replacing whatever a previous
            // attempt installed.
            TaskCenter.sharedCenter().setDisconnectedCallback(new TaskCenter.OnServerDisconnectedCallbackBlock() {
                @Override
                public void callback(IOException e) {
                    Ilog.i(TAG, "TaskCenter  断开连接\n");
                    // 重试次数用完，在主线程发送失败信息
                    if (reSendCmdCount >= RE_SEND_CMD_COUNT_MAX) {
                        ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                notifyBindError(ICommLinkManger.BindError.DEVICE_FAIL());
                            }
                        });

                    } else { // 开启重试机制 2000毫秒后重发
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                timerLoopSendBindInfoQ(data, network);
                                // The counter rises only after the retry has started, so with a
                                // maximum of 5, counts 0 through 4 each schedule one more attempt
                                // and the disconnect after the fifth retry reports DEVICE_FAIL.
                                reSendCmdCount++;
                            }
                        }, 2000);
                    }
                }
            });
            TaskCenter.sharedCenter().setConnectedCallback(new TaskCenter.OnServerConnectedCallbackBlock() {
                @Override
                public void callback() {
                    Ilog.i(TAG, "TaskCenter  连接成功\n");
                    // The status listener is installed only after the socket connects, so leaving
                    // the hotspot starts polling only once sending has begun.
                    mWifiUtil.setOnWifiConnectStatusChangeListener(new OnWifiConnectStatusChangeListener() {
                        @Override
                        public void onStatusChange(boolean isCurrentWifi, int status) {
                            Ilog.d(TAG, "timerLoopSendBindInfo onStatusChange send " + "statusCode：" + status);
                            // 已断开且当前 wifi 不是设备热点时，开始轮询绑定状态
                            if (status == 3 && !TextUtils.equals(Utils.getAPSSid(address), WifiAutoConnectManager.getInstance().getSSID())) {
                                doStartLoopHub();
                            }
                        }

                        @Override
                        public void onConnect(WifiInfo ssidNmae) {

                        }
                    });
                    // The payload goes out from the connected callback, once the socket is up.
                    TaskCenter.sharedCenter().send(createPackCommandData(data.getBytes()));
                }
            });
            // Any reply from the device is taken as receipt of the network info and starts the
            // token poll.
            TaskCenter.sharedCenter().setReceivedCallback((receivedMessage) -> {
                Ilog.i(TAG, "TaskCenter callback:  receivedMessage");
                doStartLoopHub();
            });
            // On the API 29 path a Network is given, and binding the socket to it routes the
            // connection over the hotspot network rather than the default one; the WifiUtil path
            // passes null and skips this.
            if (network != null) {
                Socket socket = TaskCenter.sharedCenter().getSocket();
                try {

                    network.bindSocket(socket);
                } catch (IOException e) {
                    Ilog.e(TAG, "bindSocket e " + e.toString());
                    e.printStackTrace();
                }
            }
            TaskCenter.sharedCenter().connect(DEVICE_IP, DEVICE_PORT);
        } else {
            Ilog.e(TAG, "未连接到指定热点无法发送消息 reSendCmdCount " + reSendCmdCount);
            // Uses <=, so unlike the disconnect path a count of 5 still triggers one more hotspot
            // join.
            if (reSendCmdCount <= RE_SEND_CMD_COUNT_MAX) {
                connectDevAp(data);
            }
        }

    }

    /**
     * Reached from a device reply or from leaving the hotspot, possibly both; it releases the
     * socket and Wi-Fi helpers, cancels pending retries and disposes any running poll before
     * subscribing a new one, so a second call replaces the first poll instead of adding another.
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
        stopLoop();
        timeLoopPullBindStatus();
    }

    /**
     * 连接设备热点，Android 10 及以上且 enableNetwork 失败时走 connectionBeforeQ
     *
     * @return 总是 true
     * @param data
     */
    private boolean connectDevAp(String data) {
        // Adds an open-network configuration for the hotspot and asks the system to switch to it;
        // whether enableNetwork succeeds picks the join path.
        if (mWifiUtil == null) {
            mWifiUtil = new WifiUtil(ContextProvider.getContext());
        }
        WifiConfiguration wifiConfiguration = mWifiUtil.getWifiAutoConnectManager().createWifiInfo(apSSID, "", WifiAutoConnectManager.WifiCipherType.WIFICIPHER_NOPASS);
        int result = mWifiUtil.getWifiAutoConnectManager().getWifiManager().addNetwork(wifiConfiguration);
        boolean wifiStatus = mWifiUtil.getWifiAutoConnectManager().getWifiManager().enableNetwork(result, true);
        Ilog.i(TAG, "connectDevAp: apsSid " + apSSID + "  config " + wifiConfiguration + " support " + wifiStatus + "  rest " + result);
        // On API 29 and above, a false result from enableNetwork sends the join through
        // APDeviceConnectHelper, which reports the hotspot Network; every other case joins through
        // WifiUtil.
        if (Build.VERSION.SDK_INT >= 29 && !wifiStatus) { // Q
            connectionBeforeQ(data);
        } else {
            changeToWifiAfterQ(data);
        }
        return true;

    }

    /**
     * Created on the first API 29 join and destroyed by stop().
     */
    private APDeviceConnectHelper mAPDeviceConnectHelper;

    @RequiresApi(api = 29)
    private void connectionBeforeQ(String data) {
        // Kept in a field so stop() can detach its callback.
        mWifiConnectCallback = new WifiConnectCallback() {
            @Override
            public void onAvailable(Network network) {
                super.onAvailable(network);
                // A freshly available hotspot network restarts the socket retry budget.
                reSendCmdCount = 0;
                Ilog.i(TAG, " onAvailable  network " + network);
                // The Network is passed on so the socket is bound to the hotspot.
                timerLoopSendBindInfoQ(data, network);
            }

            @Override
            public void onUnavailable() {
                super.onUnavailable();
                Ilog.i(TAG, " onUnavailable ");
                if (mBindDeviceCallback != null) {
                    // The system could not provide the hotspot, so the caller is told the user
                    // needs to cancel.
                    mBindDeviceCallback.onBindState(ICommLinkManger.BindStatus.SAP_NEED_USER_TO_CANCEL);
                }
            }

            @Override
            public void onLost(Network network) {
                super.onLost(network);
                Ilog.i(TAG, " onLost " + network);
                // Losing the hotspot network disconnects the helper's request.
                mAPDeviceConnectHelper.disConnect();
            }
        };
        if (mAPDeviceConnectHelper == null) {
            mAPDeviceConnectHelper = new APDeviceConnectHelper(ContextProvider.getContext(), mWifiConnectCallback);
        }
        mAPDeviceConnectHelper.connectToAPQ(apSSID);

    }

    private void changeToWifiAfterQ(String data) {
        startConnectWifiAfterQ(data);
    }

    private WifiConnectCallback mWifiConnectCallback;

    /**
     * Joins the hotspot through WifiUtil and tries again every 3 seconds while the phone lands on
     * another network; only a connect to apSSID proceeds to the socket send.
     */
    private void startConnectWifiAfterQ(String data) {
        Ilog.e(TAG, "onConnect  开始连接 apsSid " + apSSID);
        // 手动删掉之前的热点
        mWifiUtil.removeWifi(apSSID);
        mWifiUtil.connectWifi(apSSID, "", new OnWifiConnectStatusChangeListener() {
            @Override
            public void onStatusChange(boolean isCurrentWifi, int status) {
                switch (status) {
                    case WifiUtil.ERROR_NO_WIFI:
                        Ilog.i(TAG, "错误：设备无Wifi");
                        break;
                    case WifiUtil.ERROR_CONNECT:
                        Ilog.e(TAG, "错误：连接失败");
                        if (mBindDeviceCallback != null) {
                            // A failed connect asks the user to join the device hotspot by hand;
                            // other statuses are only logged.
                            mBindDeviceCallback.onBindState(ICommLinkManger.BindStatus.SAP_NEED_USER_TO_CONNECT_DEVICE_AP);
                        }
                        break;
                    case WifiUtil.ERROR_CONFIG_EXISTS:
                        Ilog.i(TAG, "错误：设备已存在相同Wifi配置");
                        break;

                    case WifiUtil.STATUS_CONNECTED:
                        Ilog.i(TAG, "已连接");
                        break;

                    case WifiUtil.STATUS_DISCONNECTED:
                        Ilog.i(TAG, "已断开连接");
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onConnect(WifiInfo wifiInfo) {
                Ilog.i(TAG, "onConnect: " + wifiInfo.toString());
                // 已连上设备热点，开始配网
                if (TextUtils.equals(apSSID, wifiInfo.getName())) {
                    // No Network is passed, so the socket uses the default route of the joined
                    // Wi-Fi.
                    timerLoopSendBindInfoQ(data, null);
                    // Clearing the listener and pending messages stops further reconnects,
                    // including a 3-second retry already posted.
                    mWifiUtil.setOnWifiConnectStatusChangeListener(null);
                    mHandler.removeCallbacksAndMessages(null);
                } else { // 连到了其他 wifi，3秒后重连
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The old listener is detached before starting over so only the new
                            // attempt reports back.
                            mWifiUtil.setOnWifiConnectStatusChangeListener(null);
                            startConnectWifiAfterQ(data);
                        }
                    }, 3000);
                    Ilog.e(TAG, "onConnect 错误：连接超时，自动切换到了主WIFI");
                }
            }
        });
        // Scanning is stopped once the connect request has been made.
        mWifiUtil.stopScan();
    }

    private void stopLoop() {
        if (mDisposable != null) {
            mDisposable.dispose();
        }
    }

    /**
     * 轮询绑定状态 (绑定逻辑)
     */
    private void timeLoopPullBindStatus() {
        Ilog.i(TAG, "timeLoopPullBindStatus    subPK  " + subPK + "  subDn " + subDn);
        Map<String, Object> bindingCmdStart = new HashMap<>();
        bindingCmdStart.put("cmd", IMIPABindModeV2.BindSuccessSend);
        bindingCmdStart.put("product_key", subPK);
        bindingCmdStart.put("device_name", subDn);
        // Each subscription sends cmd 3 through the parent; any error further down makes retryWhen
        // resubscribe from just(), so the whole request is sent again.
        Observable.just(bindingCmdStart)
                .flatMap(new Function<Map<String, Object>, ObservableSource<Object>>() {
                    @Override
                    public ObservableSource<Object> apply(@NonNull Map<String, Object> bindingCmd) {
                        return Observable.create(new ObservableOnSubscribe<Object>() {
                            @Override
                            public void subscribe(@NonNull ObservableEmitter<Object> emitter) {
                                boolean networkAvailable = NetWorkUtils.isNetWorkAvailable();
                                if (!networkAvailable) {
                                    // Without network nothing is sent; the string emitted here
                                    // carries no token, so the map step throws and the poll is
                                    // retried.
                                    emitter.onNext("NetWork not Available , wait 2000ms ");

                                } else {
                                    sendCameraBindingCommand(bindingCmd, mPaPrentDevID, new ImiCallback<Object>() {
                                        @Override
                                        public void onSuccess(Object data) {
                                            Ilog.i(TAG, "timeLoop  onSuccess data " + data);
                                            // Only a successful reply completes the emitter; a
                                            // failure emits its message, which the map step then
                                            // rejects.
                                            emitter.onNext(data);
                                            emitter.onComplete();
                                        }

                                        @Override
                                        public void onFailed(int errorCode, String error) {
                                            Ilog.e(TAG, " 消息发送失败 errorInfo " + error);
                                            emitter.onNext(error);
                                        }
                                    });
                                }
                            }
                        });

                    }
                }).map(new Function<Object, IMIBindDeviceInfo>() {
            @Override
            public IMIBindDeviceInfo apply(@NonNull Object o) throws Exception {
                // No data, an unparsable object and an empty token all become errors for
                // retryWhen, so polling continues until a reply holds a token.
                if (o == null) {
                    Ilog.e(TAG, "Data null ");
                    throw new Exception("Data null");
                }

                IMIBindDeviceInfo imiBindDeviceInfo = JSON.parseObject(o.toString(), IMIBindDeviceInfo.class);
                if (imiBindDeviceInfo == null) {
                    Ilog.e(TAG, "Binding null ");
                    throw new Exception("Binding null");
                }

                if (TextUtils.isEmpty(imiBindDeviceInfo.token)) {
                    Ilog.e(TAG, "Token null ");
                    throw new Exception("Token null");
                }

                return imiBindDeviceInfo;
            }
        })
                .delay(1000, TimeUnit.MILLISECONDS)
                .retryWhen(new RetryWithDelay(40, 2000))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<IMIBindDeviceInfo>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // Stored so stopLoop() and stop() can end the poll.
                        mDisposable = d;
                    }

                    @Override
                    public void onNext(@NonNull IMIBindDeviceInfo info) {
                        Ilog.i(TAG, " bind onNext data " + info.toString());
                        DeviceInfo deviceInfo = new DeviceInfo();
                        deviceInfo.setToken(info.token);
                        deviceInfo.setModel(info.product_key);
                        deviceInfo.setDeviceName(info.device_name);
                        Ilog.i(TAG, "  等待建立绑定关系 ");
                        // The token, product key and device name from the reply become the
                        // DeviceInfo handed to the caller.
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
     * 发送绑定指令
     *
     * @param value
     * @param prentDevID
     * @param iCallback
     */
    private void sendCameraBindingCommand(Map<String, Object> value, String prentDevID, ImiCallback<Object> iCallback) {
        Ilog.i(TAG, "sendCameraBindingCommand " + value.toString() + " devId " + prentDevID);
        // Every bind command is a "CameraBinding" server request addressed to the parent device,
        // with the map as its parameters; callers choose the "cmd" value.
        ImiSDKManager.getInstance().getHostApi().sendDeviceServerRequest(prentDevID, "CameraBinding", value, iCallback);
    }

    private void notifyBindSuccess(DeviceInfo info) {
        // After stop() a late token is dropped rather than reported.
        if (mStop) {
            return;
        }
        // Cancels any retry still posted so nothing runs after success.
        mHandler.removeCallbacksAndMessages(null);
        if (mBindDeviceCallback != null) {
            mBindDeviceCallback.onBindSuccess(info);
        }
    }

    private void notifyBindError(ICommLinkManger.BindError error) {
        Ilog.i(TAG, " notifyBindError :  " + error);
        // Errors are suppressed only by the null callback that stop() leaves, not by mStop.
        if (mBindDeviceCallback != null) {
            mBindDeviceCallback.onBindError(error);
        }
    }
}
