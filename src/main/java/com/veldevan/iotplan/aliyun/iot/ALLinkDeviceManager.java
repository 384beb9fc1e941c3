/*
 * Runs device discovery, device binding (network provisioning) and the supported-model lookup on
 * top of the Aliyun IoT SDK and several local bind modes. startScan runs a BLE discovery and an
 * SSID-prefix discovery in parallel and merges their results into one shared list. bindDevice
 * picks a path by link type: AP and BC go through initBindDevice and startALSDKBind, which drive
 * AddDeviceBiz and may fall back to joining the device's own hotspot via connectDevAp. The other
 * link types hand off to an IDevBindAction kept in mImiBind. The callback stored by bindDevice
 * fires once through notifyBindSuccess or notifyBindError. stopBindDevice tears down whichever
 * path is running, along with any Wi-Fi helpers it created.
 */
package com.veldevan.iotplan.aliyun.iot;

import android.net.wifi.WifiConfiguration;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.business.devicecenter.api.add.AddDeviceBiz;
import com.aliyun.alink.business.devicecenter.api.add.IAddDeviceListener;
import com.aliyun.alink.business.devicecenter.api.add.ProvisionStatus;
import com.aliyun.alink.business.devicecenter.api.add.RegionInfo;
import com.aliyun.alink.business.devicecenter.api.config.ProvisionConfigCenter;
import com.aliyun.alink.business.devicecenter.api.config.ProvisionConfigParams;
import com.aliyun.alink.business.devicecenter.api.discovery.LocalDeviceMgr;
import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.aep.sdk.framework.region.RegionManager;
import com.veldevan.comm.bean.DeviceInfo;
import com.veldevan.comm.provider.ContextProvider;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.comm.util.Network;
import com.veldevan.independent.bean.CheckBindBean;
import com.veldevan.independent.bean.QRCodeBean;
import com.veldevan.independent.bean.WifiInfo;
import com.veldevan.independent.bean.config.IMIModels;
import com.veldevan.independent.iot.ICommLinkManger;
import com.veldevan.independent.iot.bind.IDevBindAction;
import com.veldevan.independent.iot.bind.IDeviceDiscovery;
import com.veldevan.independent.iot.bind.IMIDiscoveryType;
import com.veldevan.independent.iot.bind.imiimpl.DiscoveryDeviceInfo;
import com.veldevan.link.telvelia.wifimanager.BaseWifiManager;
import com.veldevan.link.telvelia.wifimanager.IWifi;
import com.veldevan.link.telvelia.wifimanager.OnWifiChangeListener;
import com.veldevan.link.telvelia.wifimanager.WifiDelegate;
import com.veldevan.link.telvelia.wifimanager.WifiManager;
import com.veldevan.link.telvelia.wifimanager.connect.OnWifiConnectStatusChangeListener;
import com.veldevan.link.telvelia.wifimanager.connect.WifiAutoConnectManager;
import com.veldevan.link.telvelia.wifimanager.connect.WifiUtil;
import com.veldevan.iotplan.aliyun.iot.bean.SupportDeviceItemBean;
import com.veldevan.iotplan.aliyun.iot.bind.IMIBleBindMode;
import com.veldevan.iotplan.aliyun.iot.bind.IMIPABindModeRaw;
import com.veldevan.iotplan.aliyun.iot.bind.IMIWNBindMode;
import com.veldevan.iotplan.aliyun.iot.bind.IMIWNScanBindMode;
import com.veldevan.iotplan.aliyun.iot.bind.Utils;
import com.veldevan.iotplan.aliyun.iot.bind.scan.ALDiscoveryDeviceDiscovery;
import com.veldevan.sdk.login.LoginPlatform;
import com.veldevan.wearable.core.bl.impl.scan.BleDeviceDiscovery;
import com.fentaria.loglib.Ilog;
import com.fentaria.loglib.statistics.EventLogHelper;

import io.reactivex.annotations.NonNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class ALLinkDeviceManager implements ICommLinkManger {

    /**
     * Log tag used by every Ilog and Log call in this class.
     */
    public final String TAG = "ALLinkDeviceManager";
    /**
     * Created lazily by scanDevDiscoveryAP. It is destroyed and set to null as soon as a matching
     * AP is found, or in stopBindDevice.
     */
    public BaseWifiManager mWifiManager;
    /**
     * Created lazily by connectDevAp for the hotspot-joining path and released in stopBindDevice.
     */
    private WifiUtil mWifiUtil;
    /**
     * Only set on the Android Q+ fallback path; stopBindDevice unregisters its network callback.
     */
    private WifiDelegate mWifiDelegate;

    /**
     * Merged results of every running discovery; access in the removal step is synchronized on the
     * list itself.
     */
    private final List<DeviceInfo> mLinkDeviceList = new ArrayList<>();
    /**
     * Discoveries started by startScan, kept so stopScan can stop each of them.
     */
    private final List<IDeviceDiscovery> mDiscoveryList = new ArrayList<>();
    /**
     * Callback of the bind in progress. The notify helpers set it to null after reporting, so only
     * the first success or error reaches the caller.
     */
    private ICommLinkManger.IBindDeviceCallback mBindDeviceCallback;
    /**
     * Bind strategy for the WN, PA, WN_QR and BLE link types; null while an SDK-driven bind (AP or
     * BC) is the active path.
     */
    private IDevBindAction mImiBind;
    private ICommLinkManger.LinkType mLinkType;

    public static final int LINK_TIME_OUT_MS = 60 * 1000;

    /**
     * Timeout in milliseconds given to each discovery: 1000 * 15 = 15000.
     */
    private static final int ONE_SCAN_TIMEOUT = 1000 * 15;

    // 设备 AP 的 SSID 前缀
    public String PREFIX = "imi_";

    /**
     * Returns the shared list object itself rather than a copy, so callers see later discovery
     * updates.
     */
    @Override
    public List<DeviceInfo> getDevLinkList() {
        synchronized (mLinkDeviceList) {
            return mLinkDeviceList;
        }
    }


    /**
     * Drops every entry that came from the given discovery type, so a fresh batch from that source
     * replaces its previous batch instead of being appended to it. Entries that are not
     * DiscoveryDeviceInfo are always kept.
     */
    private void removeOldDiscoveryType(IMIDiscoveryType imiDiscoveryType) {
        synchronized (mLinkDeviceList) {
            Iterator<DeviceInfo> iterator = mLinkDeviceList.iterator();
            while (iterator.hasNext()) {
                DeviceInfo deviceInfo = iterator.next();
                if (deviceInfo instanceof DiscoveryDeviceInfo) {
                    if (((DiscoveryDeviceInfo) deviceInfo).getImiDiscoveryType() == imiDiscoveryType) {
                        iterator.remove();
                    }
                }
            }
        }
    }

    /**
     * Each source reports its own full batch. The handler first removes that source's old entries
     * and then appends the new ones, so results from the other source survive. Example: BLE
     * reports 2 devices and AL reports 1, giving a list of 3; when BLE then reports 1 device, the
     * list becomes that device plus the AL one, 2 in all. If the callback is null, old entries are
     * still removed but nothing is added.
     */
    @Override
    public void startScan(final ImiCallback<List<DeviceInfo>> callback) {
        // Both lists are reset first, so a second startScan discards earlier results and forgets
        // the earlier discoveries; stopScan cannot reach discoveries that were forgotten this way.
        mLinkDeviceList.clear();
        mDiscoveryList.clear();
        IDeviceDiscovery bleDeviceDiscovery = new BleDeviceDiscovery();
        bleDeviceDiscovery.startDiscovery(ONE_SCAN_TIMEOUT, (type, deviceList) -> {
            Ilog.i(TAG, "startScan ble onDeviceFound size:" + deviceList.size());
            removeOldDiscoveryType(type);
            if (callback != null) {
                mLinkDeviceList.addAll(deviceList);
                callback.onSuccess(mLinkDeviceList);
            }
        });
        mDiscoveryList.add(bleDeviceDiscovery);

        // The AL discovery matches device hotspots by PREFIX, the same prefix getAPSSid uses to
        // build SSIDs.
        IDeviceDiscovery alDeviceDiscovery = new ALDiscoveryDeviceDiscovery(PREFIX);
        alDeviceDiscovery.startDiscovery(ONE_SCAN_TIMEOUT, (type, deviceList) -> {
            Ilog.i(TAG, "startScan al onDeviceFound size:" + deviceList.size());
            removeOldDiscoveryType(type);
            if (callback != null) {
                mLinkDeviceList.addAll(deviceList);
                callback.onSuccess(mLinkDeviceList);
            }
        });
        mDiscoveryList.add(alDeviceDiscovery);
    }

    @Override
    public void stopScan() {
        Ilog.d(TAG, "stopScan()#");
        for (IDeviceDiscovery item : mDiscoveryList) {
            item.stop();
        }
        mDiscoveryList.clear();
    }

    @Override
    public void getQrCodeStr(String s, final ImiCallback<QRCodeBean> callback) {

    }

    @Override
    public void getBindKey(final ImiCallback<String> callback) {

    }

    @Override
    public void checkBindState(String s, final ImiCallback<CheckBindBean> callback) {

    }

    @Override
    public void bindDevice(ICommLinkManger.LinkType linkType, WifiInfo wifiInfo, DeviceInfo deviceInfo, final ICommLinkManger.IBindDeviceCallback bindDeviceCallback) {
        EventLogHelper.event("BindDev_AddDeviceType", linkType + "");
        // 开始绑定
        bindDeviceCallback.onBindStart();
        this.mBindDeviceCallback = bindDeviceCallback;
        this.mLinkType = linkType;
        Ilog.i(TAG, "enter bindDevice()# mImiBind " + mImiBind + "linkType:" + linkType + " deviceInfo " + deviceInfo.toString());
        // AP, WN, PA and BC all need the phone to be on Wi-Fi. Without it, the bind ends by
        // reporting SAP_NEED_USER_TO_ENABLE_WIFI and never reaches a bind path. WN_QR and the BLE
        // pair bind skip this check.
        if (linkType == ICommLinkManger.LinkType.AP || linkType == ICommLinkManger.LinkType.WN || linkType == ICommLinkManger.LinkType.PA || linkType == ICommLinkManger.LinkType.BC) {
            if (!Network.isWifi(ContextProvider.getContext())) {
                if (mBindDeviceCallback != null) {
                    mBindDeviceCallback.onBindState(ICommLinkManger.BindStatus.SAP_NEED_USER_TO_ENABLE_WIFI);
                }
                return;
            }
        }

        // AP and BC map to the SDK link-type names and go through AddDeviceBiz. These branches
        // leave mImiBind unchanged.
        if (linkType == ICommLinkManger.LinkType.AP) {
            initBindDevice(deviceInfo, com.aliyun.alink.business.devicecenter.api.add.LinkType.ALI_SOFT_AP.getName(), mBindDeviceCallback, wifiInfo);
        } else if (linkType == ICommLinkManger.LinkType.WN) {
            // For the strategy-based modes the instance goes into mImiBind, so stopBindDevice can
            // stop it. Its callback is set before action() so no early event is lost.
            mImiBind = new IMIWNBindMode();
            mImiBind.setBindDeviceCallback(mBindDeviceCallback);
            mImiBind.action(deviceInfo);
        } else if (linkType == ICommLinkManger.LinkType.BC) {
            initBindDevice(deviceInfo, com.aliyun.alink.business.devicecenter.api.add.LinkType.ALI_BROADCAST.getName(), mBindDeviceCallback, wifiInfo);
        } else if (linkType == ICommLinkManger.LinkType.PA) {
            mImiBind = new IMIPABindModeRaw();
            mImiBind.setBindDeviceCallback(mBindDeviceCallback);
            mImiBind.action(deviceInfo);
        } else if (linkType == ICommLinkManger.LinkType.WN_QR) {
            mImiBind = new IMIWNScanBindMode();
            mImiBind.setBindDeviceCallback(mBindDeviceCallback);
            mImiBind.action(deviceInfo);
        } else if (linkType == LinkType.IMI_BLE_PAIR_BIND) {
            // The BLE pair mode is the only strategy that receives the Wi-Fi credentials, through
            // its constructor.
            mImiBind = new IMIBleBindMode(wifiInfo);
            mImiBind.setBindDeviceCallback(mBindDeviceCallback);
            mImiBind.action(deviceInfo);
        }
    }

    /**
     * Reports success at most once. The field is cleared whether or not a callback was set, so
     * later SDK events are silently dropped.
     */
    private void notifyBindSuccess(DeviceInfo deviceInfo) {

        if (mBindDeviceCallback != null) {
            mBindDeviceCallback.onBindSuccess(deviceInfo);
        }
        mBindDeviceCallback = null;

    }

    /**
     * Error counterpart of notifyBindSuccess with the same one-shot clearing. After it runs,
     * notifyBindSuccess has nothing left to call.
     */
    private void notifyBindError(ICommLinkManger.BindError error) {
        if (mBindDeviceCallback != null) {
            mBindDeviceCallback.onBindError(error);
        }
        mBindDeviceCallback = null;
    }

    @Override
    public void bindDevice(LinkType linkType, DeviceInfo detailInfo, ImiCallback<String> bindDeviceInfoImiCallback) {

    }

    @Override
    public void stopBindDevice() {
        Ilog.i(TAG, " stopBindDevice()# " + mImiBind);
        if (mImiBind != null) {
            mImiBind.stop();
            mImiBind = null;
        } else {
            LocalDeviceMgr.getInstance().stopDiscovery();
            AddDeviceBiz.getInstance().stopAddDevice();
        }
        // 停止配网的时候，要清空连接的wifi 信息
        if (mWifiManager != null) {
            mWifiManager.destroy();
            mWifiManager = null;
        }
        if (mWifiUtil != null) {
            mWifiUtil.release();
            mWifiUtil = null;
        }
        if (mWifiDelegate != null) {
            mWifiDelegate.unregisterNetworkCallback();
            mWifiDelegate = null;
        }
    }

    @Override
    public void supportDeviceList(final ImiCallback<IMIModels> imiCallback) {
        Map<String, Object> map = new HashMap<>();
        IoTRequest request = new IoTRequestBuilder()
                .setPath("/thing/productInfo/getByAppKey")
                .setApiVersion("1.1.3")
                .setAuthType("iotAuth")
                .setParams(map)
                .build();
        new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                ImiCallback callback = imiCallback;
                if (callback == null) {
                    return;
                }
                callback.onFailed(-101, e.toString());
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                if (imiCallback == null) {
                    return;
                }
                int code = ioTResponse.getCode();
                String message = ioTResponse.getMessage();
                if (code != 200) {
                    imiCallback.onFailed(code, message);
                    return;
                }

                IMIModels iMIModels = new IMIModels();
                Object object = ioTResponse.getData();
                if (object != null && object instanceof JSONArray) {
                    iMIModels = parseSupportDeviceListFromSever((JSONArray) object);
                }
                imiCallback.onSuccess(iMIModels);
            }

            // Groups products by category id into modelInfos, keyed by the id as a string, and
            // collects one ModelTypesBean per category id. tempCategory holds the previous item's
            // category, with 0 meaning none yet.
            private IMIModels parseSupportDeviceListFromSever(JSONArray resultData) {
                IMIModels iMIModels = new IMIModels();
                Map<String, List<IMIModels.ModelInfosBean>> modelInfos = new HashMap<>();
                List<IMIModels.ModelInfosBean> modelInfosBeanList = new ArrayList<>();
                Map<Integer, IMIModels.ModelTypesBean> modelTypesBeans = new HashMap<>();
                int tempCategory = 0;

                List<SupportDeviceItemBean> supportDeviceItemBeans = JSON.parseArray(resultData.toString(), SupportDeviceItemBean.class);
                for (SupportDeviceItemBean itemBeen : supportDeviceItemBeans) {
                    // 状态为 0 的产品只对白名单用户显示
                    if (itemBeen.getStatus() == 0) {

                        if (LoginPlatform.getInstance().getLoginComponent() == null) {
                            Log.d(TAG, "parseSupportDeviceListFromSever LoginPlatform.getInstance().getLoginComponent():null ");
                            continue;
                        }
                        if (!LoginPlatform.getInstance().getLoginComponent().getIMIPeople().isWhitelist()) {
                            Log.d(TAG, "parseSupportDeviceListFromSever: isWhitelist false");
                            continue;
                        }
                    }
                    // A new list is started only when the category differs from the previous
                    // item's. A key is stored only the first time it is seen and keeps that first
                    // list. Example with categories 5, 5, 7: "5" gets list A holding both 5 items;
                    // on the 7 item, A is re-put under "5", list B is created and stored under
                    // "7", and B gets the 7 item.
                    if (tempCategory != 0) {
                        if (tempCategory != itemBeen.getCategoryId()) {
                            modelInfos.put(String.valueOf(tempCategory), modelInfosBeanList);
                            modelInfosBeanList = new ArrayList<>();
                        }
                    }
                    if (!modelInfos.containsKey(String.valueOf(itemBeen.getCategoryId()))) {
                        modelInfos.put(String.valueOf(itemBeen.getCategoryId()), modelInfosBeanList);
                    }
                    tempCategory = itemBeen.getCategoryId();
                    IMIModels.ModelInfosBean modelInfosBean = new IMIModels.ModelInfosBean();
                    modelInfosBean.setModelIcon(itemBeen.getImage());
                    modelInfosBean.setModel(itemBeen.getProductKey());
                    modelInfosBean.setModelName(itemBeen.getName());
                    modelInfosBean.setCategoryId(itemBeen.getCategoryId());
                    modelInfosBeanList.add(modelInfosBean);

                    IMIModels.ModelTypesBean modelTypesBean = new IMIModels.ModelTypesBean();
                    modelTypesBean.setCategoryId(itemBeen.getCategoryId());
                    modelTypesBean.setModelName(itemBeen.getCategoryName());
                    // Keyed by category id, so a later item with the same id overwrites the
                    // earlier type bean. The order of the resulting list follows HashMap
                    // iteration, not server order.
                    modelTypesBeans.put(itemBeen.getCategoryId(), modelTypesBean);
                }

                iMIModels.setModelTypes(new ArrayList<>((modelTypesBeans.values())));
                iMIModels.setModelInfos(modelInfos);

                return iMIModels;
            }
        });
    }

    // 获取ap 的 ssid
    public String getAPSSid(@NonNull String productKey, @NonNull String deviceName) {
        if (TextUtils.isEmpty(deviceName)) {
            return PREFIX + productKey + "_";
        }
        return PREFIX + productKey + "_" + deviceName;
    }

    /**
     * Watches Wi-Fi scan results for a hotspot of the given product and reports at most one device
     * per change event. The listener is only called when a match is found. The Wi-Fi manager is
     * reused if it already exists.
     */
    private void scanDevDiscoveryAP(final String productKey, final ICommLinkManger.IDeviceScanListener listener) {
        if (mWifiManager == null) {
            mWifiManager = (BaseWifiManager) WifiManager.create(ContextProvider.getContext());
        }
        mWifiManager.setOnWifiChangeListener(new OnWifiChangeListener() {
            @Override
            public void onWifiChanged(List<IWifi> list) {
                Ilog.i(TAG, "scanDevDiscoveryAP startScan onWifiChanged" + list.toString());
                List<DeviceInfo> deviceList = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    IWifi iWifi = list.get(i);
                    String ssid = iWifi.name();
                    // Example SSID "imi_pk1_ab12" splits on "_" into ["imi", "pk1", "ab12"]. Part
                    // 1 must equal productKey exactly, and part 2 becomes the device address. A
                    // product key or address that contains "_" splits into different parts.
                    if (ssid.contains(getAPSSid(productKey, null))) {
                        // ssid 格式为 前缀_productKey_地址
                        String[] devInfo = ssid.split("_");
                        if (devInfo.length < 3) {
                            Ilog.e(TAG, "scanDevDiscoveryAP startScan ssid error ");
                            continue;
                        }
                        String ssidProductKey = devInfo[1];
                        String deviceName = devInfo[2];
                        Ilog.i(TAG, "scanDevDiscoveryAP startScan onWifiChanged" + iWifi.toString() + " split devInfo " + Arrays.toString(devInfo));
                        if (TextUtils.equals(ssidProductKey, productKey)) {
                            DeviceInfo deviceInfo = new DeviceInfo();
                            deviceInfo.setAddress(deviceName);
                            deviceInfo.setModel(ssidProductKey);
                            deviceList.add(deviceInfo);
                            // The manager is destroyed on the first match and the loop stops, so
                            // later matching SSIDs in the same list are ignored.
                            mWifiManager.destroy();
                            mWifiManager = null;
                            break;
                        } else {
                            Ilog.e(TAG, "不是需要连接的设备  " + ssidProductKey);
                        }
                    }
                }
                if (deviceList.size() > 0) {
                    listener.onDeviceFound(deviceList);
                }
            }
        });
        mWifiManager.modifyWifi();
    }

    /**
     * 设置只搜索指定 SSID 前缀的设备 AP
     */
    private void doProvisionConfigParams(String apsSid) {

        // Replaces the SDK's global provisioning configuration with a prefix list holding only
        // this SSID, and sets ignoreSoftAPRecoverWiFi. Each call overwrites what the previous call
        // set.
        ProvisionConfigParams params = new ProvisionConfigParams();
        params.deviceApPrefixList = new ArrayList<>();
        params.deviceApPrefixList.add(apsSid);
        params.ignoreSoftAPRecoverWiFi = true;
        ProvisionConfigCenter.getInstance().setProvisionConfiguration(params);
    }


    /**
     * 开始绑定
     *
     * @param deviceInfo         里面包含了初始参数
     * @param linkType           阿里 SDK 的配网方式名
     * @param bindDeviceCallback 绑定回调
     */
    private void initBindDevice(DeviceInfo deviceInfo, final String linkType, final ICommLinkManger.IBindDeviceCallback bindDeviceCallback, WifiInfo wifiInfo) {
        // A soft-AP bind with no address cannot build the hotspot SSID. That case first scans
        // Wi-Fi for the device's hotspot and returns; the bind resumes in the scan callback. BC
        // binds and binds with an address go straight to startALSDKBind.
        final String deviceName = deviceInfo.getDeviceName();
        final String model = deviceInfo.getModel();
        final String addressMac = deviceInfo.getAddress();
        Ilog.i(TAG, "initBindDevice: deviceInfo " + deviceInfo.toString() + " wifiInfo ");
        if (TextUtils.isEmpty(addressMac) && TextUtils.equals(linkType, com.aliyun.alink.business.devicecenter.api.add.LinkType.ALI_SOFT_AP.getName())) {
            // 没有 mac 地址时，先扫描 wifi 找到设备的 AP，拿到地址后再开始配网
            scanDevDiscoveryAP(model, new ICommLinkManger.IDeviceScanListener() {
                @Override
                public void onDeviceFound(List<DeviceInfo> deviceList) {
                    // 连接扫描到到设备
                    String address = deviceList.get(0).getAddress();
                    doProvisionConfigParams(getAPSSid(model, address));
                    startALSDKBind(model, "", address, com.aliyun.alink.business.devicecenter.api.add.LinkType.ALI_SOFT_AP.getName(), wifiInfo, mBindDeviceCallback);
                }
            });
            return;
        }
        if (!TextUtils.isEmpty(addressMac)) {
            // The SSID is built from the shortened address that Utils.getSubMacAddress returns,
            // not the full one. With no address, for example a BC bind, the prefix configuration
            // is left unchanged.
            String subMacAddress = Utils.getSubMacAddress(addressMac);
            doProvisionConfigParams(getAPSSid(model, subMacAddress));
        }
        startALSDKBind(model, deviceName, addressMac, linkType, wifiInfo, bindDeviceCallback);
    }

    private void startALSDKBind(String productKey, String deviceName, final String addressMac, String linkType, final WifiInfo wifiInfo,
                                final ICommLinkManger.IBindDeviceCallback bindDeviceCallback) {
        // 开始配网
        Ilog.i(TAG, " startALSDKBind   productKey " + productKey + " deviceName " + deviceName + " addressMac " + addressMac + " linkType " + linkType + " wifiInfo " + wifiInfo);
        // The SDK's own DeviceInfo, fully qualified because the app's DeviceInfo class shares the
        // name.
        com.aliyun.alink.business.devicecenter.api.add.DeviceInfo bindCode = new com.aliyun.alink.business.devicecenter.api.add.DeviceInfo();
        // 设备pid
        bindCode.productKey = productKey;
        // 设备名
        bindCode.deviceName = deviceName;
        // 配网模式
        bindCode.linkType = linkType;

        RegionInfo regionInfo = new RegionInfo();
        // The stored short region id is optional; when it is empty, RegionInfo keeps its default
        // shortRegionId.
        String storedShortRegionId = RegionManager.getStoredShortRegionId();
        if (!TextUtils.isEmpty(storedShortRegionId)) {
            regionInfo.shortRegionId = Integer.parseInt(storedShortRegionId);
        }
        bindCode.regionInfo = regionInfo;

        // setDevice has to come before startAddDevice, because the SDK starts with whatever device
        // was set last.
        AddDeviceBiz.getInstance().setDevice(bindCode);
        // 传入应用全局上下文
        AddDeviceBiz.getInstance().startAddDevice(ContextProvider.getContext(), new IAddDeviceListener() {
            @Override
            public void onPreCheck(boolean isSuccess, DCErrorCode dcErrorCode) {
                Ilog.i(TAG, "onPreCheck:isSuccess  " + isSuccess + " dcErrorCode " + dcErrorCode);
                // 回调检查配网环境的结果
                if (!isSuccess) {
                    notifyBindError(ICommLinkManger.BindError.NETWORK_ERROR());
                }

            }

            @Override
            public void onProvisionPrepare(int type) {
                Ilog.d(TAG, "onProvisionPrepare -->" + " " + " prepareType: " + type);
                // 配网准备完成
                if (type == 1) {
                    // 传入设备所要连接的 AP 的名称、密码以及超时时间
                    AddDeviceBiz.getInstance().toggleProvision(wifiInfo.ssid, wifiInfo.passWord, 60);
                }
            }

            @Override
            public void onProvisioning() {
                Ilog.i(TAG, "onProvisioning: ");
                // 表示正在配网
                bindDeviceCallback.onBinding();
            }

            /**
             * 配网中状态
             * @param provisionStatus
             */
            @Override
            public void onProvisionStatus(ProvisionStatus provisionStatus) {
                Ilog.i(TAG, "onProvisionStatus: onProvisionStatus -> " + provisionStatus + " bindDeviceCallback" + bindDeviceCallback);
                if (provisionStatus == ProvisionStatus.SAP_NEED_USER_TO_CONNECT_DEVICE_AP) {
                    // 自动连接失败，需要连接设备的 AP；apsSid 由 productKey 和 address 拼出
                    connectDevAp(productKey, addressMac, bindDeviceCallback);
                    mBindDeviceCallback.onBindState(BindStatus.BIND_STEP_DEVICE_CONNECT);
                }

                if (provisionStatus == ProvisionStatus.PROVISION_APP_TOKEN) {
                    mBindDeviceCallback.onBindState(BindStatus.BIND_STEP_CONNECT_NET);
                }
                if (provisionStatus == ProvisionStatus.SAP_NEED_USER_TO_RECOVER_WIFI) {
                    // 请恢复网络状态
                    bindDeviceCallback.onBindState(BindStatus.SAP_NEED_USER_TO_RECOVER_WIFI);
                }
            }

            @Override
            public void onProvisionedResult(boolean isSuccess, com.aliyun.alink.business.devicecenter.api.add.DeviceInfo deviceInfo, DCErrorCode dcErrorCode) {
                // 配网结果
                Ilog.i(TAG, "onProvisionedResult: deviceInfo " + deviceInfo + " dcErrorCode" + dcErrorCode + " b " + isSuccess);
                if (dcErrorCode != null) {
                    // 失败
                    notifyBindError(ICommLinkManger.BindError.NETWORK_ERROR());
                    return;
                }

                // 成功
                DeviceInfo bindDeviceInfo = new DeviceInfo();

                bindDeviceInfo.setToken(deviceInfo.token);
                bindDeviceInfo.setModel(deviceInfo.productKey);
                bindDeviceInfo.setDeviceName(deviceInfo.deviceName);
                notifyBindSuccess(bindDeviceInfo);
            }
        });
    }

    /**
     * 连接设备的ap
     *
     * @param productKey
     * @param addressMac
     * @param bindDeviceCallback
     */
    private void connectDevAp(@androidx.annotation.NonNull String productKey, @androidx.annotation.NonNull String addressMac, @androidx.annotation.NonNull final ICommLinkManger.IBindDeviceCallback bindDeviceCallback) {
        // 开始连接设备AP
        if (mWifiUtil == null) {
            mWifiUtil = new WifiUtil(ContextProvider.getContext());
        }
        String apsSid = Utils.getAPSSid(productKey, Utils.getSubMacAddress(addressMac));
        WifiConfiguration wifiInfo = mWifiUtil.getWifiAutoConnectManager().createWifiInfo(apsSid,
                "", WifiAutoConnectManager.WifiCipherType.WIFICIPHER_NOPASS);
        int rest = mWifiUtil.getWifiAutoConnectManager().getWifiManager().addNetwork(wifiInfo);
        // 直接使用wifi配置生成的networkId 进行连接
        boolean support = mWifiUtil.getWifiAutoConnectManager().getWifiManager().enableNetwork(rest, true);
        Ilog.i(TAG, "connectDevAp: apsSid " + apsSid + "  config " + wifiInfo + " support " + support + "  rest " + rest);
        mWifiUtil.disconnect();

        // Connector choice: on Android Q or later with a failed enableNetwork, the WifiDelegate
        // path (connectionBeforeQ) is used. In every other case, including a successful
        // enableNetwork on Q+, the WifiUtil path is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !support) {
            // Android Q 及以上且 enableNetwork 失败时改用 WifiDelegate 连接
            connectionBeforeQ(apsSid);
        } else {
            startConnectWifiAfterQ(apsSid);
        }
    }

    /**
     * Any saved config for this SSID is removed first, so the connect does not end in
     * ERROR_CONFIG_EXISTS. A connect failure is the only status passed to the bind callback, as
     * SAP_NEED_USER_TO_CONNECT_DEVICE_AP; the others are only logged.
     */
    private void startConnectWifiAfterQ(String apsSid) {
        Ilog.e(TAG, "startConnectWifiAfterQ   开始连接 apsSid " + apsSid);
        mWifiUtil.removeWifi(apsSid);
        mWifiUtil.connectWifi(apsSid, "", new OnWifiConnectStatusChangeListener() {
            @Override
            public void onStatusChange(boolean success, int status) {
                switch (status) {
                    case WifiUtil.STATUS_CONNECTED:
                        Ilog.i(TAG, "已连接");
                        break;
                    case WifiUtil.ERROR_CONNECT:
                        Ilog.e(TAG, "错误：连接失败");
                        if (mBindDeviceCallback != null) {
                            mBindDeviceCallback.onBindState(BindStatus.SAP_NEED_USER_TO_CONNECT_DEVICE_AP);
                        }
                        break;
                    case WifiUtil.ERROR_NO_WIFI:
                        Ilog.e(TAG, "错误：设备无Wifi");
                        break;
                    case WifiUtil.STATUS_DISCONNECTED:
                        Ilog.i(TAG, "已断开连接");
                        break;
                    case WifiUtil.ERROR_CONFIG_EXISTS:
                        Ilog.e(TAG, "错误：设备已存在相同Wifi配置");
                        break;
                    default:
                        break;
                }
            }

            /**
             *
             * @param wifiInfo 返回的是当前连接的wifi
             */
            @Override
            public void onConnect(com.veldevan.link.telvelia.wifimanager.connect.WifiInfo wifiInfo) {
                Ilog.i(TAG, "onConnect: " + wifiInfo.toString());
                // Compares the network actually joined with the target SSID. A different name
                // means the phone has fallen back to another Wi-Fi; this is only logged and not
                // reported.
                if (TextUtils.equals(apsSid, wifiInfo.getName())) {
                    Ilog.e(TAG, "onConnect 成功：已经连接到了 " + wifiInfo.getName());
                } else {
                    Ilog.e(TAG, "onConnect 错误：连接超时，自动切换到了主WIFI");
                }

            }
        });
        mWifiUtil.stopScan();
    }

    /**
     * Only called from connectDevAp's Q+ branch, which satisfies this API requirement. An error
     * reports SAP_NEED_USER_TO_CANCEL, while success and loss are only logged. The delegate is
     * kept in a field so stopBindDevice can unregister its network callback.
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    private void connectionBeforeQ(String apsSid) {
        Ilog.i(TAG, "connectionBeforeQ   开始连接 apsSid " + apsSid);
        mWifiDelegate = new WifiDelegate(new WifiDelegate.WifiDelegateCall() {
            @Override
            public void error(String info) {
                Ilog.e(TAG, "connectionBeforeQ  WifiDelegate  error   info " + info);
                if (mBindDeviceCallback != null) {
                    mBindDeviceCallback.onBindState(BindStatus.SAP_NEED_USER_TO_CANCEL);
                }
            }

            @Override
            public void success(WifiDelegate.ConnectState state, @androidx.annotation.NonNull android.net.Network network) {
                if (state == WifiDelegate.ConnectState.Available) {
                    Ilog.i(TAG, "connectionBeforeQ   success Available ");
                }
            }

            @Override
            public void lost(android.net.Network network) {
                Ilog.i(TAG, "connectionBeforeQ      lost network： " + network);
            }
        }, ContextProvider.getContext());
        // Removes any existing entry for the SSID before connecting with an empty password, which
        // matches the open hotspot.
        mWifiDelegate.removeWifi(apsSid);
        mWifiDelegate.connect(apsSid, "");
    }

}
