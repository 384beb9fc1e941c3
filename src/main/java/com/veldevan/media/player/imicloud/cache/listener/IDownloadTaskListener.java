/*
 * Works below IDownloadListener: callbacks carry raw values such as the proxy url, the percent and
 * the cached size instead of a VideoTaskItem.
 */
package com.veldevan.media.player.imicloud.cache.listener;

import com.veldevan.media.player.imicloud.cache.imicloud.IMICloudVideo;

/**
 * Events of one download task, on its worker threads.
 */
public interface IDownloadTaskListener {

    void onTaskStart(String url);

    void onLocalProxyReady(String proxyUrl);

    void onTaskProgress(float percent, long cachedSize, IMICloudVideo video);

    void onTaskSpeedChanged(float speed);

    void onTaskPaused();

    void onTaskFinished(long totalSize);

    void onTaskFailed(Throwable e);
}
