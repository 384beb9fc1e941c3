/*
 * Callbacks that report a bundle download's start, progress, error message and completion, each
 * with its download info.
 */
package com.veldevan.rn.core.updatekit.download;

import com.veldevan.link.sdk.download.rxdownload.RxDownloadInfo;

public interface RNBundleDownloadListener {
    void onDownloadStart();

    void onDownloadError(String errorMsg);

    void onDownloading(RxDownloadInfo downloadInfo);

    void onDownloadDone(RxDownloadInfo downloadInfo);
}
