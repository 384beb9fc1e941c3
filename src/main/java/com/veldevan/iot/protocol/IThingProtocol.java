package com.veldevan.iot.protocol;

import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelEventCallback;

import java.util.Map;

/**
 *
 * 协议接口
 */

public interface IThingProtocol {

    /**
     * 获取状态
     *  获取属性接口 一口气获取所有数据。
     * @param callback
     */
    void getStatus(IPanelCallback callback);

    /**
     * 获取属性
     *  获取属性接口 一口气获取所有数据。
     * @param callback
     */
    void getProperties(IPanelCallback callback);

    /**
     * Calls a named service with no arguments; setProperties is the way to pass values.
     */
    void invokeService(String service,IPanelCallback callback);

    /**
     * 设置属性
     *
     * @param properties
     * @param callback
     */
    void setProperties(Map<String, Object> properties, IPanelCallback callback);

    /**
     * 订阅事件回调
     *
     * @param panelEventCallback 事件回调
     * @param callback           操作回调
     */
    void subAllEvent(IPanelEventCallback panelEventCallback, IPanelCallback callback);
}
