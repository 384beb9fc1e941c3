package com.veldevan.link.telvelia.blemanager.itemunit;

/**
 * A BLE device seen in a scan or connected: its name, address, signal, and the identifier the
 * manager knows it by (its address).
 */
public class BLEDeviceItem {
    public String name;
    public String mac;
    public int rssi;
    public String identifier;

    public BLEDeviceItem(String name, String mac, int rssi) {
        this.name = name;
        this.mac = mac;
        this.rssi = rssi;
        this.identifier = mac;
    }

    @Override
    public String toString() {
        return "BLEDeviceItem{name='" + name + "', mac='" + mac + "', rssi=" + rssi + '}';
    }
}
