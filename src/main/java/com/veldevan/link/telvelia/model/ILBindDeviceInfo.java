/*
 * Holds the token, product key and device name of a device to bind, all null until set.
 */
package com.veldevan.link.telvelia.model;

/**
 * Plain holder with public fields; the snake_case names match the wire keys.
 */
public class ILBindDeviceInfo {
    public String token;
    public String product_key;
    public String device_name;
}
