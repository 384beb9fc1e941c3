/*
 * One callback per kit, which receives the Application and the ILInitConfig the kit sets itself up
 * from.
 */
package com.veldevan.common.protocol;

import android.app.Application;

import com.veldevan.common.core.ILInitConfig;

/**
 * A kit that ILHomeSDK initialises at start with the app's config.
 */
public interface IHomeSdkInit {

    void onInit(Application application, ILInitConfig config);
}
