// Stand-in for the Aliyun IoT SDK's IBundleRegister (com.aliyun.iot.aep.sdk.framework.bundle).
package com.aliyun.iot.aep.sdk.framework.bundle;

import android.app.Application;

public interface IBundleRegister {
    void registerPage(Application application, PageConfigure configure);
}
