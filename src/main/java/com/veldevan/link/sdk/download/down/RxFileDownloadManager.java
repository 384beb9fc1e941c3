/*
 * Adapts RxDownloadManager to the IDownloadManager interface. download first makes sure the save
 * directory exists. It then installs an RxDownloadListener that forwards start, progress,
 * completion, error and cancel events to the caller's OnDownloadListener, and only after that
 * starts the transfer, because the manager's observer captures the listener when download begins.
 * The latest RxDownloadInfo seen in a progress event is kept so that cancel can pass it back to
 * the manager.
 */
package com.veldevan.link.sdk.download.down;

import com.veldevan.common.utils.ILFileUtils;
import com.veldevan.link.sdk.download.rxdownload.RxDownloadInfo;
import com.veldevan.link.sdk.download.rxdownload.RxDownloadListener;
import com.veldevan.link.sdk.download.rxdownload.RxDownloadManager;
import com.veldevan.sdk.upgrade.IDownloadManager;
import com.veldevan.sdk.upgrade.OnDownloadListener;
import com.fentaria.loglib.Ilog;

import java.io.File;

public class RxFileDownloadManager implements IDownloadManager {
    public static final String TAG = "RxFileDownloadManager";
    public OnDownloadListener listener;
    public RxDownloadInfo downloadInfo;
    public RxDownloadManager downloadManager;
    public String downloadUrl, downloadSavePath, fileName;

    /**
     * One RxDownloadManager is created per instance and reused by every download call.
     */
    public RxFileDownloadManager(String downloadSavePath) {
        this.downloadSavePath = downloadSavePath;
        downloadManager = new RxDownloadManager();
    }

    @Override
    public void cancel() {
        // downloadInfo is first set by onDownloading, so a cancel before the first progress event
        // does nothing.
        if (downloadManager != null && downloadInfo != null)
            downloadManager.cancelDownload(downloadInfo);
    }

    @Override
    public void download(String downloadUrl, String fileName, OnDownloadListener listener) {
        this.downloadUrl = downloadUrl;
        this.fileName = fileName;
        this.listener = listener;
        // If the directory cannot be created, the listener gets an error and the transfer is never
        // started.
        if (!ILFileUtils.createDirDirectory(downloadSavePath)) {
            this.listener.error(new Exception("create dir fail !"));
            return;
        }
        // Must be set before downloadManager.download, which creates its observer with whatever
        // listener is set at that moment.
        downloadManager.setDownloadListener(new RxDownloadListener() {
            @Override
            public void onDownloadStart() {
                // Called from the flatMap step, which runs on the IO scheduler rather than the
                // main thread.
                Ilog.i(TAG, " onDownloadStart ");
                if (RxFileDownloadManager.this.listener != null)
                    RxFileDownloadManager.this.listener.start();
            }

            @Override
            public void onDownloading(RxDownloadInfo downloadInfo) {
                // Kept so that cancel can pass it to cancelDownload.
                RxFileDownloadManager.this.downloadInfo = downloadInfo;
                // The arguments are the total size in bytes and then the bytes written so far,
                // both cast to int.
                if (RxFileDownloadManager.this.listener != null && downloadInfo != null)
                    RxFileDownloadManager.this.listener.downloading((int) (downloadInfo.getFileTotal()), (int) downloadInfo.getFileProgress());
            }

            @Override
            public void onDownloadOver(RxDownloadInfo downloadInfo) {
                if (downloadInfo != null)
                    Ilog.i(TAG, " onDownloadOver " + downloadInfo.toString());
                else
                    Ilog.i(TAG, " onDownloadOver ");
                if (RxFileDownloadManager.this.listener != null && downloadInfo != null) {
                    // The finished file is rebuilt from the save directory and the name in the
                    // info, which prepareInfo set from the File it resolved.
                    RxFileDownloadManager.this.listener.done(new File(downloadSavePath, downloadInfo.getFileName()));
                }
            }

            @Override
            public void onDownloadError(String errorMsg) {
                Ilog.i(TAG, " onDownloadError " + errorMsg.toString());
                if (RxFileDownloadManager.this.listener != null)
                    RxFileDownloadManager.this.listener.error(new Exception(errorMsg));
            }

            @Override
            public void onDownloadCancel(RxDownloadInfo downloadInfo) {
                Ilog.i(TAG, " onDownloadCancel " + downloadInfo.toString());
                if (RxFileDownloadManager.this.listener != null)
                    RxFileDownloadManager.this.listener.cancel();
            }
        });
        downloadManager.download(downloadSavePath, fileName, downloadUrl);
    }
}
