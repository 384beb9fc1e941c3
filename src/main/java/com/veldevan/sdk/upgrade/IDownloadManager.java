/*
 * Download backend contract, implemented by HttpDownloadManager and RxFileDownloadManager.
 */
package com.veldevan.sdk.upgrade;

/**
 * Downloads one file at a time into a folder and reports through the listener.
 */
public interface IDownloadManager {

    void download(String url, String fileName, OnDownloadListener listener);

    void cancel();
}
