package com.veldevan.independent.rxdownload;

/**
 * Events of one Rx download: started, progress, finished, failed or cancelled.
 */
public interface RxDownloadListener {

    void onDownloadStart();

    void onDownloading(RxDownloadInfo downloadInfo);

    void onDownloadOver(RxDownloadInfo downloadInfo);

    void onDownloadError(String errorMsg);

    void onDownloadCancel(RxDownloadInfo downloadInfo);
}
