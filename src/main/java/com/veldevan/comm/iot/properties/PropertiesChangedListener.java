/*
 * Notified with the string key of a property whose stored value changed.
 */
package com.veldevan.comm.iot.properties;

public interface PropertiesChangedListener<T> {

        void onStateChanged(String key);

}
