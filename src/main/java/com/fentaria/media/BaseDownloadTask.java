/*
 * Holds the state shared by video cache downloads: the config, cache info and request headers,
 * plus a cache folder under the config's cache root. The folder is named after the MD5 of the
 * video url, so one url always maps to the same folder. Subclasses implement start, stop, pause,
 * resume and the seek variants. They keep progress, size, stop and listener state in the public
 * volatile fields, which other threads read. cancelRequests shuts down whatever executor a
 * subclass has assigned.
 */
package com.fentaria.media;

import com.veldevan.media.player.imicloud.cache.LocalProxyConfig;
import com.veldevan.media.player.imicloud.cache.listener.IDownloadTaskListener;
import com.veldevan.imicloud.cache.model.VideoCacheInfo;
import com.veldevan.media.player.imicloud.cache.utils.LocalProxyUtils;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * One video's download into its cache folder (named by the MD5 of its url): the state every kind
 * of download task shares, and the controls the session manager calls.
 */
public abstract class BaseDownloadTask {

    public enum WriteState {
        DEFAULT, WRITED
    }

    public final LocalProxyConfig config;
    public final VideoCacheInfo info;
    public final HashMap<String, String> headers;
    public final String cacheKey;
    public final File cacheDir;
    public volatile ThreadPoolExecutor executor;
    public volatile boolean isStopped;
    public volatile IDownloadTaskListener listener;
    public volatile boolean readyNotified;
    public volatile float percent;
    public volatile long totalSize;
    public volatile WriteState writeState = WriteState.DEFAULT;

    public BaseDownloadTask(LocalProxyConfig config, VideoCacheInfo info, HashMap<String, String> headers) {
        this.config = config;
        this.info = info;
        this.headers = headers;
        // info.getUrl() is hashed here, so tasks for equal urls share one cache folder.
        this.cacheKey = LocalProxyUtils.computeMD5(info.getUrl());
        this.cacheDir = new File(config.getCacheRoot(), cacheKey);
        // Created at construction and checked again in prepareDownload, which recreates the folder
        // if it was removed in between.
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    /**
     * Makes sure the cache folder is there before segments are written into it.
     */
    public void prepareDownload() {
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    /**
     * Stops the downloads in flight; the pool's threads see the interrupt.
     */
    public void cancelRequests() {
        ThreadPoolExecutor e = executor;
        if (e != null) {
            // shutdownNow interrupts running work and drops queued work, and a shut-down executor
            // accepts nothing more. A new one must therefore be assigned before this task
            // downloads again.
            e.shutdownNow();
        }
    }

    public abstract void start(IDownloadTaskListener listener);

    public abstract void stop();

    public abstract void pause();

    public abstract void resume();

    public abstract void seekToPercent(float percent);

    public abstract void seekToPositionWithListener(long position, IDownloadTaskListener listener);

    public abstract void seekTo(long curPosition, long totalDuration);

    public abstract void seekToPercentWithListener(float percent, IDownloadTaskListener listener);

    public abstract void seekToTs(int targetTs, IDownloadTaskListener listener);
}
