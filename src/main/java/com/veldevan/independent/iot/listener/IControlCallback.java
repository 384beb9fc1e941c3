package com.veldevan.independent.iot.listener;

/**
 * The callback handed to ICommDeviceListManager.queryDev; the device list managers of the tree
 * take it without calling it back, so it declares nothing.
 */
public interface IControlCallback {
}
