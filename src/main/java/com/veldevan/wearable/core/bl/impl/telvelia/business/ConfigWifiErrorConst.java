/*
 * Error codes a device reports when Wi-Fi configuration fails, with one prebuilt exception per
 * code; the helper passes that exception to its listener when an ACK carries the matching state.
 */
package com.veldevan.wearable.core.bl.impl.telvelia.business;

import com.veldevan.wearable.core.bl.auth.BleAuthException;

public final class ConfigWifiErrorConst {
    /** 配网失败 蓝牙连接wifi失败*/
    public final static int CONNECT_WIFI_FAIL = 15;
    /** 配网失败 WiFi密码错误*/
    public final static int WIFI_PWD_ERROR = 16;

    public final static BleAuthException EXC_ERROR_WIFI_INFO_ERROR = new BleAuthException("wifi info error",
            ConfigWifiErrorConst.WIFI_PWD_ERROR);
    public final static BleAuthException EXC_ERROR_CONNECT_WIFI_FAIL = new BleAuthException("connect wifi fail",
            ConfigWifiErrorConst.CONNECT_WIFI_FAIL);

}
