/*
 * Builder-style holder for one download request. Setters fill the url, name, folder and extras.
 * download checks the inputs, picks the configuration's manager or a new RxFileDownloadManager,
 * and relays each callback to the configuration's listener. It also remembers the running manager
 * so cancel can reach it.
 */
package com.veldevan.sdk.download;

import android.text.TextUtils;

import com.veldevan.sdk.download.down.RxFileDownloadManager;
import com.veldevan.sdk.upgrade.IDownloadManager;
import com.veldevan.sdk.upgrade.OnDownloadListener;
import com.fentaria.loglib.Ilog;
import com.veldevan.link.sdk.download.DownloadConfiguration;

import java.io.File;

/**
 * One download (unlike the app-update IMIDownloadManager, several can run at once): url, file
 * name and folder, run by the configuration's manager (an RxFileDownloadManager into the download
 * path when none is set), reported to the configuration's listener.
 */
public class IMICommDownloadManager {
    private static final String TAG = "IMICommDownloadManager";

    private String downloadUrl;
    private String fileName;
    private String downloadPath;
    /**
     * authorities and smallIcon are only stored and read back through getters; download itself
     * never reads them.
     */
    private String authorities;
    private int smallIcon;
    /**
     * Never null, because setConfiguration replaces null with a fresh default.
     */
    private DownloadConfiguration configuration = new DownloadConfiguration();
    /**
     * Set while a download is in flight and cleared on done, cancel or error; cancel acts through
     * it.
     */
    private IDownloadManager runningManager;

    public IMICommDownloadManager setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
        return this;
    }

    public IMICommDownloadManager setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public IMICommDownloadManager setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
        return this;
    }

    public IMICommDownloadManager setAuthorities(String authorities) {
        this.authorities = authorities;
        return this;
    }

    public IMICommDownloadManager setSmallIcon(int smallIcon) {
        this.smallIcon = smallIcon;
        return this;
    }

    public IMICommDownloadManager setConfiguration(DownloadConfiguration configuration) {
        this.configuration = configuration == null ? new DownloadConfiguration() : configuration;
        return this;
    }

    public DownloadConfiguration getConfiguration() {
        return configuration;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public String getAuthorities() {
        return authorities;
    }

    public int getSmallIcon() {
        return smallIcon;
    }

    public void download() {
        // The listener is read once here, so a listener set on the configuration later doesn't
        // receive this download's callbacks.
        OnDownloadListener listener = configuration.getOnDownloadListener();
        // A missing url or file name is reported through error, not thrown. With no listener, the
        // call just returns.
        if (TextUtils.isEmpty(downloadUrl) || TextUtils.isEmpty(fileName)) {
            if (listener != null) {
                listener.error(new IllegalArgumentException("downloadUrl and fileName are required"));
            }
            return;
        }
        IDownloadManager manager = configuration.getHttpManager();
        if (manager == null) {
            // The fallback manager is saved into the configuration. Later downloads with the same
            // configuration reuse it and its folder, even if downloadPath has changed.
            manager = new RxFileDownloadManager(downloadPath);
            configuration.setHttpManager(manager);
        }
        runningManager = manager;
        if (configuration.isEnableLog()) {
            Ilog.d(TAG, "download " + downloadUrl + " -> " + fileName);
        }
        // Each wrapped callback forwards only when a listener exists. The terminal callbacks clear
        // runningManager first, so a later cancel does nothing.
        manager.download(downloadUrl, fileName, new OnDownloadListener() {
            @Override
            public void start() {
                if (listener != null) {
                    listener.start();
                }
            }

            @Override
            public void downloading(int max, int progress) {
                if (listener != null) {
                    listener.downloading(max, progress);
                }
            }

            @Override
            public void done(File file) {
                runningManager = null;
                if (listener != null) {
                    listener.done(file);
                }
            }

            @Override
            public void cancel() {
                runningManager = null;
                if (listener != null) {
                    listener.cancel();
                }
            }

            @Override
            public void error(Exception e) {
                runningManager = null;
                // Error logging follows the same configuration switch as the start log above.
                if (configuration.isEnableLog()) {
                    Ilog.e(TAG, "download error " + e);
                }
                if (listener != null) {
                    listener.error(e);
                }
            }
        });
    }

    public void cancel() {
        // Does nothing when no download is running.
        if (runningManager != null) {
            runningManager.cancel();
        }
    }
}
