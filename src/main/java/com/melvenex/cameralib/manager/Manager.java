/*
 * A process-wide singleton maps each device id to a Factory, created on the first getFactory call
 * for that id; no entry is ever removed here. Each Factory creates its AlarmFileManager lazily
 * under its own lock and returns the same one on every later call, while the album comes from
 * CameraManagerSDK's per-device manager rather than being held by the Factory.
 */
package com.melvenex.cameralib.manager;

import com.veldevan.common.model.DeviceInfo;
import com.melvenex.cameralib.mijia.manager.AlarmFileManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Per-camera file managers for the local video player: {@code Manager.get().getFactory(device)}
 * gives the camera's album (LocalFileManager, the one CameraManagerSDK keeps) and its alarm list
 * (AlarmFileManager), made on first use.
 */
public class Manager {

    private static final Manager INSTANCE = new Manager();

    /**
     * Keyed by device id alone; the DeviceInfo passed in by the first caller is the one the
     * Factory keeps.
     */
    private final Map<String, Factory> mFactories = new ConcurrentHashMap<>();

    public static Manager get() {
        return INSTANCE;
    }

    private Manager() {
    }

    public Factory getFactory(DeviceInfo deviceInfo) {
        String key = deviceInfo.getDeviceId();
        Factory factory = mFactories.get(key);
        if (factory == null) {
            factory = new Factory(deviceInfo);
            mFactories.put(key, factory);
        }
        return factory;
    }

    /** The managers of one camera. */
    public static class Factory {
        private final DeviceInfo mDeviceInfo;
        private AlarmFileManager mAlarmFileManager;

        Factory(DeviceInfo deviceInfo) {
            mDeviceInfo = deviceInfo;
        }

        /**
         * Not cached here; every call asks CameraManagerSDK.
         */
        public LocalFileManager getLocalFileManager() {
            return CameraManagerSDK.getLocalFileManager(mDeviceInfo);
        }

        public synchronized AlarmFileManager getAlarmFileManager() {
            if (mAlarmFileManager == null) {
                mAlarmFileManager = new AlarmFileManager(mDeviceInfo);
            }
            return mAlarmFileManager;
        }
    }
}
