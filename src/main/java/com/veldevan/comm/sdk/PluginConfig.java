/*
 * Carries the host API, the app-cloud data and the device object a plugin is given, filled through
 * chainable setters. Each of them is null until set.
 */
package com.veldevan.comm.sdk;

import com.veldevan.comm.iot.IDeviceAppHostApi;
import com.veldevan.comm.iot.appcloud.IAPPCloudDeviceData;

/**
 * What a device plugin runs with: the host API, the app-cloud data and the device it was opened
 * for. The device is kept as given and handed back as the DeviceInfo type the caller expects.
 */
public class PluginConfig {

    private IDeviceAppHostApi hostApi;
    private IAPPCloudDeviceData appCloudConfigApi;
    /**
     * Stored untyped; its type is chosen only when it is read back.
     */
    private Object deviceInfo;

    public IDeviceAppHostApi getHostApi() {
        return hostApi;
    }

    public PluginConfig setHostApi(IDeviceAppHostApi hostApi) {
        this.hostApi = hostApi;
        return this;
    }

    public IAPPCloudDeviceData getAppCloudConfigApi() {
        return appCloudConfigApi;
    }

    public PluginConfig setAppCloudConfigApi(IAPPCloudDeviceData appCloudConfigApi) {
        this.appCloudConfigApi = appCloudConfigApi;
        return this;
    }

    /**
     * T is inferred from the assignment at the call site. The cast is unchecked, so a mismatched
     * type raises ClassCastException where the caller uses the value, not here.
     */
    @SuppressWarnings("unchecked")
    public <T> T getDeviceInfo() {
        return (T) deviceInfo;
    }

    public PluginConfig setDeviceInfo(Object deviceInfo) {
        this.deviceInfo = deviceInfo;
        return this;
    }
}
