package com.veldevan.sdk.download;

import com.veldevan.sdk.upgrade.IDownloadManager;
import com.veldevan.sdk.upgrade.OnDownloadListener;

/**
 * Options of one file download started by IMICommDownloadManager: the manager that downloads,
 * notification, logging and the listener.
 */
public class DownloadConfiguration {

    private boolean enableLog = true;
    private boolean showNotification;
    private IDownloadManager httpManager;
    private OnDownloadListener onDownloadListener;

    public boolean isEnableLog() {
        return enableLog;
    }

    public DownloadConfiguration setEnableLog(boolean enableLog) {
        this.enableLog = enableLog;
        return this;
    }

    public boolean isShowNotification() {
        return showNotification;
    }

    public DownloadConfiguration setShowNotification(boolean showNotification) {
        this.showNotification = showNotification;
        return this;
    }

    public IDownloadManager getHttpManager() {
        return httpManager;
    }

    public DownloadConfiguration setHttpManager(IDownloadManager httpManager) {
        this.httpManager = httpManager;
        return this;
    }

    public OnDownloadListener getOnDownloadListener() {
        return onDownloadListener;
    }

    public DownloadConfiguration setOnDownloadListener(OnDownloadListener onDownloadListener) {
        this.onDownloadListener = onDownloadListener;
        return this;
    }
}
