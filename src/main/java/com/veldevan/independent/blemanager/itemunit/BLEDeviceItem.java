/*
 * Holds one scanned device in mutable public fields; toString prints name, mac and rssi but leaves
 * identifier out.
 */
package com.veldevan.independent.blemanager.itemunit;

/**
 * A Bluetooth LE device found by a scan: its name, address, signal strength and the identifier
 * the BLE managers know it by (its address).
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
        // identifier starts out equal to mac, but both are independent public fields, so changing
        // one later leaves the other as it was.
        this.identifier = mac;
    }

    @Override
    public String toString() {
        return "BLEDeviceItem{name='" + name + "', mac='" + mac + "', rssi=" + rssi + '}';
    }
}
