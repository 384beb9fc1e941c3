/*
 * Implements the switching, scanning and list half of IWifiManager on the system service held in
 * manager and the wifis list kept by BaseWifiManager. Instances come only from create.
 */
package com.veldevan.link.telvelia.wifimanager;

import android.annotation.SuppressLint;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's Wi-Fi through the system WifiManager: switching, scanning, and the merged list of
 * scanned networks kept by BaseWifiManager.
 */
public class WifiManager extends BaseWifiManager {

    private WifiManager(Context context) {
        super(context);
    }

    public static IWifiManager create(Context context) {
        return new WifiManager(context);
    }

    @Override
    public boolean isOpened() {
        return manager != null && manager.isWifiEnabled();
    }

    @SuppressLint("MissingPermission")
    @Override
    public void openWifi() {
        // Each switch checks the current state first, so a repeated call does nothing. From
        // Android Q on, the system ignores setWifiEnabled for ordinary apps.
        if (manager != null && !manager.isWifiEnabled()) {
            manager.setWifiEnabled(true);
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    public void closeWifi() {
        if (manager != null && manager.isWifiEnabled()) {
            manager.setWifiEnabled(false);
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    public void scanWifi() {
        if (manager != null) {
            // Only asks the system to scan; the results arrive later.
            manager.startScan();
        }
    }

    @Override
    public List<IWifi> getWifi() {
        if (wifis == null) {
            return new ArrayList<>();
        }
        // Copied while holding the list's lock. The caller owns the copy, and later changes to
        // wifis do not show in it.
        synchronized (wifis) {
            return new ArrayList<>(wifis);
        }
    }
}
