/*
 * Lazily creates one shared instance, taking the class lock on every call; the class holds no
 * state.
 */
package com.veldevan.comm.iot.properties;

public class PropertiesManager {

    private static volatile PropertiesManager instance;

    public static PropertiesManager get() {
        synchronized (PropertiesManager.class) {
            if (instance == null) {
                instance = new PropertiesManager();
            }
        }
        return instance;
    }


}
