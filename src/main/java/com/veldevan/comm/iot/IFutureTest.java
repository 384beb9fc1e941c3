/*
 * Reports whether a key is supported, alongside the map of unsupported keys.
 */
package com.veldevan.comm.iot;

import java.util.Map;

/**
 * 功能或者属性是否支持的数据
 */
public interface IFutureTest<T> {
    boolean isSupport(T t);

    Map<T, Boolean> notSupportMap();

}
