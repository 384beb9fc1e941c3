/*
 * Fetches the device's locality on a pool thread and reports it through a callback, sending a
 * non-null LocalityInfo to onSuccess and a null result to onFailure.
 */
package com.veldevan.independent.lockregion;

import com.veldevan.common.application.BaseApp;
import com.veldevan.common.utils.ILThreadPool;
import com.veldevan.independent.weather.LocalityInfo;
import com.veldevan.independent.weather.LocationUtils;

public class LocationManager {

    final String tag = "LocationManager";

    public LocationManager() {
    }

    public void locationCheck(final OnLocationCallback callback) {
        //放线程做处理
        ILThreadPool.DefaultThreadPool.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                LocalityInfo infoCallback = LocationUtils.getLocations(BaseApp.getContext());
                // Both callbacks run on the pool thread, not on the thread that called
                // locationCheck.
                if (infoCallback != null) {
                    callback.onSuccess(infoCallback);
                } else {
                    // Code -1 matches ERROR_CODE_NULL.
                    callback.onFailure(-1,"LocalityInfo == null ");
                }
            }
        });

    }


    public interface OnLocationCallback {
        int ERROR_CODE_NULL = -1;

        void onSuccess(LocalityInfo data);

        void onFailure(int code, String msg);
    }
}
