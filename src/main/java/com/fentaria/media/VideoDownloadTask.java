/*
 * Caches a segmented cloud video so it can be played through a local proxy. Each segment listed by
 * the cloud video gets a download URL from the cloud API. Its body is saved through
 * LocalProxyUtils.saveFileAES with the segment's video key, then handed to an FFmpeg-based
 * conversion. seekToTs is the common path for start, resume and every seek: it writes proxy.m3u8,
 * whose entries point at the proxy's host and port, then queues one worker per segment from the
 * target index onward. Counted segments advance curTs, which updateProgress turns into percent,
 * completion and listener calls, while the VideoCacheInfo is kept in step and saved to cacheDir
 * off-thread.
 */
package com.fentaria.media;

import android.util.Log;

import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.media.player.imicloud.cache.LocalProxyConfig;
import com.veldevan.media.player.imicloud.cache.imicloud.IMICloudVideo;
import com.veldevan.media.player.imicloud.cache.imicloud.IMIMeta;
import com.veldevan.media.player.imicloud.cache.imicloud.IMIVideoCloudApi;
import com.veldevan.media.player.imicloud.cache.imicloud.bean.DownloadUrlBean;
import com.veldevan.media.player.imicloud.cache.imicloud.imicloudutils.IMICloudVideoUtils;
import com.veldevan.media.player.imicloud.cache.listener.IDownloadTaskListener;
import com.veldevan.imicloud.cache.model.VideoCacheInfo;
import com.veldevan.imicloud.cache.utils.HttpUtils;
import com.veldevan.imicloud.cache.utils.LocalProxyThreadUtils;
import com.veldevan.media.player.imicloud.cache.utils.LocalProxyUtils;
import com.veldevan.media.player.imicloud.cache.utils.StorageUtils;
import com.fentaria.loglib.Ilog;

import io.microshow.rxffmpeg.RxFFmpegInvoke;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

/**
 * Progress is counted in whole segments rather than bytes, and every listener callback of the
 * download goes through this class.
 */
public class VideoDownloadTask extends BaseDownloadTask {
    public final String tag = getClass().getSimpleName();
    public static final String video_suffix = ".video";

    public static final int MAX_REDIRECTS = 3;
    public IMICloudVideo cloudVideo;
    /**
     * Serves both as the index where downloading restarts and as the number of segments counted
     * toward progress. It is restored from the cache info, set to the target by seekToTs and
     * incremented by processSegment on worker threads.
     */
    public volatile int curTs = 0;
    public final List<IMIMeta> tsList;
    public final int totalTs;
    public long duration;
    public long totalLength;
    public static final String segment_prefix = "seg_";
    /**
     * Guards the delete, write and rename of proxy.m3u8 and the existence check on it, so no
     * worker sees the playlist between the delete and the rename.
     */
    public final Object lock = new Object();

    /**
     * Restores cached segment count, total length and percent from the saved info so a reopened
     * task continues from where the last one stopped, then writes the segment count back into the
     * info.
     */
    public VideoDownloadTask(LocalProxyConfig config, VideoCacheInfo info, IMICloudVideo cloudVideo, HashMap<String, String> headers) {
        super(config, info, headers);
        this.cloudVideo = cloudVideo;
        tsList = cloudVideo.getTsList();
        totalTs = tsList.size();
        curTs = info.getCachedTs();
        totalLength = info.getTotalLength();
        percent = info.getPercent();
        duration = cloudVideo.getDuration();
        // seekToPercentWithListener scales against this value, so for a video with zero duration,
        // 100 percent maps to position 1.
        if (duration == 0) {
            duration = 1;
        }
        Log.w(tag, "int   port=" + config.getPort());
        info.setTotalTs(totalTs);
        info.setCachedTs(curTs);

    }


    /**
     * Reached only for a cache already marked complete. The playlist is rewritten only when the
     * configured port differs from the port saved in the info, because every entry embeds the
     * port. Any failure is logged rather than propagated.
     */
    private void createM3U8File() {
        try {
            if (config.getPort() != info.getPort()) writePlaylist();
            notifyVideoReady();
            updateProgress();
            notifyCacheFinished(totalLength);
        } catch (Exception e) {
            Ilog.w(tag, "IMITsDownloadThread createM3U8File failed, exception=" + e);
        }
    }

    @Override
    public void stop() {
        // shutdownNow interrupts running workers, so a thread waiting in downloadCloudSegment's
        // latch is woken; completion is rechecked and disk usage recomputed even when no executor
        // was running.
        if (executor != null && !executor.isShutdown()) {
            executor.shutdownNow();
            isStopped = true;
            cancelRequests();
        }
        checkCompletion();
        DiskCacheSizeManager.getInstance().updateCacheSize(cacheDir, config.getCacheSize());
    }


    /**
     * Each segment becomes a discontinuity-marked entry with its duration and a proxy URL built
     * from host, port and cacheKey. The text goes to temp.m3u8 first and is renamed over
     * proxy.m3u8, so readers never get a partly written playlist. Any failure, including IO
     * errors, is rethrown unchecked through sneakyThrow.
     */
    public final void writePlaylist() {
        synchronized (lock) {
            if (!cacheDir.exists()) cacheDir.mkdir();
            File tempFile = new File(cacheDir, "temp.m3u8");
            if (tempFile.exists()) {
                tempFile.delete();
            }
            BufferedWriter writer;
            try {
                writer = new BufferedWriter(new FileWriter(tempFile, false));
                writer.write("#EXTM3U\n");
                writer.write("#EXT-X-VERSION:" + cloudVideo.getVersion() + "\n");
                writer.write("#EXT-X-MEDIA-SEQUENCE:" + cloudVideo.getSequence() + "\n");
                writer.write("#EXT-X-TARGETDURATION:" + cloudVideo.getTargetDuration() + "\n");
                for (IMIMeta meta : tsList) {
                    writer.write("#EXT-X-DISCONTINUITY\n");
                    writer.write("#EXTINF:" + meta.getDuration() + ",\n");
                    writer.write(meta.getProxyUrl(config.getHost(),config.getPort(),cacheKey));
                    writer.newLine();
                }
                writer.write("#EXT-X-ENDLIST");
                writer.flush();
                writer.close();
                String fileName = "proxy.m3u8";
                File proxyPlaylist = new File(cacheDir, fileName);
                if (proxyPlaylist.exists()) {
                    proxyPlaylist.delete();
                }
                tempFile.renameTo(proxyPlaylist);
            } catch (Throwable throwable) {
                throw sneakyThrow(throwable);
            }
        }
    }


    /**
     * Completion is judged only by the presence of each segment's index-named file in cacheDir,
     * not by its size; an empty segment list counts as complete.
     */
    public final boolean isAllSegmentsDownloaded() {
        for (IMIMeta meta : tsList) {
            File tsFile = new File(cacheDir, meta.getIndexName());
            if (!tsFile.exists()) {
                Log.d(tag, "  isCompleted  tsFile  false " + tsFile.toString() + " tsFile.length() " + tsFile.length());
                return false;
            }
        }
        return true;
    }


    public final boolean isProxyPlaylistExists() {
        synchronized (lock) {
            File proxyPlaylist = new File(cacheDir, "proxy.m3u8");
            return proxyPlaylist.exists();
        }
    }


    /**
     * Does nothing at all without a listener, including no info updates or saves.
     */
    public final void updateProgress() {
        if (listener != null) {
            // calculate the total size of cache file and the percent of the cache progress
            totalSize = 0;
            for (IMIMeta meta : tsList) {
                totalSize += meta.getTsSize();
            }
            // When no segment has a recorded size yet, the size is taken by scanning the whole
            // cache directory instead.
            if (totalSize == 0) {
                totalSize = StorageUtils.countTotalSize(cacheDir);
            }

            // A cache already marked complete pins curTs to the segment count, reports 100 percent
            // only if that was not the last value, and calls onTaskFinished on every call.
            if (info.getIsCompleted()) {
                curTs = totalTs;
                DiskCacheSizeManager.getInstance().updateCacheSize(cacheDir, config.getCacheSize());
                if (!LocalProxyUtils.isFloatEqual(100, percent)) {
                    listener.onTaskProgress(100, totalSize, cloudVideo);
                }
                percent = 100;
                totalLength = totalSize;
                Log.i(tag, "notifyCacheProgress: mTotalSize" + totalLength);
                listener.onTaskFinished(totalLength);
            } else {
                // A count past the last segment is capped at the total, so the percent reaches
                // 100 only once every segment is counted.
                if (curTs >= totalTs) {
                    curTs = totalTs;
                }
                info.setCachedTs(curTs);
                cloudVideo.setCurTsIndex(curTs);
                // For example, 3 of 12 segments gives 3 * 100 / 12 = 25.0; the listener and the
                // info are updated only when this differs from the last reported percent.
                float tempPercent = ((float) (curTs * 1.0) * 100 / totalTs);
                if (!LocalProxyUtils.isFloatEqual(tempPercent, percent)) {
                    listener.onTaskProgress(tempPercent, totalSize, cloudVideo);
                    percent = tempPercent;
                    info.setPercent(percent);
                    info.setCachedLength(totalSize);
                }
                // The disk is rechecked after each counted segment; the first time all files are
                // present, the total length is fixed, finish is reported and the info is saved.
                boolean completed = isAllSegmentsDownloaded();
                info.setIsCompleted(completed);
                if (completed) {
                    info.setTotalLength(totalSize);
                    totalLength = totalSize;
                    listener.onTaskFinished(totalLength);
    
                    saveCacheInfoAsync();
                }
            }
        }
    }


    /**
     * Runs on the shared proxy thread pool, so seekToTs returns without waiting on disk work.
     */
    public final void createPlaylistAsync() {
        LocalProxyThreadUtils.submitRunnableTask(() -> {
            createM3U8File();
        });
    }


    /**
     * readyNotified limits onLocalProxyReady to one call per start; the URL combines host, port,
     * cacheKey and the proxy.m3u8 name that writePlaylist produces.
     */
    public final void notifyVideoReady() {
        if (listener == null || readyNotified) {
            return;
        }
        Ilog.i(tag, "VideoDownloadTask notifyVideoReady");
        String cacheName = "proxy.m3u8";
        String videoUrl = String.format(Locale.US, "http://%s:%d/%s/%s", config.getHost(), config.getPort(), cacheKey,
                cacheName);
        listener.onLocalProxyReady(videoUrl);
        readyNotified = true;
    }

    public final void checkCompletion() {
        // Sets the info's completion flag from the files on disk in both directions, but saves the
        // info only when it is complete.
        boolean completed = isAllSegmentsDownloaded();
        info.setIsCompleted(completed);
        if (completed) {
            saveCacheInfoAsync();
        }
    }

    public final void saveCacheInfoAsync() {
        // Once an info marked complete has been submitted, writeState becomes WRITED and later
        // calls skip; an incomplete info is written again on every call.
        if (this.writeState == WriteState.WRITED) {
            return;
        }

        LocalProxyThreadUtils.submitRunnableTask(new Runnable() {
            @Override
            public void run() {
                // The saved port is what createM3U8File and the seekToTs workers compare with the
                // current config port to decide on a playlist rewrite.
                info.setPort(config.getPort());
                Ilog.i(tag, "writeProxyCacheInfo : " + info);
                LocalProxyUtils.writeProxyCacheInfo(info, cacheDir);
            }
        });
        if (writeState == WriteState.DEFAULT && info.getIsCompleted()) {
            writeState = WriteState.WRITED;
        }
    }

    @Override
    public void pause() {
        // Same as stop without the disk-size update; seekTo and seekToPercentWithListener call
        // this first so the previous executor's workers are interrupted before seekToTs builds a
        // new one.
        if (executor != null && !executor.isShutdown()) {
            executor.shutdownNow();
            isStopped = true;
            cancelRequests();
        }
        checkCompletion();
    }

    @Override
    public void resume() {
        Log.i(tag, " resumeDownload, curTs=" + curTs);
        isStopped = false;
        // Downloading restarts at curTs, so segments counted before the pause are not queued
        // again.
        seekToTs(curTs, listener);
    }

    @Override
    public void start(IDownloadTaskListener listener) {
        // The listener is stored before seekToTs because workers and progress calls read it;
        // clearing readyNotified lets the ready URL be reported again for this start.
        this.listener = listener;
        if (listener != null) {
            listener.onTaskStart(info.getUrl());
        }
        readyNotified = false;
        Log.i(tag, "startDownload mCurTs=" + curTs);
        seekToTs(curTs, listener);
    }

    @Override
    public void seekToPercent(float percent) {
        seekToPercentWithListener(percent, listener);
    }

    @Override
    public void seekToPositionWithListener(long position, IDownloadTaskListener listener) {

    }

    @Override
    public void seekTo(long curPosition, long totalDuration) {
        this.pause();
        Ilog.i(tag, "seekToDownload curPosition=" + curPosition + ", totalDuration=" + totalDuration + ", " + duration);
        // totalDuration arrives in milliseconds and is stored in seconds when non-zero and
        // different; 90000 becomes 90, and a position of 45000 looks up getTsIndex(45).
        if (duration != totalDuration / 1000 && totalDuration / 1000 != 0) {
            duration = totalDuration / 1000;
        }
        int index = cloudVideo.getTsIndex(curPosition / 1000);
        isStopped = false;
        seekToTs(index, listener);
    }

    @Override
    public void seekToPercentWithListener(float percent, IDownloadTaskListener listener) {
        this.pause();
        percent = percent < 0 ? 0 : percent;
        // The percent is mapped linearly onto duration, in seconds. For example, 50 percent of 120
        // gives 60, which is then passed to getTsIndex. Negative percents are clamped to 0.
        long curPosition = (long) (percent * 1.0F / 100.0F * duration);
        Ilog.i(tag, "seekToDownload curPosition=" + curPosition);
        int index = cloudVideo.getTsIndex(curPosition);
        isStopped = false;
        seekToTs(index, listener);
    }

    @Override
    public void seekToTs(int targetTs, IDownloadTaskListener listener) {
        // A completed cache skips all downloading and only regenerates the playlist in the
        // background.
        if (info.getIsCompleted()) {
            Log.i(tag, "seekToDownload local file.");
            createPlaylistAsync();
            return;
        }
        prepareDownload();
        curTs = targetTs;
        Log.i(tag, "seekToDownload curDownloadTs = " + targetTs);
        // Five fixed threads with an unbounded queue take one task per segment from the target to
        // the end, but downloadCloudSegment is synchronized on this task, so segments download one
        // at a time while the other workers wait.
        executor = new ThreadPoolExecutor(5, 5, 0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(), Executors.defaultThreadFactory()
                , new ThreadPoolExecutor.DiscardOldestPolicy());
        for (int i = targetTs; i < totalTs; i++) {
            // Stops queuing as soon as pause or stop has shut this executor down.
            if (executor.isShutdown()) {
                break;
            }
            IMIMeta ts = tsList.get(i);
            String tsfileName = segment_prefix + i + ".mp4";
            File tsFile = new File(cacheDir, tsfileName);
            File converterFile = new File(cacheDir, ts.getIndexName());
            File downloadFile = new File(cacheDir + "/Download", ts.getIndexName());
            Log.i(tag, "seekToDownload: download " + downloadFile.getAbsolutePath());
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    Log.i(tag, "seekToDownload: mConfig.getPort() != " + config.getPort() + "  mInfo.getPort()  " + info.getPort());
                    try {
                        // Every worker first makes sure the playlist exists and carries the
                        // current port, so whichever worker runs first creates it before the ready
                        // URL is reported.
                        if (isProxyPlaylistExists()) {
                            if (config.getPort() != info.getPort())
                                writePlaylist();
                            notifyVideoReady();
                        } else {
                            writePlaylist();
                            notifyVideoReady();
                        }
                        processSegment(ts, tsFile, converterFile, tsfileName);
                    } catch (Exception e) {
                        Ilog.w(tag, " download failed, exception=" + e);
                        e.printStackTrace();
                    }
                }
            });
        }
        Log.i(tag, "seekToDownload: notifyCacheFinished");
        // Runs right after queuing, not after the workers end, so it reports finish only when
        // every segment file was already on disk.
        notifyCacheFinished(totalSize);
    }


    /**
     * A segment whose index-named file already exists is not downloaded again. That file's
     * presence after the attempt, not the download outcome, decides whether curTs advances and
     * progress is recomputed.
     */
    public final void processSegment(IMIMeta ts, File tsFile, File converterFile, String tsfileName) {
        final boolean needDownload = !converterFile.exists();
        Ilog.i(tag, "downloadTsTask: tsFile " + tsFile.length() + "  needDownload " + needDownload + "  converterFile exists "
                + converterFile.exists() + " ts.getDownloadState() " + ts.getDownloadState() + " mIndex " + ts.getIndex());
        if (needDownload) {
            downloadCloudSegment(ts, tsFile);
        }
        if (converterFile.exists()) {
            ts.setName(converterFile.getName());
            ts.setTsSize(converterFile.length());
            curTs++;
            updateProgress();
        }
    }

    public final void handleError(Exception e) {
        DiskCacheSizeManager.getInstance().updateCacheSize(cacheDir, config.getCacheSize());
        // SocketTimeoutException is a subclass of InterruptedIOException, so timeouts enter this
        // branch and restart downloading from curTs through resume; other interruptions pause and
        // save the info. Only errors outside these two families reach onTaskFailed.
        if (e instanceof InterruptedException || e instanceof InterruptedIOException) {
            if (e instanceof SocketTimeoutException) {
                Ilog.w(tag, "VideoDownloadTask notifyFailed: " + e);
                resume();
                return;
            }
            pause();
            saveCacheInfoAsync();
        } else if (e instanceof MalformedURLException) {
            if (e.toString().contains("no protocol: ")) {
                // 13 is the length of "no protocol: ", so the substring keeps only what follows
                // that prefix in the message.
                String removedProtocol = e.toString().substring(e.toString().indexOf("no protocol: ") + 13);
                String msg = removedProtocol + " not existed.";
                Ilog.w(tag, msg);
            }
        } else {
            if (listener != null) {
                listener.onTaskFailed(e);
            }
        }
    }

    public final void notifyCacheFinished(long totalSize) {
        // Completion is rechecked from disk before onTaskFinished, so a stale flag in the info
        // cannot trigger a finish.
        if (listener != null) {
            checkCompletion();
            if (info.getIsCompleted()) {
                Log.i(tag, "CacheFinished notifyCacheFinished: size " + totalSize);
                listener.onTaskFinished(totalSize);
                DiskCacheSizeManager.getInstance().updateCacheSize(cacheDir, config.getCacheSize());
            }
        }
    }


    public final void updateDownloadState(IMIMeta ts, String state) {
        // Persists the whole cloud-video record to cacheDir after changing a single segment's
        // state.
        ts.setDownloadState(state);
        IMICloudVideoUtils.writeIMICloudVideo(cloudVideo, cacheDir);
    }


    /**
     * Blocks the calling worker until the latch is released by one outcome: conversion finishing,
     * being cancelled or failing, a non-200 response, an exception, or the API failing to give a
     * URL. The monitor stays held during the wait. An interrupt restores the flag and returns with
     * the segment uncounted.
     */
    public synchronized void downloadCloudSegment(IMIMeta ts, File tsFile) {
        final CountDownLatch latch = new CountDownLatch(1);
        int index = ts.getIndex();
        // The conversion output is named from the segment index and placed in the same directory
        // as tsFile.
        File converterFile = new File(tsFile.getParent(), segment_prefix + "converter" + index + ".mp4");
        IMIVideoCloudApi.getInstance().downloadCloudFile(ts.getProductKey(), IMIVideoCloudApi.TYPE_META,
                ts.getVideoPath(), ts.getBucket(), new ILCallback<DownloadUrlBean>() {
                    @Override
                    public void onSuccess(DownloadUrlBean result) {
                        Ilog.i(tag, " downloadFile onSuccess: " + result.toString());
                        String targetUrl = result.getDownloadUrl();
                        HttpURLConnection connection = null;
                        InputStream is = null;
                        try {
                            connection = openConnection2(targetUrl);
                            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                is = connection.getInputStream();
                                // The response body is saved with the segment's video key into
                                // tsFile; conversion starts only if that file then exists.
                                LocalProxyUtils.saveFileAES(is, ts.getVideoKey(), tsFile);
                                if (tsFile.exists()) {
                                    IMICloudVideoUtils.mp42ts(tsFile, converterFile, new RxFFmpegInvoke.IFFmpegListener() {
                                        @Override
                                        public void onFinish() {
                                            // The intermediate tsFile is deleted once conversion
                                            // finishes, so only the conversion output remains.
                                            if (tsFile.exists()) {
                                                boolean delete = tsFile.delete();
                                                Ilog.i(tag, "mp42ts  onFinish delete ret " + delete);
                                            }
                                            ts.setDownloadState("FINISH");
                                            latch.countDown();
                                        }

                                        @Override
                                        public void onProgress(int progress, long progressTime) {
                                            Ilog.i(tag, "mp42ts onProgress: progressTime " + progressTime + " progress " + progress);
                                        }

                                        @Override
                                        public void onCancel() {
                                            ts.setDownloadState("FAIL");
                                            latch.countDown();
                                            Ilog.i(tag, "mp42ts onCancel: ");
                                        }

                                        @Override
                                        public void onError(String message) {
                                            ts.setDownloadState("FAIL");
                                            latch.countDown();
                                            Ilog.i(tag, "mp42ts onError: message " + message);
                                        }
                                    });
                                } else {
                                    latch.countDown();
                                    handleError(new Exception("mp42ts -> inputMp4 not found "));
                                }
                            } else {
                                // Release the waiting download thread when the server rejects the request
                                ts.setDownloadState("FAIL");
                                latch.countDown();
                            }
                        } catch (Exception e) {
                            // handleError may pause or resume this task before the latch is
                            // released here, while this worker still holds the monitor.
                            ts.setDownloadState("FAIL");
                            handleError(e);
                            latch.countDown();
                        } finally {
                            if (connection != null) {
                                connection.disconnect();
                            }
                            LocalProxyUtils.close(is);
                        }
                    }

                    @Override
                    public void onFailed(ILException exception) {
                        // Called when the cloud API cannot supply a download URL for the segment.
                        ts.setDownloadState("FAIL");
                        latch.countDown();
                        handleError(new Exception(exception.getMessage()));
                    }
                });
        try {
            latch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            Ilog.e(tag, "InterruptedException downloadFile: " + e.toString());
            e.printStackTrace();
        }
    }


    /**
     * Follows 301, 302 and 303 responses by hand, resolving each Location header against the
     * current URL. Timeouts and the task's headers are reapplied on every hop. The returned
     * connection has already read its response code, so the caller's check reuses it.
     */
    public final HttpURLConnection openConnection2(String url) {
        HttpURLConnection conn = null;
        int redirectCount = 0;
        boolean redirect;
        do {
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                if (config.shouldIgnoreAllCertErrors()) {
                    if (conn instanceof HttpsURLConnection) {
                        HttpUtils.trustAllCert((HttpsURLConnection) conn);
                    }
                }
                conn.setConnectTimeout(config.getConnTimeOut());
                conn.setReadTimeout(config.getReadTimeOut());
                if (headers != null) {
                    for (Map.Entry<String, String> entry : headers.entrySet()) {
                        conn.setRequestProperty(entry.getKey(), entry.getValue());
                    }
                }
                int responseCode = conn.getResponseCode();
                redirect = responseCode == HttpURLConnection.HTTP_MOVED_PERM
                        || responseCode == HttpURLConnection.HTTP_MOVED_TEMP
                        || responseCode == HttpURLConnection.HTTP_SEE_OTHER;
                if (redirect) {
                    redirectCount++;
                    String location = conn.getHeaderField("Location");
                    conn.disconnect();
                    if (location != null) {
                        url = new URL(new URL(url), location).toString();
                    }
                }
                // With MAX_REDIRECTS at 3, the fourth redirect throws; a redirect without a
                // Location retries the same URL and still counts.
                if (redirectCount > MAX_REDIRECTS) {
                    throw new Exception("Too many redirects: " + redirectCount);
                }
            } catch (Throwable e) {
                throw sneakyThrow(e);
            }
        } while (redirect);
        return conn;
    }

    // Rethrows a checked exception unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // The RuntimeException return type lets callers write throw sneakyThrow(e) so the call
        // site ends the method; this method itself never returns normally.
        throw (T) throwable;
    }
}
