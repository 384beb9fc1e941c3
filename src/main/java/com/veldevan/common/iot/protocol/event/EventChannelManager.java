/*
 * Listeners added with registerListener get each event as a device id, an event name and an
 * untyped payload; unRegisterListener removes a listener.
 */
package com.veldevan.common.iot.protocol.event;

/**
 * The channel on which a device pushes its events.
 */
public interface EventChannelManager {

    void registerListener(IEventsMsgListener listener);

    void unRegisterListener(IEventsMsgListener listener);

    interface IEventsMsgListener {
        void onCommand(String deviceId, String eventName, Object payload);
    }
}
