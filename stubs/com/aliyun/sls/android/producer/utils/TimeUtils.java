// Stand-in for the Aliyun SLS producer: the time used for logs (the device clock; the SDK would
// correct it with the server's).
package com.aliyun.sls.android.producer.utils;

public class TimeUtils {
    public static long getTimeInMillis() {
        return System.currentTimeMillis();
    }
}
