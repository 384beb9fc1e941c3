/*
 * Callbacks for one download's lifecycle: start, percent progress with item info, the finished
 * file, an exception, or cancellation.
 */
package com.veldevan.event.listener;

import com.veldevan.download.model.EventItemInfo;

import java.io.File;

public interface IDownloadListener {

    void onDownloadStart();

    void onDownloadPercent(int percent, EventItemInfo eventItemInfo);

    void onDownloadComplete(File file);

    void onDownloadException(Exception e);

    void onDownloadCancel();

}
