/*
 * Lazily created process-wide manager. Its onImiFactory gives ImiFactoryManager a new
 * PlugDeviceProFactory on each call, so every device gets a PlugDeviceProperties205 object.
 */
package com.veldevan.imihome.plugbasesdk.manager;

import com.veldevan.comm.ImiFactory;
import com.veldevan.comm.manager.ImiFactoryManager;
import com.veldevan.imihome.plugbasesdk.BasePlugDeviceProperties;
import com.veldevan.imihome.plugbasesdk.factory.PlugDeviceProFactory;

public class PlugPropertiesManager extends ImiFactoryManager<BasePlugDeviceProperties> {

    public static final String ON = "on";
    public static final String OFF = "off";


    private static volatile PlugPropertiesManager instance = null;

    public static PlugPropertiesManager get() {

        // Locking on every call guarantees a single instance even when several threads call get at
        // once.
        synchronized (PlugPropertiesManager.class) {
            if (instance == null) {
                instance = new PlugPropertiesManager();
            }
        }

        return instance;
    }

    @Override public ImiFactory onImiFactory() {
        return new PlugDeviceProFactory();
    }
}
