/*
 * A single-method generic factory that turns a source S into a T.
 */
package com.veldevan.comm;

/**
 * Builds a T for one source object of type S (e.g. a device's properties from its DeviceInfo).
 */
public interface ImiFactory<T, S> {

    T create(S source);
}
