/*
 * Declares add and remove operations for two kinds of listeners, CommDataListener and
 * DeviceListener.
 */
package com.fentaria.link;

public interface ListenerRegistry {
    void addCommDataListener(CommDataListener listener);

    void removeCommDataListener(CommDataListener listener);

    void addDeviceListener(DeviceListener listener);

    void removeDeviceListener(DeviceListener listener);
}
