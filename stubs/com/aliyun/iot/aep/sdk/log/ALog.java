// Stand-in for the Aliyun IoT SDK's ALog (com.aliyun.iot.aep.sdk.log): writes to logcat and to
// the cloud sink when one is set.
package com.aliyun.iot.aep.sdk.log;

import android.util.Log;

public class ALog {

    private static volatile IALogCloud sCloud;

    public static void setALogCloud(IALogCloud cloud) {
        sCloud = cloud;
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
        IALogCloud cloud = sCloud;
        if (cloud != null) {
            cloud.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
        IALogCloud cloud = sCloud;
        if (cloud != null) {
            cloud.i(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
        IALogCloud cloud = sCloud;
        if (cloud != null) {
            cloud.w(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
        IALogCloud cloud = sCloud;
        if (cloud != null) {
            cloud.e(tag, msg);
        }
    }
}
