/*
 * Holds process-wide React Native settings through one shared instance: an app channel kept in
 * memory and a debug flag persisted under "rn_debug". The flag is read lazily from SPUtil the
 * first time it is needed, and every setRNDebug writes it back.
 */
package com.fentaria.rn;

import android.util.Log;

import com.veldevan.common.application.BaseApp;
import com.veldevan.common.data.SPUtil;
import com.fentaria.loglib.Ilog;

public class RNConfig {

    public String appChannel;

    public static final String TAG = "i1";


    public static final String DEBUG_KEY = "rn_debug";
    /**
     * -1 means not yet loaded; once loaded it is 1 for debug on and 0 for off.
     */
    public int rnDebugMode = -1;

    public RNConfig() {
    }

    public static RNConfig getInstance() {
        return SingletonHolder.getInstance();
    }

    /**
     * The nested holder creates INSTANCE when it is first initialized, which is on the first
     * getInstance call.
     */
    public static class SingletonHolder {

        public static final RNConfig INSTANCE = new RNConfig();

        public static RNConfig getInstance() {
            return INSTANCE;
        }
    }

    public String getAppChannel() {
        return appChannel;
    }

    public RNConfig setAppChannel(String appChannel) {
        Ilog.d(TAG, " mAppChannel -> " + appChannel);
        this.appChannel = appChannel;
        return this;
    }


    public RNConfig setRNDebug(boolean debug) {

        Log.i(TAG, "setRNDebug: " + BaseApp.getApplication());
        if (rnDebugMode < 0) {
            rnDebugMode = SPUtil.getInt(BaseApp.getContext(), DEBUG_KEY, -1);
        }
        // The chosen value always overwrites whatever was loaded just before.
        rnDebugMode = debug ? 1 : 0;

        SPUtil.putInt(BaseApp.getContext(), DEBUG_KEY, rnDebugMode);
        return this;
    }

    public boolean isRNDebug() {
        // If the key was never stored the value stays -1, so storage is read again on each call
        // and the result is false.
        if (rnDebugMode < 0) {
            rnDebugMode = SPUtil.getInt(BaseApp.getContext(), DEBUG_KEY, -1);
        }
        return rnDebugMode == 1;
    }
}
