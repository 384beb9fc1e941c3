/*
 * Subclasses implement start, pause, resume, stop and the seek variants. This base creates the
 * cache folder at construction and provides executor shutdown and pause reporting. Most fields are
 * volatile, so a change made on one thread, such as pausing, is seen by other threads without
 * locking.
 */
package com.veldevan.imicloud.cache.download;

import com.veldevan.media.player.imicloud.cache.LocalProxyConfig;
import com.veldevan.imicloud.cache.listener.IDownloadTaskListener;
import com.veldevan.imicloud.cache.model.VideoCacheInfo;
import com.veldevan.media.player.imicloud.cache.utils.LocalProxyUtils;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * One video's download into its cache folder (named by the MD5 of its url): the state the
 * download tasks share and the controls the session calls.
 */
public abstract class VideoDownloadTask {

    public enum OPERATE_TYPE {
        DEFAULT, WRITED
    }

    protected final LocalProxyConfig mConfig;
    /**
     * mInfo and mCacheInfo refer to the same VideoCacheInfo object.
     */
    protected final VideoCacheInfo mInfo;
    protected final VideoCacheInfo mCacheInfo;
    protected final HashMap<String, String> mHeaders;
    protected final String mProxyPath;
    protected final String mDirName;
    protected final File mCacheDir;
    protected volatile ThreadPoolExecutor mExecutor;
    protected volatile IDownloadTaskListener mListener;
    protected volatile float mPercent;
    protected volatile boolean mPaused;
    protected volatile boolean mVideoReady;
    protected volatile boolean mReadyNotified;
    protected volatile long mCachedSize;
    protected volatile long mCacheSize;
    protected volatile OPERATE_TYPE mOperateType = OPERATE_TYPE.DEFAULT;

    public VideoDownloadTask(LocalProxyConfig config, VideoCacheInfo info, HashMap<String, String> headers) {
        this.mConfig = config;
        this.mInfo = info;
        this.mCacheInfo = info;
        this.mHeaders = headers;
        // The folder name is the MD5 of the url, so the same url always maps to the same folder
        // and a later task for it reuses what is cached there.
        this.mProxyPath = LocalProxyUtils.computeMD5(info.getUrl());
        this.mDirName = mProxyPath;
        // The folder sits under the config's cache root, and mkdirs also creates a missing root.
        this.mCacheDir = new File(config.getCacheRoot(), mDirName);
        if (!mCacheDir.exists()) {
            mCacheDir.mkdirs();
        }
    }

    public abstract void startDownload(IDownloadTaskListener listener);

    public abstract void pauseDownload();

    public abstract void resumeDownload();

    public abstract void stopDownload();

    public abstract void seekToDownload(float percent);

    public abstract void seekToDownload(float percent, IDownloadTaskListener listener);

    public abstract void seekToDownload(long position, IDownloadTaskListener listener);

    public abstract void seekToDownload(long position, long totalDuration);

    public abstract void seekToDownload(int tsIndex, IDownloadTaskListener listener);

    /** Drops the downloads still queued or running, e.g. before restarting from another segment. */
    protected void cancelPendingTasks() {
        // Reads the volatile field once, so the check and the shutdown act on the same executor
        // even if another thread replaces it.
        ThreadPoolExecutor executor = mExecutor;
        if (executor != null && !executor.isShutdown()) {
            // shutdownNow drops queued downloads and interrupts running ones; a shut-down executor
            // cannot be reused, so a restart needs a new one.
            executor.shutdownNow();
        }
    }

    /** Called once a download's workers were shut down: tells the listener it paused. */
    protected void releaseResources() {
        // Pause reporting goes through onDownloadPaused, so overriding that method also changes
        // what happens here.
        onDownloadPaused();
    }

    /** Tells the listener the download is paused. */
    protected void onDownloadPaused() {
        // A local copy, so a listener cleared on another thread between the check and the call
        // cannot cause a NullPointerException.
        IDownloadTaskListener listener = mListener;
        if (listener != null) {
            listener.onTaskPaused();
        }
    }
}
