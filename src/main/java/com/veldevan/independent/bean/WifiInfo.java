/*
 * A Serializable record of Wi-Fi settings: SSID, password, mode and a 5 GHz flag, which is the
 * only field given accessors.
 */
package com.veldevan.independent.bean;

import java.io.Serializable;

public class WifiInfo implements Serializable {

    @Override
    public String toString() {
        return "WifiInfo{" +
                "ssid='" + ssid + '\'' +
                ", passWord='" + passWord + '\'' +
                ", mode='" + mode + '\'' +
                ", is5Ghz=" + is5Ghz +
                '}';
    }

    /**
     * These fields are public, so callers can read and write them directly without accessors.
     */
    public String ssid;
    public String passWord;
    public String mode;
    public boolean is5Ghz;

    public boolean is5Ghz() {
        return is5Ghz;
    }

    public void set5Ghz(boolean is5ghz) {
        is5Ghz = is5ghz;

    }
}
