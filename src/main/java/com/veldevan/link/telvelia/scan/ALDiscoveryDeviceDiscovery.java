/*
 * Finds devices on the local network and through device soft-AP hotspots using the Aliyun
 * device-center SDK, then reports them to an IDeviceDiscoveryListener as DiscoveryDeviceInfo.
 * startDiscovery first stores a provisioning configuration that holds the hotspot prefix, then
 * starts discovery for every DiscoveryType. On each discovery callback it rereads the full LAN
 * device list, converts each entry, drops the ones that fail, and reports the rest. stop ends
 * discovery through the same LocalDeviceMgr singleton.
 */
package com.veldevan.link.telvelia.scan;

import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;
import com.aliyun.alink.business.devicecenter.api.config.ProvisionConfigCenter;
import com.aliyun.alink.business.devicecenter.api.config.ProvisionConfigParams;
import com.aliyun.alink.business.devicecenter.api.discovery.DiscoveryType;
import com.aliyun.alink.business.devicecenter.api.discovery.LocalDeviceMgr;
import com.veldevan.common.application.BaseApp;
import com.veldevan.common.iot.model.enums.ILDiscoveryType;
import com.veldevan.common.protocol.IDeviceTransformBean;
import com.veldevan.link.telvelia.scan.impl.ALScanDeviceTransform;
import com.veldevan.link.telvelia.scan.impl.DiscoveryDeviceInfo;
import com.fentaria.loglib.Ilog;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class ALDiscoveryDeviceDiscovery implements IDeviceDiscovery {

    private static final String TAG = "ALDiscoveryDeviceDiscovery";
    public String PREFIX ;//设备热点名称前缀

    private IDeviceTransformBean<DeviceInfo> mIDeviceTransformBean;

    public ALDiscoveryDeviceDiscovery(String prefix) {
        PREFIX = prefix;
        mIDeviceTransformBean = new ALScanDeviceTransform();
    }

    @Override
    public ILDiscoveryType getDiscoveryType() {
        return ILDiscoveryType.WIRED_DEVICE;
    }

    @Override
    public void startDiscovery(int timeoutMsec, final IDeviceDiscoveryListener listener) {
        // 扫描数据类型集合，自定义。
        EnumSet<DiscoveryType> discoveryTypeSet = EnumSet.allOf(DiscoveryType.class);
        discoveryTypeSet.add(DiscoveryType.SOFT_AP_DEVICE);

        ProvisionConfigParams provisionConfigParams = new ProvisionConfigParams();
        provisionConfigParams.deviceApPrefixList = new ArrayList<>();
        provisionConfigParams.deviceApPrefixList.add(PREFIX);
        provisionConfigParams.ignoreSoftAPRecoverWiFi = true;
        // The configuration is stored in the ProvisionConfigCenter singleton before discovery
        // starts, so the prefix list is already in place when discovery begins.
        ProvisionConfigCenter.getInstance().setProvisionConfiguration(provisionConfigParams);
        LocalDeviceMgr.getInstance().startDiscovery(BaseApp.getContext(), discoveryTypeSet, null, (discoveryType, deviceInfoList) -> {
            // The callback's own list is only logged; each callback reports the whole current LAN
            // list, which can repeat devices already reported.
            List<DeviceInfo> deviceInfos = LocalDeviceMgr.getInstance().getLanDevices();
            Ilog.d(TAG, "startScan onDeviceFound"+deviceInfoList+" lanDevices "+deviceInfos);

            List<DiscoveryDeviceInfo> devices = new ArrayList<>();
            for (DeviceInfo deviceInfo :deviceInfos) {
                DiscoveryDeviceInfo device = null;
                try {
                    // A failed or null conversion skips only that entry; the cast assumes
                    // DiscoveryDeviceInfo, and a ClassCastException is caught like any other
                    // failure.
                    device = (DiscoveryDeviceInfo) mIDeviceTransformBean.doTransform(deviceInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                    Ilog.e(TAG,"DeviceInfo doTransform failed.");
                }
                if (device == null) {
                    continue;
                }
                devices.add(device);
            }
            // The listener is called only when at least one device converted.
            if (!devices.isEmpty()) {
                listener.onDeviceFound(getDiscoveryType(),devices);
            }
        });
    }

    @Override
    public void stop() {
        LocalDeviceMgr.getInstance().stopDiscovery();
    }
}
