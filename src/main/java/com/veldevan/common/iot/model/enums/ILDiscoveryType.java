/*
 * Passed as the discoveryType of IDeviceLinkManager.startDiscoveryDevice; the constants carry
 * nothing beyond their declared order.
 */
package com.veldevan.common.iot.model.enums;

/**
 * Which devices a discovery looks for: over BLE, on the wired/AP network, all of them, or the
 * devices that are reached directly on the local network (LOCAL_CONNECT).
 */
public enum ILDiscoveryType {
    BLE_DEVICE,
    WIRED_DEVICE,
    ALL_DEVICE,
    LOCAL_CONNECT
}
