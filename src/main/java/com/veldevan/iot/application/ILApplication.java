/*
 * Application entry point that, after the framework's own onCreate, logs startup and registers the
 * network kit and then the IoT kit with the shared home SDK instance.
 */
package com.veldevan.iot.application;

import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.veldevan.common.core.ILHomeSDK;
import com.veldevan.iot.ILIotKit;
import com.veldevan.netkit.ILNetKit;
import com.fentaria.loglib.Ilog;

public class ILApplication extends AApplication {
     public static final String TAG = ILApplication.class.getSimpleName();
    @Override
    public void onCreate() {
        super.onCreate();
        Ilog.i(TAG, "ILApplication onCreate.");
        // 主应用初始化 IoTKit SDK
        ILHomeSDK.getInstance().add(ILNetKit.getDefault())
                .add(new ILIotKit());
    }
}
