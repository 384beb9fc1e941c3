/*
 * Plain mutable holder for one LAN device whose identity in collections rests only on ip and port;
 * the MAC, ids and names are descriptive and can be set or changed freely.
 */
package com.veldevan.link.lancomm.data;

import java.util.Objects;

/**
 * A device found on the local network: where it answers and what it says it is.
 */
public class Device {
    private String ip;
    private int port;
    private String mac;
    private String deviceId;
    private String productKey;
    private String deviceName;
    private String name;

    public Device() {
    }

    /**
     * Leaves every other field null until set.
     */
    public Device(String ip, int port) {
        this.ip = ip;
        this.port = port;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getProductKey() {
        return productKey;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Two entries are the same device when they answer at the same address and port.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Device)) return false;
        Device device = (Device) o;
        // MAC, ids and names are ignored, so a set keeps the first entry seen for an address; a
        // null ip equals only another null ip.
        return port == device.port && Objects.equals(ip, device.ip);
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, so equal devices hash alike; changing ip or
        // port while a device sits in a hash set or as a map key loses it there.
        return Objects.hash(ip, port);
    }

    @Override
    public String toString() {
        // deviceId and name are left out.
        return "Device{" +
                "ip='" + ip + '\'' +
                ", port=" + port +
                ", mac='" + mac + '\'' +
                ", productKey='" + productKey + '\'' +
                ", deviceName='" + deviceName + '\'' +
                '}';
    }
}
