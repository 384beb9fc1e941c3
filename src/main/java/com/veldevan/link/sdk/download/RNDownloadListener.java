/*
 * Adds name-tagged versions of the download callbacks to OnDownloadListener, one per stage from
 * start through progress to success, cancel or error, so a single listener can tell concurrent
 * downloads apart.
 */
package com.veldevan.link.sdk.download;

import com.veldevan.sdk.upgrade.OnDownloadListener;

/**
 * Download progress for the React Native side: each event also names the download (its event
 * name or path) and the file.
 */
public interface RNDownloadListener extends OnDownloadListener {

    void start(String eventName, String fileName);

    void downloading(String eventName, String fileName, int max, int progress);

    void success(String eventName, String fileName);

    void cancel(String eventName, String fileName);

    void error(String eventName, String fileName, Exception e);
}
