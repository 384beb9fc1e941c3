/*
 * Runs a file download through DownloadHelper on a background thread and passes its outcome to an
 * RNDownloadListener. download stores the URL, file name and listener in fields, then submits the
 * shared downloadTask Runnable to a one-thread executor. The task reads those fields, so they are
 * assigned before it is submitted. DownloadHelper's progress callbacks become start, downloading,
 * success and error calls, each carrying eventName and fileName.
 */
package com.veldevan.link.sdk.download.down;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.veldevan.link.sdk.download.RNDownloadListener;
import com.veldevan.link.sdk.upgrade.DownloadHelper;
import com.veldevan.sdk.upgrade.IDownloadManager;
import com.veldevan.sdk.upgrade.OnDownloadListener;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HttpFileDownloadManager implements IDownloadManager {
    public static final String TAG = "FileDownloadManager";
    public static final String THREAD_NAME = "FileDownloadManagerThread";
    public boolean cancelled = false;
    public String downloadSavePath;
    public DownloadHelper mDownloadHelper;
    public String eventName;
    public String downloadUrl;
    public String fileName;
    public RNDownloadListener downloadListener;
    public Context context;

    /**
     * Only stores the context, event name and save directory; nothing starts until download is
     * called.
     */
    public HttpFileDownloadManager(Context context, String eventName, String downloadSavePath) {
        this.context = context;
        this.eventName = eventName;
        this.downloadSavePath = downloadSavePath;
    }


    @Override
    public void cancel() {
        this.cancelled = true;
    }

    @Override
    public void download(String downloadUrl, String fileName, OnDownloadListener listener) {
        this.downloadUrl = downloadUrl;
        this.fileName = fileName;
        // The listener must be an RNDownloadListener, because the cast throws ClassCastException
        // for any other OnDownloadListener.
        downloadListener = (RNDownloadListener) listener;
        // Each call builds a new single-thread pool with an unbounded queue, and its threads are
        // named THREAD_NAME.
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
            @Override
            public Thread newThread(@NonNull Runnable r) {
                Thread thread = new Thread(r);
                thread.setName(THREAD_NAME);
                return thread;
            }
        });
        threadPoolExecutor.execute(downloadTask);
        // shutdown does not stop the submitted task: the task runs to the end, and then the pool's
        // only thread is allowed to terminate, so no idle thread is left behind.
        threadPoolExecutor.shutdown();
    }

    /**
     * Built once per instance. Each run reads the current downloadUrl, fileName and
     * downloadSavePath fields, so a later download call on the same instance changes what a run
     * uses.
     */
    public final Runnable downloadTask = new Runnable() {
        @Override
        public void run() {
            DownloadHelper.Builder builder = new DownloadHelper.Builder(context)
                    .title("下载")
                    .description("正在下载...")
                    .downloadUrl(downloadUrl)
                    .fileSaveName(fileName)
                    .fileSavePath(downloadSavePath)
                    .notifyVisible(true)
                    .fileType(DownloadHelper.FileType.NORMAL)
                    .onProgressListener(new DownloadHelper.OnDownloadProgressListener() {
                        @Override
                        public void fileAlreadyExits(File file) {
                            downloadListener.success(eventName, fileName);
                            Log.d(TAG, "fileAlreadyExits: " + file);
                        }

                        @Override
                        public void onFail() {
                            Log.d(TAG, "fileName onFail: ");
                            downloadListener.error(eventName, fileName, null);
                        }

                        @Override
                        public void onProgress(int currentLength, int totalLength) {
                            // Progress is a whole percentage: 512 of 2048 bytes gives 0.25 * 100 =
                            // 25. Multiplying by 1f forces float division; int division would
                            // truncate every partial value to 0.
                            int progress = (int) ((currentLength * 1f / totalLength) * 100);
                            Log.d(TAG, "fileName onProgress: " + progress);
                            // The listener receives the total length in bytes but the progress as
                            // a percent.
                            downloadListener.downloading(eventName, fileName, totalLength, progress);
                        }

                        @Override
                        public void onSuccess(File file) {
                            Log.d(TAG, "fileName onSuccess: ");
                            downloadListener.success(eventName, fileName);
                        }
                    });
            mDownloadHelper = builder.build();
            // Start is reported to the listener only when the returned status is DOWNLOADING;
            // other statuses produce no start call here.
            DownloadHelper.DOWNLOAD_STATUS downloadStatus = mDownloadHelper.start();
            if (downloadStatus == DownloadHelper.DOWNLOAD_STATUS.DOWNLOADING) {
                downloadListener.start(eventName, fileName);
            }
        }
    };


}
