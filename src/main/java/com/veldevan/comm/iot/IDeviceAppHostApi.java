/*
 * Contract through which a device plugin calls back into the host; every device call is keyed by
 * iotId. Property reads, property writes and device server requests give their results through
 * ImiCallback rather than return values, while the channel managers and the store are returned
 * directly.
 */
package com.veldevan.comm.iot;

import android.content.Context;

import com.veldevan.comm.iot.bean.TimePageInfo;
import com.veldevan.comm.iot.devsp.IDevSharedPreferences;
import com.veldevan.comm.iot.event.EventChannelManager;
import com.veldevan.comm.iot.properties.PropertiesChannelManager;
import com.veldevan.comm.request.ImiCallback;

import java.util.Map;

/**
 * What the host app offers a device plugin: the device's pages, its properties and channels, requests
 * to the device, and a per-device key/value store.
 */
public interface IDeviceAppHostApi {

    /**
     * Returns a description of the settings page that was opened.
     */
    IMIOpenPageInfo openDeviceSetting(Context context);

    void openDeviceTimerPage(Context context, String iotId, TimePageInfo timePageInfo);

    /**
     * Asks for the device pin code if the device has one; the callback hears when it was entered.
     */
    void openDeviceVerifyPage(Context context, String iotId, IDeviceVerifyCallback callback);

    void getProperty(String propKey, String iotId, ImiCallback<String> callback);

    void getProperties(String iotId, ImiCallback<String> callback);

    void updateProperty(String iotId, Map<String, Object> data, ImiCallback<String> callback);

    PropertiesChannelManager getPropertiesChannelManager(String iotId);

    EventChannelManager getEventsChannelManager(String iotId);

    void sendDeviceServerRequest(String iotId, String path, Map<String, Object> data, ImiCallback<Object> callback);

    /**
     * Per-device store; IMIDevSharedPreferences is one implementation, keeping a file per device
     * id.
     */
    IDevSharedPreferences getDeviceSp(Context context, String iotId);

    /**
     * Has no failure method, so callers hear only of success.
     */
    interface IDeviceVerifyCallback {
        void onSuccess();
    }
}
