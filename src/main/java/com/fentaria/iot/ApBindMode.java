/*
 * Polls Wi-Fi scan results on a timer to find a device's access point for one model, then connects
 * the phone to that access point. startDiscoverAp starts an RxJava interval. Each tick refreshes
 * the scan, and handleDiscoveredAps parses the networks with parseDevicesFromWifi. It then sends
 * the matches to the scan listener or the ApBindListener. scanDisposable is the shared handle that
 * cancelScan disposes, so a match, the timeout or disconnectAp all stop the polling. connectDevAp
 * builds one WifiConnectCallback and one ApConnectHelper on first use. onFailed clears the
 * callback and disconnectAp clears the helper.
 */
package com.fentaria.iot;

import android.net.Network;
import android.net.wifi.ScanResult;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.veldevan.common.application.BaseApp;
import com.veldevan.common.iot.protocol.IDeviceLinkManager;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.common.utils.ILCheckUtils;
import com.veldevan.link.telvelia.wifimanager.BaseWifiManager;
import com.veldevan.link.telvelia.wifimanager.IWifi;
import com.veldevan.link.telvelia.wifimanager.WifiConnectCallback;
import com.veldevan.link.telvelia.wifimanager.WifiManager;
import com.veldevan.iotplan.aliyun.iot.bind.Utils;
import com.fentaria.loglib.Ilog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ApBindMode {

    public static final String TAG = "d";
    public final int timeoutSeconds = 20;// 超时时间  单位:s
    /**
     * Period of the interval in startDiscoverAp, and also the factor that turns a tick index into
     * elapsed seconds.
     */
    public final int intervalSeconds = 5; //每次搜索间隔时间
    /**
     * May be null; every dispatch/notify method checks it before forwarding.
     */
    public final ApBindListener listener;// ap 绑定回调

    /**
     * Built in the constructor; its getWifi list is the input to parseDevicesFromWifi.
     */
    public BaseWifiManager wifiManager;//wifi管理对象
    /**
     * Created lazily by connectDevAp and set back to null by disconnectAp.
     */
    public ApConnectHelper connectHelper;//wifi连接帮助类
    /**
     * Built on the first connectDevAp and reset to null in onFailed, so the next call builds a
     * fresh one.
     */
    public WifiConnectCallback connectCallback;
    /**
     * Used twice: to build the SSID filter string and as the exact value the parsed type field
     * must equal.
     */
    public final String deviceModel;//设备型号
    /**
     * Running total read against timeoutSeconds; startDiscoverAp resets it to zero before each new
     * scan.
     */
    public int elapsedSeconds;//秒的流逝
    /**
     * Replaced on each startDiscoverAp; cancelScan disposes it but does not null it.
     */
    public Disposable scanDisposable;//一次性可订阅的

    public interface ApBindListener {
        //设备发现
        void onDeviceFound(String dt, String address);

        /**
         * Called when nothing matched the target MAC. The address is the parsed address when there
         * is one candidate, and the caller's addressMac when there are several.
         */
        void onDeviceList(String dt, String address, List<DeviceInfo> list);

        //网络可用
        void onNetworkAvailable(Network network);

        /**
         * 设备暂时不可使用
         */
        void onUnavailable();

        /**
         * 连接失败
         */
        void onConnectFailed();
    }

    /**
     * The wifi manager is created here, so getWifi and modifyWifi can be used as soon as the
     * object exists.
     */
    public ApBindMode(String deviceModel, ApBindListener listener) {
        this.deviceModel = deviceModel;
        this.listener = listener;
        initWifiManager();//初始化wifi管理对象
    }

    /**
     * Creates the manager only when the field is null, so repeated calls keep the same instance.
     */
    public final void initWifiManager() {
        if (wifiManager == null) {
            wifiManager = (BaseWifiManager) WifiManager.create(BaseApp.getContext());//创建wifi管理对象
        }
    }

    /**
     * wifi解析
     * 获取到DeviceInfo数组态进行解析到设备数据集合中
     */
    public final List<DeviceInfo> parseDevicesFromWifi(List<IWifi> wifis) {
        List<DeviceInfo> deviceInfos = new ArrayList<>();
        for (int i = 0; i < wifis.size(); i++) {
            IWifi iWifi = wifis.get(i);
            String ssid = iWifi.name();//名字
            // Keeps only SSIDs that contain the string Utils.getAPSSid builds for this model with
            // a null MAC part.
            if (!ssid.contains(Utils.getAPSSid(deviceModel, null))) {
                //过滤掉不是设备的wifi
                continue;
            }
            //分割
            String[] split = ssid.split("_");
            // The SSID must split on "_" into at least three parts: index 1 is the type and index
            // 2 the address. For example "X_M1_AB12" gives type "M1" and address "AB12"; parts
            // after index 2 are ignored.
            if (split.length < 3) {//为了防止长度为2的字符串
                Ilog.e(TAG, "scanDevDiscoveryAP startScan ssid error ");
                continue;
            }
            //类型
            String deviceType = split[1];
            //地址
            String deviceAddress = split[2];
            Ilog.i(TAG, "scanDevDiscoveryAP startScan onWifiChanged" + iWifi + " split devInfo " + Arrays.toString(split));
            // Exact type check, because the containment test above can still pass for other
            // models.
            if (!TextUtils.equals(deviceType, deviceModel)) {
                Ilog.e(TAG, "不是需要连接的设备  " + deviceType);
                continue;
            }
            //新建一个DeviceInfo对象 将解析的数据一一设置进去 转换为设备集合
            DeviceInfo info = new DeviceInfo();
            // Only address and model are filled; other DeviceInfo fields keep their defaults.
            info.setAddress(deviceAddress);//地址
            info.setModel(deviceType);//类型

            // Order follows the scan list; duplicate SSIDs are not merged.
            deviceInfos.add(info);
        }
        //返回设备信息集合
        return deviceInfos;
    }

    /**
     * 处理 Ap
     * @param listener 回调
     */
    public final void handleDiscoveredAps(String addressMac, IDeviceLinkManager.IDeviceScanListener listener) {
        // An empty or non-matching scan returns without any callback, so the next tick simply
        // tries again.
        List<DeviceInfo> devInfoList = parseDevicesFromWifi(wifiManager.getWifi());
        Ilog.d(TAG, "handleDisCoverAp deviceInfoList: " + devInfoList);
        if (ILCheckUtils.isEmpty(devInfoList)) {
            //没有发现设备
            return;
        }

        // This branch needs both an empty MAC and a listener: the whole list goes to the scan
        // listener and polling stops after the first non-empty result.
        if (TextUtils.isEmpty(addressMac) && listener != null) {//mac地址为空
            //监听器回调设备信息 然后做相应的处理
            listener.onDeviceFound(devInfoList);

            // 连接的设备MAC地址为空的情况下，停止此次搜索
            cancelScan();
            return;
        }
        // With one candidate the match is a suffix test. addressMac "0011AB12" and address "AB12"
        // match; "AB120011" does not.
        if (devInfoList.size() == 1) {//只有一个
            //获取到第一个数据的设备地址，因为只有一个所以获取一个就行
            String address = devInfoList.get(0).getAddress();
            // An empty parsed address dispatches nothing and leaves polling running.
            if (TextUtils.isEmpty(address)) {
                return;
            }
            if (addressMac.endsWith(address)) {//配置信息的Mac地址包含重组信息的MAC地址
                // Reports the caller's addressMac, not the shorter parsed address.
                dispatchDeviceFound(deviceModel, addressMac);
                cancelScan();
            } else {
                //调度设备
                dispatchDeviceList(deviceModel, address, devInfoList);
            }
        } else {
            // With several candidates the test is contains rather than endsWith, and the first
            // matching entry wins.
            boolean containsAddress = false;
            for (DeviceInfo item : devInfoList) {
                //配置信息的Mac地址包含其中表的MAC地址
                if (addressMac.contains(item.getAddress())) {
                    containsAddress = true;
                    dispatchDeviceFound(deviceModel, addressMac);
                    cancelScan();
                    break;
                }
            }
            if (!containsAddress) {
                // No match leaves polling running, so the listener can get the same list on every
                // tick until timeout or cancel.
                dispatchDeviceList(deviceModel, addressMac, devInfoList);
            }
        }
    }

    /**
     * wifi取消搜索
     */
    public final void cancelScan() {
        // Disposing an already disposed Disposable has no effect, so cancelScan may be called
        // repeatedly.
        if (null != scanDisposable) {
            scanDisposable.dispose();
        }
    }

    /**
     * 通过mac地址checkDiscoverAp ap
     */
    public void startDiscoverAp(String addressMac, IDeviceLinkManager.IDeviceScanListener listener) {
        Ilog.i(TAG, "checkDiscoverAp addressMac:" + addressMac);
        // Reset before the new interval starts; the tick handler then overwrites it from the tick
        // index.
        elapsedSeconds = 0;
        // Stops any earlier interval so only one polling loop writes elapsedSeconds and calls the
        // listeners.
        cancelScan();
        //间隔定时器
        scanDisposable = Observable.interval(0, intervalSeconds, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    // Because of observeOn, the tick handler runs on the Android main thread, so
                    // scanning, parsing and all listener callbacks happen there.
                    @Override
                    public void accept(Long aLong) {
                        // aLong is the tick index 0,1,2,…, so with a 5 s interval the totals run
                        // 0, 5, 10, 15, 20: the timeout fires about 20 s in.
                        elapsedSeconds = (int) (aLong * intervalSeconds);//流逝的时间
                        // Runs on every tick, including the one that times out, before any results
                        // are read.
                        wifiManager.modifyWifi();
                        if (elapsedSeconds >= timeoutSeconds) {//超时
                            if (listener != null) {
                                // Timeout is signalled with null instead of a list; the listener
                                // must treat null as "nothing found".
                                listener.onDeviceFound(null);
                            }
                            cancelScan();
                            return;
                        }
                        // Tick 0 fires at once, so a device already in the scan list is handled
                        // without waiting a full interval.
                        handleDiscoveredAps(addressMac, listener);
                    }
                });
    }

    //连接设备wifi
    public boolean connectDevAp(@NonNull String deviceModel, String addressMac, ScanResult scanResult) {
        // The target SSID is built from the model plus the part of addressMac that
        // Utils.getSubMacAddress returns.
        String apssid = Utils.getAPSSid(deviceModel, Utils.getSubMacAddress(addressMac));
        Ilog.i(TAG, "ApBindMode connectDevAp apsSid: " + apssid);
        //连接监听 接口
        if (connectCallback == null) {
            //wifi连接回调
            connectCallback = new WifiConnectCallback() {
                @Override
                public void onAvailable(Network network) {
                    //网络可获取
                    super.onAvailable(network);
                    Ilog.i(TAG, "ApBindMode onAvailable  network " + network);
                    //网络可用
                    dispatchNetworkAvailable(network);
                }

                @Override
                public void onFailed() {
                    // Clearing the field makes the next connectDevAp build a new callback. An
                    // ApConnectHelper that already exists keeps the one it was built with.
                    super.onFailed();
                    Ilog.i(TAG, "ApBindMode onFailed .");
                    connectCallback = null;
                    notifyConnectFailed();
                }

                @Override
                public void onLost(Network network) {
                    // Loss triggers a helper disconnect but no listener callback.
                    super.onLost(network);
                    Ilog.i(TAG, "ApBindMode onLost " + network);
                    //连接丢失 断开连接
                    connectHelper.disconnect();
                }

                @Override
                public void onUnavailable() {
                    //网络不可用
                    super.onUnavailable();
                    Ilog.i(TAG, "ApBindMode onUnavailable ");
                    notifyUnavailable();
                }
            };
        }

        // The helper is built once with whatever callback is current at that moment and reused on
        // later calls.
        if (connectHelper == null) {
            connectHelper = new ApConnectHelper(BaseApp.getContext(), connectCallback);
        }

        connectHelper.connectAp(BaseApp.getContext(), apssid, scanResult);
        // Always returns true; the real outcome arrives later through connectCallback.
        return true;
    }

    /**
     * 断开连接
     */
    public void disconnectAp(boolean ignoreDisconnect) {
        // 结束寻找Device WIFI任务 不论是否断开管理连接 均结束计时查找
        cancelScan();
        // True only stops the scan timer and keeps both the connection and the helper.
        if (ignoreDisconnect) {
            return;
        }
        if (connectHelper != null) {
            connectHelper.disconnect();
            // Nulled so the next connectDevAp creates a new helper.
            connectHelper = null;
        }
    }

    /**
     * This and the following dispatch/notify methods only forward to the listener, and do nothing
     * when it is null.
     */
    public final void notifyConnectFailed() {
        if (listener != null) {
            listener.onConnectFailed();
        }
    }

    public final void dispatchNetworkAvailable(Network network) {
        if (listener != null) {
            listener.onNetworkAvailable(network);
        }
    }

    public final void dispatchDeviceFound(String dt, String address) {
        if (listener != null) {
            listener.onDeviceFound(dt, address);
        }
    }

    public final void dispatchDeviceList(String deviceModel, String addressMac, List<DeviceInfo> devInfoList) {
        if (listener != null) {
            listener.onDeviceList(deviceModel, addressMac, devInfoList);
        }
    }

    public final void notifyUnavailable() {
        if (listener != null) {
            listener.onUnavailable();
        }
    }

}
