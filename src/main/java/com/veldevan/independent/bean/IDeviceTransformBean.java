/*
 * Contract for converting a value of any source type T into a DeviceInfo.
 */
package com.veldevan.independent.bean;

import com.veldevan.comm.bean.DeviceInfo;

public interface IDeviceTransformBean<T> {

    /**
     * 数据转换处理
     *
     * @param data 数据
     */
    DeviceInfo doTransform(T data);
}
