/*
 * Keeps a thread-safe map from iotId to IPCDevice, creating a device the first time one is asked
 * for and returning the same object after that until removeDevice drops it. init stores the
 * application and version and re-initialises every device already made with the new application.
 * The two batch deletes take the iotId directly and forward to LinkVisualAPI.
 */
package com.veldevan.iotplan.telvelia.iot.api;

import android.app.Application;
import android.content.Context;

import com.veldevan.netkit.callback.ILRequestCallback;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The cameras' cloud services: one IPCDevice per device id, made on first use, plus the calls
 * that take the device id directly.
 */
public class IPCManager {

    private static final IPCManager INSTANCE = new IPCManager();

    private final Map<String, IPCDevice> devices = new ConcurrentHashMap<>();
    /**
     * Null until init runs; getDevice passes this value as is, so devices made before init get a
     * null context, and init then hands the application to each of them through reInit.
     */
    private Context context;
    private String version;

    public static IPCManager getInstance() {
        return INSTANCE;
    }

    private IPCManager() {
    }

    /**
     * @param version the version of the camera service API the app speaks
     */
    public void init(Application application, String version) {
        this.context = application;
        this.version = version;
        for (IPCDevice device : devices.values()) {
            device.reInit(application);
        }
    }

    public String getVersion() {
        return version;
    }

    public IPCDevice getDevice(String iotId) {
        IPCDevice device = devices.get(iotId);
        if (device == null) {
            device = new IPCDevice(context, iotId);
            // Two threads can both miss and both build a device; putIfAbsent keeps the first one
            // stored, and the other thread returns that one, so every caller shares one object per
            // iotId.
            IPCDevice old = devices.putIfAbsent(iotId, device);
            if (old != null) {
                device = old;
            }
        }
        return device;
    }

    public void removeDevice(String iotId) {
        // Only drops the map entry; the next getDevice for that id builds a new IPCDevice.
        devices.remove(iotId);
    }

    public void deleteEventsByids(String iotId, List<String> eventIds, ILRequestCallback callback) {
        LinkVisualAPI.getInstance().deleteEventsByIds(iotId, eventIds, callback);
    }

    public void batchDeleteDevPictureFile(String iotId, List<String> pictureIds, ILRequestCallback callback) {
        LinkVisualAPI.getInstance().batchDeleteDevPictureFile(iotId, pictureIds, callback);
    }
}
