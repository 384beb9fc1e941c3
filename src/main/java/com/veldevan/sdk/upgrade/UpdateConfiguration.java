/*
 * Holds the settings of an app update download in a mutable bean. Each setter returns this, so
 * calls chain on one instance. Logging, jumping to the install page and the notification all start
 * enabled. The download manager and the extra listener start null until they are set.
 */
package com.veldevan.sdk.upgrade;

/**
 * Options of an app update download: notification, install page, logging, the manager that does
 * the download and an extra listener.
 */
public class UpdateConfiguration {

    private boolean enableLog = true;
    private boolean jumpInstallPage = true;
    private boolean showNotification = true;
    /**
     * Stays null unless setHttpManager is called; no default manager is created here.
     */
    private IDownloadManager httpManager;
    private OnDownloadListener onDownloadListener;

    public boolean isEnableLog() {
        return enableLog;
    }

    /**
     * Returns this so settings chain, e.g. new
     * UpdateConfiguration().setEnableLog(false).setShowNotification(false).
     */
    public UpdateConfiguration setEnableLog(boolean enableLog) {
        this.enableLog = enableLog;
        return this;
    }

    public boolean isJumpInstallPage() {
        return jumpInstallPage;
    }

    public UpdateConfiguration setJumpInstallPage(boolean jumpInstallPage) {
        this.jumpInstallPage = jumpInstallPage;
        return this;
    }

    public boolean isShowNotification() {
        return showNotification;
    }

    public UpdateConfiguration setShowNotification(boolean showNotification) {
        this.showNotification = showNotification;
        return this;
    }

    public IDownloadManager getHttpManager() {
        return httpManager;
    }

    public UpdateConfiguration setHttpManager(IDownloadManager httpManager) {
        this.httpManager = httpManager;
        return this;
    }

    public OnDownloadListener getOnDownloadListener() {
        return onDownloadListener;
    }

    public UpdateConfiguration setOnDownloadListener(OnDownloadListener onDownloadListener) {
        this.onDownloadListener = onDownloadListener;
        return this;
    }
}
