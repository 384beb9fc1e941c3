/*
 * Holds one shared error map, built once at class load from code -200 and a createDir failure
 * message.
 */
package com.fentaria.rn;

import com.veldevan.rn.core.rnutils.RnCallbackMapUtil;
import com.facebook.react.bridge.WritableMap;

public final class CreateDirErrorMap {
    public static final WritableMap createDirErrorMap = RnCallbackMapUtil.getCommonErrorMap(-200,
            "createDir " + " fail ");
}
