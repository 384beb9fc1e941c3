/*
 * Process-wide holder of download settings for a download that runs in RNDownloadService.
 * getInstance(Context) creates the shared instance and stores the context statically, and
 * getInstance() returns that instance or throws. download() validates through checkParams(), which
 * defaults the path to the context's external cache directory and creates an UpdateConfiguration,
 * and then starts the service. The service reads every setting back from this singleton, so all
 * setters must be called before download(). release() clears both static fields.
 */
package com.veldevan.link.sdk.download;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.veldevan.sdk.upgrade.IDownloadManager;
import com.veldevan.sdk.upgrade.UpdateConfiguration;

public class RNDownloadManager {

    public static final String LOG_TAG = "RNDownloadManager";

    public static RNDownloadManager instance;
    /**
     * This is overwritten on every getInstance(Context) call, even when the instance already
     * exists.
     */
    public static Context context;

    public boolean cover;
    public String eventName;
    public String downloadPath;
    public String downloadUrl;
    public String fileName;
    /**
     * Defaults to -1; checkParams() here does not check it.
     */
    public int smallIcon;
    public String apkDescription;
    public String fileSize;
    public String authorities;

    public UpdateConfiguration configuration;

    public RNDownloadManager() {
        eventName = "";
        downloadUrl = "";
        fileName = "";
        smallIcon = -1;
        apkDescription = "";
        fileSize = "";
        authorities = "";
    }

    public static RNDownloadManager getInstance() {

        // Throws before the first getInstance(Context) call and again after release() has cleared
        // the instance.
        if (instance == null) {
            throw new RuntimeException("请先调用 getInstance(Context context) !");
        }
        return instance;
    }

    public static RNDownloadManager getInstance(Context context) {
        RNDownloadManager.context = context;
        // The instance is built only once. The second null check inside the lock stops two threads
        // that both saw null from each creating one.
        if (instance == null) {
            synchronized (RNDownloadManager.class) {
                if (instance == null) {
                    instance = new RNDownloadManager();
                }
            }
        }

        return instance;
    }

    /**
     * 校验参数
     */
    public final boolean checkParams() {

        // Only the URL and the file name are required. For example, an empty downloadUrl logs
        // "downloadUrl can not be empty!" and returns false before the path or the configuration
        // is touched.
        String tag = "";

        if (TextUtils.isEmpty(downloadUrl)) {
            tag = "downloadUrl can not be empty!";
        } else if (TextUtils.isEmpty(fileName)) {
            tag = "fileName can not be empty!";
        } else {
            if (TextUtils.isEmpty(downloadPath)) {
                // Uses the static context, so getInstance(Context) must have been called before
                // this.
                downloadPath = context.getExternalCacheDir().getPath();
            }

            if (configuration == null) {
                // The service later reads the listener and the HTTP manager from this object, so
                // it must exist before the service starts.
                configuration = new UpdateConfiguration();
            }
            return true;
        }

        Log.e(LOG_TAG, tag);
        return false;
    }

    public void cancel() {
        if (configuration == null) {
            Log.e(LOG_TAG, "还未开始下载");
            return;
        }

        // RNDownloadService stores its HttpFileDownloadManager in the configuration, so cancel()
        // can reach a download the service started.
        IDownloadManager httpManager = configuration.getHttpManager();
        if (httpManager == null) {
            Log.e(LOG_TAG, "还未开始下载");
        } else{
            httpManager.cancel();
        }
    }

    public void download() {

        if (!checkParams()) {
            return;
        }

        // The intent carries no extras; the service gets all parameters from this singleton.
        Intent intent = new Intent(context, RNDownloadService.class);
        context.startService(intent);
    }

    /**
     * 释放内存操作
     */
    public void release() {
        // RNDownloadService calls this when a download finishes. Afterwards getInstance() throws
        // until getInstance(Context) runs again.
        context = null;
        instance = null;
    }

    public String getAuthorities() {
        return authorities;
    }

    public RNDownloadManager setAuthorities(String authorities) {
        this.authorities = authorities;
        return this;
    }

    public RNDownloadManager setIsCover(Boolean isCover) {
        // The Boolean is unboxed into the primitive field, so passing null throws
        // NullPointerException.
        this.cover = isCover;
        return this;
    }

    public boolean getIsCover() {
        return cover;
    }

    public String getEventName() {
        return eventName;
    }

    public RNDownloadManager setEventName(String eventName) {
        this.eventName = eventName;
        return this;
    }

    public UpdateConfiguration getConfiguration() {
        return configuration;
    }

    public RNDownloadManager setConfiguration(UpdateConfiguration configuration) {
        this.configuration = configuration;
        return this;
    }

    public int getSmallIcon() {
        return smallIcon;
    }

    public RNDownloadManager setSmallIcon(int smallIcon) {
        this.smallIcon = smallIcon;
        return this;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public RNDownloadManager setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
        return this;
    }

    public RNDownloadManager setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
        return this;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public RNDownloadManager setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public String getApkDescription() {
        return apkDescription;
    }

    public RNDownloadManager setApkDescription(String apkDescription) {
        this.apkDescription = apkDescription;
        return this;
    }

    public String getFileSize() {
        return fileSize;
    }

    public RNDownloadManager setFileSize(String fileSize) {
        this.fileSize = fileSize;
        return this;
    }

}
