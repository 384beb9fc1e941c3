/*
 * Static entry point that owns the single ALStatisticsReportImpl and feeds it configuration.
 * `setServerRegion` builds a StatisticsConfig from the debug flag and the region through
 * StatisticsConfigCreator, then passes it to `updateReportInfo`; the first such call creates the
 * SLS client. `setDebug` has to run before `initLogReport` or `setServerRegion`, because the flag
 * is read only when the config is built. `initConfig` only stores the key pair for its two
 * getters. The monitor methods start and stop PrismMonitor and remember one listener so it can be
 * removed later.
 */
package com.telvelia.statistics.main;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.telvelia.statistics.monitor.PrismMonitor;

public class StatisticsSDK {

    
    /**
     * Holds the last region passed to `setServerRegion`; it is 0 until then, as for any static
     * int.
     */
    public static int sServerRegion;// 服务器区域

    // aliyun 上报配置
    private static boolean isDebug = false;
    /**
     * Stays "" until `initConfig`; the getter throws while it is empty.
     */
    private static String statisticsAccessKey = "";
    private static String statisticsAccessKeySecret = "";
    /**
     * Remembered so `stopMonitor` removes the same listener instance that `startMonitor` added.
     */
    private static PrismMonitor.OnPrismMonitorListener mDefaultPrismMonitorListener;

    public static final ALStatisticsReportImpl mALStatisticsReportImpl = new ALStatisticsReportImpl();

    /**
     * 获取上报对象
     *
     * @return ALStatisticsReportImpl 单例
     */
    @NonNull
    public static IStatisticsReport get() {
        return mALStatisticsReportImpl;
    }


    public static String getStatisticsAccessKey() {
        // TextUtils.isEmpty treats null and "" alike, so a config whose key id is null still leads
        // to this exception.
        if (TextUtils.isEmpty(statisticsAccessKey)) {
            throw new IllegalArgumentException("statisticsAccessKey must be initialized.");
        }
        return statisticsAccessKey;
    }

    public static String getStatisticsAccessKeySecret() {
        if (TextUtils.isEmpty(statisticsAccessKeySecret)) {
            throw new IllegalArgumentException("statisticsAccessKeySecret must be initialized.");
        }
        return statisticsAccessKeySecret;
    }

    public static void initConfig(StatisticsConfig statisticsConfig){
        if (statisticsConfig == null) {
            throw new IllegalArgumentException("initKeyAndSecret StatisticsConfig is null.");
        }
        // Only the key pair is copied; the config's other fields are not read here.
        statisticsAccessKey = statisticsConfig.getAccessKeyId();
        statisticsAccessKeySecret = statisticsConfig.getAccessKeySecret();
    }

    /**
     * SDK功能：日志上报
     *
     * 以默认区域(2)初始化aliyun日志上报
     *
     * @param context the context
     */
    public static void initLogReport(@NonNull Context context) {
        // Equivalent to calling `setServerRegion(context, 2)`.
        setServerRegion(context, 2);
    }

    /**
     * SDK功能:崩溃监测
     *
     * @param application 必传
     */
    public static void initMonitor(@NonNull Application application) {
        PrismMonitor.getInstance().init(application);
    }

    public static void setDebug(boolean debug) {
        isDebug = debug;
    }

    /**
     * 根据region 的值选择不同区域的配置
     *
     * @param context      the context
     * @param serverRegion region
     */
    public static void setServerRegion(@NonNull Context context, final int serverRegion) {
        sServerRegion = serverRegion;
        Log.d("statistics", "init called. ->  version_name: 1.0.8");
        StatisticsConfig statisticsConfig =
                StatisticsConfigCreator.create(isDebug, serverRegion);
        // The first call goes through `init` and creates the client; later calls only update
        // credentials and routing.
        StatisticsSDK.get().updateReportInfo(context, statisticsConfig);
    }

    /**
     * SDK功能:开启监控，默认监听仅打印事件
     */
    public static void startMonitor() {
        startMonitor((prismEvent) -> Log.d("statistics", "onEvent:" + prismEvent.toString()));
    }

    public static void stopMonitor() {
        PrismMonitor.getInstance().stop();
        PrismMonitor.getInstance().removeOnPrismMonitorListener(mDefaultPrismMonitorListener);
    }

    public static void startMonitor(PrismMonitor.OnPrismMonitorListener listener) {
        // Calling this again replaces the remembered listener, so `stopMonitor` then removes only
        // the newest one.
        mDefaultPrismMonitorListener = listener;
        PrismMonitor.getInstance().start();
        PrismMonitor.getInstance().addOnPrismMonitorListener(mDefaultPrismMonitorListener);
    }
}
