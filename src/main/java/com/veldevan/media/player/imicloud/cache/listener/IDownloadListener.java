/*
 * Covers each step a VideoTaskItem goes through, plus progress, speed and proxy notices. Every
 * callback receives the item itself, so its state, percent, speed, proxy url and error code are
 * read from it rather than passed separately.
 */
package com.veldevan.media.player.imicloud.cache.listener;

import com.veldevan.media.player.imicloud.cache.model.VideoTaskItem;

/**
 * Every state change of a cloud video download, on the main thread.
 */
public interface IDownloadListener {

    void onDownloadDefault(VideoTaskItem item);

    void onDownloadPending(VideoTaskItem item);

    void onDownloadPrepare(VideoTaskItem item);

    void onDownloadStart(VideoTaskItem item);

    void onDownloadProxyReady(VideoTaskItem item);

    void onDownloadProgress(VideoTaskItem item);

    void onDownloadSpeed(VideoTaskItem item);

    void onDownloadPause(VideoTaskItem item);

    void onDownloadProxyForbidden(VideoTaskItem item);

    void onDownloadError(VideoTaskItem item);

    void onDownloadSuccess(VideoTaskItem item);
}
