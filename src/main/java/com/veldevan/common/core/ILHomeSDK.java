/*
 * Starts the SDK: init stores the application context if none is held, initializes MMKV, then
 * calls onInit with the config on each module registered through add. Only modules added before
 * init runs are called, so registration must come first.
 */
package com.veldevan.common.core;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;

import com.veldevan.common.application.BaseApp;
import com.veldevan.common.protocol.IHomeSdkInit;
import com.tencent.mmkv.MMKV;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * SDK入口
 */
public class ILHomeSDK {

    /**
     * LinkedHashSet keeps registration order and ignores a repeat of the same module; a null may
     * be stored, which the init loop skips.
     */
    private static final Set<IHomeSdkInit> sdkInitList = new LinkedHashSet<>();

    private static final ILHomeSDK instance = new ILHomeSDK();

    private ILHomeSDK() {

    }

    public static ILHomeSDK getInstance() {
        return instance;
    }

    public static void init(@NonNull final Application application, @NonNull final ILInitConfig config) {
        preInit(application);
        for (final IHomeSdkInit init : sdkInitList) {
            if (init != null) {
                init.onInit(application, config);
            }
        }
    }

    private static void preInit(final Context context) {
        if (BaseApp.getContext() == null) {
            BaseApp.setContext(context);
        }
        MMKV.initialize(context);
    }

    public ILHomeSDK add(IHomeSdkInit init) {
        sdkInitList.add(init);
        return this;
    }
}
