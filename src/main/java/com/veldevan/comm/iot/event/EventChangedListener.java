/*
 * Callback notified with the key of an event state that changed.
 */
package com.veldevan.comm.iot.event;

public interface EventChangedListener {
    void onStateChanged(String key);
}
