/*
 * Each implementation performs one conversion, with T fixed to the source type it reads.
 */
package com.veldevan.common.protocol;

import com.veldevan.common.model.DeviceInfo;

/**
 * Turns a source object of type T (e.g. a device found by a scan) into a DeviceInfo.
 */
public interface IDeviceTransformBean<T> {

    DeviceInfo doTransform(T data);
}
