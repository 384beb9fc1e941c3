/*
 * Holds a bind token together with a product key and a device name, all as public fields.
 */
package com.veldevan.iotplan.aliyun.iot.bean;

public class IMIBindDeviceInfo {
    public String token;
    public String product_key;
    public String device_name;
}
