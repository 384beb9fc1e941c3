/*
 * Binds a sub-device that sits behind a parent gateway. The steps are a server call, a
 * CameraBinding start request to the parent, a Wi-Fi hop onto the sub-device's own access point, a
 * LAN command carrying the network payload, and a status poll through the parent until a token
 * comes back. action starts the chain, which moves forward only in callbacks: privateLinkMode,
 * then connectDevAp, then timerLoopSendBindInfo, then timeLoopPullBindStatus. State shared across
 * the steps lives in fields: the parent ID, the Wi-Fi manager and one Rx subscription per loop.
 * setBindDeviceCallback must run before action, and stop tears down both loops, the Wi-Fi manager
 * and the callback.
 */
package com.veldevan.iotplan.aliyun.iot.bind;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.veldevan.comm.bean.DeviceInfo;
import com.veldevan.comm.lancomm.LanCommManager;
import com.veldevan.comm.lancomm.ptop.Command;
import com.veldevan.comm.provider.ContextProvider;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.comm.sdk.ImiSDKManager;
import com.veldevan.comm.threadpool.ThreadPool;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.independent.bean.WifiInfo;
import com.veldevan.independent.http.retrofit.CommonRetrofitApi;
import com.veldevan.independent.http.retrofit.RxHelper;
import com.veldevan.independent.http.retrofit.RxSubscribe;
import com.veldevan.independent.iot.ICommLinkManger;
import com.veldevan.independent.iot.bind.IDevBindAction;
import com.veldevan.link.telvelia.wifimanager.BaseWifiManager;
import com.veldevan.link.telvelia.wifimanager.IWifi;
import com.veldevan.link.telvelia.wifimanager.OnWifiChangeListener;
import com.veldevan.link.telvelia.wifimanager.OnWifiConnectListener;
import com.veldevan.link.telvelia.wifimanager.Wifi;
import com.veldevan.link.telvelia.wifimanager.WifiManager;
import com.veldevan.iotplan.aliyun.iot.bean.IMIBindDeviceInfo;
import com.veldevan.iotplan.aliyun.iot.bean.IMIInputLink;
import com.veldevan.iotplan.aliyun.iot.bean.ResultDevBind;
import com.veldevan.iotplan.aliyun.iot.service.IMILinkDevService;
import com.fentaria.loglib.Ilog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * IMI tcp  控制的绑定
 */
public class IMIPABindMode implements IDevBindAction {

    private final static String TAG = "IMIPABindMode";

    /**
     * Status-poll subscription from timeLoopPullBindStatus; stopLoop disposes it, and it stays
     * null until a device reply starts polling.
     */
    private Disposable mDisposable;
    /**
     * Receiver of progress and outcome; stop sets it to null so later results reach nobody, and
     * the notify helpers check for null, but privateLinkMode calls it directly and so needs it
     * set.
     */
    private ICommLinkManger.IBindDeviceCallback mBindDeviceCallback;
    /**
     * Parent gateway ID stored by privateLinkMode; every CameraBinding request in the class,
     * including the one sent by stop, is addressed to it.
     */
    private String mPaPrentDevID;
    /**
     * Send-loop subscription; while it is undisposed, timerLoopSendBindInfo refuses to start a
     * second loop.
     */
    private Disposable mSendBindInfoDisposable;

    private CommonRetrofitApi mCommonRetrofitApi;


    /**
     * 周期 ms
     */
    private static final int PERIOD = 2 * 1000;
    /**
     * 延时 启动第一次 ms
     */
    private static final int DELAY = 200;
    /**
     * 绑定超时 ms
     */
    private static final int MAX_TIME = 2 * 60 * 1000;

    /**
     * 发送绑定信息周期 ms
     */
    private static final int SEND_BIND_MSG_PERIOD = 3 * 1000;
    /**
     * 发送绑定信息超时 ms
     */
    private static final int SEND_BIND_MSG_MAX_TIME = 10 * 1000;


    /**
     * 绑定状态：开始绑定
     */
    public static final int BindCmdStart = 0;

    /**
     * 绑定状态：获取绑定状态
     */
    public static final int BindCmdState = 1;

    /**
     * 绑定状态：停止绑定
     */
    public static final int BindCmdStop = 2;

    /**
     * 绑定状态：绑定成功 通知设备已经绑定成功了
     */
    public static final int BindSuccessSend = 3;


    /**
     * 返回主线程的handler
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());


    /**
     * The LAN command always goes to this address and port, which are reached while the phone is
     * joined to the sub-device's access point.
     */
    public final static String DEVICE_IP = "192.168.1.1";
    public final static int DEVICE_PORT = 55763;

    /**
     * Created on first use in connectDevAp; stop or the first device reply swaps it to null under
     * the object lock and destroys it.
     */
    private BaseWifiManager mWifiManager;


    @Override
    public void setBindDeviceCallback(ICommLinkManger.IBindDeviceCallback bindDeviceCallback) {
        this.mBindDeviceCallback = bindDeviceCallback;
    }

    /**
     * Returns at once; success, errors and intermediate states all arrive later through the bind
     * callback.
     */
    @Override
    public void action(DeviceInfo deviceInfo) {

        //IMI GATEWAY TCP 方案
        privateLinkMode(deviceInfo);

    }


    @Override
    public void stop() {

        Ilog.i(TAG, "STOP()#");

        // Cleared first, so any response still in flight from either loop finds no listener.
        mBindDeviceCallback = null;
        Map<String, Object> params = new HashMap<>();
        params.put("cmd", BindCmdStop);
        // Tells the parent to end binding; both the success and the failure replies are ignored.
        sendCameraBindingCommand(params, mPaPrentDevID, new ImiCallback<Object>() {
            @Override
            public void onSuccess(Object o) {
            }

            @Override
            public void onFailed(int i, String s) {
            }
        });

        stopTimerLoopSendBindInfo();
        stopLoop();

        // The field is taken and set to null under the same lock onReceived uses, so whichever
        // side runs first gets the manager, the other sees null, and destroy runs once.
        BaseWifiManager wifiManager;
        synchronized (this) {
            wifiManager = mWifiManager;
            mWifiManager = null;
        }
        if (null != wifiManager) {
            // Listeners are detached before destroy so no late Wi-Fi event calls back into this
            // object.
            wifiManager.setOnWifiConnectListener(null);
            wifiManager.setOnWifiChangeListener(null);
            wifiManager.destroy();
        }

    }


    private void privateLinkMode(DeviceInfo deviceInfo) {

        this.mPaPrentDevID = deviceInfo.getPrentDevID();
        // An empty parent ID ends the attempt with PARAMS_ERROR before any network traffic.
        if (TextUtils.isEmpty(mPaPrentDevID)) {
            mBindDeviceCallback.onBindError(ICommLinkManger.BindError.PARAMS_ERROR());
            return;
        }

        if (null != mCommonRetrofitApi) {
            mCommonRetrofitApi = CommonRetrofitApi.create("imiServer");
        }

        //准备绑定中.
        mBindDeviceCallback.onBinding();

        String orignalMac = deviceInfo.getAddress();

        Ilog.i(TAG, " privateLinkModeV2  raw address -->  " + orignalMac);

        //截取mac
        if (orignalMac.length() == 12) {
            // A 12-character address keeps only its last six characters, e.g. A1B2C3D4E5F6 becomes
            // D4E5F6; any other length passes through unchanged.
            orignalMac = orignalMac.substring(6);
        }

        Ilog.i(TAG, " privateLinkModeV2  address -->  " + orignalMac);

        // The parent ID and the trimmed MAC form the request, which is serialized to JSON text as
        // the body below.
        IMIInputLink imiInputLink = new IMIInputLink(mPaPrentDevID, orignalMac);

        Object o = JSON.toJSON(imiInputLink);

        Ilog.i(TAG, " privateLinkModeV2  IMIInputLink -->  " + o.toString());

        MediaType TYPE_PROTOSTUFF = MediaType.parse("application/json;charset=UTF-8");

        RequestBody requestBody = RequestBody.create(TYPE_PROTOSTUFF, o.toString());

        // Asks the server for the sub-device's network payload; a result goes to onData, a failed
        // request to onRequestError.
        CommonRetrofitApi.getClient("imiServer", IMILinkDevService.class)
                .getDevBindNetwork(requestBody)
                .compose(RxHelper.handleResult())
                .subscribe(new RxSubscribe<ResultDevBind>() {
                    @Override
                    protected void onData(ResultDevBind resultDevBind) {
                        Ilog.i(TAG, "privateLinkModeV2  getDevBindNetwork onResult " + " network " + resultDevBind.toString());


                        // Without a network string there is nothing to send to the device later,
                        // so the attempt fails with SERVER_FAIL.
                        if (TextUtils.isEmpty(resultDevBind.getNetwork())) {
                            notifyBindError(ICommLinkManger.BindError.SERVER_FAIL());
                            return;
                        }

                        // Start command for the parent, naming the sub-device by the product key
                        // and device name the server returned.
                        Map<String, Object> params = new HashMap<>();
                        params.put("cmd", BindCmdStart);//int这个必加
                        params.put("product_key", resultDevBind.getSubProductKey());
                        params.put("device_name", resultDevBind.getSubDeviceName());
                        params.put("timeout", 120);

                        sendCameraBindingCommand(params, mPaPrentDevID, new ImiCallback<Object>() {
                            @Override
                            public void onSuccess(Object obj) {
                                Ilog.i(TAG, "privateLinkModeV2 sendCameraBindingCommand  onSuccess   data " + obj);
                                // A success carrying null data counts as an error; otherwise the
                                // phone moves on to the sub-device's access point with the trimmed
                                // MAC.
                                if (obj == null) {
                                    notifyBindError(new ICommLinkManger.BindError("data null", -1));
                                    return;
                                }
                                connectDevAp(imiInputLink.getSubDeviceMac(), resultDevBind);
                            }

                            @Override
                            public void onFailed(int errorCode, String errorInfo) {
                                Ilog.e(TAG, "privateLinkModeV2  sendCameraBindingCommand onFailed errorInfo " + errorInfo + " errorCode " + errorCode);
                                notifyBindError(new ICommLinkManger.BindError(errorInfo, errorCode));
                            }
                        });

                    }

                    @Override
                    protected void onRequestError(RxHelper.ReqException e) {
                        super.onRequestError(e);
                        Ilog.e(TAG, "privateLinkModeV2   getDevBindNetwork   onException " + e.toString());
                        notifyBindError(new ICommLinkManger.BindError(e.errorInfo, Integer.parseInt(e.errorCode)));
                    }
                });


    }

    /**
     * 方案流程
     * 连接到指定 ssid 网络
     * 连接上了之后 开始定时器去执行 下发命令
     */
    private boolean connectDevAp(@NonNull String deviceSubAddress, @NonNull ResultDevBind networkBean) {

        // Kept across retries, since the send-loop timeout calls connectDevAp again.
        if (null == mWifiManager) {
            mWifiManager = (BaseWifiManager) WifiManager.create(ContextProvider.getContext());
        }

        String productKey = networkBean.getSubProductKey();
        // The target SSID is derived by Utils from the product key and sub MAC; each listener
        // repeats the same derivation so its comparisons match.
        String virSsid = Utils.getAPSSid(productKey, Utils.getSubMacAddress(deviceSubAddress));

        WifiInfo connectedWifi = mWifiManager.getConnectedWifi();

        Ilog.i(TAG, " connectDevAp enter connectedWifi:" + connectedWifi.toString() + "  apsSid " + virSsid);


        // Already on the sub-device AP, so connecting is skipped and the send loop starts at once;
        // both paths return true.
        if (TextUtils.equals(connectedWifi.ssid, virSsid)) {

            Ilog.i(TAG, "connectDevAp  enter 已经连接上了指定的AP " + virSsid);

            //直接 发送命令
            timerLoopSendBindInfo(networkBean, deviceSubAddress);

            return true;
        }

        //先断开 当前 wifi 连接,查看是否已经连接上子设备ap
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            mWifiManager.disConnectWifi();
        }

        Wifi availWifi = new Wifi(virSsid);

        Ilog.i(TAG, "connectOpenWifi  apsSid: " + virSsid);

        //如果没有连接上,去连接指定的 ap 网络
        mWifiManager.connectOpenWifi(availWifi);

        //连接WiFi事件
        mWifiManager.setOnWifiConnectListener(new OnWifiConnectListener() {
            @Override
            public void onConnectChanged(boolean isConnected) {

                Ilog.i(TAG, "connectDevAp OnWifiConnectListener  onConnectChanged " + isConnected);


                String subAPSSid = Utils.getAPSSid(productKey, Utils.getSubMacAddress(deviceSubAddress));

                if (TextUtils.equals(mWifiManager.getConnectedWifi().ssid, subAPSSid)) {
                    timerLoopSendBindInfo(networkBean, Utils.getSubMacAddress(deviceSubAddress));
                    mWifiManager.setOnWifiConnectListener(null);
                    Ilog.i(TAG, " connectDevAp OnWifiConnectListener  已经连接上了指定的AP " + isConnected);
                }

            }
        });

        //WiFi列表改变事件
        mWifiManager.setOnWifiChangeListener(new OnWifiChangeListener() {
            @Override
            public void onWifiChanged(List<IWifi> wifis) {

                Ilog.i(TAG, "connectDevAp onWifiChanged   wifis :" + wifis.toString());

                String subAPSSid = Utils.getAPSSid(productKey, Utils.getSubMacAddress(deviceSubAddress));

                if (TextUtils.equals(mWifiManager.getConnectedWifi().ssid, subAPSSid)) {
                    timerLoopSendBindInfo(networkBean, Utils.getSubMacAddress(deviceSubAddress));
                    mWifiManager.setOnWifiChangeListener(null);
                    return;
                }

                // Matching uses contains, so a listed name that holds the target SSID plus extra
                // characters also counts.
                for (int i = 0; i < wifis.size(); i++) {
                    IWifi iWifi = wifis.get(i);
                    if (iWifi.name().contains(Utils.getAPSSid(productKey, Utils.getSubMacAddress(deviceSubAddress)))) {
                        Ilog.i(TAG, "onWifiChanged  查询到指定IP 正在连接 :" + subAPSSid);
                        //连接子设备 AP
                        boolean connectOpenWifi = mWifiManager.connectOpenWifi(iWifi);
                        //如果可以发送，那么就轮询去发送

                        //开启轮询发送绑定信息
                        timerLoopSendBindInfo(networkBean, Utils.getSubMacAddress(deviceSubAddress));
                        //只连接一次
                        mWifiManager.setOnWifiChangeListener(null);
                        // A false connect result asks the user through
                        // SAP_NEED_USER_TO_CONNECT_DEVICE_AP to join the AP by hand; the send loop
                        // is already running and only sends once the SSID matches.
                        if (!connectOpenWifi) {
                            if (null != mBindDeviceCallback) {
                                mBindDeviceCallback.onBindState(ICommLinkManger.BindStatus.SAP_NEED_USER_TO_CONNECT_DEVICE_AP);
                            }
                        }
                        break;
                    }
                }
            }
        });

        mWifiManager.modifyWifi();
        mWifiManager.scanWifi();
        return true;

    }


    /**
     * 这里， 包含了 发送， 如果发送超过 10秒就自动重跑去连接wifi的请求。
     */
    public void timerLoopSendBindInfo(ResultDevBind networkBean, String subDeviceMac) {

        // A loop that is still live makes later calls from listeners or timeouts return here;
        // stopTimerLoopSendBindInfo must run first for a restart.
        if (null != mSendBindInfoDisposable && !mSendBindInfoDisposable.isDisposed()) {
            return;
        }

        /** 在进入网络后，间隔固定周期 发送 network 信息**/
        mSendBindInfoDisposable = Observable.interval(DELAY, SEND_BIND_MSG_PERIOD, TimeUnit.MILLISECONDS)
                .map(new Function<Long, Long>() {
                    @Override
                    public Long apply(@NonNull Long aLong) {
                        // Turns the tick index into elapsed ms since the first tick: ticks 0 to 4
                        // map to 0, 3000, 6000, 9000 and 12000.
                        return aLong * SEND_BIND_MSG_PERIOD;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long time) {

                        Ilog.d(TAG, "timerLoopSendBindInfo accept time " + time);

                        // With a 3000 ms period and a 10000 ms limit, tick 4 (12000) is the first
                        // to time out, so only ticks 0 to 3 can trigger sends.
                        if (time >= SEND_BIND_MSG_MAX_TIME) {

                            Ilog.i(TAG, "timerLoopSendBindInfo send bind msg timeout ");

                            // Disposed before the branch below, so the guard at the top lets
                            // timerLoopSendBindInfo start a fresh loop.
                            stopTimerLoopSendBindInfo();

                            String productKey = networkBean.getSubProductKey();
                            String subAPSSid = Utils.getAPSSid(productKey, subDeviceMac);

                            // Still on the AP means only the LAN exchange stalled, so only the
                            // loop restarts; off the AP, the whole Wi-Fi step runs again.
                            if (TextUtils.equals(mWifiManager.getConnectedWifi().ssid, subAPSSid)) {

                                Ilog.i(TAG, " send msg timeout  重新走发送程序  已经连接上了指定的AP  " + subDeviceMac);
                                //如果这时发现了已经连接上了，那么就直接发送出去
                                timerLoopSendBindInfo(networkBean, subDeviceMac);
                            } else {
                                Ilog.i(TAG, "send msg fail    未连接指定AP " + subDeviceMac);
                                //未连接指定AP 重新开始流程
                                connectDevAp(subDeviceMac, networkBean);
                            }

                        } else {
                            String connectedSSID = mWifiManager.getConnectedWifi().ssid;

                            String subSsid = Utils.getAPSSid(networkBean.getSubProductKey(), subDeviceMac);

                            //先每次就先验证是否已经连接上了，这样通过定时器方便秒级别的直接通知连接 wifi
                            if (!TextUtils.equals(connectedSSID, subSsid)) {
                                return;
                            }


                            //发送成功后就停止发送
                            //这里创建 子线程 去管理 发送 command 等待的时间,如果 10 秒以内没有数据回复就 等待10秒，就直接 忽略
                            ThreadPool.DefaultThreadPool.getInstance().submit(new Runnable() {
                                @Override
                                public void run() {

                                    // onError or onReceived releases it so the pool thread stops
                                    // waiting early; with neither, await gives up after
                                    // SEND_BIND_MSG_MAX_TIME.
                                    final CountDownLatch countDownLatch = new CountDownLatch(1);

                                    Ilog.d(TAG, "timerLoopSendBindInfo send success mWifiManager " + mWifiManager);

                                    // The payload is the server's network string encoded with the
                                    // platform default charset.
                                    Command command = new Command().setDestIp(DEVICE_IP).setDestPort(DEVICE_PORT)
                                            .setData(networkBean.getNetwork().getBytes())
                                            .setPackCommandProxy(new Command.PackCommandProxy() {

                                                @Override
                                                public byte[] packCommandData(byte[] data) {

                                                    // Frame layout: two fixed header bytes, one scene
                                                    // byte, two length bytes with the low byte first,
                                                    // one verify byte, then the payload; scene and
                                                    // verify are always zero.
                                                    byte[] sceneValue = {0x00};
                                                    byte[] dataLength = new byte[2];
                                                    // Only the low 16 bits of the length fit: a 300-byte
                                                    // payload gives 0x2C then 0x01, and the frame is 6 +
                                                    // 300 = 306 bytes.
                                                    dataLength[0] = (byte) data.length;
                                                    dataLength[1] = (byte) (data.length >>> 8);
                                                    byte[] verifyCode = {0x00};
                                                    byte[] sendData = new byte[2 + sceneValue.length + dataLength.length + verifyCode.length + data.length];
                                                    sendData[0] = 0x5A;
                                                    sendData[1] = (byte) 0xA5;
                                                    System.arraycopy(sceneValue, 0, sendData, 2, sceneValue.length);
                                                    System.arraycopy(dataLength, 0, sendData, (2 + sceneValue.length), dataLength.length);
                                                    System.arraycopy(verifyCode, 0, sendData, (2 + sceneValue.length + dataLength.length), verifyCode.length);
                                                    System.arraycopy(data, 0, sendData, (2 + sceneValue.length + dataLength.length + verifyCode.length), data.length);
                                                    Ilog.i(TAG, "timerLoopSendBindInfo packCommandData sendData: \r\n" + Arrays.toString(sendData));
                                                    return sendData;

                                                }

                                                @Override
                                                public boolean parseCommandRspData(byte[] data) {

                                                    Ilog.i(TAG, "timerLoopSendBindInfo  parseCommandRspData content: \r\n" + Arrays.toString(data));

                                                    return false;
                                                }
                                            }).setCallback(new Command.Callback() {
                                                @Override
                                                public void onSuccess() {
                                                    Ilog.d(TAG, "timerLoopSendBindInfo send success");
                                                    //发送数据成功
                                                    ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            ToastUtil.showShortToast(ContextProvider.getContext(), " 发送成功 ip=>" + DEVICE_IP + " DEVICE_PORT " + DEVICE_PORT);
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void onError(int errorCode) {

                                                    countDownLatch.countDown();

                                                    Ilog.d(TAG, "timerLoopSendBindInfo onError() " + errorCode);

                                                    ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            ToastUtil.showShortToast(ContextProvider.getContext(), "sendCommand onError" + errorCode);

                                                        }
                                                    });
                                                }

                                                @Override
                                                public void onReceived() {

                                                    // A device reply ends the send loop and the Wi-Fi
                                                    // phase, then hands over to polling the parent for
                                                    // status.
                                                    countDownLatch.countDown();

                                                    Ilog.d(TAG, "timerLoopSendBindInfo onReceived stopTimerLoopSendBindInfo ");
                                                    //接受到了回复数据
                                                    stopTimerLoopSendBindInfo();
                                                    BaseWifiManager wifiManager;
                                                    // Same take-and-clear as stop: destroy runs once,
                                                    // and if stop already took the manager, the method
                                                    // returns before polling starts.
                                                    synchronized (IMIPABindMode.this) {
                                                        wifiManager = mWifiManager;
                                                        mWifiManager = null;
                                                    }
                                                    if (null == wifiManager) {
                                                        return;
                                                    }
                                                    //消耗掉 mWifiManager
                                                    wifiManager.destroy();
                                                    //开启轮询拉取绑定状态
                                                    timeLoopPullBindStatus(networkBean);

                                                    //接受到了回复数据 ，回复了
                                                    ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            ToastUtil.showShortToast(ContextProvider.getContext(), " 收到了设备发的消息");
                                                        }
                                                    });
                                                }
                                            });

                                    LanCommManager.getCommunicator().sendCommand(command);

                                    try {
                                        // Holds this pool thread until a reply, an error or the 10
                                        // s limit; later ticks that find the phone on the AP can
                                        // submit further sends in the meantime.
                                        countDownLatch.await(SEND_BIND_MSG_MAX_TIME, TimeUnit.MILLISECONDS);
                                    } catch (InterruptedException e) {
                                        Ilog.e(TAG, " InterruptedException " + e.toString());
                                        e.printStackTrace();
                                    }
                                }
                            });

                        }

                    }
                });

    }


    /**
     * With no poll started the field is null and nothing happens.
     */
    private void stopLoop() {
        if (null != mDisposable) {
            mDisposable.dispose();
        }
    }

    /**
     * Older one-step path: sends the start command with the model and device name from DeviceInfo,
     * reports onBinding to the passed callback, and routes errors through notifyBindError; it
     * reads mPaPrentDevID without setting it.
     */
    @Deprecated
    private void privateLinkMode(DeviceInfo deviceInfo, ICommLinkManger.IBindDeviceCallback callback) {

        if (TextUtils.isEmpty(mPaPrentDevID)) {
            callback.onBindError(ICommLinkManger.BindError.PARAMS_ERROR());
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("cmd", BindCmdStart);
        params.put("product_key", deviceInfo.getModel());
        params.put("device_name", deviceInfo.getDeviceName());
        params.put("timeout", 120);

        sendCameraBindingCommand(params, mPaPrentDevID, new ImiCallback<Object>() {
            @Override
            public void onSuccess(Object obj) {
                Ilog.i(TAG, " CameraBinding data " + obj);
                if (obj == null) {
                    notifyBindError(new ICommLinkManger.BindError("data null", -1));
                    return;
                }
                callback.onBinding();
            }

            @Override
            public void onFailed(int errorCode, String errorInfo) {
                Ilog.e(TAG, " 消息发送失败 errorInfo " + errorInfo);
                notifyBindError(new ICommLinkManger.BindError(errorInfo, errorCode));
            }
        });
    }

    /**
     * 开启轮询
     */
    private void timeLoopPullBindStatus(ResultDevBind deviceInfo) {

        /** 在进入网络后，间隔固定周期 拉取绑定信息**/
        mDisposable = Observable.interval(DELAY, PERIOD, TimeUnit.MILLISECONDS)
                .map(new Function<Long, Long>() {
                    @Override
                    public Long apply(Long aLong) {
                        // Elapsed ms: tick n maps to n * 2000.
                        return aLong * PERIOD;
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long time) {

                        Ilog.d(TAG, " accept time " + time);

                        // Tick 60 (120000 ms) times out with code -20001, so at most 60 status
                        // requests go out, on ticks 0 to 59.
                        if (time >= MAX_TIME) {
                            Ilog.i(TAG, " bind timeout ");
                            //通知绑定超时
                            stopLoop();
                            notifyBindError(new ICommLinkManger.BindError("bind timeout ", -20001));
                        } else {

                            // There is no observeOn here, so this runs off the main thread; each
                            // tick asks the parent with BindSuccessSend, and replies come back
                            // asynchronously, so several may be in flight.
                            Map<String, Object> params = new HashMap<>();
                            params.put("cmd", BindSuccessSend);//int这个必加
                            params.put("product_key", deviceInfo.getSubProductKey());
                            params.put("device_name", deviceInfo.getSubDeviceName());
                            sendCameraBindingCommand(params, mPaPrentDevID, new ImiCallback<Object>() {
                                @Override
                                public void onSuccess(Object obj) {
                                    Ilog.i(TAG, "timeLoop  onSuccess data " + obj);

                                    if (obj == null) {
                                        Ilog.e(TAG, "data null ");
                                        notifyBindError(new ICommLinkManger.BindError("data null", -1));
                                        return;
                                    }

                                    //解析出 deviceInfo
                                    IMIBindDeviceInfo imiBindDeviceInfo = JSON.parseObject(obj.toString(), IMIBindDeviceInfo.class);
                                    // A null parse result is an error that still leaves the poll
                                    // running until a token or the timeout.
                                    if (null == imiBindDeviceInfo) {
                                        notifyBindError(new ICommLinkManger.BindError(" Binding  null", -1));
                                        return;
                                    }

                                    // An empty token means binding is not finished yet, so polling
                                    // continues.
                                    if (TextUtils.isEmpty(imiBindDeviceInfo.token)) {
                                        return;
                                    }
                                    //去除loop
                                    stopLoop();

                                    // The token, product key and device name from the reply become
                                    // the DeviceInfo handed to onBindSuccess.
                                    DeviceInfo deviceInfoResult = new DeviceInfo();

                                    deviceInfoResult.setToken(imiBindDeviceInfo.token);
                                    deviceInfoResult.setModel(imiBindDeviceInfo.product_key);
                                    deviceInfoResult.setDeviceName(imiBindDeviceInfo.device_name);

                                    Ilog.i(TAG, "  等待建立绑定关系 ");

                                    notifyBindSuccess(deviceInfoResult);

                                }

                                @Override
                                public void onFailed(int errorCode, String errorInfo) {
                                    // Failed requests are only logged; the next tick retries until
                                    // the timeout.
                                    Ilog.e(TAG, " 消息发送失败 errorInfo " + errorInfo);
                                    //其它情况继续轮询
                                }
                            });

                        }
                    }
                });
    }

    /**
     * Every command to the parent passes through here as a CameraBinding device-server request,
     * with cmd set to one of the Bind* constants.
     */
    private void sendCameraBindingCommand(Map<String, Object> params, String deviceID, ImiCallback<Object> imiCallback) {
        Ilog.i(TAG, "sendCameraBindingCommand " + params.toString() + " devId " + deviceID);
        ImiSDKManager.getInstance().getHostApi().sendDeviceServerRequest(deviceID, "CameraBinding", params, imiCallback);
    }

    private void notifyBindSuccess(DeviceInfo deviceInfo) {
        //拦截消息
        mHandler.removeCallbacksAndMessages(null);
        if (mBindDeviceCallback != null) {
            mBindDeviceCallback.onBindSuccess(deviceInfo);
        }
    }

    private void notifyBindError(ICommLinkManger.BindError bindError) {
        Ilog.i(TAG, " notifyBindError :  " + bindError);
        // Errors raised after stop find a null callback and go nowhere.
        if (mBindDeviceCallback != null) {
            mBindDeviceCallback.onBindError(bindError);
        }
    }

    private void stopTimerLoopSendBindInfo() {
        Ilog.i(TAG, " stopTimerLoopSendBindInfo");
        // The disposed state this leaves is what lets timerLoopSendBindInfo start again.
        if (null != mSendBindInfoDisposable) {
            mSendBindInfoDisposable.dispose();
        }
    }


}
