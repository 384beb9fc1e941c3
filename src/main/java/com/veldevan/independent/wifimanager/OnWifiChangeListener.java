package com.veldevan.independent.wifimanager;

import java.util.List;

/**
 * Told with the whole merged list whenever a scan changes it.
 */
public interface OnWifiChangeListener {
    void onWifiChanged(List<IWifi> wifis);
}
