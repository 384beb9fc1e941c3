/*
 * Backs the per-device store with Android SharedPreferences opened on the application context, so
 * values survive restarts and each device id has a file of its own.
 */
package com.veldevan.comm.iot.devsp;

import android.content.Context;
import android.content.SharedPreferences;

import com.veldevan.comm.BaseApplication;
import com.veldevan.comm.bean.DeviceInfo;

/**
 * A device's key/value store in its own SharedPreferences file, named after the device id; a
 * null device uses a shared file.
 */
public class IMIDevSharedPreferences implements IDevSharedPreferences {

    private final SharedPreferences sp;

    public IMIDevSharedPreferences(DeviceInfo deviceInfo) {
        // The file name is "dev_sp_" plus the device id, so id 42 gives dev_sp_42; without a
        // device or an id, every such instance shares dev_sp_default.
        String name = deviceInfo == null || deviceInfo.getDeviceId() == null ? "dev_sp_default" : "dev_sp_" + deviceInfo.getDeviceId();
        sp = BaseApplication.getAppContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Override
    public void putBln(String key, boolean value) {
        // apply updates memory at once and writes to disk in the background, so a following read
        // sees the value but no write error is reported.
        sp.edit().putBoolean(key, value).apply();
    }

    @Override
    public boolean getBlnValue(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    @Override
    public void putString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    @Override
    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    @Override
    public void clearAll() {
        // Empties only the file this instance opened.
        sp.edit().clear().apply();
    }
}
