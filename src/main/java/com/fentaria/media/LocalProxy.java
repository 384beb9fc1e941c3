/*
 * Drives a video's cache download for a ProxyCachePlayer and relays the session manager's
 * callbacks to it. startProxyData replaces any earlier task, registers a listener under the url
 * and starts the download; the player hears readiness, progress, speed, refusal, failure and
 * completion. start, pause and release act on the current task and do nothing when there is none.
 */
package com.fentaria.media;

import com.veldevan.common.application.BaseApp;
import com.veldevan.media.player.imicloud.VideoDownloadSessionManager;
import com.veldevan.media.player.imicloud.cache.listener.IDownloadListener;
import com.veldevan.media.player.imicloud.cache.model.VideoTaskItem;

import java.util.HashMap;
import java.util.Map;

/**
 * The cache side of a proxy-cache player: starts the video's download through the session
 * manager and tells the player the local url to play, the progress and the end.
 */
public class LocalProxy {

    private final ProxyCachePlayer player;
    private VideoTaskItem item;
    /**
     * Only used as the url reported when the proxy refuses the video; when unset, the task's own
     * url is reported instead.
     */
    private String originUrl;

    public LocalProxy(ProxyCachePlayer player) {
        this.player = player;
    }

    public void setOriginUrl(String url) {
        this.originUrl = url;
    }

    public void startProxy(String url) {
        // A plain url starts with an empty data map.
        startProxyData(url, new HashMap<>());
    }

    public void startProxyData(String url, Map<String, Object> datas) {
        // Any earlier task is stopped first, so only one task belongs to this proxy at a time.
        release();
        item = new VideoTaskItem(url, datas, VideoTaskItem.MODE_PLAY);
        VideoDownloadSessionManager manager = VideoDownloadSessionManager.getInstance();
        manager.addCallback(url, new IDownloadListener() {
            @Override
            public void onDownloadDefault(VideoTaskItem i) {
            }

            @Override
            public void onDownloadPending(VideoTaskItem i) {
            }

            @Override
            public void onDownloadPrepare(VideoTaskItem i) {
            }

            @Override
            public void onDownloadStart(VideoTaskItem i) {
            }

            @Override
            public void onDownloadProxyReady(VideoTaskItem i) {
                // The player hears that the cache is ready, then plays the local proxy url
                // directly, without waiting for the download to finish.
                player.notifyCacheReady(i.getProxyUrl());
                player.playDirect(i.getProxyUrl());
            }

            @Override
            public void onDownloadProgress(VideoTaskItem i) {
                // The percent is truncated to an int: 99.7 gives 99.
                player.notifyCacheProgress((int) i.getPercent(), i.getDownloadSize());
            }

            @Override
            public void onDownloadSpeed(VideoTaskItem i) {
                player.notifyCacheSpeed(i.getSpeed());
            }

            @Override
            public void onDownloadPause(VideoTaskItem i) {
            }

            @Override
            public void onDownloadProxyForbidden(VideoTaskItem i) {
                player.notifyCacheForbidden(originUrl != null ? originUrl : i.getUrl());
            }

            @Override
            public void onDownloadError(VideoTaskItem i) {
                // Failure comes from the task's error code, with a fixed message.
                player.notifyError(i.getErrorCode(), "cache download failed");
            }

            @Override
            public void onDownloadSuccess(VideoTaskItem i) {
                // Completion is passed on separately from readiness, which comes earlier.
                player.notifyCacheFinished();
            }
        });
        manager.startDownload(item, null);
    }

    public void start() {
        // Restarts only a task that is not already running, so repeated calls do not start a
        // second download.
        if (item != null && !item.isRunningTask()) {
            VideoDownloadSessionManager.getInstance().startDownload(item, null);
        }
    }

    public void pause() {
        if (item != null) {
            VideoDownloadSessionManager.getInstance().pauseDownloadTask(item);
        }
    }

    public void seekTo(long timeMs) {
        // segments are fetched from the start; the player seeks within what the proxy serves
    }

    public void release() {
        if (item != null) {
            // The task is stopped and forgotten; later start, pause and release calls then do
            // nothing.
            VideoDownloadSessionManager.getInstance().stopDownloadTask(item);
            item = null;
        }
    }
}
