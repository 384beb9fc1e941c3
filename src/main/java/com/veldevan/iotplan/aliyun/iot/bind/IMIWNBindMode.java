/*
 * Waits, after a device has joined the network, for that device to show up on the LAN and reports
 * the result once through the bind callback. bindWnModeV2 starts the SDK's local discovery. At the
 * same time, an RxJava interval broadcasts a small JSON message carrying the region id every three
 * seconds. Discovery of a device whose productKey matches and whose token is non-empty ends in
 * success. Sixty seconds of ticks ends in a timeout error. setBindDeviceCallback must come before
 * action, and stop drops the callback so later results are ignored. bindWnMode is an older variant
 * that listens for UDP notifications instead of using SDK discovery.
 */
package com.veldevan.iotplan.aliyun.iot.bind;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.business.devicecenter.api.discovery.DiscoveryType;
import com.aliyun.alink.business.devicecenter.api.discovery.IDeviceDiscoveryListener;
import com.aliyun.alink.business.devicecenter.api.discovery.LocalDeviceMgr;
import com.aliyun.iot.aep.sdk.framework.region.RegionManager;
import com.veldevan.comm.BaseApplication;
import com.veldevan.comm.bean.DeviceInfo;
import com.veldevan.comm.lancomm.LanCommManager;
import com.veldevan.comm.lancomm.ptop.Command;
import com.veldevan.comm.threadpool.ThreadPool;
import com.veldevan.comm.util.UDPRunnable;
import com.veldevan.independent.iot.ICommLinkManger;
import com.veldevan.independent.iot.bind.IDevBindAction;
import com.veldevan.iotplan.aliyun.iot.bean.ALLinkUdpBean;
import com.fentaria.loglib.Ilog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.net.DatagramPacket;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 配网成功后轮询绑定物模型
 */
public class IMIWNBindMode implements IDevBindAction {

    private static final String TAG = "IMIWNBindMode";

    /**
     * Compared against elapsed milliseconds computed from the tick index, not against wall-clock
     * time.
     */
    public static final int LINK_TIME_OUT_MS = 60 * 1000;
    private static final int PERIOD = 3 * 1000;
    private static final int DELAY = 100;

    /**
     * Set to null after the first success or error, so each bind run reports at most one outcome.
     */
    private ICommLinkManger.IBindDeviceCallback mBindDeviceCallback;
    private Disposable mDisposable;
    /**
     * Holds the last successfully parsed region id. It starts at 0 and keeps its previous value
     * when the stored id is empty.
     */
    private int shortRegionId;
    /**
     * Only created and used by bindWnMode.
     */
    private UDPRunnable mUDPRunnable;

    @Override
    public void setBindDeviceCallback(ICommLinkManger.IBindDeviceCallback bindDeviceCallback) {
        mBindDeviceCallback = bindDeviceCallback;
    }

    @Override
    public void action(DeviceInfo userDevice) {
        bindWnModeV2(userDevice);
    }

    @Override
    public void stop() {
        // The callback is cleared first, so a discovery hit or timer tick that still arrives
        // during teardown finds no callback and reports nothing.
        mBindDeviceCallback = null;
        stopDiscovery();
    }

    /**
     * Disposes the polling timer and then stops SDK discovery. Both the success path and the
     * timeout path call this before notifying.
     */
    private void stopDiscovery() {
        stopLoop();
        LocalDeviceMgr.getInstance().stopDiscovery();
    }


    /**
     * 通配网V2
     */
    private void bindWnModeV2(final DeviceInfo deviceInfo) {
        EnumSet<DiscoveryType> discoveryTypes = EnumSet.allOf(DiscoveryType.class);
        discoveryTypes.add(DiscoveryType.LOCAL_ONLINE_DEVICE);
        LocalDeviceMgr.getInstance()
                .startDiscovery(BaseApplication.getAppContext(), discoveryTypes, null, new IDeviceDiscoveryListener() {
                    @Override
                    public void onDeviceFound(DiscoveryType discoveryType,
                                              List<com.aliyun.alink.business.devicecenter.api.add.DeviceInfo> list) {
                        // This line logs list before the null check below; a null list is logged
                        // as "null".
                        Ilog.i(TAG, " onDeviceFound  list -> " + list + " discoveryType " + discoveryType);
                        // Only a device with a non-empty token and a productKey equal to the
                        // requested model counts as found.
                        if (list != null && !list.isEmpty()) {
                            for (com.aliyun.alink.business.devicecenter.api.add.DeviceInfo info : list) {
                                boolean isTDevice = !TextUtils.isEmpty(info.token);
                                if (isTDevice && TextUtils.equals(info.productKey, deviceInfo.getModel())) {
                                    // The loop keeps running after a match, but notifyBindSuccess
                                    // clears the callback, so any further matching entry in the
                                    // same list reports nothing.
                                    stopDiscovery();
                                    DeviceInfo imiDeviceInfo = new DeviceInfo();
                                    imiDeviceInfo.setToken(info.token);
                                    imiDeviceInfo.setModel(info.productKey);
                                    imiDeviceInfo.setDeviceName(info.deviceName);
                                    Ilog.i(TAG, " onDeviceFound  imiDeviceInfo -> " + imiDeviceInfo.toString());
                                    notifyBindSuccess(imiDeviceInfo);
                                }
                            }
                        }
                    }
                });
        // Tells the caller that the net-message step has begun before the first broadcast goes
        // out.
        if (mBindDeviceCallback != null) {
            mBindDeviceCallback.onBindState(ICommLinkManger.BindStatus.BIND_STEP_TRANSMIT_NET_MESSAGE);
        }
        /*延时100ms开始轮询，每3秒一次，超过LINK_TIME_OUT_MS则绑定超时*/
        mDisposable =
                Observable.interval(IMIWNBindMode.DELAY, IMIWNBindMode.PERIOD, TimeUnit.MILLISECONDS)
                        .map(aLong -> aLong * PERIOD)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(time -> {
                            // Ticks arrive 100 ms after subscribing and then every 3000 ms, with
                            // index n mapped to n*3000. Indexes 0 to 19 (0 to 57000 ms) each send
                            // one broadcast, 20 in all. Index 20 gives 60000, which ends the run
                            // with error -20001 about 60.1 s after start.
                            if (time >= LINK_TIME_OUT_MS) {
                                Ilog.i(TAG, "bindWnMode  bind timeout ");
                                stopDiscovery();
                                notifyBindError(new ICommLinkManger.BindError("bind timeout ", -20001));
                            } else {
                                sendMsgToDev();
                            }
                        });
    }

    /**
     * Runs on the main thread for each tick. It rebuilds the payload each time, so a region id
     * stored later in the run is picked up by the next broadcast.
     */
    private void sendMsgToDev() {
        String storedShortRegionId = RegionManager.getStoredShortRegionId();
        if (!TextUtils.isEmpty(storedShortRegionId)) {
            shortRegionId = Integer.parseInt(storedShortRegionId);
        } else {
            Ilog.e(TAG, " storedShortRegionId ->  " + storedShortRegionId);
        }


        // The payload is the JSON text with the fixed hid and version fields plus the region id as
        // a number.
        JSONObject object = new JSONObject();
        object.put("hid", "031201");
        object.put("version", "1.1");
        object.put("region", shortRegionId);   // 将regionID透传至设备

        // Sent to a fixed destination port, with a proxy that passes the bytes through unchanged
        // and never treats any reply as parsed.
        Command command = new Command();
        command.setDestPort(50134);
        command.setData(object.toString().getBytes());
        command.setPackCommandProxy(new Command.PackCommandProxy() {
            @Override
            public byte[] packCommandData(byte[] data) {
                return data;
            }

            @Override
            public boolean parseCommandRspData(byte[] data) {
                return false;
            }
        });
        // Fire-and-forget: the broadcast result is not checked, and success depends only on
        // discovery.
        LanCommManager.getBroadcaster().broadcast(command);
    }

    /**
     * A null check is needed because stop can run before any timer has been created.
     */
    private void stopLoop() {
        if (mDisposable != null) {
            mDisposable.dispose();
        }
    }

    private void notifyBindSuccess(DeviceInfo deviceInfo) {
        Log.i(TAG, "notifyBindSuccess: " + deviceInfo.toString() + " mBindDeviceCallback " + mBindDeviceCallback);
        if (mBindDeviceCallback != null) {
            mBindDeviceCallback.onBindSuccess(deviceInfo);
            mBindDeviceCallback = null;
        }
    }

    private void notifyBindError(ICommLinkManger.BindError bindError) {
        if (mBindDeviceCallback != null) {
            mBindDeviceCallback.onBindError(bindError);
            mBindDeviceCallback = null;
        }
    }


    /**
     * 通配网V1
     */
    @Deprecated
    private void bindWnMode(DeviceInfo deviceInfo) {
        // The receiver on UDP port 5683 is created once and reused by later calls, but the receive
        // callback is replaced each time.
        if (mUDPRunnable == null) {
            mUDPRunnable = new UDPRunnable(5683);
        }
        mUDPRunnable.setUdpReceiveCallback(new UDPRunnable.OnUDPReceiveCallbackBlock() {
            @Override
            public void OnParserComplete(DatagramPacket datagramPacket) {
                byte[] btMsg = datagramPacket.getData();
                final String strReceive = new String(btMsg, 0, datagramPacket.getLength());
                Ilog.d(TAG, " strReceive  strReceive -> " + strReceive);
                try {
                    // Drops any prefix before the first '{'. With no '{' at all, indexOf returns
                    // -1, substring throws, and the catch below only logs it.
                    String substring = strReceive.substring(strReceive.indexOf("{"));
                    Ilog.d(TAG, " strReceive  substring -> " + substring);
                    final ALLinkUdpBean parseObject = JSON.parseObject(substring, ALLinkUdpBean.class);
                    // Only "device.info.notify" messages with a non-empty token and a productKey
                    // matching the model lead to success. All other packets are ignored.
                    if (parseObject != null && TextUtils.equals(parseObject.getMethod(), "device.info.notify")) {
                        final ALLinkUdpBean.ParamsBean params = parseObject.getParams();
                        if (TextUtils.isEmpty(params.getToken())) {
                            return;
                        }
                        if (!TextUtils.equals(params.getProductKey(), deviceInfo.getModel())) {
                            return;
                        }
                        // The receiver and the timer are stopped on the receiving thread, and then
                        // success is posted to the main thread, where the callback is invoked.
                        mUDPRunnable.setKeepRunning(false);
                        stopLoop();

                        ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                DeviceInfo imiDeviceInfo = new DeviceInfo();
                                imiDeviceInfo.setToken(params.getToken());
                                imiDeviceInfo.setModel(params.getProductKey());
                                imiDeviceInfo.setDeviceName(params.getDeviceName());
                                notifyBindSuccess(imiDeviceInfo);
                            }
                        });
                        Log.d(TAG, "OnParserComplete: " + parseObject.toString());
                    }
                } catch (Exception e) {
                    Ilog.e(TAG, "OnParserComplete Exception: " + e.toString());
                }
            }
        });
        // The receiver runs on the shared pool while the interval below only watches for the 60 s
        // timeout and sends nothing.
        ThreadPool.DefaultThreadPool.getInstance().submit(mUDPRunnable);
        mDisposable =
                Observable.interval(DELAY, PERIOD, TimeUnit.MILLISECONDS)
                        .map(new Function<Long, Long>() {
                            @Override
                            public Long apply(@NonNull Long aLong) {
                                return aLong * PERIOD;
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long time) {
                                Ilog.d(TAG, "bindWnMode  accept time " + time);
                                if (time >= LINK_TIME_OUT_MS) {
                                    Ilog.i(TAG, "bindWnMode  bind timeout ");
                                    stopLoop();
                                    mUDPRunnable.setKeepRunning(false);
                                    notifyBindError(new ICommLinkManger.BindError("bind timeout ", -20001));
                                }
                            }
                        });
    }
}
