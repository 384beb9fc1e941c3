/*
 * Sets up the application process. attachBaseContext hands the app to GlobalApp, and getResources
 * routes every lookup through LocaleUtils. onCreate then runs in a fixed order: storage and locale
 * first, then the channel and debug flags on ImiSDKManager, then the IndependentHelper and
 * IMIInitHelper base setup, then the third-party SDKs, which wait for privacy consent. Finally it
 * registers itself for activity lifecycle events. Those events feed ActivityStackUtil's stack and
 * current activity, and hand the current device info to plugin activities on create and on resume.
 */
package com.veldevan.imihome.application

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import androidx.work.Configuration
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.veldevan.base.IPlugBaseActivity
import com.veldevan.comm.util.SystemUtil
import com.veldevan.imihome.pub.IMIInitHelper
import com.veldevan.imihome.pub.SDKInitEnd
import com.veldevan.imihome.pub.SDKInitHelper
import com.veldevan.independent.utils.ExperiencePrivacyUtils
import com.veldevan.independent.utils.IndependentHelper
import com.veldevan.iot.application.ILApplication
import com.veldevan.iotplan.telvelia.iot.TelveLiaCommFactory
import com.veldevan.iotplan.telvelia.iot.impl.TelveLiaDeviceAppHostApi
import com.veldevan.kt.app.GlobalApp
import com.veldevan.kt.jni.IMIJniRepository
import com.veldevan.kt.utils.ActivityStackUtil
import com.veldevan.sdk.IMIHomeSDK
import com.veldevan.sdk.ImiSDKManager
import com.fentaria.loglib.Ilog
import com.qq.e.comm.managers.GDTAdSdk
import com.tencent.mmkv.MMKV
import com.xiaomi.smarthome.common.ui.util.LocaleUtils
import java.lang.ref.WeakReference

class HomeApplication : ILApplication(), Configuration.Provider, Application.ActivityLifecycleCallbacks {
    override fun onConfigurationChanged(newConfig: android.content.res.Configuration) {
        super.onConfigurationChanged(newConfig)
        // Repeats the locale setup from onCreate whenever the system configuration changes.
        LocaleUtils.init(this)
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        GlobalApp.init(this)
    }


    override fun getResources(): Resources {
        // Each resources request wraps the framework resources through LocaleUtils instead of
        // returning them directly.
        return LocaleUtils.getResourcesByLocale(super.getResources())
    }

    /**
     * Gives WorkManager, through Configuration.Provider, a configuration built only from builder
     * defaults.
     */
    override fun getWorkManagerConfiguration(): Configuration =
        Configuration.Builder().build()

    override fun onCreate() {
        super.onCreate()
        MMKV.initialize(this)
        LocaleUtils.init(this)

        // 初始化 AppChannel
        val mode = SystemUtil.getChannel(this, "MODE")
        val channel = SystemUtil.getChannel(this, "CHANNEL")
        ImiSDKManager.getInstance().setAppCHANNEL(channel)
        // The logged flag compares the mode case-sensitively against "RELEASE".
        Log.d(
            TAG,
            "onInit debug: " + TextUtils.equals("RELEASE", mode) + ">>>mode: " + mode + " >>>channel: " + channel
        )
        ImiSDKManager.getInstance().setDebug(!TextUtils.equals("release", "release"))

        //初始化 imihome 的一些基础功能
        IndependentHelper.init(TelveLiaCommFactory())

        //初始化 sdk 的一些基础功能
        IMIInitHelper.init(this)

        // Third-party setup runs after the base helpers, so it starts from a configured
        // IndependentHelper and ImiSDKManager.
        thirdPartSDKInit()

        // Registered last, so lifecycle tracking covers activities that start after onCreate
        // finishes.
        registerActivityLifecycleCallbacks(this)
    }

    /**
     * This method is public and can be called again outside onCreate. It returns without doing
     * anything while ExperiencePrivacyUtils.isShowAppPrivacy reports true; otherwise it configures
     * and initializes ImiSDKManager and then both ad SDKs.
     */
    fun thirdPartSDKInit() {
        // 如果未同意隐私政策，则不主动初始化三方sdk
        if (ExperiencePrivacyUtils.isShowAppPrivacy(this)) {
            Log.d(TAG, "thirdPartSDKInit: ")
            return
        }

        SDKInitHelper.init(this)
        // The host API and both SDK entries are registered on the manager before onInit is called
        // on it.
        ImiSDKManager.getInstance().setDeviceAppHostApi(TelveLiaDeviceAppHostApi()).addSDK(IMIHomeSDK())
            .addSDK(SDKInitEnd())
        ImiSDKManager.getInstance().onInit(this)

        //初始化 穿山甲
        initPangleSdk()
        //初始化 联盟
        initUnionSdk()
    }

    override fun onActivityDestroyed(activity: Activity) {
        Log.d(TAG, "onActivityDestroyed: $activity")
        // Drops the destroyed activity from the stack that was filled in onActivityCreated.
        ActivityStackUtil.removeTask(activity)
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
        attachPlugBaseActivity(activity)
        // The current activity is held through a WeakReference, so this holder alone does not keep
        // a finished activity alive.
        ActivityStackUtil.setCurrentActivity(WeakReference(activity))
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        Log.d(TAG, "onActivityCreated: $activity")
        // Device info is attached here and again on each resume, so a plugin activity gets the
        // host's current device each time it returns to the foreground.
        attachPlugBaseActivity(activity)
        ActivityStackUtil.pushTask(WeakReference(activity))
    }

    private fun attachPlugBaseActivity(activity: Activity) {
        // Only activities implementing IPlugBaseActivity get the device info; all others are
        // ignored.
        if (activity is IPlugBaseActivity) {
            activity.attach(
                IndependentHelper.getImiHostApi().getCurrentDeviceInfo()
            )
        }
    }

    /**
     * Initializes the Pangle SDK with the app id read from IMIJniRepository, with mediation off;
     * the start result is only logged.
     */
    private fun initPangleSdk() {
        TTAdSdk.init(this,
            TTAdConfig.Builder()
                .appId(IMIJniRepository.getPangleAppKey())
                .useMediation(false)
                .build())
        TTAdSdk.start(object : TTAdSdk.Callback {
            override fun success() {
                Ilog.d(TAG, "initPangleSdk: success")
            }

            override fun fail(code: Int, msg: String?) {
                Ilog.e(TAG, "initPangleSdk: fail, errCode: $code, errMsg: $msg")
            }
        })
    }

    /**
     * Initializes the Union SDK without starting it, then starts it separately; success and
     * failure are only logged, and nothing is retried.
     */
    private fun initUnionSdk() {
        GDTAdSdk.initWithoutStart(getApplicationContext(), IMIJniRepository.getUnionAppKey())
        GDTAdSdk.start(object : GDTAdSdk.OnStartListener {
            override fun onStartSuccess() {
                Ilog.d(TAG, "UnionSdk onStartSuccess")

            }

            override fun onStartFailed(e: Exception) {
                Ilog.e("UnionSdk onStartFailed:", e.toString())
            }
        })
    }


    companion object {
        const val TAG = "IMIHomeApplication"
    }
}
