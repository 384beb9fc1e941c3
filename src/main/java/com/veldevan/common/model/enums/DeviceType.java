/*
 * Other comes before GATEWAY, so Other's ordinal is 7 and GATEWAY's is 8.
 */
package com.veldevan.common.model.enums;

/**
 * Kind of a device. Ordinals are written into DeviceInfo parcels, so new constants belong at the
 * end.
 */
public enum DeviceType {
    CAMERA,//摄像头
    SPEAKER,//音响
    GATEWAY_CAMERA,//带网关摄像头
    WEAR,//穿戴
    DOORBELL,//门铃
    DOOR,//门锁
    ZIGBEE,//zigbee设备
    Other,
    GATEWAY//网关
}
