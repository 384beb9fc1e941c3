/*
 * Downloads an APK for an app upgrade by building a DownloadHelper and running it on a background
 * thread, passing its callbacks on to an OnDownloadListener. download stores the URL, file name
 * and listener in public fields, then submits downloadRunnable, which reads those fields when it
 * runs. The listener gets start only when the helper reports it is downloading, and gets done for
 * both a finished file and one already on disk.
 */
package com.veldevan.link.sdk.upgrade;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.veldevan.sdk.upgrade.IDownloadManager;
import com.veldevan.sdk.upgrade.OnDownloadListener;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HttpDownloadManager implements IDownloadManager {


    public static final String TAG = "HttpDownloadManager";

    public String savePath;
    public String downloadUrl;
    public String fileSaveName;
    public OnDownloadListener listener;
    public Context context;
    public DownloadHelper downloadHelper;

    public boolean cancelled = false;


    public HttpDownloadManager(Context context, String savePath) {
        this.context = context;
        this.savePath = savePath;
    }

    @Override
    public void cancel() {
        this.cancelled = true;
    }


    @Override
    public void download(String downloadUrl, String fileSaveName, OnDownloadListener listener) {
        this.downloadUrl = downloadUrl;
        this.fileSaveName = fileSaveName;
        this.listener = listener;

        // Each call builds its own single-thread pool, so calls do not queue behind one another on
        // a shared thread.
        ExecutorService executorService = new ThreadPoolExecutor(
                1, 1,
                0L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
            @Override
            public Thread newThread(@NonNull Runnable runnable) {
                Thread thread = new Thread(runnable);
                thread.setName("app update thread");
                return thread;
            }
        });
        executorService.execute(downloadRunnable);
        // Shutdown must come after execute: the pool still runs the task already submitted, then
        // lets its thread end, but it would reject a task submitted after shutdown.
        executorService.shutdown();

    }

    /**
     * The download settings are read from the fields when the task runs, not when it is submitted.
     */
    public Runnable downloadRunnable = new Runnable() {
        @Override
        public void run() {
            ILDownloadManager.getInstance().getSmallIcon();
            DownloadHelper helper = new DownloadHelper.Builder(context)
                    .title("升级")
                    .description("正在更新...")
                    .downloadUrl(downloadUrl)
                    .fileSaveName(fileSaveName)
                    .fileSavePath(savePath)
                    .notifyVisible(true)
                    .fileType(DownloadHelper.FileType.APK)
                    .apkInstallHint(true)
                    .onProgressListener(new DownloadHelper.OnDownloadProgressListener() {
                        @Override
                        public void fileAlreadyExits(File file) {
                            // A file already on disk is reported through done, the same as a
                            // finished download.
                            listener.done(file);
                            Log.d(TAG, "fileAlreadyExits: " + file);
                        }

                        @Override
                        public void onFail() {
                            Log.d(TAG, "onFail: ");
                            listener.error(null);
                        }

                        @Override
                        public void onProgress(int progress, int total) {
                            // The float math keeps the division from truncating to zero, e.g. 512
                            // of 2048 gives 0.25, so 25. The listener gets total first and then
                            // this percentage.
                            int percent = (int) ((1.0f * progress / total) * 100);
                            Log.d(TAG, "onProgress: " + percent);
                            listener.downloading(total, percent);
                        }

                        @Override
                        public void onSuccess(File file) {
                            Log.d(TAG, "onSuccess: ");
                            listener.done(file);
                        }
                    })
                    .build();

            HttpDownloadManager.this.downloadHelper = helper;
            // For any status other than DOWNLOADING, the listener gets no start callback.
            if (HttpDownloadManager.this.downloadHelper.start() == DownloadHelper.DOWNLOAD_STATUS.DOWNLOADING) {
                listener.start();
            }
        }
    };


}
