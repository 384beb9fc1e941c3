/*
 * Discovers devices in soft-AP mode by watching Wi-Fi scan results for network names that contain
 * the "imi_" marker. startDiscovery creates a Wi-Fi manager if none exists and registers a change
 * listener on it. Each scan list is parsed into DiscoveryDeviceInfo entries whose model and
 * address come from the network name. A matching network destroys and drops the manager, and so
 * does stop, so both work through the one mWifiManager field.
 */
package com.veldevan.independent.iot.bind.imiimpl;

import com.veldevan.comm.provider.ContextProvider;
import com.veldevan.independent.iot.bind.IDeviceDiscovery;
import com.veldevan.independent.iot.bind.IMIDiscoveryType;
import com.veldevan.link.telvelia.wifimanager.BaseWifiManager;
import com.veldevan.link.telvelia.wifimanager.IWifi;
import com.veldevan.link.telvelia.wifimanager.WifiManager;
import com.fentaria.loglib.Ilog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * @Description AP模式设备发现者
 */
public class APDeviceDiscovery implements IDeviceDiscovery {
    private static final String TAG = "APDeviceDiscovery";

    /**
     * Public and non-final, so callers can change the marker; it is matched anywhere in the SSID
     * with contains, not only at the start.
     */
    public String PREFIX = "imi_";

    private BaseWifiManager mWifiManager;

    @Override
    public void startDiscovery(int timeoutSec, final IDeviceDiscoveryListener listener) {
        // Reuses an existing manager. After a match or a stop the field is null again, so the next
        // call builds a fresh one.
        if (mWifiManager == null) {
            mWifiManager = (BaseWifiManager) WifiManager.create(ContextProvider.getContext());
        }
        mWifiManager.setOnWifiChangeListener(list -> {
            Ilog.i(TAG, "scanDevDiscoveryAP startScan onWifiChanged" + list.toString());

            List<DiscoveryDeviceInfo> discoveryDeviceInfos = new ArrayList<>();

            for (int i = 0; i < list.size(); i++) {
                IWifi wifi = list.get(i);
                String ssid = wifi.name();
                if (ssid.contains(PREFIX)) {
                    // Fields are taken by position: "imi_cam_A1B2" splits into [imi, cam, A1B2],
                    // giving model "cam" and address "A1B2". A name with fewer than three parts is
                    // logged and skipped.
                    String[] split = ssid.split("_");
                    if (split.length < 3) {
                        Ilog.e(TAG, "scanDevDiscoveryAP startScan ssid error ");
                        continue;
                    }
                    String model = split[1];
                    String address = split[2];
                    Ilog.i(TAG, "scanDevDiscoveryAP startScan onWifiChanged" + wifi.toString() + " split devInfo " + Arrays.toString(split));
                    DiscoveryDeviceInfo deviceInfo = new DiscoveryDeviceInfo(getDiscoveryType());
                    deviceInfo.setAddress(address);
                    deviceInfo.setModel(model);
                    discoveryDeviceInfos.add(deviceInfo);
                    /*
                     * AP模式扫描 结束
                     */
                    if (mWifiManager != null) {
                        // Scanning is torn down as soon as one device is found. Remaining entries
                        // of the same list are still parsed, and the null check keeps later
                        // matches from calling destroy again.
                        mWifiManager.destroy();
                    }
                    mWifiManager = null;
                }
            }
            // The listener hears only non-empty results, so scans with no matching network produce
            // no callback.
            if (discoveryDeviceInfos.size() > 0) {
                listener.onDeviceFound(getDiscoveryType(), discoveryDeviceInfos);
            }
        });
    }

    @Override
    public IMIDiscoveryType getDiscoveryType() {
        return IMIDiscoveryType.IMI_SOFT_AP_DEVICE;
    }

    @Override
    public void stop() {
        if (mWifiManager != null) {
            mWifiManager.destroy();
            mWifiManager = null;
        }
    }

}
