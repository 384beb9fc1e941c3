/*
 * Holds a shared error map, code -200, for failed directory creation; callers copy it before
 * rejecting.
 */
package com.veldevan.rn.core.localkit;

import com.veldevan.rn.core.rnutils.RnCallbackMapUtil;
import com.facebook.react.bridge.WritableMap;

public final class ErrorConst {

    public static final WritableMap ERROR_CREATE_DIR_FAIL = RnCallbackMapUtil.getCommonErrorMap(-200, "createDir  fail ");

}
