package com.veldevan.independent.bean;

/**
 * Whether a device is connected (status) and since when, as the older device managers report it;
 * the same data as the platform's DeviceLinkStatus.
 */
public class DeviceLinkStatus extends com.veldevan.common.iot.model.DeviceLinkStatus {
}
