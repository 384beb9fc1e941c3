/*
 * Receives the events of a bundle download: progress, success, failure with a message, and
 * cancellation.
 */
package com.fentaria.rn;

import com.veldevan.rn.core.updatekit.bean.RNDownloadInfo;

public interface DownloadCallback {
    void onDownloadProgress(RNDownloadInfo downloadInfo);

    void onDownloadSuccess(RNDownloadInfo downloadInfo);

    void onDownloadFailed(String info);

    void onDownloadCancelled();
}
