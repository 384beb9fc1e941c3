package com.veldevan.wearable.core.bl.bean;

/**
 * 将扫描到的 {@link com.veldevan.wearable.core.bl.bean.WDConnectDevInfo} 转换成目标设备类型
 */
public interface ITransformBean<T> {


    /**
     * 将目标设备类型转换 {@link com.veldevan.wearable.core.bl.bean.WDConnectDevInfo}
     *
     * @param tConnectDevInfo 转换目标设备
     * @return 基础的目标设备连接信息(BLE connectInfo)
     */
    WDConnectDevInfo to(T tConnectDevInfo);

    /**
     * 将基础的  {@link com.veldevan.wearable.core.bl.bean.WDConnectDevInfo} 设备类型
     *
     * @param devConnectInfo 准备转换的 设备类型
     * @return 转换后的目标设备
     */
    T from(WDConnectDevInfo devConnectInfo);
}
