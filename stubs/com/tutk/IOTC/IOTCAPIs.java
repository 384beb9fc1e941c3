// Stand-in for the TUTK IOTC/AV/RDT P2P SDK (native, not served by any registry); written from the
// app's calls. Sessions reach devices registered in-process with IOTCDeviceHub.
package com.tutk.IOTC;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Session layer: get a session id, connect it to a device by UID, hand out channels, check and
 * close it.
 */
public class IOTCAPIs {
    public static final int IOTC_ER_NoERROR = 0;
    public static final int IOTC_ER_NOT_INITIALIZED = -12;
    public static final int IOTC_ER_TIMEOUT = -13;
    public static final int IOTC_ER_INVALID_SID = -14;
    public static final int IOTC_ER_SESSION_CLOSE_BY_REMOTE = -22;
    public static final int IOTC_ER_SESSION_CLOSED = IOTC_ER_SESSION_CLOSE_BY_REMOTE;
    public static final int IOTC_ER_CH_NOT_ON = -26;
    public static final int IOTC_ER_DEVICE_IS_SLEEP = -64;
    public static final int IOTC_ER_DEVICE_OFFLINE = -90;

    static final ConcurrentHashMap<Integer, IOTCSession> SESSIONS = new ConcurrentHashMap<>();
    private static final AtomicInteger NEXT_SID = new AtomicInteger(0);
    static volatile boolean initialized;

    public static int IOTC_Initialize2(int udpPort) {
        // udpPort is ignored and no socket is opened; only the initialized flag is set.
        initialized = true;
        return IOTC_ER_NoERROR;
    }

    public static int IOTC_Get_SessionID() {
        if (!initialized) {
            return IOTC_ER_NOT_INITIALIZED;
        }
        int sid = NEXT_SID.getAndIncrement();
        SESSIONS.put(sid, new IOTCSession(sid));
        return sid;
    }

    /** Connects the session to the device; the session id on success, an error below zero. */
    public static int IOTC_Connect_ByUID_Parallel(String uid, int sid) {
        IOTCSession s = SESSIONS.get(sid);
        if (s == null) {
            return IOTC_ER_INVALID_SID;
        }
        IOTCDeviceHub.Device device = IOTCDeviceHub.find(uid);
        if (device == null) {
            return IOTC_ER_DEVICE_OFFLINE;
        }
        if (device.isSleeping()) {
            return IOTC_ER_DEVICE_IS_SLEEP;
        }
        s.uid = uid;
        s.device = device;
        s.connected = true;
        return sid;
    }

    public static int IOTC_Connect_Stop_BySID(int sid) {
        // Only reports whether the session id exists; there is never a pending connect to cancel,
        // because IOTC_Connect_ByUID_Parallel finishes at once here.
        return SESSIONS.containsKey(sid) ? IOTC_ER_NoERROR : IOTC_ER_INVALID_SID;
    }

    public static int IOTC_WakeUp_WakeDevice(String uid) {
        IOTCDeviceHub.Device device = IOTCDeviceHub.find(uid);
        if (device == null) {
            return IOTC_ER_DEVICE_OFFLINE;
        }
        return device.wakeUp() ? IOTC_ER_NoERROR : IOTC_ER_TIMEOUT;
    }

    public static int IOTC_Session_Get_Free_Channel(int sid) {
        IOTCSession s = SESSIONS.get(sid);
        if (s == null || !s.connected) {
            return IOTC_ER_INVALID_SID;
        }
        return s.freeChannel();
    }

    /** 0 while the session is up; IOTC_ER_SESSION_CLOSE_BY_REMOTE or IOTC_ER_INVALID_SID otherwise. */
    public static int IOTC_Session_Check(int sid, St_SInfo info) {
        IOTCSession s = SESSIONS.get(sid);
        if (s == null) {
            return IOTC_ER_INVALID_SID;
        }
        if (!s.connected) {
            return s.closedByRemote ? IOTC_ER_SESSION_CLOSE_BY_REMOTE : IOTC_ER_INVALID_SID;
        }
        if (info != null && s.uid != null) {
            byte[] uid = s.uid.getBytes();
            System.arraycopy(uid, 0, info.UID, 0, Math.min(uid.length, info.UID.length));
            // Only UID and the fixed Mode 2 are filled in, while the SDK fills the session's
            // actual mode and its other fields.
            info.Mode = 2;
        }
        return IOTC_ER_NoERROR;
    }

    public static void IOTC_Session_Close(int sid) {
        IOTCSession s = SESSIONS.remove(sid);
        if (s != null) {
            s.connected = false;
        }
    }

    static IOTCSession session(int sid) {
        return SESSIONS.get(sid);
    }

    static void closeSessionsOf(String uid) {
        for (IOTCSession s : SESSIONS.values()) {
            if (uid != null && uid.equals(s.uid)) {
                s.close();
            }
        }
    }
}
