/*
 * Gives one shared instance that stores the API version, hands the context to DevManager in init,
 * and passes every device lookup by iotId straight to DevManager.
 */
package com.veldevan.iotplan.aliyun.ipc;

import android.content.Context;

import com.veldevan.iotplan.aliyun.ipc.devmodel.DevManager;
import com.veldevan.iotplan.aliyun.ipc.devmodel.IPCDevice;

/**
 * Entry to the cameras on the Aliyun IoT platform: init once with the app context and the API
 * version, then get a device by iotId (kept and reused while valid).
 */
public final class IPCManager {
    private static final IPCManager INSTANCE = new IPCManager();

    /**
     * Starts at 2.0.0 and is volatile, so a version set by init on one thread is seen by
     * getVersion on any other; a null argument to init keeps the current value.
     */
    private volatile String version = "2.0.0";

    private IPCManager() {
    }

    public static IPCManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String version) {
        if (version != null) {
            this.version = version;
        }
        // The application context is used when there is one, otherwise the given context itself; a
        // null context is passed on as null.
        DevManager.getDevManager().init(context == null ? null : context.getApplicationContext() != null
                ? context.getApplicationContext() : context);
    }

    public String getVersion() {
        return version;
    }

    public IPCDevice getDevice(String iotId) {
        return DevManager.getDevManager().getIPCDevice(iotId);
    }
}
