/*
 * Minimal key/value contract for booleans and strings; each read takes a default for a missing
 * key.
 */
package com.veldevan.comm.iot.devsp;

/**
 * A key/value store kept for one device.
 */
public interface IDevSharedPreferences {

    void putBln(String key, boolean value);

    boolean getBlnValue(String key, boolean defValue);

    void putString(String key, String value);

    String getString(String key, String defValue);

    void clearAll();
}
