/*
 * Tells whether code runs in the app's main process by finding the running process whose pid
 * equals this one and comparing its name with the package name; a process named differently, such
 * as a secondary process, gives false.
 */
package com.veldevan.sdk.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.veldevan.common.utils.ILCheckUtils;

import java.util.List;

/**
 * activity util
 */
public class ActivityUtils {
    private static String getMyProcessName(Context context) {
        int myid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = manager.getRunningAppProcesses();
        // With an empty list, or no entry for this pid, the name is null, so isMainProcess reports
        // false.
        if (ILCheckUtils.isEmpty(list)) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo process : list) {
            if (process.pid == myid) {
                return process.processName;
            }
        }
        return null;
    }

    public static boolean isMainProcess(Context context) {
        String packageName = context.getPackageName();
        String curProcessName = getMyProcessName(context);
        return TextUtils.equals(curProcessName, packageName);
    }

}
