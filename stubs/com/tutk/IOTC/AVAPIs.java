// Stand-in for the TUTK IOTC/AV/RDT P2P SDK (native, not served by any registry); written from the
// app's calls. Sessions reach devices registered in-process with IOTCDeviceHub.
package com.tutk.IOTC;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * AV layer over a session: the client side (login, IOCtrl both ways, received video and audio
 * frames) and a server side for sending talk audio to the device.
 */
public class AVAPIs {
    public static final int AV_ER_INVALID_ARG = -20000;
    public static final int AV_ER_BUFPARA_MAXSIZE_INSUFF = -20001;
    public static final int AV_ER_WRONG_VIEWACCorPWD = -20009;
    public static final int AV_ER_INVALID_SID = -20010;
    public static final int AV_ER_TIMEOUT = -20011;
    public static final int AV_ER_DATA_NOREADY = -20012;
    public static final int AV_ER_SESSION_CLOSE_BY_REMOTE = -20015;
    public static final int AV_ER_REMOTE_TIMEOUT_DISCONNECT = -20016;
    public static final int AV_ER_NOT_INITIALIZED = -20019;

    private static final ConcurrentHashMap<Integer, IOTCSession> CLIENTS = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<Integer, IOTCSession> SERVERS = new ConcurrentHashMap<>();
    private static final AtomicInteger NEXT_INDEX = new AtomicInteger(0);
    private static volatile boolean initialized;

    public static int avInitialize(int maxChannels) {
        initialized = true;
        return maxChannels;
    }

    private static int errorOf(IOTCSession s) {
        if (s == null) {
            return AV_ER_INVALID_SID;
        }
        if (!s.connected) {
            return s.closedByRemote ? AV_ER_SESSION_CLOSE_BY_REMOTE : AV_ER_INVALID_SID;
        }
        return 0;
    }

    /** Logs in on the session's channel; the AV index on success. */
    public static int avClientStart2(int sid, String account, String password, int timeoutSec,
                                     int[] servType, int channel, int[] resend) {
        if (!initialized) {
            return AV_ER_NOT_INITIALIZED;
        }
        IOTCSession s = IOTCAPIs.session(sid);
        int err = errorOf(s);
        if (err != 0) {
            return err;
        }
        if (!s.device.login(account, password)) {
            return AV_ER_WRONG_VIEWACCorPWD;
        }
        // The service type and resend flag are always reported as 0, and timeoutSec is unused
        // because login answers at once; the SDK fills these outputs from the device's reply.
        if (servType != null && servType.length > 0) {
            servType[0] = 0;
        }
        if (resend != null && resend.length > 0) {
            resend[0] = 0;
        }
        int index = NEXT_INDEX.getAndIncrement();
        CLIENTS.put(index, s);
        return index;
    }

    public static void avClientStop(int avIndex) {
        CLIENTS.remove(avIndex);
    }

    /**
     * Empty in this stub; in the SDK it aborts an avClientStart2 that is still waiting on that
     * session and channel.
     */
    public static void avClientExit(int sid, int channel) {
    }

    public static void avClientCleanVideoBuf(int avIndex) {
        IOTCSession s = CLIENTS.get(avIndex);
        if (s != null) {
            s.video.clear();
        }
    }

    public static void avClientCleanAudioBuf(int avIndex) {
        IOTCSession s = CLIENTS.get(avIndex);
        if (s != null) {
            s.audio.clear();
        }
    }

    /** Sends an IOCtrl command to the device; 0 on success. */
    public static int avSendIOCtrl(int avIndex, int type, byte[] data, int length) {
        IOTCSession s = CLIENTS.get(avIndex);
        int err = errorOf(s);
        if (err != 0) {
            return err;
        }
        byte[] payload = new byte[Math.max(0, Math.min(length, data == null ? 0 : data.length))];
        if (payload.length > 0) {
            System.arraycopy(data, 0, payload, 0, payload.length);
        }
        s.device.onIOCtrl(s, type, payload);
        return 0;
    }

    /** Waits up to timeoutMs for an IOCtrl message from the device; its length, or an error. */
    public static int avRecvIOCtrl(int avIndex, int[] ioType, byte[] buf, int maxSize, int timeoutMs) {
        IOTCSession s = CLIENTS.get(avIndex);
        int err = errorOf(s);
        if (err != 0) {
            return err;
        }
        Object[] msg;
        try {
            msg = IOTCSession.poll(s.ioctrl, timeoutMs);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return AV_ER_TIMEOUT;
        }
        if (msg == null) {
            return s.connected ? AV_ER_TIMEOUT : errorOf(s);
        }
        byte[] data = (byte[]) msg[1];
        if (data.length > Math.min(maxSize, buf.length)) {
            return AV_ER_BUFPARA_MAXSIZE_INSUFF;
        }
        ioType[0] = (Integer) msg[0];
        System.arraycopy(data, 0, buf, 0, data.length);
        return data.length;
    }

    /** The next video frame if one is ready: its size, else AV_ER_DATA_NOREADY. */
    public static int avRecvFrameData2(int avIndex, byte[] buf, int bufMaxSize, int[] outBufSize,
                                       int[] outFrameSize, byte[] frameInfo, int frameInfoMaxSize,
                                       int[] outFrameInfoSize, int[] frameIndex) {
        IOTCSession s = CLIENTS.get(avIndex);
        int err = errorOf(s);
        if (err != 0) {
            return err;
        }
        byte[][] frame = s.video.poll();
        if (frame == null) {
            return AV_ER_DATA_NOREADY;
        }
        // frameIndex is never written here, unlike the SDK, which reports the received frame's
        // index.
        return deliver(frame, buf, bufMaxSize, frameInfo, frameInfoMaxSize, outBufSize, outFrameSize, outFrameInfoSize);
    }

    /** The next audio frame if one is ready: its size, else AV_ER_DATA_NOREADY. */
    public static int avRecvAudioData(int avIndex, byte[] buf, int bufMaxSize, byte[] frameInfo,
                                      int frameInfoMaxSize, int[] frameIndex) {
        IOTCSession s = CLIENTS.get(avIndex);
        int err = errorOf(s);
        if (err != 0) {
            return err;
        }
        byte[][] frame = s.audio.poll();
        if (frame == null) {
            return AV_ER_DATA_NOREADY;
        }
        return deliver(frame, buf, bufMaxSize, frameInfo, frameInfoMaxSize, null, null, null);
    }

    private static int deliver(byte[][] frame, byte[] buf, int bufMaxSize, byte[] frameInfo, int infoMax,
                               int[] outBufSize, int[] outFrameSize, int[] outInfoSize) {
        byte[] info = frame[0];
        byte[] data = frame[1];
        if (data.length > Math.min(bufMaxSize, buf.length)) {
            return AV_ER_BUFPARA_MAXSIZE_INSUFF;
        }
        System.arraycopy(data, 0, buf, 0, data.length);
        if (frameInfo != null) {
            int n = Math.min(Math.min(infoMax, frameInfo.length), info.length);
            System.arraycopy(info, 0, frameInfo, 0, n);
            if (outInfoSize != null && outInfoSize.length > 0) {
                outInfoSize[0] = n;
            }
        }
        if (outBufSize != null && outBufSize.length > 0) {
            outBufSize[0] = data.length;
        }
        if (outFrameSize != null && outFrameSize.length > 0) {
            outFrameSize[0] = data.length;
        }
        return data.length;
    }

    /** Opens the talk channel to the device on the given session channel; its index. */
    public static int avServStart(int sid, byte[] account, byte[] password, int timeoutSec, int servType, int channel) {
        // account, password, timeoutSec and servType are unused: the channel opens at once,
        // without the wait for a client and the credential check that the SDK's server start
        // makes.
        IOTCSession s = IOTCAPIs.session(sid);
        int err = errorOf(s);
        if (err != 0) {
            return err;
        }
        int index = NEXT_INDEX.getAndIncrement();
        SERVERS.put(index, s);
        return index;
    }

    public static void avServStop(int avIndex) {
        SERVERS.remove(avIndex);
    }

    /**
     * Empty in this stub; in the SDK it ends an avServStart that is still waiting on that session
     * and channel.
     */
    public static void avServExit(int sid, int channel) {
    }

    /** Sends one talk audio frame to the device; 0 on success. */
    public static int avSendAudioData(int avIndex, byte[] data, int length, byte[] frameInfo, int frameInfoLength) {
        IOTCSession s = SERVERS.get(avIndex);
        int err = errorOf(s);
        if (err != 0) {
            return err;
        }
        byte[] payload = new byte[Math.max(0, Math.min(length, data == null ? 0 : data.length))];
        if (payload.length > 0) {
            System.arraycopy(data, 0, payload, 0, payload.length);
        }
        byte[] info = new byte[Math.max(0, Math.min(frameInfoLength, frameInfo == null ? 0 : frameInfo.length))];
        if (info.length > 0) {
            System.arraycopy(frameInfo, 0, info, 0, info.length);
        }
        s.device.onAudio(s, info, payload);
        return 0;
    }
}
