/*
 * Sets up the MobclickAgent analytics SDK and registers a UMCountLog as the count-log backend, and
 * also serves as an Ilog.LogConfig that sends each log call as a "log" event. All setup happens in
 * the constructor: SDK init with app key and channel, automatic page collection, process events
 * and SDK logging, then the static isInit flag. onResume and onPause forward only once some
 * instance has been constructed, while the other static helpers forward unconditionally.
 */
package com.veldevan.umeng.log;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.fentaria.loglib.CountlogHelper;
import com.fentaria.loglib.Ilog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.HashMap;

public class UmengLogConfig extends Ilog.LogConfig {

    private Context mContext;
    /**
     * Static and shared by all instances. It is set by the constructor and never reset.
     */
    private static boolean isInit = false;

    public UmengLogConfig(Context context, String appKey, String channel, boolean isDebug) {
        // The application context is kept so that stored references do not hold an Activity.
        mContext = context.getApplicationContext();
        UMConfigure.init(context, appKey, channel, UMConfigure.DEVICE_TYPE_PHONE, null);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);//页面统计自动统计
        UMConfigure.setProcessEvent(true);
        UMConfigure.setLogEnabled(true);
        isInit = true;
        // Hands CountlogHelper a UMCountLog built on the application context.
        CountlogHelper.init(new UMCountLog(mContext));
    }

    @Override
    protected void log(int logLevel, String model, String tag, Throwable tr) {
        Log.d("log", "onEvent log: " + model + " msg " + tag);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("tag", TextUtils.isEmpty(model) ? "null" : model);
        map.put("msg", TextUtils.isEmpty(tag) ? "null" : tag);
        MobclickAgent.onEvent(mContext, "log", map);
    }

    public static void onResume(Context context) {
        // Before any UmengLogConfig is constructed, resume and pause calls are dropped.
        if (isInit)
            MobclickAgent.onResume(context);
    }

    public static void onPause(Context context) {
        if (isInit)
            MobclickAgent.onPause(context);
    }


    public static void setSessionContinueMillis(long interval) {
        MobclickAgent.setSessionContinueMillis(interval);
    }

    public static void onKillProcess(Context context) {
        MobclickAgent.onKillProcess(context);
    }

    public static void onProfileSignIn(String ID) {
        MobclickAgent.onProfileSignIn(ID);
    }

    public static void onProfileSignIn(String provider, String ID) {
        MobclickAgent.onProfileSignIn(provider, ID);
    }

    public static void onProfileSignOff() {
        MobclickAgent.onProfileSignOff();
    }


    public static void onPageStart(String pageName) {
        MobclickAgent.onPageStart(pageName);
    }

    public static void onPageEnd(String pageName) {
        MobclickAgent.onPageEnd(pageName);
    }

    public static void setCatchUncaughtExceptions(boolean catchUncaughtExceptions) {
        MobclickAgent.setCatchUncaughtExceptions(catchUncaughtExceptions);
    }

    public static void reportError(Context context, String error) {
        MobclickAgent.reportError(context, error);
    }

    public static void reportError(Context context, Throwable e) {
        MobclickAgent.reportError(context, e);
    }

    /**
     * Does nothing.
     */
    public static void openActivityDurationTrack(boolean disable) {
    }


    @Override
    protected boolean isLoggable(int i) {
        return i == 8;
    }
}
