/*
 * Receives only the changed key as a String, not the new value.
 */
package com.veldevan.common.iot.protocol.properties;

/**
 * Told the key of a device property whose value has changed.
 */
public interface PropertiesChangedListener<T> {

    void onStateChanged(String key);
}
