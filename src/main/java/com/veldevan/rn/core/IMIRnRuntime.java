/*
 * Process-wide singleton that reads the current device from the host API and reports React Native
 * crashes for that device to the event log, tagged with the logged-in user id.
 */
package com.veldevan.rn.core;

import com.veldevan.common.model.DeviceInfo;
import com.veldevan.comm.provider.ContextProvider;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.sdk.login.LoginComponent;
import com.veldevan.sdk.login.LoginPlatform;
import com.fentaria.loglib.statistics.EventLogHelper;
import com.fentaria.loglib.statistics.strategy.bean.CrashPointParams;

public class IMIRnRuntime {

    private static final Object sLock = new Object();
    private volatile static IMIRnRuntime sInstance = null;

    /**
     * Double-checked locking: the volatile field lets callers skip the lock once the instance is
     * set, and the second null check under sLock stops two threads from both creating one.
     */
    public static IMIRnRuntime getInstance() {
        if (sInstance == null) {
            synchronized (sLock) {
                if (sInstance == null) {
                    sInstance = new IMIRnRuntime();
                }
            }
        }

        return sInstance;
    }



    public DeviceInfo getCurDeviceInfo() {
        return IndependentHelper.getImiHostApi().getCurrentDeviceInfo();
    }

    /**
     * 上报RN崩溃信息
     */
    public void postRNCrash(String crashInfo) {
        DeviceInfo mDeviceInfo = getCurDeviceInfo();
        // Without a current device there is nothing to tag the crash with, so the report is
        // dropped.
        if(mDeviceInfo == null) {
            return;
        }

        LoginComponent loginComponent = LoginPlatform.getInstance().getLoginComponent();
        // Falls back to an empty user id when there is no login component or no logged-in person.
        String userId = (loginComponent == null || loginComponent.getIMIPeople() == null) ? "" : loginComponent.getIMIPeople().getImiAccount().getUserID();
        String ssidName = ContextProvider.getContext().getResources().getString(R.string.minRNApiLevel);
        EventLogHelper.postRNCrashInfo(new CrashPointParams(mDeviceInfo.getModel(), ssidName, mDeviceInfo.getDeviceId(), crashInfo, userId));
    }

}
