package com.veldevan.wearable.core.bl.bean;

/**
 * 设备连接参数
 */
public class WDConnectParams {
}
