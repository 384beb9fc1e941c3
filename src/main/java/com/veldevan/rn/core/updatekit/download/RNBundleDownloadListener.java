package com.veldevan.rn.core.updatekit.download;

import com.veldevan.independent.rxdownload.RxDownloadInfo;

public interface RNBundleDownloadListener {
    void onDownloadStart();

    void onDownloadError(String errorMsg);

    void onDownloading(RxDownloadInfo downloadInfo);

    void onDownloadDone(RxDownloadInfo downloadInfo);
}
