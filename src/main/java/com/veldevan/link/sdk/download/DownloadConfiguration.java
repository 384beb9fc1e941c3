/*
 * Mutable settings object for a download: every setter returns this so calls chain, as in new
 * DownloadConfiguration().setEnableLog(false).setHttpManager(manager). All three flags start true,
 * while the manager and the listener stay null until set.
 */
package com.veldevan.link.sdk.download;

import com.veldevan.sdk.upgrade.IDownloadManager;
import com.veldevan.sdk.upgrade.OnDownloadListener;

/**
 * How a file download runs: the manager that fetches it, who hears its progress, and whether it
 * logs and shows a notification.
 */
public class DownloadConfiguration {

    private boolean enableLog = true;
    private boolean jumpInstallPage = true;
    private boolean showNotification = true;
    /**
     * No default manager: a reader of this configuration gets null unless setHttpManager was
     * called.
     */
    private IDownloadManager httpManager;
    private OnDownloadListener onDownloadListener;

    public boolean isEnableLog() {
        return enableLog;
    }

    /**
     * Setters do no checks; passing null for the manager or listener simply clears it.
     */
    public DownloadConfiguration setEnableLog(boolean enableLog) {
        this.enableLog = enableLog;
        return this;
    }

    public boolean isJumpInstallPage() {
        return jumpInstallPage;
    }

    public DownloadConfiguration setJumpInstallPage(boolean jumpInstallPage) {
        this.jumpInstallPage = jumpInstallPage;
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
