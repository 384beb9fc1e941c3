// Stand-in for the TUTK IOTC/AV/RDT P2P SDK (native, not served by any registry); written from the
// app's calls. Sessions reach devices registered in-process with IOTCDeviceHub.
package com.tutk.IOTC;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Where this stand-in finds devices: a device (real bridge or simulation) registers under its UID
 * and then answers the sessions the app opens to that UID. Sessions to an unregistered UID fail
 * with {@link IOTCAPIs#IOTC_ER_DEVICE_OFFLINE}.
 */
public final class IOTCDeviceHub {

    /** The device side of a P2P device. */
    public interface Device {
        /** A sleeping device refuses sessions with IOTC_ER_DEVICE_IS_SLEEP until woken. */
        default boolean isSleeping() {
            return false;
        }

        /** Wakes the device; true if it is now awake. */
        default boolean wakeUp() {
            return true;
        }

        /** Checks the AV login of a session. */
        default boolean login(String account, String password) {
            return true;
        }

        /** An IOCtrl command from the app. */
        void onIOCtrl(DeviceLink link, int type, byte[] data);

        /** Talk audio from the app. */
        default void onAudio(DeviceLink link, byte[] frameInfo, byte[] data) {
        }

        /** An RDT request; the returned bytes are the whole reply (null for none). */
        default byte[] onRdtRequest(DeviceLink link, byte[] request) {
            return null;
        }
    }

    /** The device's handle on one app session. */
    public interface DeviceLink {
        String uid();

        void sendIOCtrl(int type, byte[] data);

        void sendVideoFrame(byte[] frameInfo, byte[] data);

        void sendAudioFrame(byte[] frameInfo, byte[] data);

        /** Ends the session from the device side. */
        void close();
    }

    private static final ConcurrentHashMap<String, Device> DEVICES = new ConcurrentHashMap<>();

    private IOTCDeviceHub() {
    }

    public static void register(String uid, Device device) {
        DEVICES.put(uid, device);
    }

    public static void unregister(String uid) {
        DEVICES.remove(uid);
        IOTCAPIs.closeSessionsOf(uid);
    }

    static Device find(String uid) {
        return uid == null ? null : DEVICES.get(uid);
    }
}
