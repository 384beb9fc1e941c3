/*
 * An application class that sets up shared libraries and SDKs and attaches device info to plugin
 * activities. attachBaseContext initializes BaseApplication and GlobalApp before onCreate runs.
 * onCreate then sets up storage, debugging tools, locale, the SDK manager's channel,
 * IndependentHelper and IMIInitHelper. thirdPartSDKInit runs only when the privacy prompt is not
 * pending. Lifecycle registration, the RxJava error handler and ThreeTen setup wait until the main
 * queue first goes idle. After that, each IPlugBaseActivity receives the current device info on
 * create and on resume, and onTerminate undoes the registration and tears down the SDKs.
 */
package com.veldevan.imihome;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.veldevan.base.IPlugBaseActivity;
import com.veldevan.comm.BaseApplication;
import com.veldevan.comm.util.SystemUtil;
import com.veldevan.imihome.pub.IMIInitHelper;
import com.veldevan.imihome.pub.SDKInitEnd;
import com.veldevan.imihome.pub.SDKInitHelper;
import com.veldevan.independent.utils.ExperiencePrivacyUtils;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.iot.application.ILApplication;
import com.veldevan.iotplan.telvelia.iot.TelveLiaCommFactory;
import com.veldevan.iotplan.telvelia.iot.impl.TelveLiaDeviceAppHostApi;
import com.veldevan.kt.app.GlobalApp;
import com.veldevan.sdk.IMIHomeSDK;
import com.veldevan.sdk.ImiSDKManager;
import com.didichuxing.doraemonkit.DoraemonKit;
import com.jakewharton.threetenabp.AndroidThreeTen;
import com.tencent.mmkv.MMKV;
import com.xiaomi.smarthome.common.ui.util.LocaleUtils;

import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.plugins.RxJavaPlugins;

import java.io.IOException;

public class HomeApplication extends ILApplication implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = HomeApplication.class.getSimpleName();
    /**
     * Both SDK objects are created once per application instance and added to ImiSDKManager in
     * thirdPartSDKInit.
     */
    private final IMIHomeSDK mImiHomeSDK = new IMIHomeSDK();
    private final SDKInitEnd mSDKInitEnd = new SDKInitEnd();

    /**
     * Installs a global handler for errors that RxJava cannot deliver. Undeliverable, IO and
     * interrupt errors are dropped, NullPointer, IllegalArgument and IllegalState errors go to the
     * thread's uncaught handler, and anything else is only logged.
     */
    private void setRxJavaErrorHandler() {

        RxJavaPlugins.setErrorHandler(e -> {
            if (e instanceof UndeliverableException) {
                // e is unwrapped only for the log line. The method returns right after, so a
                // wrapped NullPointerException is logged here and is not forwarded by the branch
                // below.
                e = e.getCause();
                Log.d(TAG, "UndeliverableException=" + e);
                return;
            }
            if (e instanceof IOException) {
                return;
            }
            if (e instanceof InterruptedException) {
                return;
            }
            // This hands the error to the current thread's uncaught handler, as an unhandled throw
            // would. If the thread has no handler, the error is dropped silently.
            if ((e instanceof NullPointerException) || (e instanceof IllegalArgumentException)) {
                Thread.UncaughtExceptionHandler currentHandler = Thread.currentThread().getUncaughtExceptionHandler();
                if (currentHandler != null) {
                    currentHandler.uncaughtException(Thread.currentThread(), e);
                }
                return;
            }
            if (e instanceof IllegalStateException) {
                Thread.UncaughtExceptionHandler currentHandler = Thread.currentThread().getUncaughtExceptionHandler();
                if (currentHandler != null) {
                    currentHandler.uncaughtException(Thread.currentThread(), e);
                }
                return;
            }
            Log.d(TAG, "unknown exception=" + e);
        });
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        BaseApplication.init(this);
        GlobalApp.init(this);
    }

    @Override
    public Resources getResources() {
        // Every resource lookup made through the application passes through LocaleUtils, so
        // strings follow the locale it selects.
        return LocaleUtils.getResourcesByLocale(super.getResources());
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Log.d(TAG, "onActivityCreated: " + activity);
        // Plugin activities get the current device info when created. The same is done on resume,
        // so an activity that comes back sees the info current at that moment.
        if (activity instanceof IPlugBaseActivity) {
            ((IPlugBaseActivity) activity).attach(IndependentHelper.getImiHostApi().getCurrentDeviceInfo());
        }
    }


    @Override
    public void onActivityDestroyed(Activity activity) {
        Log.d(TAG, "onActivityDestroyed :" + activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (activity instanceof IPlugBaseActivity) {
            ((IPlugBaseActivity) activity).attach(IndependentHelper.getImiHostApi().getCurrentDeviceInfo());
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Locale setup is redone after any configuration change so that getResources keeps
        // matching the new settings.
        LocaleUtils.init(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MMKV.initialize(this);
        DoraemonKit.install(this);
        LocaleUtils.init(this);

        String channel = SystemUtil.getChannel(this, "CHANNEL");
        ImiSDKManager.getInstance().setAppCHANNEL(channel);
        String mode = SystemUtil.getChannel(this, "MODE");
        // Any MODE value other than exactly "RELEASE", including a missing one, makes isDebug
        // true.
        boolean isDebug = !TextUtils.equals(mode, "RELEASE");
        Log.d(TAG, "onInit: debug " + isDebug + " MODE " + mode + " channel " + channel);
        ImiSDKManager.getInstance().setDebug(!TextUtils.equals("release", "release"));
        IndependentHelper.init(new TelveLiaCommFactory());
        IMIInitHelper.init(this);
        // This may return early while the privacy prompt is pending, leaving the SDK manager
        // uninitialized.
        thirdPartSDKInit();

        // Returning false removes the idle handler after its first run, so these steps happen
        // once. Activities created before the queue first goes idle do not reach onActivityCreated
        // here.
        Looper.myQueue().addIdleHandler(() -> {
            registerActivityLifecycleCallbacks(this);
            setRxJavaErrorHandler();
            AndroidThreeTen.init(this);
            return false;
        });
    }

    @Override
    public void onTerminate() {
        // This mirrors the registration made in the idle handler, then shuts down the SDK manager
        // and helper before the superclass finishes.
        unregisterActivityLifecycleCallbacks(this);
        ImiSDKManager.getInstance().onDestroy();
        SDKInitHelper.destroy();
        super.onTerminate();
    }

    /**
     * Does nothing while isShowAppPrivacy is true. Otherwise it runs SDKInitHelper, sets the host
     * API, adds both SDK objects and only then calls onInit.
     */
    public void thirdPartSDKInit() {

        if (ExperiencePrivacyUtils.isShowAppPrivacy(this)) {
            Log.d(TAG, "thirdPartSDKInit: ");
            return;
        }
        SDKInitHelper.init(this);
        // The setters return the manager, so the host API and both SDKs are in place before onInit
        // on the next line.
        ImiSDKManager.getInstance()
                .setDeviceAppHostApi(new TelveLiaDeviceAppHostApi())
                .addSDK(mImiHomeSDK)
                .addSDK(mSDKInitEnd);
        ImiSDKManager.getInstance().onInit(this);
    }

}
