/*
 * Runs a local Aliyun device scan and reports what it finds. The scan is set up to pick up soft-AP
 * devices whose AP name matches the prefix given to the constructor. Each found DeviceInfo is
 * converted to a DiscoveryDeviceInfo through ALScanDeviceTransform, and each batch goes to the
 * caller's listener. The provisioning configuration is applied before the scan starts, and stop()
 * ends the scan through the same LocalDeviceMgr singleton.
 */
package com.veldevan.iotplan.aliyun.iot.bind.scan;

import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;
import com.aliyun.alink.business.devicecenter.api.config.ProvisionConfigCenter;
import com.aliyun.alink.business.devicecenter.api.config.ProvisionConfigParams;
import com.aliyun.alink.business.devicecenter.api.discovery.DiscoveryType;
import com.aliyun.alink.business.devicecenter.api.discovery.LocalDeviceMgr;
import com.veldevan.comm.BaseApplication;
import com.veldevan.independent.bean.IDeviceTransformBean;
import com.veldevan.independent.iot.bind.IDeviceDiscovery;
import com.veldevan.independent.iot.bind.IMIDiscoveryType;
import com.veldevan.independent.iot.bind.imiimpl.DiscoveryDeviceInfo;
import com.veldevan.iotplan.aliyun.iot.ALScanDeviceTransform;
import com.fentaria.loglib.Ilog;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * 该 Discovery 只针对阿里发现设备的逻辑
 */
public class ALDiscoveryDeviceDiscovery implements IDeviceDiscovery {

    private static final String TAG = "ALDiscoveryDeviceDiscovery";
    public String PREFIX = "";

    private IDeviceTransformBean<DeviceInfo> mIDeviceTransformBean;

    /**
     * PREFIX is read again on every startDiscovery call, so changing this public field affects
     * later scans but not one already running.
     */
    public ALDiscoveryDeviceDiscovery(String PREFIX) {
        this.PREFIX = PREFIX;
        mIDeviceTransformBean = new ALScanDeviceTransform();
    }


    @Override
    public void startDiscovery(int duration, IDeviceDiscovery.IDeviceDiscoveryListener deviceDiscoveryListener) {
        EnumSet<DiscoveryType> discoveryTypeEnumSet = EnumSet.allOf(DiscoveryType.class);
        discoveryTypeEnumSet.add(DiscoveryType.SOFT_AP_DEVICE);
        ProvisionConfigParams provisionConfigParams = new ProvisionConfigParams();
        provisionConfigParams.deviceApPrefixList = new ArrayList<>();
        // The list holds exactly one prefix, so only that AP name prefix is configured for soft-AP
        // matching.
        provisionConfigParams.deviceApPrefixList.add(PREFIX);
        provisionConfigParams.ignoreSoftAPRecoverWiFi = true;

        ProvisionConfigCenter.getInstance().setProvisionConfiguration(provisionConfigParams);  //放到扫描之前
        // Each callback builds a fresh result list from only that callback's devices. A null
        // device list is treated as empty, so the listener still receives an empty list. Results
        // are always tagged AL_DEVICE, whatever discoveryType the SDK passes in.
        LocalDeviceMgr.getInstance().startDiscovery(BaseApplication.getAppContext(), discoveryTypeEnumSet, null, (discoveryType, deviceInfoList) -> {
            Ilog.d(TAG, "startScan onDeviceFound" + deviceInfoList);
            List<DiscoveryDeviceInfo> DiscoveryDeviceInfos = new ArrayList<>();
            for (DeviceInfo deviceInfo : deviceInfoList == null ? new ArrayList<DeviceInfo>() : deviceInfoList) {
                // The transform result is cast to DiscoveryDeviceInfo, and null results are
                // skipped. The list handed to the listener can therefore be shorter than
                // deviceInfoList; for example, 3 found devices with 1 untransformable gives 2
                // entries.
                DiscoveryDeviceInfo DiscoveryDeviceInfo = (DiscoveryDeviceInfo) mIDeviceTransformBean.doTransform(deviceInfo);
                if (DiscoveryDeviceInfo == null) {
                    continue;
                }
                DiscoveryDeviceInfos.add(DiscoveryDeviceInfo);
            }
            deviceDiscoveryListener.onDeviceFound(getDiscoveryType(), DiscoveryDeviceInfos);
        });
    }

    @Override
    public IMIDiscoveryType getDiscoveryType() {
        return IMIDiscoveryType.AL_DEVICE;
    }

    @Override
    public void stop() {
        // Stops the scan on the shared LocalDeviceMgr instance rather than on anything owned by
        // this object.
        LocalDeviceMgr.getInstance().stopDiscovery();
    }
}
