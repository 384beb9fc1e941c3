/*
 * Runs one device provisioning bind through AddDeviceBiz, scanning for device APs first when the
 * link type is ALI_SOFT_AP. initBindDevice creates a DeviceApScanner wired to scanCallback. For
 * other link types it calls bindToAp at once. Otherwise startDiscoverAp reports through
 * scanListener to handleScanResult, which binds a single hit, lets the user pick among several, or
 * switches to system-select mode when nothing is found. bindToAp sets the SSID prefix and calls
 * startAlsdkBind, whose listener maps SDK statuses to ILBindState events and sends the final
 * outcome to notifyBindError or notifyBindSuccess. The first USER_INVOKE_ERROR schedules a fresh
 * AP scan after 3 s instead of failing.
 */
package com.fentaria.iot;

import android.net.Network;
import android.net.wifi.ScanResult;
import android.text.TextUtils;
import android.util.Log;

import com.aliyun.alink.business.devicecenter.api.add.AddDeviceBiz;
import com.aliyun.alink.business.devicecenter.api.add.IAddDeviceListener;
import com.aliyun.alink.business.devicecenter.api.add.LinkType;
import com.aliyun.alink.business.devicecenter.api.add.ProvisionStatus;
import com.aliyun.alink.business.devicecenter.api.add.RegionInfo;
import com.aliyun.alink.business.devicecenter.api.config.ProvisionConfigCenter;
import com.aliyun.alink.business.devicecenter.api.config.ProvisionConfigParams;
import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.iot.aep.sdk.framework.region.RegionManager;
import com.veldevan.common.application.BaseApp;
import com.veldevan.common.iot.exception.ILBindError;
import com.veldevan.common.iot.exception.ILBindState;
import com.veldevan.common.iot.model.ApDeviceInfo;
import com.veldevan.common.iot.model.WifiInfo;
import com.veldevan.common.iot.protocol.IDeviceLinkManager;
import com.veldevan.common.iot.protocol.listener.IApDeviceInfoCallback;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.common.utils.ILCheckUtils;
import com.veldevan.common.utils.ILStringUtils;
import com.veldevan.common.utils.ILThreadPool;
import com.veldevan.link.protocol.IDevBindAction;
import com.veldevan.iotplan.aliyun.iot.bind.Utils;
import com.fentaria.loglib.Ilog;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备配网绑定 : <br/>
 */
public class SoftApBindMode implements IDevBindAction {
    // tag
    public static final String TAG = "i";

    /**
     * Matched against DCErrorCode.codeName. The first match per instance triggers a rescan instead
     * of an error.
     */
    public static final String USER_INVOKE_ERROR_NAME = "USER_INVOKE_ERROR";

    public static final int TIMEOUT_SECONDS = 180;

    // SDK超时错误码
    public static final String PROVISION_TIMEOUT_ERROR = "ProvisionTimeout";

    /**
     * Set by initBindDevice. handleScanResult, connectToAp and the picker read its model, so they
     * may only run after initBindDevice.
     */
    public DeviceInfo deviceInfo;
    /**
     * action passes this field to initBindDevice, and bindToAp sends it to the SDK on every start.
     */
    public String linkType;
    /**
     * Kept as one field so that every startDiscoverAp, rescans included, reports to
     * handleScanResult.
     */
    public final IDeviceLinkManager.IDeviceScanListener scanListener = list -> handleScanResult(list);

    /**
     * Replaced on every initBindDevice and nulled by stop(). connectToAp and discoverSoftAp check
     * it for null before use.
     */
    public DeviceApScanner softApConnector;
    public WifiInfo wifiInfo;
    /**
     * Cleared after the first final result and by stop(). bindToAp hands its value at that moment
     * to the SDK listener.
     */
    public IDeviceLinkManager.IBindDeviceCallback bindCallback;

    // 是否靠系统ui去连接热点
    public volatile boolean systemSelect;
    // AddDeviceBiz增加USER_INVOKE_ERROR只处理一次
    public boolean userInvokeErrorHandled;

    // 回调
    public DeviceApScanner.ApScanListener scanCallback = new DeviceApScanner.ApScanListener() {
        @Override
        public void onAvailable(Network network) {
        }

        // Stops the SDK and reports SAP_NEED_USER_TO_CANCEL but sends no final error, so
        // bindCallback stays set.
        @Override
        public void onUnavailable() {
            AddDeviceBiz.getInstance().stopAddDevice();
            if (bindCallback != null) {
                bindCallback.onBindState(ILBindState.SAP_NEED_USER_TO_CANCEL);
            }
        }

        @Override
        public void onFailed() {
        }

        // The scanner's chosen AP restarts provisioning for that MAC.
        @Override
        public void onApSelected(String productKey, String addressMac) {
            bindToAp(productKey, addressMac);
        }


        // Always goes to the picker, even for one entry, unlike handleScanResult.
        @Override
        public void onApListFound(String productKey, String addressMac, List<DeviceInfo> deviceInfoList) {
            selectApDevice(deviceInfoList);
        }
    };

    /**
     * Set the callback through setBindDeviceCallback before action.
     */
    public SoftApBindMode(String linkType, WifiInfo wifiInfo) {
        this.wifiInfo = wifiInfo;
        this.linkType = linkType;
    }

    @Override
    public void action(DeviceInfo deviceInfo) {
        // Uses the instance's own link type, callback and WiFi settings.
        initBindDevice(deviceInfo, linkType, bindCallback, wifiInfo);
    }

    @Override
    public void notifyBindError(ILBindError bindError) {
        // Nulling the field afterwards makes every later notify a no-op. For example, a pre-check
        // error followed by a result error reports only once.
        if (null != bindCallback) {
            bindCallback.onBindError(bindError);
        }
        bindCallback = null;
    }

    @Override
    public void notifyBindSuccess(DeviceInfo deviceInfo) {
        if (null != bindCallback) {
            bindCallback.onBindSuccess(deviceInfo);
        }
        bindCallback = null;
    }

    @Override
    public void setBindDeviceCallback(IDeviceLinkManager.IBindDeviceCallback bindDeviceCallback) {
        this.bindCallback = bindDeviceCallback;
    }

    @Override
    public void stop() {
        // Cleared first, so the notify methods and the field-reading listener branches go silent
        // during shutdown.
        bindCallback = null;
        if (softApConnector != null) {
            softApConnector.stopScan(false);
            softApConnector = null;
        }
        // Stops the SDK session even when no scanner exists.
        AddDeviceBiz.getInstance().stopAddDevice();
    }

    /**
     * 处理设备扫描结果
     */
    private void handleScanResult(List deviceInfoList) {
        // An empty scan falls back to system-select mode and binds the stored device's own
        // address. The SDK's connect prompt then goes to the user.
        if (ILCheckUtils.isEmpty(deviceInfoList)) {
            systemSelect = true;
            bindToAp(deviceInfo.getModel(), deviceInfo.getAddress());
            return;
        }
        Ilog.d(TAG, "connectDevAp deviceInfoList： " + deviceInfoList);
        // Example: one entry leads to bindToAp with that entry's model and MAC; two or more
        // entries go to the picker.
        if (deviceInfoList.size() == 1) {
            // The raw list is cast per element to DeviceInfo.
            DeviceInfo deviceInfo = (DeviceInfo) deviceInfoList.get(0);
            String addressMac = deviceInfo.getAddress();
            bindToAp(deviceInfo.getModel(), addressMac);
        } else {
            selectApDevice(deviceInfoList);
        }
    }

    public final void initBindDevice(DeviceInfo deviceInfo, String linkType, IDeviceLinkManager.IBindDeviceCallback bindDeviceCallback, WifiInfo wifiInfo) {
        this.deviceInfo = deviceInfo;
        String productKey = deviceInfo.getModel();
        String address = deviceInfo.getAddress();
        // The scanner is created on both paths, so connectToAp can use it even when scanning is
        // skipped.
        softApConnector = new DeviceApScanner(productKey, scanCallback);
        Ilog.i(TAG, "initBindDevice: deviceInfo " + deviceInfo + " wifiInfo ");

        // 非SoftAP方式直接开始配网
        if (!TextUtils.equals(linkType, LinkType.ALI_SOFT_AP.getName())) {
            // Any other link type skips the scan and starts with the device's own address.
            bindToAp(productKey, address);
            return;
        }

        // SoftAP方式先搜索设备热点
        softApConnector.startDiscoverAp(address, scanListener);
    }

    /**
     * 选择系统用户重置标识
     */
    public final void clearSystemSelect() {
        // Reset at PROVISION_APP_TOKEN. Only handleScanResult sets the flag.
        if (systemSelect) {
            systemSelect = false;
        }
    }

    public final void connectToAp(String addressMac) {
        Ilog.d(TAG, "handleConnectAp addressMac: " + addressMac + ", isSystemSelect: " + systemSelect);
        // 手动选取热点
        if (systemSelect) {
            if (bindCallback != null) {
                bindCallback.onBindState(ILBindState.SAP_NEED_USER_TO_CONNECT_DEVICE_AP);
            }
        } else {
            // Unlike the empty-MAC check elsewhere, connectDevAp is called with whatever
            // addressMac the session carries.
            if (softApConnector != null) {
                softApConnector.connectDevAp(deviceInfo.getModel(), addressMac, (ScanResult) null);
            }
        }
        // Reported after either the user prompt or the connect attempt.
        if (bindCallback != null) {
            bindCallback.onBindState(ILBindState.BIND_STEP_DEVICE_CONNECT);
        }
    }

    public final void setProvisionApPrefix(String ssid) {
        Ilog.d(TAG, "doProvisionConfigParams ssid: " + ssid);
        // A new config on every bind, with only this SSID as the AP prefix and
        // ignoreSoftAPRecoverWiFi set.
        ProvisionConfigParams provisionConfigParams = new ProvisionConfigParams();
        provisionConfigParams.deviceApPrefixList = new ArrayList<>();
        provisionConfigParams.deviceApPrefixList.add(ssid);
        provisionConfigParams.ignoreSoftAPRecoverWiFi = true;
        ProvisionConfigCenter.getInstance().setProvisionConfiguration(provisionConfigParams);
    }

    public final void selectApDevice(List<DeviceInfo> deviceInfoList) {
        // Calls toString on the list, so the list must be non-null.
        Ilog.d(TAG, "handleUICheckAp deviceInfoList :" + deviceInfoList.toString());
        List<ApDeviceInfo> apDeviceInfos = new ArrayList<>();
        for (DeviceInfo deviceInfo : deviceInfoList) {
            ApDeviceInfo apDeviceInfo = new ApDeviceInfo();
            apDeviceInfo.setAddress(deviceInfo.getAddress());
            apDeviceInfo.setProductKey(deviceInfo.getModel());
            apDeviceInfos.add(apDeviceInfo);
        }
        // A choice restarts provisioning for that MAC. Cancel stops the SDK and reports
        // SAP_NEED_USER_TO_CANCEL without a final error.
        bindCallback.onBindApSelect(apDeviceInfos, new IApDeviceInfoCallback() {
            @Override
            public void onApDeviceSelect(ApDeviceInfo apDeviceInfo) {
                if (apDeviceInfo != null) {
                    Ilog.i(TAG, "onBindApSelect apDeviceInfo :" + apDeviceInfo.getAddress());
                    // The product key comes from the stored device, not from the picked entry.
                    bindToAp(deviceInfo.getModel(), apDeviceInfo.getAddress());
                }
            }

            @Override
            public void onCancel() {
                AddDeviceBiz.getInstance().stopAddDevice();
                if (bindCallback != null) {
                    bindCallback.onBindState(ILBindState.SAP_NEED_USER_TO_CANCEL);
                }
            }
        });
    }

    public final void bindToAp(String productKey, String address) {
        // The SSID is derived from the product key and a MAC fragment through Utils and set as the
        // only AP prefix before the start.
        String ssid = Utils.getAPSSid(productKey, Utils.getSubMacAddress(address));
        setProvisionApPrefix(ssid);
        // deviceName is always "" from here.
        startAlsdkBind(productKey, "", address, linkType, wifiInfo, bindCallback);
    }


    /**
     * 启动alsdk服务绑定
     *
     * @param productKey     产品key
     * @param deviceName     设备名
     * @param addressMac     addressMac
     * @param linkType       配网类型
     * @param wifiInfo       wifi信息
     * @param bindDeviceCallback 绑定回调
     */
    public final void startAlsdkBind(String productKey, String deviceName, String addressMac, String linkType, WifiInfo wifiInfo, IDeviceLinkManager.IBindDeviceCallback bindDeviceCallback) {
        Ilog.i(TAG, " startALSDKBind   productKey " + productKey
                + " deviceName " + deviceName
                + " addressMac " + addressMac
                + " linkType " + linkType
                + " wifiInfo " + wifiInfo.toString());
        // 绑定服务初始化
        com.aliyun.alink.business.devicecenter.api.add.DeviceInfo linkDevice = new com.aliyun.alink.business.devicecenter.api.add.DeviceInfo();
        linkDevice.productKey = productKey;
        linkDevice.deviceName = deviceName;
        linkDevice.linkType = linkType;

        RegionInfo regionInfo = new RegionInfo();
        // An empty stored region id leaves RegionInfo at its default. A non-numeric one makes
        // Integer.parseInt throw NumberFormatException.
        String shortRegionId = RegionManager.getStoredShortRegionId();
        if (!TextUtils.isEmpty(shortRegionId)) {
            regionInfo.shortRegionId = Integer.parseInt(shortRegionId);
        }
        linkDevice.regionInfo = regionInfo;
        Log.d(TAG, "startALSDKBind regionInfo: " + regionInfo);

        // The device is set on the singleton before startAddDevice is called on it.
        AddDeviceBiz.getInstance().setDevice(linkDevice);

        // 绑定服务启动
        AddDeviceBiz.getInstance().startAddDevice(BaseApp.getContext(), new IAddDeviceListener() {

            @Override
            public void onPreCheck(boolean isSuccess, DCErrorCode dcErrorCode) {
                Ilog.i(TAG, "onPreCheck:isSuccess  " + isSuccess + " dcErrorCode " + dcErrorCode);
                // A failed pre-check maps to code 1112 with the subcode converted by
                // ILStringUtils.toInt.
                if (!isSuccess) {
                    ILBindError warpError = new ILBindError(1112,
                            ILStringUtils.toInt(dcErrorCode.subcode), String.valueOf(dcErrorCode));
                    notifyBindError(warpError);

                }
            }

            @Override
            public void onProvisionPrepare(int type) {
                Ilog.d(TAG, "onProvisionPrepare -->  prepareType: " + type);
                // 连接Wi-Fi
                if (type == 1) {
                    // Prepare type 1 is answered with the wifiInfo SSID and password. Other types
                    // get no reply.
                    AddDeviceBiz.getInstance().toggleProvision(wifiInfo.ssid, wifiInfo.passWord, 0);
                }
            }

            @Override
            public void onProvisionStatus(ProvisionStatus status) {
                Ilog.i(TAG, "onProvisionStatus: onProvisionStatus -> " + status + " bindDeviceCallback" + String.valueOf(bindDeviceCallback));
                // 绑定UI交互 - 提示 ：手动连接目标ap
                if (status == ProvisionStatus.SAP_NEED_USER_TO_CONNECT_DEVICE_AP) {
                    // Passes the MAC this session started with. In system-select mode connectToAp
                    // ignores it.
                    connectToAp(addressMac);
                }
                if (status == ProvisionStatus.PROVISION_APP_TOKEN) {
                    // Reads the field, so the event is skipped after a final result or stop().
                    if (bindCallback != null) {
                        bindCallback.onBindState(ILBindState.BIND_STEP_CONNECT_NET);
                    }
                    // A later bind on this instance starts with the scanner connecting again
                    // unless handleScanResult finds nothing.
                    clearSystemSelect();
                }
                // 绑定UI交互 - 提示 ：手动恢复wifi
                if (status == ProvisionStatus.SAP_NEED_USER_TO_RECOVER_WIFI) {
                    // Uses the callback captured when the session started.
                    bindDeviceCallback.onBindState(ILBindState.SAP_NEED_USER_TO_RECOVER_WIFI);
                }

            }

            @Override
            public void onProvisioning() {
                Ilog.i(TAG, "onProvisioning: ");
                // Also uses the captured callback, so it runs even after the field was cleared.
                bindDeviceCallback.onBinding();
            }

            @Override
            public void onProvisionedResult(boolean toBinding, com.aliyun.alink.business.devicecenter.api.add.DeviceInfo deviceInfo, DCErrorCode dcErrorCode) {
                Ilog.i(TAG, "onProvisionedResult: deviceInfo " + deviceInfo
                        + " dcErrorCode " + dcErrorCode + " success " + toBinding);

                if (dcErrorCode != null) {
                    // Only the first USER_INVOKE_ERROR per instance is absorbed. The flag is never
                    // reset, so any later one, even in a new bind, becomes error 1106.
                    if (USER_INVOKE_ERROR_NAME.equals(dcErrorCode.codeName) && !userInvokeErrorHandled) {
                        userInvokeErrorHandled = true;
                        // 3s后重新开始搜索设备热点
                        ILThreadPool.MainThreadHandler.getInstance().post(
                                () -> discoverSoftAp(addressMac),
                                3 * 1000);
                        return;
                    }

                    // Example: codeName "ProvisionTimeout" gives 1112, and anything else gives
                    // 1106.
                    notifyBindError(new ILBindError(
                            PROVISION_TIMEOUT_ERROR.equals(dcErrorCode.codeName) ?
                                    1112
                                    : 1106,
                            ILStringUtils.toInt(dcErrorCode.subcode), String.valueOf(dcErrorCode)));

                } else {
                    // The SDK result parameter shadows this.deviceInfo here. Token, product key
                    // and device name are copied from it.
                    DeviceInfo device = new DeviceInfo();
                    device.setToken(deviceInfo.token);
                    device.setModel(deviceInfo.productKey);
                    device.setDeviceName(deviceInfo.deviceName);
                    // Without a network, success is posted 3000 ms later. A bindCallback nulled in
                    // the meantime makes that delayed notify do nothing.
                    if (com.veldevan.net.utils.Utils.isNetworkAvailable(BaseApp.getContext())) {
                        notifyBindSuccess(device);
                    } else{
                        // 网络不可用时延时通知绑定成功
                        ILThreadPool.MainThreadHandler.getInstance().post(
                                () -> notifySuccess(device),
                                3000L);
                    }
                }
            }

            // Lets the posted lambda reach the outer notifyBindSuccess.
            private void notifySuccess(DeviceInfo device) {
                notifyBindSuccess(device);
            }

            //  重新开始搜索热点
            private void discoverSoftAp(String addressMac) {
                // The old session is stopped before scanning, so the new scan result starts a
                // single fresh session. If stop() cleared softApConnector in the meantime, no
                // rescan is started.
                DeviceApScanner connector = softApConnector;
                if (connector == null) {
                    return;
                }
                AddDeviceBiz.getInstance().stopAddDevice();
                // Reuses the failed session's MAC and scanListener. The new results go back
                // through handleScanResult and may lead to a different AP or to system-select
                // mode.
                connector.startDiscoverAp(addressMac, scanListener);
            }
        });
    }
}
