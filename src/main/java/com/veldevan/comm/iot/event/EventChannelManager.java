/*
 * Registers listeners that receive device events as a device id, an event name and a payload.
 */
package com.veldevan.comm.iot.event;

public interface EventChannelManager {

    void registerListener(IEventsMsgListener listener);

    void unRegisterListener(IEventsMsgListener listener);

    interface IEventsMsgListener {
        void onCommand(String deviceId, String eventName, Object payload);

    }
}
