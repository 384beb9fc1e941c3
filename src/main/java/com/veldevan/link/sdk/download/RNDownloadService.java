/*
 * Android service that runs a download whose settings live in the RNDownloadManager singleton, and
 * forwards each download callback to the listener from that singleton's configuration. When
 * onStartCommand gets a non-null intent it calls loadConfig(), which copies the settings, creates
 * the target directory, deletes an existing file when cover is set, and calls startDownload().
 * startDownload() uses the configuration's HTTP manager, or creates an HttpFileDownloadManager and
 * stores it there, and registers this service as the listener. done() and success() stop the
 * service and release the singleton; cancel and error callbacks only clear the downloading flag.
 */
package com.veldevan.link.sdk.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;

import com.veldevan.common.application.BaseApp;
import com.veldevan.common.utils.ILFileUtils;
import com.veldevan.link.sdk.download.down.HttpFileDownloadManager;
import com.veldevan.sdk.upgrade.IDownloadManager;
import com.veldevan.sdk.upgrade.OnDownloadListener;

import java.io.File;

public final class RNDownloadService extends Service implements RNDownloadListener {

    public static final String LOG_TAG = "RNDownloadService";
    /**
     * The configuration's listener is cast to this type in loadConfig(); every callback checks it
     * for null before forwarding.
     */
    public RNDownloadListener listener;

    /**
     * Blocks a second startDownload() while a download runs. The cancel, error and success
     * callbacks clear it, but done() does not.
     */
    public boolean downloading;
    public boolean cover;
    public String eventName;
    public String downloadUrl;
    public String fileName;
    public String downloadPath;
    public String authorities;
    public int smallIcon;

    /**
     * 可以根据文件名称 在指定目录删除文件
     */
    public static boolean deleteOldFile(String targetDirectory, String fileName) {
        // Returns true only if the file existed and was deleted. It returns false when the file is
        // missing or an exception is caught.
        try {
            File file = new File(targetDirectory, fileName);
            if (file.exists()) {
                return file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 判断通知栏是否打开
     */
    public static boolean notificationEnable(Context context) {
        // The result is only logged in loadConfig(); it does not change whether the download runs.
        NotificationManagerCompat notification = NotificationManagerCompat.from(context);
        return notification.areNotificationsEnabled();
    }

    public RNDownloadService() {

        cover = false;
        eventName = "";
        downloadUrl = "";
        fileName = "";
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restarted sticky service can get a null intent. It then skips loadConfig(), so no
        // download starts and the singleton is not read.
        if (null == intent) {
            return START_STICKY;
        }
        loadConfig();
        return super.onStartCommand(intent, flags, startId);
    }

    public final void loadConfig() {
        //判断是否覆盖
        cover = RNDownloadManager.getInstance().getIsCover();
        // Each getInstance() call throws if the manager was never created or was already released.
        eventName = RNDownloadManager.getInstance().getEventName();
        downloadUrl = RNDownloadManager.getInstance().getDownloadUrl();
        fileName = RNDownloadManager.getInstance().getFileName();
        downloadPath = RNDownloadManager.getInstance().getDownloadPath();
        smallIcon = RNDownloadManager.getInstance().getSmallIcon();

        authorities = RNDownloadManager.getInstance().getAuthorities();
        if (TextUtils.isEmpty(authorities)) {
            // With no authorities set, the app's own package name is used.
            authorities = getPackageName();
        }
        // The directory is created before the old file is deleted and before the download writes
        // there.
        ILFileUtils.createDirDirectory(downloadPath);
        if (cover) {
            deleteOldFile(downloadPath, fileName);
        }

        // The configuration exists because RNDownloadManager.checkParams() created it before
        // starting the service.
        listener = (RNDownloadListener) RNDownloadManager.getInstance().getConfiguration().getOnDownloadListener();
        Log.d(LOG_TAG, notificationEnable(RNDownloadService.this) ? "应用的通知栏开关状态：已打开" : "应用的通知栏开关状态：已关闭");

        startDownload();
    }


    /**
     * Being synchronized makes checking and setting the flag a single step, so two start commands
     * cannot both begin a download.
     */
    public final synchronized void startDownload() {
        if (downloading) {
            Log.e(LOG_TAG, "download: 当前正在下载，请务重复下载！");
            return;
        }
        IDownloadManager fileDownloadManager = RNDownloadManager.getInstance().getConfiguration().getHttpManager();
        if (fileDownloadManager == null) {
            fileDownloadManager = new HttpFileDownloadManager(BaseApp.getContext(), eventName, downloadPath);
            // Storing the new manager lets RNDownloadManager.cancel() reach it and lets a later
            // start reuse it.
            RNDownloadManager.getInstance().getConfiguration().setHttpManager(fileDownloadManager);
        }
        // The service listens itself, so it can log and update its flag before forwarding each
        // callback to listener.
        OnDownloadListener onDownloadListener = this;
        fileDownloadManager.download(this.downloadUrl, this.fileName, onDownloadListener);
        downloading = true;
    }

    @Override
    public void done(File apk) {
        if (null != listener) {
            listener.done(apk);
        }
        // done() ends the service after forwarding, the same way success() does.
        finishService();
    }

    public final void finishService() {

        // The service stops first and then releases the singleton, which clears its context and
        // instance.
        stopSelf();
        RNDownloadManager.getInstance().release();
    }

    @Override
    public void downloading(String eventName, String fileName, int max, int progress) {
        Log.i(LOG_TAG, "max: " + max + " --- progress: " + progress);
        if (null != listener) {
            listener.downloading(eventName, fileName, max, progress);
        }
    }

    @Override
    public void downloading(int max, int progress) {
        Log.i(LOG_TAG, "max: " + max + " --- progress: " + progress);
        if (null != listener) {
            listener.downloading(max, progress);
        }
    }

    @Override
    public void cancel(String filePath, String fileExtName) {
        // Clearing the flag allows another startDownload(); the service keeps running.
        downloading = false;
        if (null != listener) {
            listener.cancel(filePath,fileExtName);
        }

    }

    @Override
    public void cancel() {
        downloading = false;
        if (null != listener) {
            listener.cancel();
        }
    }

    @Override
    public void error(String filePath,String fileEntcryptName,Exception e) {
        Log.e(LOG_TAG, "error: " + e);
        // As with cancel, the service stays alive after an error and only the flag is reset.
        downloading = false;
        if (null != listener) {
            listener.error(filePath, fileEntcryptName, e);
        }
    }

    @Override
    public void error(Exception e) {
        Log.e(LOG_TAG, "error: " + e);
        downloading = false;
        if (null != listener) {
            listener.error(e);
        }
    }

    @Override
    public void start() {
        if (null != listener) {
            listener.start();
        }
    }

    @Override
    public void start(String filePath, String fileEntcryptName) {
        if (null != listener) {
            listener.start(filePath,fileEntcryptName);
        }
    }

    @Override
    public void success(String filePath, String fileEntcryptName) {
        Log.e(LOG_TAG, "success: " + fileEntcryptName);
        // The flag is cleared and the listener told before finishService() releases the singleton.
        downloading = false;
        if (null != listener) {
            listener.success(filePath, fileEntcryptName);
        }
        finishService();
    }
}
