// Stand-in for the TUTK IOTC/AV/RDT P2P SDK (native, not served by any registry); written from the
// app's calls. Sessions reach devices registered in-process with IOTCDeviceHub.
package com.tutk.IOTC;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Reliable data transfer over a session channel: a request written with RDT_Write goes to the
 * device, whose whole reply is then read back in pieces with RDT_Read.
 */
public class RDTAPIs {
    public static final int RDT_ER_NoERROR = 0;
    public static final int RDT_ER_INVALID_RDT_ID = -10008;
    public static final int RDT_ER_TIMEOUT = -10007;
    public static final int RDT_ER_REMOTE_ABORT = -10010;
    public static final int RDT_ER_LOCAL_ABORT = -10011;

    private static final ConcurrentHashMap<Integer, IOTCSession> CHANNELS = new ConcurrentHashMap<>();
    private static final AtomicInteger NEXT_ID = new AtomicInteger(0);

    /**
     * timeoutMs and channel are ignored and the id comes back at once, whereas the native
     * RDT_Create waits up to timeoutMs for the device to create the same channel.
     */
    public static int RDT_Create(int sid, int timeoutMs, int channel) {
        IOTCSession s = IOTCAPIs.session(sid);
        if (s == null || !s.connected) {
            return IOTCAPIs.IOTC_ER_INVALID_SID;
        }
        int id = NEXT_ID.getAndIncrement();
        CHANNELS.put(id, s);
        return id;
    }

    public static int RDT_Destroy(int rdtId) {
        return CHANNELS.remove(rdtId) != null ? RDT_ER_NoERROR : RDT_ER_INVALID_RDT_ID;
    }

    public static int RDT_Abort(int rdtId) {
        IOTCSession s = CHANNELS.remove(rdtId);
        if (s == null) {
            return RDT_ER_INVALID_RDT_ID;
        }
        s.rdtClear();
        return RDT_ER_NoERROR;
    }

    /** Sends a request to the device; the bytes written, or an error. */
    public static int RDT_Write(int rdtId, byte[] buf, int size) {
        IOTCSession s = CHANNELS.get(rdtId);
        if (s == null) {
            return RDT_ER_INVALID_RDT_ID;
        }
        if (!s.connected) {
            return RDT_ER_REMOTE_ABORT;
        }
        int n = Math.max(0, Math.min(size, buf == null ? 0 : buf.length));
        byte[] request = new byte[n];
        if (n > 0) {
            System.arraycopy(buf, 0, request, 0, n);
        }
        byte[] reply = s.device.onRdtRequest(s, request);
        if (reply != null && reply.length > 0) {
            s.rdtReply(reply);
        }
        return n;
    }

    /** Up to maxSize reply bytes, waiting up to timeoutMs; RDT_ER_TIMEOUT when none came. */
    public static int RDT_Read(int rdtId, byte[] buf, int maxSize, int timeoutMs) {
        IOTCSession s = CHANNELS.get(rdtId);
        if (s == null) {
            return RDT_ER_INVALID_RDT_ID;
        }
        try {
            return s.rdtRead(buf, maxSize, timeoutMs);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return RDT_ER_LOCAL_ABORT;
        }
    }

    public static int RDT_Status_Check(int rdtId, St_RDT_Status status) {
        IOTCSession s = CHANNELS.get(rdtId);
        if (s == null) {
            return RDT_ER_INVALID_RDT_ID;
        }
        // Timeout and the send queue always read 0 here, while the native call reports live
        // values.
        if (status != null) {
            status.Timeout = 0;
            status.BufSizeInRecvQueue = s.rdtAvailable();
            status.BufSizeInSendQueue = 0;
        }
        return RDT_ER_NoERROR;
    }
}
