/*
 * Process-wide lazy singleton that holds one logout listener and one restart listener. The notify
 * methods forward to whichever listener is set and do nothing when it is null. Each setter
 * replaces the previous listener, and passing null clears it.
 */
package com.veldevan.iot.aep.utils;

import com.veldevan.iot.aep.oa.listener.ILogoutListener;
import com.veldevan.iot.aep.oa.listener.IRestartAppListener;

public class IMILogoutManager {
    private static volatile IMILogoutManager mInstance;
    private ILogoutListener mLogoutListener;
    private IRestartAppListener mRestartAppListener;

    private IMILogoutManager() {
    }

    /**
     * Double-checked locking: the volatile field and the second null check inside the lock make
     * sure only one instance is created across threads.
     */
    public static IMILogoutManager getInstance() {
        if (mInstance == null) {
            synchronized (IMILogoutManager.class) {
                if (mInstance == null) {
                    mInstance = new IMILogoutManager();
                }
            }
        }
        return mInstance;
    }

    public void notifyLogout() {
        if (mLogoutListener != null) {
            mLogoutListener.onLogout();
        }
    }


    public void notifyRestartApp(){
        if(mRestartAppListener != null){
            mRestartAppListener.onRestartApp();
        }
    }

    public void setLogoutListener(ILogoutListener l) {
        mLogoutListener = l;
    }

    public void setRestartAppListener(IRestartAppListener l){
        mRestartAppListener = l;
    }
}
