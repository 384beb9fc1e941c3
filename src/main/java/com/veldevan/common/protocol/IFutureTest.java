package com.veldevan.common.protocol;

import java.util.Map;

/**
 * Tells which functions or properties a device supports.
 */
public interface IFutureTest<T> {
    /**
     * False only for values the implementation reports as unsupported; everything else counts as
     * supported.
     */
    boolean isSupport(T t);

    /**
     * Presence of a key marks it unsupported.
     */
    Map<T, Boolean> notSupportMap();
}
