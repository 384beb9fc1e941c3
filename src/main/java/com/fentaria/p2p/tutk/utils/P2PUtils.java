/*
 * initial guards the two SDK set-up calls behind a synchronized flag, so repeated calls from any
 * thread run them once; getError is a plain lookup that needs no set-up.
 */
package com.fentaria.p2p.tutk.utils;

import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.IOTCAPIs;

/**
 * Set-up and error texts of the P2P SDK.
 */
public final class P2PUtils {
    private static boolean initialed;

    private P2PUtils() {
    }

    /** Initialises the SDK once per process. */
    public static synchronized void initial() {
        // The flag is set only after both calls return, so if either one throws, a later call
        // tries the set-up again.
        if (initialed) {
            return;
        }
        IOTCAPIs.IOTC_Initialize2(0);
        AVAPIs.avInitialize(32);
        initialed = true;
    }

    /** Text of an SDK error code, e.g. "-64 device is sleeping". */
    public static String getError(int code) {
        String text;
        // IOTC and AV codes share one switch, so the compiler requires their constants to differ;
        // any code not listed gets the text "error".
        switch (code) {
            case IOTCAPIs.IOTC_ER_NOT_INITIALIZED: text = "SDK not initialised"; break;
            case IOTCAPIs.IOTC_ER_TIMEOUT: text = "connection timed out"; break;
            case IOTCAPIs.IOTC_ER_INVALID_SID: text = "invalid session"; break;
            case IOTCAPIs.IOTC_ER_DEVICE_OFFLINE: text = "device is offline"; break;
            case IOTCAPIs.IOTC_ER_DEVICE_IS_SLEEP: text = "device is sleeping"; break;
            case IOTCAPIs.IOTC_ER_SESSION_CLOSED: text = "session closed by the device"; break;
            case IOTCAPIs.IOTC_ER_CH_NOT_ON: text = "channel not open"; break;
            case AVAPIs.AV_ER_INVALID_ARG: text = "invalid argument"; break;
            case AVAPIs.AV_ER_WRONG_VIEWACCorPWD: text = "wrong account or password"; break;
            case AVAPIs.AV_ER_SESSION_CLOSE_BY_REMOTE: text = "session closed by the device"; break;
            case AVAPIs.AV_ER_REMOTE_TIMEOUT_DISCONNECT: text = "device stopped answering"; break;
            case AVAPIs.AV_ER_INVALID_SID: text = "invalid session"; break;
            case AVAPIs.AV_ER_DATA_NOREADY: text = "no data yet"; break;
            case AVAPIs.AV_ER_TIMEOUT: text = "timed out"; break;
            case AVAPIs.AV_ER_NOT_INITIALIZED: text = "AV module not initialised"; break;
            case AVAPIs.AV_ER_BUFPARA_MAXSIZE_INSUFF: text = "buffer too small"; break;
            default: text = "error"; break;
        }
        // The numeric code always comes first, so an unlisted code still shows its value, followed
        // by "error".
        return code + " " + text;
    }
}
