package com.veldevan.media.localcamera.bean;

import java.io.Serializable;

/**
 * A camera reached on the LAN: its id, model, address and password.
 */
public class LocalDeviceInfo implements Serializable {
    private String deviceId;
    private String model;
    private String ip;
    private int port;
    private String password;
    private String name;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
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

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "LocalDeviceInfo{deviceId='" + deviceId + "', model='" + model + "', ip='" + ip + "', port=" + port + '}';
    }
}
