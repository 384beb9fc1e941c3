/*
 * Binds a device over the local network. startBind starts LAN discovery plus a timer that
 * rebroadcasts a region packet every PERIOD_MS until a matching device appears or TIMEOUT_MS
 * passes. A device counts as bound when it carries a token and its product key equals the target's
 * model; discovery and the timer then stop and success goes to the callback. The callback, timer
 * subscription and regionId are shared fields, and the callback is cleared after the first result,
 * so only one outcome is reported. A deprecated path listens for UDP notifications instead, using
 * the same timer field and timeout rule.
 */
package com.fentaria.iot;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.business.devicecenter.api.discovery.DiscoveryType;
import com.aliyun.alink.business.devicecenter.api.discovery.LocalDeviceMgr;
import com.aliyun.iot.aep.sdk.framework.region.RegionManager;
import com.veldevan.common.application.BaseApp;
import com.veldevan.common.iot.exception.ILBindError;
import com.veldevan.common.iot.exception.ILBindState;
import com.veldevan.common.iot.protocol.IDeviceLinkManager;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.common.utils.ILThreadPool;
import com.veldevan.iotplan.aliyun.iot.bean.ALLinkUdpBean;
import com.veldevan.link.lancomm.LanCommManager;
import com.veldevan.link.lancomm.ptop.Command;
import com.veldevan.link.protocol.IDevBindAction;
import com.veldevan.comm.util.UDPRunnable;
import com.fentaria.loglib.Ilog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.net.DatagramPacket;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 局域网 本地发现的绑定生效
 */
public class LocalDiscoveryBindAction implements IDevBindAction {

    public static final String TAG = "s";
    /**
     * Compared with elapsed time worked out as tick count times PERIOD_MS, not with the wall
     * clock.
     */
    public static final int TIMEOUT_MS = 60 * 1000; //自定义超时
    /**
     * The first tick fires this long after subscribing, and later ticks every PERIOD_MS.
     */
    public static final int INITIAL_DELAY_MS = 100;
    public static final int PERIOD_MS = 3000;
    public IDeviceLinkManager.IBindDeviceCallback callback;
    /**
     * Holds the latest timer subscription from either startBind or startUdpListen; disposeTimer
     * cancels only the one stored here.
     */
    public Disposable disposable;
    public UDPRunnable udpRunnable;

    /**
     * Starts at 0 and keeps its last parsed value when no region id is stored; it is sent in every
     * broadcast.
     */
    public int regionId;

    @Override
    public void action(final DeviceInfo deviceInfo) {
        startBind(deviceInfo);
    }

    @Override
    public void notifyBindError(ILBindError error) {
        if (callback != null) {
            callback.onBindError(error);
            callback = null;
        }
    }

    @Override
    public void notifyBindSuccess(DeviceInfo deviceInfo) {
        Log.i(TAG, "notifyBindSuccess: " + deviceInfo.toString() + " mBindDeviceCallback " + callback);
        if (callback != null) {
            callback.onBindSuccess(deviceInfo);
            callback = null;
        }
    }

    @Override
    public void setBindDeviceCallback(IDeviceLinkManager.IBindDeviceCallback bindDeviceCallback) {
        this.callback = bindDeviceCallback;
    }

    @Override
    public void stop() {
        callback = null;
        stopDiscovery();
    }


    public final void startBind(final DeviceInfo deviceInfo) {
        EnumSet<DiscoveryType> discoveryTypeList = EnumSet.allOf(DiscoveryType.class);
        discoveryTypeList.add(DiscoveryType.LOCAL_ONLINE_DEVICE);
        // The target device is captured in the lambda, so each discovery result is matched against
        // the requested model.
        LocalDeviceMgr.getInstance().startDiscovery(BaseApp.getContext(), discoveryTypeList, null, (discoveryType, list) -> onDeviceFound(deviceInfo, discoveryType, list));
        // The transmit step is reported only if a callback was set before action was called.
        if (callback != null) {
            callback.onBindState(ILBindState.BIND_STEP_TRANSMIT_NET_MESSAGE);
        }
        // Ticks count 0, 1, 2 and so on; mapped by PERIOD_MS, tick n becomes n*3000 ms. Tick 20
        // gives 60000, which reaches TIMEOUT_MS, so the timeout fires about 60.1 s after start;
        // every earlier tick sends a region broadcast on the main thread.
        disposable = Observable.interval(INITIAL_DELAY_MS, PERIOD_MS, TimeUnit.MILLISECONDS)
                .map(aLong -> aLong * PERIOD_MS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()) //Main thread
                .subscribe(aLong -> checkTimeout(aLong));
    }

    /**
     * 本地发现回调，找到带 token 且 productKey 与目标 model 相同的设备即视为绑定成功
     *
     * @param discoveryType 当前执行的发现标签，可通过这个标签来区分是哪种手段执行
     * @param list          发现的设备列表
     */
    private void onDeviceFound(DeviceInfo deviceInfo, DiscoveryType discoveryType, List<com.aliyun.alink.business.devicecenter.api.add.DeviceInfo> list) {
        Ilog.i(TAG, " onDeviceFound  list -> " + list + " discoveryType " + discoveryType);
        // A null or empty list is ignored and discovery keeps running.
        if (list == null || list.isEmpty()) return;
        for (com.aliyun.alink.business.devicecenter.api.add.DeviceInfo device : list) {
            // Devices without a token, or with another product key, are skipped.
            if (TextUtils.isEmpty(device.token) || !TextUtils.equals(device.productKey, deviceInfo.getModel())) {
                continue;
            }
            // Discovery and the timer stop before notifying, so no timeout error can follow the
            // success.
            stopDiscovery();
            // Only token, product key and name are copied into a fresh DeviceInfo; if several
            // devices in one list match, only the first reaches the callback, because
            // notifyBindSuccess clears it.
            DeviceInfo imiDeviceInfo = new DeviceInfo();
            imiDeviceInfo.setToken(device.token);
            imiDeviceInfo.setModel(device.productKey);
            imiDeviceInfo.setDeviceName(device.deviceName);
            Ilog.i(TAG, " onDeviceFound  imiDeviceInfo -> " + imiDeviceInfo.toString());
            notifyBindSuccess(imiDeviceInfo);
        }
    }

    private void checkTimeout(Long time) {
        // time is elapsed milliseconds from the mapped tick, as traced in startBind.
        if (time >= TIMEOUT_MS) { // 公式计算超时的
            Ilog.i(TAG, "bindWnMode  bind timeout ");
            stopDiscovery();
            notifyBindError(ILBindError.ERROR_TIMEOUT());
            return;
        }
        // Until the timeout, each tick broadcasts the region again.
        broadcastRegion();
    }


    /**
     * 结束局域网设备发现
     */
    public final void stopDiscovery() {
        // The timer is disposed first, so no further ticks broadcast or report a timeout once
        // discovery ends.
        disposeTimer();
        LocalDeviceMgr.getInstance().stopDiscovery();
    }

    public final void disposeTimer() {
        // Null until a timer has been started; disposing an already disposed subscription does
        // nothing.
        if (disposable != null) {
            disposable.dispose();
        }
    }

    public final void broadcastRegion() {
        String storedShortRegionId = RegionManager.getStoredShortRegionId();
        if (!TextUtils.isEmpty(storedShortRegionId)) {
            regionId = Integer.parseInt(storedShortRegionId);
        } else {
            // With no stored id, the previous regionId is kept and only an error is logged.
            Ilog.e(TAG, " storedShortRegionId ->  " + storedShortRegionId);
        }

        //组装广播数据
        JSONObject jsonObject = new JSONObject();
        // The payload is JSON with fixed hid and version plus the region, turned into bytes with
        // the platform default charset.
        jsonObject.put("hid", "031201");
        jsonObject.put("version", "1.1");
        jsonObject.put("region", regionId);

        Command broadcastCommand = new Command();
        broadcastCommand.setDestPort(50134);
        broadcastCommand.setData(jsonObject.toString().getBytes());
        // The proxy passes the data through unchanged and returns false for every response.
        broadcastCommand.setPackCommandProxy(new Command.PackCommandProxy() {
            @Override
            public byte[] packCommandData(byte[] cmd) {
                return cmd;  //默认处理
            }

            @Override
            public boolean parseCommandRspData(byte[] comm) {
                return false;
            }
        });
        LanCommManager.getBroadcaster().broadcast(broadcastCommand);
    }

    /**
     * 监听 UDP 端口上设备发出的 device.info.notify 消息
     */
    @Deprecated
    public final void startUdpListen(final DeviceInfo deviceInfo) {
        // The UDP listener is created once and reused on later calls.
        if (udpRunnable == null) {
            udpRunnable = new UDPRunnable(5683);
        }
        // Each call replaces the receive callback, so only the latest target device is matched.
        udpRunnable.setUdpReceiveCallback(datagramPacket -> onUdpPacket(deviceInfo, datagramPacket));
        ILThreadPool.DefaultThreadPool.getInstance().submit(udpRunnable);
        disposable = Observable.interval(INITIAL_DELAY_MS, PERIOD_MS, TimeUnit.MILLISECONDS)
                .map(aLong -> aLong * PERIOD_MS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()) //Main thread
                .subscribe(aLong -> onBindTick(aLong));
    }

    private void onUdpPacket(final DeviceInfo deviceInfo, DatagramPacket datagramPacket) {
        // Only the received length is decoded, because the packet buffer may be larger than the
        // data.
        String strReceive = new String(datagramPacket.getData(), 0, datagramPacket.getLength());
        Ilog.d(TAG, " strReceive  strReceive -> " + strReceive);
        try {
            // Any prefix before the first brace is dropped; with no brace, indexOf gives -1,
            // substring throws, and the catch logs and ignores the packet.
            String substring = strReceive.substring(strReceive.indexOf("{"));
            Ilog.d(TAG, " strReceive  substring -> " + substring);
            ALLinkUdpBean aLinkBean = JSON.parseObject(substring, ALLinkUdpBean.class);
            if (aLinkBean == null || !TextUtils.equals(aLinkBean.getMethod(), "device.info.notify")) {
                return;
            }
            final ALLinkUdpBean.ParamsBean params = aLinkBean.getParams();
            // A packet with no params throws here and is also swallowed by the catch.
            if (TextUtils.isEmpty(params.getToken())) {
                return;
            }
            if (!TextUtils.equals(params.getProductKey(), deviceInfo.getModel())) {
                return;
            }
            // The listener loop and timer stop on the receive thread, and the success is then
            // posted to the main thread, where the callback runs.
            udpRunnable.setKeepRunning(false);
            disposeTimer();
            ILThreadPool.MainThreadHandler.getInstance().post(() -> notifyDeviceFound(params));

            Log.d(TAG, "OnParserComplete: " + aLinkBean.toString());
        } catch (Exception e) {
            Ilog.e(TAG, "OnParserComplete Exception: " + e.toString());
        }
    }


    private void onBindTick(Long aLong) {
        Ilog.d(TAG, "bindWnMode  accept time " + aLong);
        // Same timeout rule as checkTimeout, but ticks before the timeout only log and send no
        // broadcast.
        if (aLong >= TIMEOUT_MS) { // 公式计算超时的
            Ilog.i(TAG, "bindWnMode  bind timeout ");
            disposeTimer();
            udpRunnable.setKeepRunning(false);
            notifyBindError(ILBindError.ERROR_TIMEOUT());
        }
    }

    /**
     * Only token, product key and name from the notification make up the reported device.
     */
    private void notifyDeviceFound(ALLinkUdpBean.ParamsBean params) {
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setToken(params.getToken());
        deviceInfo.setModel(params.getProductKey());
        deviceInfo.setDeviceName(params.getDeviceName());
        notifyBindSuccess(deviceInfo);
    }

}
