/*
 * Holds string keys that label scan-to-add device type records and device add and bind failure
 * information; it only declares constants.
 */
package com.veldevan.iotplan.aliyun.utils;

public final class BindConstants {

    /**
     * 扫码添加设备类型记录
     */
    public static final String bindDev_AddDeviceType = "BindDev_AddDeviceType";

    /**
     * 添加设备失败信息
     */
    public static final String bindDev_AddDeviceError = "BindDev_AddDeviceError";

    /**
     * 绑定设备失败信息
     */
    public static final String bindDev_BindDeviceError = "BindDev_BindDeviceError";
}
