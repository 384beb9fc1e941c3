// Stand-in for the Aliyun IoT BLE SDK's Log helper (com.aliyun.iot.ble.util.Log): writes to the
// Android log.
package com.aliyun.iot.ble.util;

public class Log {

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }
}
