/*
 * Two lifecycle calls: onInit with a context, then onDestroy.
 */
package com.veldevan.comm;

import android.content.Context;

/**
 * A module that the SDK manager starts with the app and stops with it.
 */
public interface IBaseSdk {

    void onInit(Context context);

    void onDestroy();
}
