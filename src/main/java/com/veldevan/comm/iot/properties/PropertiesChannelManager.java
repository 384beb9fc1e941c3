/*
 * Registers listeners for incoming property messages; BaseDeviceProperties treats each message's
 * first argument as a property key.
 */
package com.veldevan.comm.iot.properties;

public interface PropertiesChannelManager {

    void registerListener(IPropertiesMsgListener listener);

    void unRegisterListener(IPropertiesMsgListener listener);

    interface IPropertiesMsgListener {

        void onCommand(String deviceId, Object cmdMsg);
    }

}
