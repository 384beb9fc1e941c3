/*
 * Finds a device's access point in Wi-Fi scan results and then connects to it. startDiscoverAp
 * runs a timer that fires at once and then every five seconds on the main thread. Each tick
 * refreshes the scan through the wifi manager and, until the time limit, passes the scan list
 * through handleDiscoverAp and filterDevices, which keep only networks whose name carries the
 * device model. A match stops the timer and goes either to the caller's scan listener or to the
 * ApScanListener given at construction. connectDevAp then builds the AP's SSID and hands it to an
 * ApConnectHelper, whose events come back through connectCallback; stopScan tears that pair down
 * unless the connection should continue.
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
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 扫描并处理设备 AP 的 wifi
 *
 * 扫描 AP wifi:
 * 1.调用 {@link #startDiscoverAp(String, IDeviceLinkManager.IDeviceScanListener)} 方法，
 *      传入 mac 地址和回调接口
 * 2.{@link #handleDiscoverAp(String, IDeviceLinkManager.IDeviceScanListener)}
 *      处理扫描到的设备列表
 * 3.结果：成功或失败
 *
 * 连接 AP wifi：
 * 4.{@link #connectDevAp(String, String, ScanResult)} 连接设备的 AP
 * 5.设置监听{@linkplain #connectCallback wifi 连接状态变化}并回调接口{@link ApScanListener}
 */
public class DeviceApScanner {

    /**
     * 日志
     */
    public static final String TAG = "c";

    /**
     * Seconds elapsed in the current scan, derived from the timer tick and compared against
     * maxScanCount.
     */
    public int scanCount;

    /**
     * 最大扫描用时（秒），未传入 mac 地址时翻倍
     */
    public int maxScanCount = 10;

    /**
     * 扫描的时间间隔为 5 秒
     */
    public final int intervalSeconds = 5;

    /**
     * Every kept SSID must carry this model in its second underscore-separated field.
     */
    public final String deviceModel;

    /**
     * WiFi 管理类
     */
    public BaseWifiManager wifiManager;

    /**
     * Ap扫描接口
     */
    public final ApScanListener listener;

    public DeviceApScanner(String deviceModel, ApScanListener listener) {
        this.deviceModel = deviceModel;
        this.listener = listener;

        initWifiManager();
    }

    /**
     * 初始化 WiFi 配置管理类
     */
    public final void initWifiManager() {
        if (wifiManager == null) {
            // Created once; the constructor calls this, so wifiManager is set before any scan
            // starts.
            wifiManager = (BaseWifiManager) WifiManager.create(BaseApp.getContext());
        }
    }

    /**
     * Connection helper shared by connectDevAp and the teardown paths; it is null when no
     * connection has been started.
     */
    public ApConnectHelper apConnector;

    /**
     * With continueConnect true, only the timer stops, and any AP connection in progress keeps its
     * helper and callback. Otherwise the helper is disconnected and both are dropped, so the next
     * connectDevAp builds fresh ones.
     */
    public void stopScan(boolean continueConnect) {
        //关闭定时器
        cancelScan();

        if (continueConnect) {
            return;
        }

        if (apConnector != null) {
            apConnector.disconnect();
            apConnector = null;
        }
        connectCallback = null;

    }


    /**
     * 广播wifi 可用
     *
     * @param network
     */
    public final void notifyAvailable(Network network) {
        if (listener != null) listener.onAvailable(network);
    }


    /**
     * AP 不可用
     */
    public final void reportUnavailable() {
        if (listener != null) listener.onUnavailable();
    }


    /**
     * AP 扫描或连接失败
     */
    public final void reportFailed() {
        if (listener != null) listener.onFailed();
    }


    /**
     * 取消扫描
     */
    public final void cancelScan() {
        // The subscription stays in the field after dispose. Disposing an already disposed RxJava
        // subscription does nothing, so repeated calls have no further effect.
        if (scanSubscription != null) {
            scanSubscription.dispose();
        }
    }


    /**
     * 开始扫面
     */
    public void startDiscoverAp(String addressMac, IDeviceLinkManager.IDeviceScanListener iDeviceScanListener) {
        Ilog.d(TAG, "checkDiscoverAp addressMac:" + addressMac);
        // Without a MAC the limit is doubled from its current value, so repeated calls with an
        // empty address keep doubling it (10, 20, 40).
        maxScanCount = TextUtils.isEmpty(addressMac) ? maxScanCount * 2 : maxScanCount;
        scanCount = 0;
        // Stops any earlier timer before the field is replaced, so this call never leaves two
        // scans running.
        cancelScan();
        // With the default limit of 10, ticks 0 and 1 (0 and 5 seconds) run handleDiscoverAp, and
        // tick 2 reaches 10 and ends the scan. With the doubled limit of 20, ticks 0 to 3 search
        // and tick 4 ends it.
        scanSubscription = Observable.interval(0, intervalSeconds,
                TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(tick -> {
                    /**
                     * 扫描用时
                     */
                    scanCount = (int) (tick * intervalSeconds);
                    /**
                     * 修改扫描状态
                     */
                    wifiManager.modifyWifi();

                    /**
                     * 如果扫描用时 达到最大扫描用时
                     */
                    if (scanCount >= maxScanCount) {
                        /**
                         * 搜索不到设备
                         */
                        if (iDeviceScanListener != null) {
                            // A null list tells the scan listener that time ran out without a
                            // match.
                            iDeviceScanListener.onDeviceFound(null);
                        }
                        // 取消扫描
                        cancelScan();
                    } else {
                        handleDiscoverAp(addressMac, iDeviceScanListener);
                    }
                });

    }

    /**
     * 根据条件选择 AP
     */
    public final void handleDiscoverAp(String macAddress, IDeviceLinkManager.IDeviceScanListener iDeviceScanListener) {
        // Reads the latest scan results. An empty match list returns quietly and leaves the timer
        // running for the next tick.
        List<IWifi> ndRingSettingStaMode = wifiManager.getWifi();
        List<DeviceInfo> deviceInfos = filterDevices(ndRingSettingStaMode);
        /**
         * 输出日志
         */
        Ilog.d(TAG, "handleDisCoverAp deviceInfoList: " + deviceInfos);

        if (ILCheckUtils.isEmpty(deviceInfos)) {
            return;
        }
        /**
         * 扫描到有设备 取消定时器
         */
        cancelScan();
        /**
         * 如果 macAddress 为空 并且 iDeviceScanListener 不为空  直接返回
         */
        if (TextUtils.isEmpty(macAddress) && iDeviceScanListener != null) {
            // Without a MAC there is nothing to match against, so the whole filtered list goes to
            // the scan listener.
            iDeviceScanListener.onDeviceFound(deviceInfos);
            return;
        }

        // The filtered address is only the short part taken from the SSID. When the full MAC ends
        // with it, the full MAC is reported, otherwise the short one: MAC AABBCCDDEEFF with SSID
        // part EEFF reports AABBCCDDEEFF.
        if (deviceInfos.size() == 1) {
            //查找到单个
            String shortAddress = deviceInfos.get(0).getAddress();
            if (TextUtils.isEmpty(shortAddress)) {
                return;
            }

            //尽可能获取完整的 MAC 地址
            String deviceAddress = macAddress.endsWith(shortAddress) ? macAddress : shortAddress;
            notifyApSelected(deviceModel, deviceAddress);
        } else {
            for (DeviceInfo deviceInfo : deviceInfos) {
                // With several candidates, the first whose short address appears inside the MAC is
                // selected with the full MAC. If none matches, the whole list goes to
                // onApListFound.
                if (macAddress.contains(deviceInfo.getAddress())) {
                    notifyApSelected(deviceModel, macAddress);
                    return;
                }
            }
            notifyApListFound(deviceModel, macAddress, deviceInfos);
        }
    }


    /**
     * Keeps networks whose name contains the pattern Utils.getAPSSid gives for the model with no
     * address, and whose underscore-split name has a model field equal to deviceModel. Example: a
     * name splitting to [P, M1, EEFF] yields model M1 and address EEFF. Names with fewer than
     * three parts are logged and skipped.
     */
    public final List<DeviceInfo> filterDevices(List<IWifi> ndRingSettingStaMode) {
        List<DeviceInfo> deviceInfoList = new ArrayList<>();
        for (int i = 0; i < ndRingSettingStaMode.size(); i++) {
            IWifi scanResult = ndRingSettingStaMode.get(i);
            String ssid = scanResult.name();
            String wifiSsid = Utils.getAPSSid(deviceModel, null);
            if (ssid.contains(wifiSsid)) {
                String[] devInfo = ssid.split("_");
                if (devInfo.length < 3) {
                    Ilog.e(TAG, "scanDevDiscoveryAP startScan ssid error ");
                    continue;
                }
                String model = devInfo[1];
                String shortAddress = devInfo[2];
                Ilog.i(TAG, "scanDevDiscoveryAP startScan onWifiChanged" + scanResult + " split devInfo " + Arrays.toString(devInfo));
                if (TextUtils.equals(model, deviceModel)) {
                    DeviceInfo deviceInfo = new DeviceInfo();
                    deviceInfo.setAddress(shortAddress);
                    deviceInfo.setModel(model);
                    deviceInfoList.add(deviceInfo);
                } else {
                    Ilog.e(TAG, "不是需要连接的设备  " + model);
                }
            }
        }
        return deviceInfoList;
    }

    public Disposable scanSubscription;
    public static String getTag() {
        return TAG;
    }


    public final void notifyApListFound(String deviceModel, String address, List<DeviceInfo> devices) {
        // listener is final, so these notifications go to the ApScanListener given at
        // construction, or nowhere when it was null.
        if (listener != null) listener.onApListFound(deviceModel, address, devices);
    }

    public final void notifyApSelected(String deviceModel, String address) {
        if (listener != null) listener.onApSelected(deviceModel, address);
    }


    /**
     * 监听 AP 连接相关回调
     */
    public WifiConnectCallback connectCallback;




    /**
     * Builds the target SSID from the model and the sub-MAC of devAddress. A connection starts
     * only when no connectCallback exists. While one is set, the call does nothing further, and
     * the result is true in every case.
     */
    public boolean connectDevAp(@NonNull String deviceModel, String devAddress,ScanResult scanResult) {
        //扫描连接AP
        String ssid = Utils.getAPSSid(deviceModel, Utils.getSubMacAddress(devAddress));
        //查找到对应的AP
        Ilog.i(TAG, "connectDevAp apsSid: " + ssid);

        if (connectCallback == null) {
            connectCallback = new WifiConnectCallback() {

                // Forwards a successful connection to the ApScanListener. The callback stays set,
                // so later calls don't start a second connection.
                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);
                    Ilog.i(getTag(), " onAvailable  network " + network);
                    notifyAvailable(network);
                }

                @Override
                public void onUnavailable() {
                    super.onUnavailable();
                    Ilog.i(getTag(), " onUnavailable ");
                    reportUnavailable();
                }

                @Override
                public void onFailed() {
                    super.onFailed();
                    Ilog.i(getTag(), " onFailed .");
                    // Clearing the callback on failure lets the next connectDevAp start over.
                    connectCallback = null;
                    reportFailed();
                }

                @Override
                public void onLost(Network network) {
                    super.onLost(network);
                    Ilog.i(getTag(), " onLost " + network);
                    // apConnector may already be null after stopScan(false).
                    if (apConnector != null) {
                        apConnector.disconnect();
                    }
                    // On loss the helper is disconnected and the callback cleared, but apConnector
                    // itself is kept and reused by the next connectDevAp.
                    connectCallback = null;
                }
            };
            if (apConnector == null) {
                // An existing helper is reused as it is; a new one is bound to the callback just
                // created.
                apConnector = new ApConnectHelper(BaseApp.getContext(), connectCallback);
            }
            apConnector.connectAp(BaseApp.getContext(), ssid, scanResult);
        }
        return true;
    }


    /**
     * 监听 AP 扫描相关回调
     */
    public interface ApScanListener {

        /**
         * AP 扫描或连接失败
         */
        void onFailed();

        /**
         * AP 成功连接
         *
         * @param network 连接的设备网络
         */
        void onAvailable(Network network);

        /**
         * Ap ssid 已经选中，开始连接AP
         * @param deviceModel
         * @param address
         */
        void onApSelected(String deviceModel, String address);

        /**
         * 查询AP SSID
         * @param deviceModel
         * @param macAddress
         * @param deviceInfos
         */
        void onApListFound(String deviceModel, String macAddress, List<DeviceInfo> deviceInfos);


        /**
         * AP 在该连接回调周期内不可用了。
         */
        void onUnavailable();




    }

}
