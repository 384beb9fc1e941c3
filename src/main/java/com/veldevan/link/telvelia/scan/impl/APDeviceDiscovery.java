/*
 * Finds devices by watching Wi-Fi scan results rather than by a direct probe. startDiscovery
 * creates a wifi manager on demand and registers a listener on it. Each SSID that contains PREFIX
 * is split on underscores, and its second and third pieces become the model and the address of a
 * WIRED_DEVICE DiscoveryDeviceInfo. The first match destroys the manager and nulls the field, so
 * further results need another startDiscovery call, and stop() does the same teardown.
 */
package com.veldevan.link.telvelia.scan.impl;

import com.veldevan.common.application.BaseApp;
import com.veldevan.common.iot.model.enums.ILDiscoveryType;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.link.telvelia.scan.IDeviceDiscovery;
import com.veldevan.link.telvelia.wifimanager.BaseWifiManager;
import com.veldevan.link.telvelia.wifimanager.IWifi;
import com.veldevan.link.telvelia.wifimanager.OnWifiChangeListener;
import com.veldevan.link.telvelia.wifimanager.WifiManager;
import com.fentaria.loglib.Ilog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class APDeviceDiscovery implements IDeviceDiscovery {

    private static final String TAG = "APDeviceDiscovery";

    /**
     * The prefix is matched with contains, so it may appear anywhere in the SSID, not only at the
     * start.
     */
    public String PREFIX = "imi_";

    /**
     * Created in startDiscovery and set back to null after destroy; null means no manager is held.
     */
    private BaseWifiManager mWifiManager;



    @Override
    public ILDiscoveryType getDiscoveryType() {
        return ILDiscoveryType.WIRED_DEVICE;
    }

    @Override
    public void startDiscovery(int timeoutMillis, final IDeviceDiscoveryListener discoveryListener) {
        // A manager left over from an earlier call that had no match and no stop() is reused.
        if (mWifiManager == null) {
            mWifiManager = (BaseWifiManager) WifiManager.create(BaseApp.getContext());
        }
        mWifiManager.setOnWifiChangeListener(new OnWifiChangeListener() {
            @Override
            public void onWifiChanged(List<IWifi> wifiList) {
                //过滤 wifi
                Ilog.i(TAG, "scanDevDiscoveryAP startScan onWifiChanged" + wifiList.toString());
                List<DiscoveryDeviceInfo> deviceInfos = new ArrayList<>();
                IWifi wifi;
                String name, mac;
                for (int i = 0; i < wifiList.size(); i++) {
                    wifi = wifiList.get(i);
                    name = wifi.name();
                    if (name.contains(PREFIX)) {
                        // Pieces are counted from the start of the SSID, not from the prefix. For
                        // example, "imi_pk1_A1B2C3" gives model "pk1" and address "A1B2C3", while
                        // "imi_x" has only two pieces and is skipped.
                        String[] split = name.split("_");
                        if (split.length < 3) {
                            Ilog.e(TAG, "scanDevDiscoveryAP startScan ssid error ");
                            continue;
                        }
                        String pk = split[1];
                        mac = split[2];
                        Ilog.i(TAG, "scanDevDiscoveryAP startScan onWifiChanged" + wifi.toString() + " split devInfo " + Arrays.toString(split));
                        DiscoveryDeviceInfo deviceInfo = new DiscoveryDeviceInfo(getDiscoveryType());
                        deviceInfo.setAddress(mac);
                        deviceInfo.setModel(pk);
                        deviceInfos.add(deviceInfo);
                        //发现设备就暂时停止扫描 wifi
                        if (mWifiManager != null) {
                            mWifiManager.destroy();
                            mWifiManager = null;
                        }
                    }
                }
                // A list with no match produces no callback at all.
                if (deviceInfos.size() > 0) {
                    discoveryListener.onDeviceFound(getDiscoveryType(), deviceInfos);
                }
            }
        });
    }

    @Override
    public void stop() {
        // A second call finds the field null and does nothing.
        if (mWifiManager != null) {
            mWifiManager.destroy();
            mWifiManager = null;
        }
    }


}
