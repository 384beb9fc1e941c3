// Stand-in for the Aliyun IoT SDK's AApplication (com.aliyun.iot.aep.sdk.framework): the base
// Application of apps built on the SDK; it keeps the running instance for the SDK's static calls.
package com.aliyun.iot.aep.sdk.framework;

import android.app.Application;

public class AApplication extends Application {

    private static AApplication sInstance;

    public AApplication() {
        sInstance = this;
    }

    public static AApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }
}
