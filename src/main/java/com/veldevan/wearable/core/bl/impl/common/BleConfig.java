/*
 * Mutable global BLE connect settings: timeout in seconds and force-reconnect flag.
 */
package com.veldevan.wearable.core.bl.impl.common;

public class BleConfig {
    public static int timeoutInSeconds = 8;
    public static boolean forceReconnect = true;

}
