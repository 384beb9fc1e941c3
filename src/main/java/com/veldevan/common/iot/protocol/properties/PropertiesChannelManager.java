/*
 * Has the same register/unregister shape as EventChannelManager, but each push arrives as a device
 * id and the raw command message text.
 */
package com.veldevan.common.iot.protocol.properties;

/**
 * The channel on which a device pushes its property changes.
 */
public interface PropertiesChannelManager {

    void registerListener(IPropertiesMsgListener listener);

    void unRegisterListener(IPropertiesMsgListener listener);

    interface IPropertiesMsgListener {

        void onCommand(String deviceId, String cmdMsg);
    }
}
