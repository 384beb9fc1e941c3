/*
 * Runs one download per start. onStartCommand reads the url, file name, path, icon and authorities
 * from the IMIDownloadManager singleton, prepares the directory and an optional notification, then
 * has the configured IDownloadManager, or a new HttpDownloadManager, fetch the file with this
 * service as listener. Progress and result callbacks update the notification and are passed on to
 * the listener held in the configuration. Cancel, done and error clear the busy flag, stop the
 * service and release the singleton, so a later download must be configured again.
 */
package com.veldevan.sdk.upgrade;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;

import com.veldevan.comm.util.CPResourceUtil;
import com.veldevan.comm.util.ToolFile;
import com.veldevan.independent.utils.notify.NoticeConfig;
import com.veldevan.independent.utils.notify.NoticeManager;
import com.fentaria.loglib.Ilog;

import java.io.File;

/**
 * Update service that downloads the file configured in IMIDownloadManager
 * and reports progress through notifications and the configured listener.
 */
public final class DownloadService extends Service implements OnDownloadListener {
    private static final String TAG = "DownloadService";

    private String downloadUrl;
    private String fileName;
    private String downloadPath;
    private String authorities;
    private boolean mJumpInstallPage;
    private int smallIcon;
    /**
     * Blocks a second download while one runs; it is set after the request is issued and cleared
     * by cancel, done and error.
     */
    private boolean mDownloading;
    // Custom callback action
    private OnDownloadListener mListener;
    private NoticeManager mNoticeManager;

    /**
     * Start file download
     */
    private synchronized void download() {
        // A repeat call while busy only logs an error and returns.
        if (mDownloading) {
            Ilog.e(TAG, "download: 当前正在下载，请务重复下载！");
            return;
        }

        // Falls back to HttpDownloadManager when no manager is configured
        IDownloadManager manager = IMIDownloadManager.getInstance().getConfiguration().getHttpManager();
        // The new manager is stored back into the configuration, so later calls, including
        // IMIDownloadManager.cancel, reach this same instance.
        if (manager == null) {
            manager = new HttpDownloadManager(this, downloadPath);
            IMIDownloadManager.getInstance().getConfiguration().setHttpManager(manager);
        }
        // This service is passed as the listener, so the callbacks below receive progress and
        // results.
        manager.download(downloadUrl, fileName, this);
        mDownloading = true;
    }

    private void init() {
        downloadUrl = IMIDownloadManager.getInstance().getDownloadUrl();
        fileName = IMIDownloadManager.getInstance().getFileName();
        downloadPath = IMIDownloadManager.getInstance().getDownloadPath();
        smallIcon = IMIDownloadManager.getInstance().getSmallIcon();
        authorities = IMIDownloadManager.getInstance().getAuthorities();

        // Empty authorities default to the app's package name.
        if (TextUtils.isEmpty(authorities)) {
            authorities = getPackageName();
        }
        // The directory result is only logged; the download goes ahead either way.
        Ilog.i(TAG, "init dirDirectory " + ToolFile.createDirDirectory(downloadPath));
        mListener = IMIDownloadManager.getInstance().getConfiguration().getOnDownloadListener();
        mJumpInstallPage = IMIDownloadManager.getInstance().getConfiguration().isJumpInstallPage();
        // The notification is set up before the download starts, so progress updates have a
        // manager to post to.
        setShowNotification();
        download();
    }

    /**
     * notificationEnable
     *
     * @param context Context
     * @return true if the notification is enabled, otherwise false.
     */
    public static boolean notificationEnable(Context context) {
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        return manager.areNotificationsEnabled();
    }

    private void releaseResources() {
        // Stops the service, then drops the singleton; getInstance afterwards returns a fresh
        // manager with default fields and no configuration.
        stopSelf();
        //释放资源
        IMIDownloadManager.getInstance().release();
    }

    private void setShowNotification() {
        // The system notification switch is only logged; whether a notification is shown depends
        // only on the configuration flag.
        boolean notificationEnable = notificationEnable(this);
        boolean showNotification = IMIDownloadManager.getInstance().getConfiguration().isShowNotification();
        Ilog.d(TAG, notificationEnable ? "应用的通知栏开关状态：已打开" : "应用的通知栏开关状态：已关闭");
        Ilog.d(TAG, "showNotification： " + showNotification);
        if (showNotification) {
            NoticeConfig noticeConfig = new NoticeConfig();
            // The icon is looked up as the mipmap named icon_launcher, not taken from smallIcon.
            noticeConfig.mNoticeIcon = CPResourceUtil.getMipmapId(this, "icon_launcher");
            mNoticeManager = new NoticeManager(this, noticeConfig);
            mNoticeManager.startNotification("downloading", "......");
        }
    }

    @Override
    public void cancel() {
        // Clears the busy flag, notifies the listener, then releases; unlike done, it leaves the
        // notification unchanged.
        mDownloading = false;
        if (mListener != null) {
            mListener.cancel();
        }
        releaseResources();
    }

    @Override
    public void done(File apkFile) {
        Ilog.d(TAG, "done: 文件已下载至" + apkFile.toString());
        mDownloading = false;
        if (mListener != null) {
            mListener.done(apkFile);
        }
        if (mNoticeManager != null) {
            mNoticeManager.overNotification("下载完成", "");
        }
        releaseResources();
    }

    @Override
    public void downloading(int max, int progress) {
        Ilog.d(TAG, "max: " + max + " --- progress: " + progress);
        if (mNoticeManager != null) {
            // max and progress go unchanged to both the notification and the listener.
            mNoticeManager.downloadNotification("Downloading...", "", max, progress);
        }
        if (mListener != null) {
            mListener.downloading(max, progress);
        }
    }

    @Override
    public void error(Exception e) {
        Ilog.e(TAG, "error: " + e);
        mDownloading = false;
        if (mListener != null) {
            mListener.error(e);
        }
        releaseResources();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as when the system restarts a sticky service, skips init and asks to stay
        // sticky.
        if (intent == null) {
            return Service.START_STICKY;
        }
        init();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void start() {
        // Only forwards to the listener; the notification is not touched.
        if (mListener != null) {
            mListener.start();
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Works only as a started service; binding returns null.
        return null;
    }
}
