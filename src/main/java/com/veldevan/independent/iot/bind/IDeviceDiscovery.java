package com.veldevan.independent.iot.bind;

import com.veldevan.independent.iot.bind.imiimpl.DiscoveryDeviceInfo;

import java.util.List;

/**
 * A discovery source for devices waiting to be bound; getDiscoveryType tags every result it
 * reports.
 */
public interface IDeviceDiscovery {
    /**
     * 返回发现者的种类
     */
    IMIDiscoveryType getDiscoveryType();

    /**
     * 开始扫描 (内部自动生成并监听wifi变化，进行结果匹配)
     *
     * @param timeoutSec        超时时间 单位s
     * @param deviceInfoListener 监听返回发现的设备
     */
    void startDiscovery(int timeoutSec, IDeviceDiscoveryListener deviceInfoListener);

    /**
     * Ends a scan started by startDiscovery.
     */
    void stop();

    /**
     * 设备发现监听器
     */
    interface IDeviceDiscoveryListener {
        /**
         * 监听返回发现的设备
         *
         * @param type             类型
         * @param deviceInfoList DiscoveryDeviceInfo list
         */
        void onDeviceFound(IMIDiscoveryType type, List<DiscoveryDeviceInfo> deviceInfoList);
    }
}
