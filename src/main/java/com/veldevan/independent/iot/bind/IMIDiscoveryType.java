/*
 * Tags a found device with the channel that found it; the constants carry no data.
 */
package com.veldevan.independent.iot.bind;

/**
 * Which kind of discovery found a device to pair: the IoT platform's local discovery, the
 * device's own Wi-Fi access point (soft AP), or Bluetooth.
 */
public enum IMIDiscoveryType {
    AL_DEVICE,
    IMI_SOFT_AP_DEVICE,
    BLE_DEVICE
}
