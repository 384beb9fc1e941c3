/*
 * Declares per-device thing control: building and destroying ILThing objects, reading and writing
 * properties, invoking services and getting event and property channel managers. Every
 * device-facing call is keyed by the device id string, and results come back through callbacks.
 */
package com.veldevan.iot.protocol;

import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.iot.protocol.event.EventChannelManager;
import com.veldevan.common.iot.protocol.properties.PropertiesChannelManager;
import com.veldevan.iot.model.ILThing;

import java.util.Map;

/**
 * <p>
 * IThing管理
 * </p>
 */

public interface IThingManager {

    // 设备管理方法
    public void destroyThing(ILThing thing);

    /**
     * Returns the ILThing synchronously, unlike the callback-based calls below.
     */
    public ILThing buildThing(String deviceId);

    public void clearLocalCache();

    public void getProperty(String propertyName, String deviceId, ILCallback<String> callback);

    public void updateProperty(String deviceId,Map<String, Object> properties,ILCallback<String> callback);

    public void getProperties(String deviceId,ILCallback<String> callback);

    void invokeService(String deviceId, String method, Map<String, Object> args, ILCallback<Object> callback);

    /**
     * Channel managers are looked up per device id.
     */
    EventChannelManager getEventsChannelManager(String deviceId)  ;


    PropertiesChannelManager getPropertiesChannelManager(String deviceId);

}
