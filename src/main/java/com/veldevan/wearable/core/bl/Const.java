/*
 * Holds a log tag and numeric result codes shared across the Bluetooth layer.
 */
package com.veldevan.wearable.core.bl;

public final class Const {
    public static final String TAG = "[TELVELIA_WD]";

    /**
     * Zero marks success; the rest distinguish failures.
     */
    public static final int PAL_RESULT_OK = 0;
    public static final int PAL_RESULT_FAIL = 1;
    public static final int PAL_RESULT_TIMEOUT = 2;
    public static final int PAL_RESULT_INVALIDPARAM = 3;
    public static final int PAL_RESULT_INVALIDPARAM_LEN = 4;
}
