/*
 * Keeps a process-wide cache of IPCDevice objects keyed by iotId. init must be called with a
 * Context first, because every new IPCDevice is built with the stored context. Both getters reuse
 * a cached device while its isValid() returns true, and otherwise build and store a replacement.
 */
package com.veldevan.iotplan.aliyun.ipc.devmodel;

import android.content.Context;

import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;

import java.util.HashMap;
import java.util.Map;

public class DevManager {

    private Context context;

    private DevManager() {

    }

    public static DevManager getDevManager() {
        return PanelDeviceHolder.devManager;
    }

    /**
     * The JVM initialises the holder class only on the first getDevManager call, which makes
     * creating the singleton lazy and done once.
     */
    private static class PanelDeviceHolder {
        private static final DevManager devManager = new DevManager();
    }

    private Map<String, IPCDevice> deviceList = new HashMap<>();

    public void init(Context context) {
        this.context = context;
    }

    /**
     * 返回缓存的设备，失效或不存在时新建
     */
    public IPCDevice getIPCDevice(String iotId) {
        if (deviceList != null) {
            if (!deviceList.isEmpty()) {
                if (deviceList.containsKey(iotId)) {
                    IPCDevice iPanelDevice = deviceList.get(iotId);
                    // An invalid cached device is replaced under the same iotId, and the caller
                    // receives the new instance.
                    if (!iPanelDevice.isValid()) {
                        deviceList.remove(iotId);
                        iPanelDevice = new IPCDevice(context, iotId);
                        deviceList.put(iotId, iPanelDevice);
                    }
                    return iPanelDevice;
                }
            }
        } else {
            deviceList = new HashMap<>();
        }
        // Reached when the map was null, empty or lacked the iotId; in each case a device is
        // created and cached.
        IPCDevice iPanelDevice = new IPCDevice(context, iotId);
        deviceList.put(iotId, iPanelDevice);
        return iPanelDevice;
    }

    /**
     * 返回缓存的设备，失效或不存在时新建；缓存有效时直接回调成功
     */
    public IPCDevice getIPCDevice(String iotId, IPanelCallback iPanelCallback) {

        if (deviceList != null) {
            if (!deviceList.isEmpty()) {
                if (deviceList.containsKey(iotId)) {
                    IPCDevice iPanelDevice = deviceList.get(iotId);
                    if (!iPanelDevice.isValid()) {
                        deviceList.remove(iotId);
                        iPanelDevice = new IPCDevice(context, iotId, iPanelCallback);
                        deviceList.put(iotId, iPanelDevice);
                    } else {
                        // A valid cached device triggers the callback immediately, on the caller's
                        // thread, with (true, null). A newly built device instead receives the
                        // callback in its constructor.
                        if (iPanelCallback != null) {
                            iPanelCallback.onComplete(true, null);
                        }
                    }
                    return iPanelDevice;
                }
            }
        } else {
            deviceList = new HashMap<>();
        }
        // A null iPanelCallback is passed straight to the IPCDevice constructor here, unlike the
        // cached path, which checks for null.
        IPCDevice iPanelDevice = new IPCDevice(context, iotId, iPanelCallback);
        deviceList.put(iotId, iPanelDevice);

        return iPanelDevice;
    }
}
