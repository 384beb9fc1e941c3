/*
 * Builds React Native error maps for two fixed failure kinds, a general call failure (-1024) and a
 * timeout (-2001), each paired with a caller-supplied message through RnCallbackMapUtil.
 */
package com.veldevan.rn.core.utils;

import com.veldevan.rn.core.rnutils.RNErrorConstants;
import com.veldevan.rn.core.rnutils.RnCallbackMapUtil;
import com.facebook.react.bridge.WritableMap;

public final class RnCommonErrors {
    public static final int ERROR_CODE_CALL_FAILURE = -1024;
    public static final int ERROR_CODE_CALL_TIMEOUT = -2001;

    static {
        // Loads RNErrorConstants together with this class
        WritableMap map = RNErrorConstants.CAN_NOT_FOUNT;
    }

    /**
     * The two getters differ only in the code they pass; the message goes through unchanged.
     */
    public static WritableMap getFailureMap(String message) {
        return RnCallbackMapUtil.getCommonErrorMap(ERROR_CODE_CALL_FAILURE, message);
    }

    public static WritableMap getTimeoutMap(String message) {
        return RnCallbackMapUtil.getCommonErrorMap(ERROR_CODE_CALL_TIMEOUT, message);
    }
}
