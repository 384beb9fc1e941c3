/*
 * Names the two binding modes; code that binds a device picks one constant.
 */
package com.veldevan.iot.constant;

/**
 * Where a newly bound device goes: into the user's home (the default room), or bound without a
 * home when the app runs without rooms.
 */
public enum ILDeviceBindHomeConfig {
    ILDeviceBindHomeConfigDefault,
    ILDeviceBindHomeConfigWithoutHome
}
