package com.veldevan.independent.wifimanager.connect;

/**
 * The network the phone is on: its name without quotes, address and signal.
 */
public class WifiInfo {
    private String name;
    private String ip;
    private String mac;
    private int rssi;

    public WifiInfo() {
    }

    public WifiInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    @Override
    public String toString() {
        return "WifiInfo{" +
                "name='" + name + '\'' +
                ", ip='" + ip + '\'' +
                ", rssi=" + rssi +
                '}';
    }
}
