/*
 * Base for SDK initialisers that keep the application Context and can tell whether they run in the
 * app's main process, meaning the process whose name equals the package name. onInit must run
 * before the other methods, as they read mContext.
 */
package com.veldevan.comm;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import com.veldevan.common.utils.ILCheckUtils;

import java.util.List;

public abstract class ApplicationBaseSdk implements IBaseSdk {

    public Context mContext;

    public String getMyProcessName() {
        int pid = Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> allProcesses = mActivityManager.getRunningAppProcesses();
        if (ILCheckUtils.isEmpty(allProcesses)) {
            // Without a process list the name is unknown, and isMainProcess then returns false.
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : allProcesses) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    public boolean isMainProcess() {
        final String packageName = mContext.getPackageName();
        final String processName = getMyProcessName();

        return TextUtils.equals(processName, packageName);
    }

    @Override
    public void onInit(Context context) {
        mContext = context;

    }

}
