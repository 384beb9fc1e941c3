/*
 * Static entry point for the React Native host. init logs the SDK level, prepares the video
 * download cache and sends React Native debug-overlay logs through a Printer that only shows them
 * in RN debug mode. The other methods forward to the RnRuntimeManager, RNConfig and RNUpdateHelper
 * singletons. The page module router sits in a static field that setRnModuleRouter must fill
 * before getRnModuleRouter is called. Both download managers get their shared config only through
 * initVideoDownloadCache.
 */
package com.veldevan.rn;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.common.utils.ILCheckUtils;
import com.veldevan.media.player.imicloud.VideoDownloadSessionManager;
import com.veldevan.media.player.imicloud.cache.LocalProxyConfig;
import com.veldevan.media.player.imicloud.cache.VideoDownloadManager;
import com.veldevan.media.player.imicloud.cache.utils.StorageUtils;
import com.veldevan.rn.core.callback.IPluginLifecycleCallbacks;
import com.veldevan.rn.core.protocol.IRnModuleRouter;
import com.veldevan.rn.core.updatekit.bean.AllRNUpdateInfos;
import com.veldevan.rn.core.updatekit.bean.RNBundle;
import com.veldevan.rn.core.updatekit.utils.RNUpdateHelper;
import com.facebook.debug.debugoverlay.model.DebugOverlayTag;
import com.facebook.debug.holder.Printer;
import com.facebook.debug.holder.PrinterHolder;
import com.fentaria.rn.RNConfig;
import com.fentaria.rn.RnRuntimeManager;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

public class ILRnKit {

  public static final String TAG = "ILRnKit";

  /**
   * Static and shared by every caller; it stays null until setRnModuleRouter runs.
   */
  public static IRnModuleRouter moduleRouter;

  public static void initVideoDownloadCache(Context context) {
    // Creates the cache directory tree when it is missing, so the managers have a root to write
    // into.
    final File videoCacheDir = StorageUtils.getVideoCacheDir(context);
    if (!videoCacheDir.exists()){
      videoCacheDir.mkdirs();
    }
    // One config (a single concurrent download, no URL redirect, certificate errors not ignored)
    // is built here and handed to both VideoDownloadManager and VideoDownloadSessionManager, so
    // the two share the same cache root and limits.
    LocalProxyConfig config = new VideoDownloadManager.Build(context)
            .setCacheRoot(videoCacheDir)
            .setUrlRedirect(false)
            .setCacheSize(322122547L)
            .setTimeOut(30000, 30000, 60000)
            .setConcurrentCount(1)
            .setIgnoreAllCertErrors(false)
            .buildConfig();
    VideoDownloadManager.getInstance().initConfig(config);
    VideoDownloadSessionManager.getInstance().initConfig(config);
  }

  public static void clearRNInfos(){
    RNUpdateHelper.clearRNInfos();
  }

  /**
   * set {@link IRnModuleRouter}
   */
  public static void setRnModuleRouter(IRnModuleRouter router) {
    ILRnKit.moduleRouter = router;
  }

  /**
   * get {@link IRnModuleRouter}
   */
  public static IRnModuleRouter getRnModuleRouter() {
    // A router that is still null is passed to ILCheckUtils.checkNotNull with this message, so
    // setRnModuleRouter has to be called first.
    ILCheckUtils.checkNotNull(moduleRouter, "PageModuleRouter must be initialized .");
    return moduleRouter;
  }

    /**
     * 启动ReactNative设备详情
     *
     * @param context    上下文
     * @param deviceInfo 设备信息
     * @param bundle     携带信息
     */
    public static void startReactDevicePage(Context context, DeviceInfo deviceInfo, Bundle bundle) {
        RnRuntimeManager.getInstance().startReactDevicePage(context, deviceInfo, bundle);
    }




    /**
     * 获取sdk标识
     */
    public static String getSDKLevel() {
        // Both values are fixed. Only sdkLevel is returned; versionName appears only in the log
        // line.
        String sdkLevel = "10021";
        String versionName = "1.7.8";
        Log.d(TAG, "getSDKLevel-> : " + sdkLevel + " version_name " + versionName);
        return sdkLevel;
    }

    /**
     * sdk初始化
     *
     * @param context   上下文
     */
    public static void init(Context context) {
        // Called only for its log line; the returned level is discarded.
        getSDKLevel();
        initVideoDownloadCache(context);

        // 自定义拦截日志
        PrinterHolder.setPrinter(new Printer() {
            @Override
            public boolean shouldDisplayLogMessage(DebugOverlayTag debugOverlayTag) {
                // The debug flag is read for every message, so a later setRNDebug call takes
                // effect without registering the printer again.
                return isRNDebug();
            }

            @Override
            public void logMessage(DebugOverlayTag debugOverlayTag, String s) {
                // Forwards with an empty argument array to the varargs overload, so both overloads
                // log the same way.
                logMessage(debugOverlayTag, s, new Object[]{});
            }

            @Override
            public void logMessage(DebugOverlayTag debugOverlayTag, String s, Object... objects) {
                // Writes only the tag and the message to logcat; the varargs are not formatted
                // into the text.
                Log.d(TAG, "logMessage: debugOverlayTag " + debugOverlayTag + " info " + s);
            }
        });
    }

    /**
     * 获取rn调试模式
     */
    public static boolean isRNDebug() {
        return RNConfig.getInstance().isRNDebug();
    }

    /**
     * 设置RN调试模式
     */
    public static void setRNDebug(boolean isDebug) {
        RNConfig.getInstance().setRNDebug(isDebug);
    }

    /**
     * 设置插件生命周期回调
     */
    public static void setIPluginLifecycleCallbacks(IPluginLifecycleCallbacks iPluginLifecycleCallbacks) {
        RnRuntimeManager.getInstance().setPluginCallbacks(iPluginLifecycleCallbacks);
    }

    public static void onPluginOnCreate(RNBundle rnBundle, Bundle bundle) {
        RnRuntimeManager.getInstance().notifyPluginCreated(rnBundle, bundle);
    }

    public static void onPluginDestroyed(RNBundle rnBundle, Bundle bundle) {
        RnRuntimeManager.getInstance().notifyPluginDestroyed(rnBundle, bundle);
    }

    public static void preLoadRNInfo(JSONArray rnInfos){
        Log.d(TAG, "RNUpdateObject preLoadRNInfo: ");
        // Neither callback does anything, so the caller of preLoadRNInfo sees no difference
        // between success and failure.
        RNUpdateHelper.preloadRNPluginInfoBatch(rnInfos, new ILCallback<ConcurrentHashMap<String, AllRNUpdateInfos>>() {
            @Override
            public void onSuccess(ConcurrentHashMap<String, AllRNUpdateInfos> stringAllRNUpdateInfosConcurrentHashMap) {
            }

            @Override
            public void onFailed(ILException e) {
            }
        });

    }

}
