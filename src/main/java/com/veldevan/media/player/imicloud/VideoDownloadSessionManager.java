package com.veldevan.media.player.imicloud;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.fentaria.media.MediaException;
import com.fentaria.media.VideoDownloadTask;
import com.veldevan.media.player.imicloud.cache.LocalProxyConfig;
import com.veldevan.media.player.imicloud.cache.imicloud.IMICloudVideo;
import com.veldevan.media.player.imicloud.cache.imicloud.imicloudutils.IMICloudVideoUtils;
import com.veldevan.media.player.imicloud.cache.listener.IDownloadListener;
import com.veldevan.media.player.imicloud.cache.listener.IDownloadTaskListener;
import com.veldevan.media.player.imicloud.cache.listener.IVideoInfoCallback;
import com.veldevan.imicloud.cache.model.VideoCacheInfo;
import com.veldevan.media.player.imicloud.cache.model.VideoTaskItem;
import com.veldevan.media.player.imicloud.cache.utils.LocalProxyUtils;
import com.veldevan.media.player.imicloud.cache.utils.StorageUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Runs the downloads of cloud videos into the local cache: lists a video's segments from the
 * cloud, starts a task that downloads and decrypts them and writes the proxy playlist, and tells
 * the listeners every state change on the main thread. Playback goes through the proxy url a task
 * reports.
 */
public class VideoDownloadSessionManager {

    private static final String TAG = "VideoDownloadSession";
    private static volatile VideoDownloadSessionManager instance;

    private static final int MSG_DOWNLOAD_DEFAULT = 0;
    private static final int MSG_DOWNLOAD_PENDING = 1;
    private static final int MSG_DOWNLOAD_PREPARE = 2;
    private static final int MSG_DOWNLOAD_START = 3;
    private static final int MSG_DOWNLOAD_PROXY_READY = 4;
    private static final int MSG_DOWNLOAD_PROCESSING = 5;
    private static final int MSG_DOWNLOAD_SPEED = 6;
    private static final int MSG_DOWNLOAD_PAUSE = 7;
    private static final int MSG_DOWNLOAD_SUCCESS = 8;
    private static final int MSG_DOWNLOAD_ERROR = 9;
    private static final int MSG_DOWNLOAD_PROXY_FORBIDDEN = 10;

    private final Map<String, VideoDownloadTask> tasks = new ConcurrentHashMap<>();
    private final Map<String, IDownloadListener> listeners = new ConcurrentHashMap<>();
    private volatile IDownloadListener globalListener;
    /** The clip of the last download: the global listener hears its events only, which a player's task may carry. */
    private volatile String downloadUrl;
    private LocalProxyConfig config;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            VideoTaskItem item = (VideoTaskItem) msg.obj;
            dispatch(msg.what, item, listeners.get(item.getUrl()));
            if (item.getUrl().equals(downloadUrl)) dispatch(msg.what, item, globalListener);
        }
    };

    public static VideoDownloadSessionManager getInstance() {
        if (instance == null) {
            synchronized (VideoDownloadSessionManager.class) {
                if (instance == null) {
                    instance = new VideoDownloadSessionManager();
                }
            }
        }
        return instance;
    }

    public void initConfig(LocalProxyConfig config) {
        if (config != null) {
            this.config = config;
        }
    }

    public LocalProxyConfig downloadConfig() {
        return config;
    }

    public String getCacheFilePath() {
        return config == null || config.getCacheRoot() == null ? null : config.getCacheRoot().getAbsolutePath();
    }

    public void setGlobalDownloadListener(IDownloadListener listener) {
        this.globalListener = listener;
        if (listener == null) downloadUrl = null;
    }

    public void addCallback(String url, IDownloadListener listener) {
        if (!TextUtils.isEmpty(url)) listeners.put(url, listener);
    }

    public void removeCallback(String url) {
        if (!TextUtils.isEmpty(url)) listeners.remove(url);
    }

    /**
     * Starts (or resumes) the download of item; the cloud video is described by the item's input
     * data (productKey, deviceId, startTime, endTime, ...).
     */
    public void startDownload(VideoTaskItem item, HashMap<String, String> headers) {
        if (item == null || TextUtils.isEmpty(item.getUrl()) || config == null) {
            return;
        }
        if (item.isDownloadMode()) downloadUrl = item.getUrl();
        item.setTaskState(1);
        post(MSG_DOWNLOAD_PREPARE, item);
        VideoCacheInfo info = restoreOrCreateInfo(item);
        VideoDownloadTask existing = tasks.get(item.getUrl());
        if (existing != null) {
            existing.start(taskListener(item));
            return;
        }
        File cacheDir = new File(config.getCacheRoot(), LocalProxyUtils.computeMD5(item.getUrl()));
        IMICloudVideo local = info.getIsCompleted() ? IMICloudVideoUtils.readIMICloudVideo(cacheDir) : null;
        if (local != null) {
            startTask(item, info, local, headers);
            return;
        }
        try {
            IMICloudVideoUtils.parseImiCloudVideoInfo(config, info, item.getInputData(), new IVideoInfoCallback() {
                @Override
                public void onIMICloudVideoInfoSuccess(VideoCacheInfo cacheInfo, IMICloudVideo video) {
                    IMICloudVideoUtils.createRemoteIMICloudVideo(cacheDir, video);
                    startTask(item, cacheInfo, video, headers);
                }

                @Override
                public void onIMICloudVideoInfoFailed(Throwable e) {
                    Log.w(TAG, "video info failed: " + e);
                    item.setErrorCode(errorCode(e));
                    item.setTaskState(6);
                    post(MSG_DOWNLOAD_PROXY_FORBIDDEN, item);
                }
            });
        } catch (Exception e) {
            item.setErrorCode(errorCode(e));
            item.setTaskState(6);
            post(MSG_DOWNLOAD_PROXY_FORBIDDEN, item);
        }
    }

    private VideoCacheInfo restoreOrCreateInfo(VideoTaskItem item) {
        File cacheDir = new File(config.getCacheRoot(), LocalProxyUtils.computeMD5(item.getUrl()));
        VideoCacheInfo saved = LocalProxyUtils.readProxyCacheInfo(cacheDir);
        if (saved != null && TextUtils.equals(saved.getUrl(), item.getUrl())) {
            return saved;
        }
        VideoCacheInfo info = new VideoCacheInfo(item.getUrl());
        info.setTaskMode(item.getTaskMode());
        if (item.isDownloadMode()) {
            long now = System.currentTimeMillis();
            info.setDownloadTime(now);
            item.setDownloadTime(now);
        }
        return info;
    }

    private void startTask(VideoTaskItem item, VideoCacheInfo info, IMICloudVideo video, HashMap<String, String> headers) {
        item.setVideoType(info.getVideoType());
        VideoDownloadTask task = tasks.get(info.getUrl());
        if (task == null) {
            task = new VideoDownloadTask(config, info, video, headers);
            tasks.put(info.getUrl(), task);
        }
        task.start(taskListener(item));
    }

    private IDownloadTaskListener taskListener(VideoTaskItem item) {
        return new IDownloadTaskListener() {
            @Override
            public void onTaskStart(String url) {
                item.setTaskState(2);
                post(MSG_DOWNLOAD_START, item);
            }

            @Override
            public void onLocalProxyReady(String proxyUrl) {
                item.setProxyUrl(proxyUrl);
                item.setTaskState(4);
                post(MSG_DOWNLOAD_PROXY_READY, item);
            }

            @Override
            public void onTaskProgress(float percent, long cachedSize, IMICloudVideo video) {
                if (item.getTaskState() == 7 || item.getTaskState() == 5) return;
                item.setTaskState(3);
                item.setPercent(percent);
                item.setDownloadSize(cachedSize);
                item.setIMICloudVideo(video);
                post(MSG_DOWNLOAD_PROCESSING, item);
            }

            @Override
            public void onTaskSpeedChanged(float speed) {
                item.setSpeed(speed);
                post(MSG_DOWNLOAD_SPEED, item);
            }

            @Override
            public void onTaskPaused() {
                item.setTaskState(7);
                post(MSG_DOWNLOAD_PAUSE, item);
            }

            @Override
            public void onTaskFinished(long totalSize) {
                if (item.getTaskState() == 5) return;
                item.setTaskState(5);
                item.setPercent(100);
                item.setDownloadSize(totalSize);
                post(MSG_DOWNLOAD_SUCCESS, item);
            }

            @Override
            public void onTaskFailed(Throwable e) {
                item.setErrorCode(errorCode(e));
                item.setTaskState(6);
                post(MSG_DOWNLOAD_ERROR, item);
            }
        };
    }

    public void pauseDownloadTask(VideoTaskItem item) {
        if (item == null || TextUtils.isEmpty(item.getUrl())) return;
        VideoDownloadTask task = tasks.get(item.getUrl());
        if (task != null) {
            task.pause();
            item.setTaskState(7);
            post(MSG_DOWNLOAD_PAUSE, item);
        }
    }

    public void stopDownloadTask(VideoTaskItem item) {
        if (item == null || TextUtils.isEmpty(item.getUrl())) return;
        // a player leaves the clip being downloaded to the download
        VideoDownloadTask task = item.isDownloadMode() || !item.getUrl().equals(downloadUrl) ? tasks.remove(item.getUrl()) : null;
        if (task != null) {
            task.stop();
        }
        removeCallback(item.getUrl());
    }

    public void deleteVideoTask(VideoTaskItem item) {
        String root = getCacheFilePath();
        if (item == null || TextUtils.isEmpty(root)) return;
        stopDownloadTask(item);
        StorageUtils.deleteCacheFile(new File(root, LocalProxyUtils.computeMD5(item.getUrl())));
        item.setTaskState(0);
        post(MSG_DOWNLOAD_DEFAULT, item);
    }

    private static int errorCode(Throwable e) {
        if (e instanceof MediaException) return ((MediaException) e).getErrorCode();
        return -1;
    }

    private void post(int what, VideoTaskItem item) {
        handler.obtainMessage(what, item).sendToTarget();
    }

    private void dispatch(int what, VideoTaskItem item, IDownloadListener l) {
        if (l == null) return;
        switch (what) {
            case MSG_DOWNLOAD_DEFAULT:
                l.onDownloadDefault(item);
                break;
            case MSG_DOWNLOAD_PENDING:
                l.onDownloadPending(item);
                break;
            case MSG_DOWNLOAD_PREPARE:
                l.onDownloadPrepare(item);
                break;
            case MSG_DOWNLOAD_START:
                l.onDownloadStart(item);
                break;
            case MSG_DOWNLOAD_PROXY_READY:
                l.onDownloadProxyReady(item);
                break;
            case MSG_DOWNLOAD_PROCESSING:
                l.onDownloadProgress(item);
                break;
            case MSG_DOWNLOAD_SPEED:
                l.onDownloadSpeed(item);
                break;
            case MSG_DOWNLOAD_PAUSE:
                l.onDownloadPause(item);
                break;
            case MSG_DOWNLOAD_SUCCESS:
                l.onDownloadSuccess(item);
                break;
            case MSG_DOWNLOAD_ERROR:
                l.onDownloadError(item);
                break;
            case MSG_DOWNLOAD_PROXY_FORBIDDEN:
                l.onDownloadProxyForbidden(item);
                break;
            default:
                break;
        }
    }
}
