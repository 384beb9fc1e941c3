/*
 * Collects download settings through chained setters, checks them, and hands the URL and file name
 * to an IDownloadManager along with the listener from the configuration. download() first calls
 * checkParams(), which fills in a default download path and creates a DownloadConfiguration when
 * there is none. The HTTP manager comes from that configuration; if it has none, an
 * RxFileDownloadManager is built on the download path. cancel() reaches whichever manager was
 * used, so it can only act after download() has picked one.
 */
package com.veldevan.link.sdk.download;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.veldevan.common.application.BaseApp;
import com.veldevan.link.sdk.download.down.RxFileDownloadManager;
import com.veldevan.sdk.upgrade.IDownloadManager;
import com.veldevan.sdk.upgrade.OnDownloadListener;
import com.fentaria.loglib.Ilog;

public class ILCommDownloadManager {

    public static final String LOG_TAG = "IMIDownloadManager";

    public Context context;

    public String downloadUrl;
    public String fileName;
    public String fileSuffix;
    public String downloadPath;
    public boolean useService;
    /**
     * -1 marks the icon as unset, and checkParams() refuses to pass while it stays -1.
     */
    public int smallIcon;
    public String authorities;

    /**
     * Supplies the HTTP manager and the listener for download(); checkParams() creates an empty
     * one when this is null.
     */
    public DownloadConfiguration configuration;

    /**
     * Holds the RxFileDownloadManager that download() builds when the configuration has no HTTP
     * manager; cancel() tries it second.
     */
    private IDownloadManager fallbackManager;

    public ILCommDownloadManager() {
        // The empty strings make checkParams() fail until a URL and a name are set; downloadPath
        // stays null so checkParams() can fill in its default.
        useService = true;
        downloadUrl = "";
        fileName = "";
        fileSuffix = "";
        smallIcon = -1;
        authorities = "";
    }

    /**
     * 校验参数
     */
    public final boolean checkParams() {

        // Checks run in a fixed order: URL, name, suffix, then icon. The first failure logs its
        // message and returns false. For example, fileName "update.bin" with fileSuffix ".apk"
        // fails the suffix check, while an empty suffix skips that check.
        String tag = "";

        if (TextUtils.isEmpty(downloadUrl)) {
            tag = "downloadUrl can not be empty!";
        } else if (TextUtils.isEmpty(fileName)) {
            tag = "mFileName can not be empty!";
        } else if (!TextUtils.isEmpty(fileSuffix) && !fileName.endsWith(fileSuffix)) {
            tag = "fileSuffix must endsWith  !" + fileSuffix;
        } else {
            if (TextUtils.isEmpty(downloadPath)) {
                // The default is the app's external cache directory. It is set as soon as the name
                // checks pass, even if the icon check then fails.
                downloadPath = BaseApp.getContext().getExternalCacheDir().getPath();
            }
            if (smallIcon != -1) {
                if (configuration == null) {
                    // A fresh configuration carries no listener, so download() will then stop at
                    // its listener check.
                    configuration = new DownloadConfiguration();
                }
                return true;
            } else {
                tag = "smallIcon can not be empty!";
            }

        }

        Log.e(LOG_TAG, tag);
        return false;
    }

    public void cancel() {
        // A null configuration means checkParams() has never passed and setConfiguration() was
        // never called.
        if (configuration == null) {
            Log.e(LOG_TAG, "还未开始下载");
            return;
        }

        // The configured manager wins, and the fallback is tried only when the configuration has
        // none.
        IDownloadManager httpManager = configuration.getHttpManager();
        if (httpManager == null) {
            httpManager = fallbackManager;
        }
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
        if (configuration == null) {
            throw new IllegalArgumentException("can not be set configuration");
        }
        IDownloadManager fileDownloadManager  = configuration.getHttpManager();
        if (fileDownloadManager==null) {
            // The fallback manager is kept in a field so cancel() can reach a download started
            // this way.
            fileDownloadManager = new RxFileDownloadManager(getDownloadPath());
            fallbackManager = fileDownloadManager;
        }
        // Returning here starts no download, but fallbackManager may already hold the manager
        // built just above.
        OnDownloadListener onDownloadListener = configuration.getOnDownloadListener();
        if (onDownloadListener==null) {
            Ilog.e(LOG_TAG,"  OnDownloadListener  onDownloadListener ==nul ");
            return;
        }
        // Only the URL and the name are passed; the fallback manager already got the path from its
        // constructor.
        fileDownloadManager.download(getDownloadUrl(),getFileName(),onDownloadListener);
    }


    /**
     * 释放内存操作
     */
    public void release() {
        // Only the context is dropped; the other settings stay, so the object can be set up and
        // used again.
        context = null;
    }

    public String getAuthorities() {
        return authorities;
    }

    public ILCommDownloadManager setAuthorities(String authorities) {
        this.authorities = authorities;
        return this;
    }

    public ILCommDownloadManager setUseService(boolean useService) {
        this.useService = useService;
        return this;
    }

    public String getFileSuffix() {
        return fileSuffix;
    }

    public ILCommDownloadManager setFileSuffix(String fileSuffix) {
        this.fileSuffix = fileSuffix;
        return this;
    }

    public DownloadConfiguration getConfiguration() {
        return configuration;
    }

    public ILCommDownloadManager setConfiguration(DownloadConfiguration configuration) {
        // Replacing the configuration also changes which manager cancel() tries first.
        this.configuration = configuration;
        return this;
    }

    public int getSmallIcon() {
        return smallIcon;
    }

    public ILCommDownloadManager setSmallIcon(int smallIcon) {
        this.smallIcon = smallIcon;
        return this;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public ILCommDownloadManager setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
        return this;
    }

    public ILCommDownloadManager setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
        return this;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public ILCommDownloadManager setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

}
