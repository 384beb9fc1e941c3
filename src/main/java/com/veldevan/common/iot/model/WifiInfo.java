/*
 * Callers read and write the public fields directly, since there are no accessors. Because the
 * class is Serializable with no declared serialVersionUID, its stream ID is computed from the
 * class shape, and all four fields, the password included, go into the serialized form.
 */
package com.veldevan.common.iot.model;

import java.io.Serializable;

/**
 * The Wi-Fi network a device is to join: name, password, access point MAC and band. Passed
 * between the binding screens as a Serializable extra.
 */
public class WifiInfo implements Serializable {

    public String ssid;
    public String passWord;
    public String bssid;
    public boolean is5Ghz;

    /**
     * The password is left out so it never lands in a log.
     */
    @Override
    public String toString() {
        return "WifiInfo{" +
                "ssid='" + ssid + '\'' +
                ", bssid='" + bssid + '\'' +
                ", is5Ghz=" + is5Ghz +
                '}';
    }
}
