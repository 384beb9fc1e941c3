/*
 * Runs one device provisioning bind through the AddDeviceBiz singleton. initBindDevice stores the
 * device and creates an ApBindMode helper wired to apScanCallback, then calls bindToAp, which sets
 * the device AP SSID prefix and calls startAlsdkBind. The SDK listener built in startAlsdkBind
 * turns provisioning statuses into ILBindState events and passes the final outcome to
 * notifyBindError or notifyBindSuccess. The systemSelect flag is set by useSystemSelect or
 * fallbackToSystemSelect. While it is set, connectToAp asks the user to connect instead of
 * connecting through apConnector, and PROVISION_APP_TOKEN clears it. The first USER_INVOKE_ERROR
 * result restarts the bind in system-select mode instead of failing.
 */
package com.fentaria.iot;

import android.net.Network;
import android.net.wifi.ScanResult;
import android.text.TextUtils;
import android.util.Log;

import com.aliyun.alink.business.devicecenter.api.add.AddDeviceBiz;
import com.aliyun.alink.business.devicecenter.api.add.IAddDeviceListener;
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
public class ApBindMode2 implements IDevBindAction {
    // tag
    public static final String TAG = "ApBindMode";

    /**
     * Compared with DCErrorCode.codeName in onProvisionedResult. The first result with this name
     * calls fallbackToSystemSelect and reports no error.
     */
    public static final String USER_INVOKE_ERROR_NAME = "USER_INVOKE_ERROR";

    public static final int TIMEOUT_SECONDS = 180;

    // SDK超时错误码
    public static final String PROVISION_TIMEOUT_ERROR = "ProvisionTimeout";

    /**
     * Set only by initBindDevice. Its model is the product key that fallbackToSystemSelect,
     * connectToAp and the AP picker read, so those may only run after initBindDevice.
     */
    public DeviceInfo deviceInfo;
    /**
     * Created again on every initBindDevice and set to null by stop(). After stop(), connectToAp
     * on the non-system path skips the connect.
     */
    public ApBindMode apConnector;
    /**
     * Its ssid and passWord answer prepare type 1 in onProvisionPrepare. startAlsdkBind calls
     * toString on it, so it must be non-null.
     */
    public final WifiInfo wifiInfo;
    /**
     * Copied into the SDK device on every startAlsdkBind, including restarts.
     */
    public final String linkType;
    /**
     * Set only by the third constructor. While it is false, the candidate lists reported by
     * onDeviceList are logged and dropped.
     */
    public boolean enableFuzzyMatch;
    /**
     * Cleared after the first success or error, so each bind reports at most one final result.
     * bindToAp captures the value current at that time, while connectToAp and the
     * PROVISION_APP_TOKEN branch read this field directly and skip their events once it is null.
     */
    public IDeviceLinkManager.IBindDeviceCallback bindCallback;

    // 是否靠系统ui去连接热点
    public volatile boolean systemSelect;
    // AddDeviceBiz增加USER_INVOKE_ERROR只处理一次
    public boolean userInvokeErrorHandled;
    // 初始化时是否直接改为系统选择热点
    public boolean useSystemSelect;

    // 回调
    public ApBindMode.ApBindListener apScanCallback = new ApBindMode.ApBindListener() {
        @Override
        public void onDeviceList(String productKey, String addressMac, List<DeviceInfo> deviceInfoList) {
            Ilog.i(TAG, "ApBindMode notDiscoverTargetAp mac: " + addressMac + " ,deviceInfoList: " + deviceInfoList);
            // The picker is shown only with fuzzy matching enabled.
            if (enableFuzzyMatch) {
                selectApDevice(deviceInfoList);
            }
        }

        @Override
        public void onDeviceFound(String productKey, String addressMac) {
            Ilog.i(TAG, "ApBindMode discoverTargetAp address: " + addressMac);
            // A single matched AP restarts provisioning, using that AP's MAC for the SSID prefix
            // and for connectToAp.
            bindToAp(productKey, addressMac);
        }
        @Override
        public void onNetworkAvailable(Network network) {
        }

        // When the helper reports the network unavailable, the bind switches to user-driven AP
        // connection.
        @Override
        public void onUnavailable() {
            //系统选择热点
            fallbackToSystemSelect();
        }

        @Override
        public void onConnectFailed() {
        }
    };

    /**
     * Leaves useSystemSelect and enableFuzzyMatch false.
     */
    public ApBindMode2(String linkType, WifiInfo wifiInfo) {
        this.wifiInfo = wifiInfo;
        this.linkType = linkType;
    }

    /**
     * With useSystemSelect true, initBindDevice starts in system-select mode. The first
     * SAP_NEED_USER_TO_CONNECT_DEVICE_AP then prompts the user instead of using apConnector.
     */
    public ApBindMode2(String linkType, WifiInfo wifiInfo, boolean useSystemSelect) {
        this.wifiInfo = wifiInfo;
        this.linkType = linkType;
        this.useSystemSelect = useSystemSelect;
    }

    /**
     * The argument order (WifiInfo, String, boolean) separates this constructor from the one
     * above, whose boolean sets useSystemSelect rather than enableFuzzyMatch.
     */
    public ApBindMode2(WifiInfo wifiInfo, String linkType, boolean enableFuzzyMatch) {
        this.wifiInfo = wifiInfo;
        this.linkType = linkType;
        this.enableFuzzyMatch = enableFuzzyMatch;
    }

    @Override
    public void action(DeviceInfo deviceInfo) {
        // Call setBindDeviceCallback before this, because the bindToAp reached from here hands the
        // current bindCallback to the SDK listener.
        initBindDevice(deviceInfo);
    }

    @Override
    public void notifyBindError(ILBindError bindError) {
        // Example: an onPreCheck failure followed by an onProvisionedResult error produces only
        // the first onBindError, because the second call finds the field null.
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
        // After this, the notify methods and the field-reading listener branches do nothing.
        // onProvisioning and the recover-WiFi branch still use the reference captured in
        // startAlsdkBind.
        bindCallback = null;
        if (apConnector != null) {
            apConnector.disconnectAp(false);
            apConnector = null;
        }
        AddDeviceBiz.getInstance().stopAddDevice();
    }

    /**
     * 停止配网并改为系统选择热点
     */
    public final void fallbackToSystemSelect() {
        // Stops the running SDK session before a new one is started. systemSelect is set before
        // bindToAp so that the new session's connect prompt takes the user branch in connectToAp.
        AddDeviceBiz.getInstance().stopAddDevice();
        systemSelect = true;
        // The empty MAC becomes this session's addressMac, so connectToAp later receives "". In
        // system-select mode connectToAp does not use it.
        bindToAp(deviceInfo.getModel(), "");
    }

    /**
     * 连接ap
     * @param addressMac mac地址
     */
    public final void connectToAp(String addressMac) {
        Ilog.d(TAG,"ApBindMode handleConnectAp addressMac: " + addressMac + ", isSystemSelect: " + systemSelect);
        // 手动选取热点
        if (systemSelect) {
            if (bindCallback != null) {
                bindCallback.onBindState(ILBindState.SAP_NEED_USER_TO_CONNECT_DEVICE_AP);
            }
        } else {
            // An empty MAC, for example after fallbackToSystemSelect, or an apConnector nulled by
            // stop() skips the connect.
            if (!TextUtils.isEmpty(addressMac) && apConnector != null) {
                apConnector.connectDevAp(deviceInfo.getModel(), addressMac, (ScanResult) null);
            }
        }
        // Reported in both modes, after the user prompt or after the connect attempt.
        if (bindCallback != null) {
            bindCallback.onBindState(ILBindState.BIND_STEP_DEVICE_CONNECT);
        }
    }

    public final void initBindDevice(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
        String productKey = deviceInfo.getModel();
        String address = deviceInfo.getAddress();
        apConnector = new ApBindMode(productKey, apScanCallback);
        Ilog.i(TAG,"ApBindMode initBindDevice: deviceInfo: " + deviceInfo + " wifiInfo: " + wifiInfo + " linkType: " + linkType);
        // This only sets the flag and never clears it. A systemSelect left true by an earlier
        // fallback carries into this bind until PROVISION_APP_TOKEN resets it.
        if (useSystemSelect) {
            systemSelect = true;
        }
        // Starts with the device's own address. Helper callbacks may later restart the bind with
        // another address.
        bindToAp(productKey, address);
    }

    public final void setProvisionApPrefix(String ssid) {
        Ilog.i(TAG,"ApBindMode doProvisionConfigParams ssid: " + ssid);
        // A new config is built on every bind. It holds only this SSID as the device AP prefix and
        // sets ignoreSoftAPRecoverWiFi.
        ProvisionConfigParams provisionConfigParams = new ProvisionConfigParams();
        provisionConfigParams.deviceApPrefixList = new ArrayList<>();
        provisionConfigParams.deviceApPrefixList.add(ssid);
        provisionConfigParams.ignoreSoftAPRecoverWiFi = true;
        ProvisionConfigCenter.getInstance().setProvisionConfiguration(provisionConfigParams);
    }

    /**
     * 选择ap设备
     * @param deviceInfoList 设备信息list
     */
    public final void selectApDevice(List<DeviceInfo> deviceInfoList) {
        Ilog.i(TAG,"ApBindMode handleUICheckAp deviceInfoList :" + deviceInfoList + " ,enableFuzzyMatch: " + enableFuzzyMatch);
        // Only the address and product key of each candidate reach the picker. An empty list still
        // goes to onBindApSelect.
        List<ApDeviceInfo> apDeviceInfos = new ArrayList<>();
        for (DeviceInfo deviceInfo : deviceInfoList) {
            ApDeviceInfo apDeviceInfo = new ApDeviceInfo();
            apDeviceInfo.setAddress(deviceInfo.getAddress());
            apDeviceInfo.setProductKey(deviceInfo.getModel());
            apDeviceInfos.add(apDeviceInfo);
        }
        // The picker answers through this callback. A choice restarts provisioning for that MAC.
        // Cancel stops the SDK and reports SAP_NEED_USER_TO_CANCEL but sends no final error.
        bindCallback.onBindApSelect(apDeviceInfos, new IApDeviceInfoCallback() {
            @Override
            public void onApDeviceSelect(ApDeviceInfo apDeviceInfo) {
                // A null selection changes nothing.
                if (apDeviceInfo != null) {
                    Ilog.i(TAG, "ApBindMode onBindApSelect apDeviceInfo :" + apDeviceInfo.getAddress());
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

    /**
     * 绑定ap
     * @param productKey 产品key
     * @param address mac地址
     */
    public final void bindToAp(String productKey, String address) {
        // The expected device AP SSID is derived from the product key and a MAC fragment through
        // Utils. It becomes the only AP prefix before the start.
        String ssid = Utils.getAPSSid(productKey, Utils.getSubMacAddress(address));
        setProvisionApPrefix(ssid);
        // deviceName is always "" from here. linkType and wifiInfo come from the instance fields.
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
        Ilog.i(TAG,"ApBindMode startALSDKBind   productKey " + productKey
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
        // The stored region id is text. An empty value leaves RegionInfo at its default, and a
        // non-numeric value makes Integer.parseInt throw NumberFormatException out of
        // startAlsdkBind.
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
                Ilog.i(TAG,"ApBindMode onPreCheck:isSuccess  " + isSuccess + " dcErrorCode " + dcErrorCode);
                // A failed pre-check becomes error code 1112 with the SDK subcode converted by
                // ILStringUtils.toInt. The whole DCErrorCode goes in as text.
                if (!isSuccess) {
                    ILBindError warpError = new ILBindError(1112,
                            ILStringUtils.toInt(dcErrorCode.subcode), String.valueOf(dcErrorCode));
                    notifyBindError(warpError);

                }
            }

            @Override
            public void onProvisionPrepare(int type) {
                Ilog.d(TAG,"ApBindMode onProvisionPrepare -->  prepareType: " + type);
                // 连接Wi-Fi
                if (type == 1) {
                    // Prepare type 1 is answered with the wifiInfo SSID and password. Other types
                    // get no reply here.
                    AddDeviceBiz.getInstance().toggleProvision(wifiInfo.ssid, wifiInfo.passWord, 0);
                }
            }

            @Override
            public void onProvisionStatus(ProvisionStatus status) {
                Ilog.i(TAG,"ApBindMode onProvisionStatus: onProvisionStatus -> " + status + " bindDeviceCallback" + String.valueOf(bindDeviceCallback));
                // 绑定UI交互 - 提示 ：手动连接目标ap
                if (status == ProvisionStatus.SAP_NEED_USER_TO_CONNECT_DEVICE_AP) {
                    // Uses the MAC this session started with.
                    connectToAp(addressMac);
                }
                if (status == ProvisionStatus.PROVISION_APP_TOKEN) {
                    // The field, not the captured callback, is read here, so the event is skipped
                    // once a final result or stop() has cleared it.
                    if (bindCallback != null) {
                        bindCallback.onBindState(ILBindState.BIND_STEP_CONNECT_NET);
                    }
                    // From this stage on, systemSelect is reset. A later bind on this instance
                    // then connects through the helper unless useSystemSelect or a fallback sets
                    // the flag again.
                    clearSystemSelect();
                }
                // 绑定UI交互 - 提示 ：手动恢复wifi
                if (status == ProvisionStatus.SAP_NEED_USER_TO_RECOVER_WIFI) {
                    // Uses the callback captured when this session started.
                    bindDeviceCallback.onBindState(ILBindState.SAP_NEED_USER_TO_RECOVER_WIFI);
                }

            }

            @Override
            public void onProvisioning() {
                Ilog.i(TAG,"ApBindMode onProvisioning: ");
                // Also uses the captured callback, so it runs even when the field is already null.
                bindDeviceCallback.onBinding();
            }

            @Override
            public void onProvisionedResult(boolean toBinding, com.aliyun.alink.business.devicecenter.api.add.DeviceInfo deviceInfo, DCErrorCode dcErrorCode) {
                Ilog.i(TAG,"ApBindMode onProvisionedResult: deviceInfo " + deviceInfo
                        + " dcErrorCode " + dcErrorCode + " success " + toBinding);

                if (dcErrorCode != null) {
                    // A USER_INVOKE_ERROR is absorbed once per instance. The first one calls
                    // fallbackToSystemSelect and returns. The flag is never reset, so a second
                    // one, even in a later bind, falls through as error 1106.
                    if (USER_INVOKE_ERROR_NAME.equals(dcErrorCode.codeName) && !userInvokeErrorHandled) {
                        Ilog.e(TAG,"ApBindMode USER_INVOKE_ERROR.");
                        userInvokeErrorHandled = true;
                        fallbackToSystemSelect();
                        return;
                    }

                    // Example: codeName "ProvisionTimeout" gives 1112, and any other code name
                    // gives 1106. Both carry the SDK subcode.
                    notifyBindError(new ILBindError(
                            PROVISION_TIMEOUT_ERROR.equals(dcErrorCode.codeName) ?
                                    1112
                                    : 1106,
                            ILStringUtils.toInt(dcErrorCode.subcode), String.valueOf(dcErrorCode)));

                } else {
                    // The SDK result parameter shadows this.deviceInfo here. Token, product key
                    // and device name are copied from the SDK result.
                    DeviceInfo device = new DeviceInfo();
                    device.setToken(deviceInfo.token);
                    device.setModel(deviceInfo.productKey);
                    device.setDeviceName(deviceInfo.deviceName);
                    // Without a network, success is posted 3000 ms later on the main-thread
                    // handler. If bindCallback is nulled first, the delayed notify does nothing.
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
        });
    }

    /**
     * 选择系统用户重置标识
     */
    public final void clearSystemSelect() {
        // The write only happens when the flag is set.
        if (systemSelect) {
            systemSelect = false;
        }
    }
}
