/*
 * Downloads a cloud video's segments into a cache directory, writes a local playlist that points
 * the player at a local proxy, and reports progress and completion to a listener. Starting,
 * resuming or seeking turns a time or percentage into a segment index. seekToDownload(int, ...)
 * then queues one task per remaining segment on a fresh five-thread pool. Each task makes sure
 * proxy.m3u8 exists, announces the proxy URL once, and calls downloadTsTask, which blocks in
 * downloadFile until the cloud callback and the format conversion count down a latch. A segment
 * counts as done when its index-named file exists, and the cache info is written once every
 * segment has one; mFileLock guards the playlist files between pool threads.
 */
package com.veldevan.imicloud.cache.download;

import android.util.Log;

import com.veldevan.media.player.imicloud.cache.LocalProxyConfig;
import com.veldevan.imicloud.cache.StorageManager;
import com.veldevan.imicloud.cache.imicloud.IMICloudVideo;
import com.veldevan.imicloud.cache.imicloud.IMIMeta;
import com.veldevan.imicloud.cache.imicloud.IMIVideoCloudApi;
import com.veldevan.media.player.imicloud.cache.imicloud.bean.DownloadUrlBean;
import com.veldevan.imicloud.cache.imicloud.imicloudutils.IMICloudVideoUtils;
import com.veldevan.imicloud.cache.listener.IDownloadTaskListener;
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
import java.io.IOException;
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
 * IMI云视频下载
 * ImiCloudVideoDownloadTaskV2.java 只缓存所有 .ts 文件
 */
public class ImiCloudVideoDownloadTaskV2 extends VideoDownloadTask {

    /**
     * openConnection checks this after incrementing its counter, so three redirects are followed
     * and the fourth throws.
     */
    private static final int REDIRECTED_COUNT = 3;
    /**
     * Prefix for the raw per-segment download; segment 7, for example, is fetched into seg_7.mp4
     * before conversion.
     */
    private static final String TS_PREFIX = "seg_";
    private static final String VIDEO_SUFFIX = ".video";
    private final String TAG = this.getClass().getSimpleName();
    private IMICloudVideo imiCloudVideo;//IMI云视频信息 m3u8
    /**
     * Taken from imiCloudVideo at construction; downloadTsTask records each entry's name and size,
     * and notifyCacheProgress sums those sizes.
     */
    private final List<IMIMeta> mTsList;//缓存的视频
    private final int mTotalTs;//视频总数

    private long mTotalSize;//视频实际大小
    private long mDuration;//视频总时长
    /**
     * Number of segments counted as done: loaded from saved cache info, reset to the seek target,
     * incremented by each finished segment task, and capped at mTotalTs when progress is reported.
     */
    private volatile int mCurTs = 0;//当前已经下载好的ts
    /**
     * Held while checking or rebuilding the playlist, so no pool thread checks for proxy.m3u8
     * while another thread is replacing it.
     */
    private final Object mFileLock = new Object();

    public ImiCloudVideoDownloadTaskV2(LocalProxyConfig config, VideoCacheInfo info,
                                       IMICloudVideo imiCloudVideo, HashMap<String, String> headers) {
        super(config, info, headers);
        this.imiCloudVideo = imiCloudVideo;
        mTsList = imiCloudVideo.getTsList();
        mTotalTs = mTsList.size();
        mCurTs = info.getCachedTs();
        mTotalSize = info.getTotalLength();
        mPercent = info.getPercent();
        mDuration = imiCloudVideo.getDuration();
        // A zero duration becomes 1 so percentage seeks have a nonzero base; seekToDownload(long,
        // long) may later replace it with the player's value.
        if (mDuration == 0 ){
            mDuration = 1;
        }
        Log.w(TAG, "int   port=" + config.getPort());
        // Writing the counts back lets a later task built from the same info resume at the same
        // segment.
        info.setTotalTs(mTotalTs);
        info.setCachedTs(mCurTs);
    }

    @Override
    public void startDownload(IDownloadTaskListener listener) {
        // Kept in a field because pool threads and background runnables report through it later.
        this.mListener = listener;
        if (mListener != null) {
            mListener.onTaskStart(mInfo.getUrl());
        }
        // Clearing the flag lets notifyVideoReady announce the proxy URL again for this start.
        mVideoReady = false;
        Log.i(TAG, "startDownload mCurTs=" + mCurTs);
        seekToDownload(mCurTs, mListener);
    }

    @Override
    public void resumeDownload() {
        Log.i(TAG, " resumeDownload, curTs=" + mCurTs);
        mPaused = false;
        // Restarts from the recorded segment count, not from a seek position.
        seekToDownload(mCurTs, mListener);
    }

    @Override
    public void seekToDownload(float percent) {
        seekToDownload(percent, mListener);
    }

    /**
     * Both arguments are in milliseconds and are turned into seconds. For example, a total of
     * 120000 with mDuration 100 sets mDuration to 120, and a position of 30500 asks for the
     * segment that holds second 30; a total of 0 leaves mDuration unchanged.
     */
    @Override
    public void seekToDownload(long duration, long currentDuration) {
        // Shutting down the current pool first stops the queued tasks for the old position.
        pauseDownload();
        Ilog.i(TAG, "seekToDownload curPosition=" + duration + ", totalDuration=" + currentDuration + ", " + mDuration);
        if (mDuration != currentDuration / 1000 && currentDuration / 1000 != 0) {
            mDuration = currentDuration / 1000;
        }
        int index = imiCloudVideo.getTsIndex(duration / 1000);
        // pauseDownload left mPaused true, so it is cleared before the new tasks are queued.
        mPaused = false;
        seekToDownload(index, mListener);
    }

    @Override
    public void seekToDownload(float percent, IDownloadTaskListener listener) {
        pauseDownload();
        if (percent < 0) percent = 0;
        // For example, percent 25 with mDuration 120 gives 30 seconds. Negative values are clamped
        // to 0; values above 100 are not clamped here.
        float seekDuration = percent * 1.0f / 100F * mDuration;
        long curPosition = (long) seekDuration;
        Ilog.i(TAG, "seekToDownload curPosition=" + curPosition);
        int index = imiCloudVideo.getTsIndex(curPosition);
        mPaused = false;
        seekToDownload(index, listener);
    }

    @Override
    public void seekToDownload(long duration, IDownloadTaskListener listener) {

    }

    /**
     * Schedules segment work from the given index. A cache already marked complete skips all
     * network work and only rebuilds or announces the playlist on a background thread.
     */
    @Override
    public void seekToDownload(int curDownloadIndex, IDownloadTaskListener listener) {
        if (mInfo.getIsCompleted()) {
            Log.i(TAG, "seekToDownload local file.");
            notifyVideoCompleted();
            return;
        }

        cancelPendingTasks();
        final int curTs = curDownloadIndex;
        mCurTs = curDownloadIndex;

        Log.i(TAG, "seekToDownload curDownloadTs = " + curDownloadIndex);
        // The queue is unbounded, so tasks are rejected only after the pool is shut down, and the
        // discard policy then drops them silently.
        mExecutor = new ThreadPoolExecutor(5, 5, 0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(), Executors.defaultThreadFactory(), new ThreadPoolExecutor.DiscardOldestPolicy());

        // Queuing stops as soon as a pause or seek shuts this pool down.
        for (int i = curTs; i < mTotalTs && !mExecutor.isShutdown(); i++) {
            final IMIMeta meta = mTsList.get(i);
            // The raw download goes to seg_<i>.mp4, and the segment's index-named file is the one
            // whose existence marks it as cached.
            final String tsFileName = TS_PREFIX + i + ".mp4";
            final File tsFile = new File(mCacheDir, tsFileName);
            final File inputMp4 = new File(mCacheDir, meta.getIndexName());
            final File outputTS = new File(mCacheDir + "/Download", meta.getIndexName());
            Log.i(TAG, "seekToDownload: download " + outputTS.getAbsolutePath());
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "seekToDownload: mConfig.getPort() != "+mConfig.getPort()+"  mInfo.getPort()  "+mInfo.getPort());
                    try {
                        if (isM3U8FileExisted()) {
                            // The playlist embeds the proxy host and port, so it is rebuilt when
                            // the port saved in cache info differs from the configured one.
                            if (mConfig.getPort() != mInfo.getPort()) {
                                createIMIVideoCloudFile();
                            }
                            notifyVideoReady();
                        } else {
                            createIMIVideoCloudFile();
                            notifyVideoReady();
                        }
                        // This runs on a pool thread and blocks there; because downloadFile is
                        // synchronized, segments download one at a time even with five threads.
                        downloadTsTask(meta, tsFile, inputMp4, tsFileName);
                    } catch (Exception e) {
                        Ilog.w(TAG, " download failed, exception=" + e);
                        e.printStackTrace();
                    }
                }
            });
        }

        Log.i(TAG, "seekToDownload: notifyCacheFinished");
        // This runs right after queuing, before any segment finishes, so it reports only when
        // isCompleted already holds.
        notifyCacheFinished(mCachedSize);
    }

    private void notifyVideoCompleted() {
        // The order is: rebuild the playlist if the port changed, announce it, report progress,
        // then report completion with the stored total size.
        LocalProxyThreadUtils.submitRunnableTask(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mConfig.getPort() != mInfo.getPort()) {
                        createIMIVideoCloudFile();
                    }
                    notifyVideoReady();
                    notifyCacheProgress();
                    notifyCacheFinished(mTotalSize);
                } catch (Exception e) {
                    Ilog.w(TAG, "IMITsDownloadThread createM3U8File failed, exception=" + e);
                }
            }
        });
    }

    /**
     * Network work is skipped when the index-named file already exists. After any download
     * attempt, the segment counts only if that file now exists, so a failed download adds nothing.
     */
    private void downloadTsTask(IMIMeta ts, File tsFile, File inputMp4, String tsFileName) {
        boolean needDownload = !inputMp4.exists();

        Ilog.i(TAG, "downloadTsTask: tsFile " + tsFile.length() + "  needDownload " + needDownload +
                "  converterFile exists " + inputMp4.exists() + " ts.getDownloadState() " + ts.getDownloadState() + " mIndex " + ts.getIndex());

        if (needDownload) {
            downloadFile(ts, tsFile);
        }
        if (inputMp4.exists()) {
            ts.setName(inputMp4.getName());
            ts.setTsSize(inputMp4.length());
            // Already-present segments also advance the counter, so resuming at index k over
            // existing files still counts up from k.
            mCurTs++;
            notifyCacheProgress();
        }
    }

    @Override
    public void pauseDownload() {
        // shutdownNow interrupts the pool threads, which can end a latch wait in downloadFile. The
        // isShutdown guard means onDownloadPaused fires once per pool, but cache info is refreshed
        // even when there is no pool.
        if (mExecutor != null && !mExecutor.isShutdown()) {
            mExecutor.shutdownNow();
            mPaused = true;
            onDownloadPaused();
        }
        updateProxyCacheInfo();
    }

    @Override
    public void stopDownload() {
        if (mExecutor != null && !mExecutor.isShutdown()) {
            mExecutor.shutdownNow();
            mPaused = true;
            onDownloadPaused();
        }
        updateProxyCacheInfo();
        // Stopping also trims the cache directory to the configured cache size.
        StorageManager.getInstance().checkCacheFile(mCacheDir, mConfig.getCacheSize());
    }

    /**
     * playList 请求
     * 本地代理文件是否存在
     */
    private boolean isM3U8FileExisted() {
        synchronized (mFileLock) {
            File playListFile = new File(mCacheDir, "proxy.m3u8");
            if (playListFile.exists()) {
                return true;
            }
        }
        return false;
    }

    private void notifyVideoReady() {
        if (mListener != null && !mVideoReady) {
            Ilog.i(TAG, "VideoDownloadTask notifyVideoReady");
            String path = String.format(Locale.US, "http://%s:%d/%s/%s",
                    mConfig.getHost(), mConfig.getPort(), mProxyPath, "proxy.m3u8");
            mListener.onLocalProxyReady(path);
            // The URL is announced at most once until startDownload clears the flag.
            mVideoReady = true;
        }
    }

    private void notifyFailed(Exception e) {
        StorageManager.getInstance().checkCacheFile(mCacheDir, mConfig.getCacheSize());
        // SocketTimeoutException is a subclass of InterruptedIOException, so timeouts enter this
        // branch and take the inner resume path. Other interruptions pause and persist cache info,
        // and neither case reaches onTaskFailed.
        if (e instanceof InterruptedException || e instanceof InterruptedIOException) {
            //主动暂停后抛的异常
            if (e instanceof SocketTimeoutException) {
                //超时,不写入文件，重新尝试连接
                Ilog.w(TAG, "VideoDownloadTask notifyFailed: " + e);
                resumeDownload();
            } else {
                pauseDownload();
                writeProxyCacheInfo();
            }
            return;
        } else if (e instanceof MalformedURLException) {
            String errorMsg = e.toString();
            if (errorMsg.contains("no protocol: ")) {
                // 13 is the length of "no protocol: ", so the substring starts at the URL that
                // follows it.
                String srcUrl = errorMsg.substring(errorMsg.indexOf("no protocol: ") + 13, errorMsg.length());
                Ilog.w(TAG, srcUrl + " not existed.");
            }
            return;
        }
        // Only errors that are neither interruptions nor malformed URLs reach the listener.
        if (mListener != null) {
            mListener.onTaskFailed(e);
        }
    }

    /**
     * Only existence is checked, not size. An empty segment list counts as complete.
     */
    private boolean isCompleted() {
        for (IMIMeta tsFile : mTsList) {
            File file = new File(mCacheDir, tsFile.getIndexName());
            if (!file.exists()) {
                Log.d(TAG, "  isCompleted  tsFile  false " + file.toString() + " tsFile.length() " + file.length());
                return false;
            }
        }
        return true;
    }

    private void updateProxyCacheInfo() {
        boolean isCacheCompleted = isCompleted();
        // The flag can also be cleared here, when a file listed in cache info has since
        // disappeared.
        mInfo.setIsCompleted(isCacheCompleted);
        if (isCacheCompleted) {
            writeProxyCacheInfo();
        }
    }

    private void writeProxyCacheInfo() {
        // Once a completed state has been written, later writes are skipped.
        if (mOperateType == OPERATE_TYPE.WRITED) {
            return;
        }
        LocalProxyThreadUtils.submitRunnableTask(new Runnable() {
            @Override
            public void run() {
                // The saved port is what later sessions compare with the configured port to decide
                // whether to rebuild the playlist.
                mInfo.setPort(mConfig.getPort());
                Ilog.i(TAG, "writeProxyCacheInfo : " + mInfo);
                LocalProxyUtils.writeProxyCacheInfo(mInfo, mCacheDir);
            }
        });
        // Only a write made after completion sets WRITED, so writes made while incomplete can
        // repeat.
        if (mOperateType == OPERATE_TYPE.DEFAULT && mInfo.getIsCompleted()) {
            mOperateType = OPERATE_TYPE.WRITED;
        }
    }

    private void notifyCacheFinished(long totalSize) {
        // Without a listener, even the cache-info update is skipped.
        if (mListener != null) {
            updateProxyCacheInfo();
            if (mInfo.getIsCompleted()) {
                Log.i(TAG, "CacheFinished notifyCacheFinished: size " + totalSize);
                mListener.onTaskFinished(totalSize);
                StorageManager.getInstance().checkCacheFile(mCacheDir, mConfig.getCacheSize());
            }
        }
    }

    private void notifyCacheProgress() {
        if (mListener != null) {
            // The total is recomputed on every call from the sizes set in downloadTsTask; when
            // those sum to zero, the size of the whole cache directory is used instead.
            mCachedSize = 0;
            for (IMIMeta tsFile : mTsList) {
                mCachedSize += tsFile.getTsSize();
            }
            if (mCachedSize == 0) {
                mCachedSize = StorageUtils.countTotalSize(mCacheDir);
            }
            // When complete, the count is forced to the total, 100 is reported only if it has not
            // been reported already, and onTaskFinished is always called.
            if (mInfo.getIsCompleted()) {
                mCurTs = mTotalTs;
                StorageManager.getInstance().checkCacheFile(mCacheDir, mConfig.getCacheSize());
                if (!LocalProxyUtils.isFloatEqual(100F, mPercent)) {
                    mListener.onTaskProgress(100F, mCachedSize, imiCloudVideo);
                }
                mPercent = 100F;
                mTotalSize = mCachedSize;
                Log.i(TAG, "notifyCacheProgress: mTotalSize" + mTotalSize);
                mListener.onTaskFinished(mTotalSize);
            } else {
                // A count past the last segment is capped at the total. For example, with 10
                // segments, mCurTs 11 becomes 10, which gives 100%.
                if (mCurTs >= mTotalTs) {
                    mCurTs = mTotalTs;
                }
                mInfo.setCachedTs(mCurTs);
                imiCloudVideo.setCurTsIndex(mCurTs);
                // For example, 3 of 12 segments gives 25.0.
                float percent = mCurTs * 1.0f * 100F / mTotalTs;
                // The listener and the stored percent and length are updated only when the
                // percentage actually changes.
                if (!LocalProxyUtils.isFloatEqual(percent, mPercent)) {
                    mListener.onTaskProgress(percent, mCachedSize, imiCloudVideo);
                    mPercent = percent;
                    mInfo.setPercent(percent);
                    mInfo.setCachedLength(mCachedSize);
                }

                boolean isCacheCompleted = isCompleted();
                mInfo.setIsCompleted(isCacheCompleted);
                if (isCacheCompleted) {
                    mInfo.setTotalLength(mCachedSize);
                    mTotalSize = mCachedSize;
                    mListener.onTaskFinished(mTotalSize);
                    writeProxyCacheInfo();
                }
            }
        }
    }

    private void writeIMICloudVideo(IMIMeta ts, String downloadState) {
        ts.setDownloadState(downloadState);
        IMICloudVideoUtils.writeIMICloudVideo(imiCloudVideo, mCacheDir);
    }

    /**
     * Synchronized on this task, so the pool threads enter one at a time. Each call waits on the
     * latch until the cloud callback or the conversion result releases it.
     */
    public synchronized void downloadFile(final IMIMeta ts, final File tsFile) {

        // Every callback path counts this down to release the waiting thread; counting down a
        // latch that is already released has no effect.
        final CountDownLatch latch = new CountDownLatch(1);
        final IMIVideoCloudApi.IMICloudCallback<DownloadUrlBean> imiCloudCallback = new IMIVideoCloudApi.IMICloudCallback<DownloadUrlBean>() {

            @Override
            public void onSuccess(final DownloadUrlBean downloadUrlBean) {
                Ilog.i(TAG, " downloadFile onSuccess: " + downloadUrlBean.toString());
                String downloadUrl = downloadUrlBean.getDownloadUrl();
                InputStream inputStream = null;
                HttpURLConnection connection = null;
                int mIndex = ts.getIndex();
                final File mInputFile = tsFile;
                // The converted output is written beside the raw file as seg_converter<index>.mp4.
                final File mOutFile = new File(tsFile.getParent(), "seg_converter" + mIndex + ".mp4");
                try {
                    connection = openConnection(downloadUrl);
                    // A non-200 status marks the segment FAIL without calling notifyFailed, so the
                    // listener is not told.
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        inputStream = connection.getInputStream();
                    } else {
                        ts.setDownloadState("FAIL");
                        latch.countDown();
                        return;
                    }

                    //AES 方式保存视频文件
                    LocalProxyUtils.saveFileAES(inputStream, ts.getVideoKey(), mInputFile);
                    if (mInputFile.exists()) {
                        IMICloudVideoUtils.mp42ts(mInputFile, mOutFile, new RxFFmpegInvoke.IFFmpegListener() {

                            @Override
                            public void onFinish() {
                                // The raw download is deleted once conversion finishes, so only
                                // the converted output stays in the cache.
                                if (mInputFile.exists()) {
                                    boolean delete = mInputFile.delete();
                                    Ilog.i(TAG, "mp42ts  onFinish delete ret " + delete);
                                }
                                ts.setDownloadState("FINISH");
                                latch.countDown();
                            }

                            @Override
                            public void onProgress(int progress, long progressTime) {
                                Ilog.i(TAG, "mp42ts onProgress: progressTime " + progressTime + " progress " + progress);
                            }

                            @Override
                            public void onCancel() {
                                ts.setDownloadState("FAIL");
                                latch.countDown();
                                Ilog.i(TAG, "mp42ts onCancel: ");
                            }

                            @Override
                            public void onError(String message) {
                                ts.setDownloadState("FAIL");
                                latch.countDown();
                                Ilog.i(TAG, "mp42ts onError: message " + message);
                            }
                        });
                    } else {
                        latch.countDown();
                        notifyFailed(new Exception("mp42ts -> inputMp4 not found "));
                    }
                } catch (Exception e) {
                    ts.setDownloadState("FAIL");
                    // notifyFailed may pause or resume the whole task from inside this callback.
                    notifyFailed(e);
                    latch.countDown();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                    LocalProxyUtils.close(inputStream);
                }
            }

            @Override
            public void onFailed(String errorCode, String errorMsg) {
                ts.setDownloadState("FAIL");
                latch.countDown();
                notifyFailed(new Exception(errorMsg));
            }


        };

        // The callback may run on another thread; this thread waits below until it finishes.
        IMIVideoCloudApi.getInstance().downloadCloudFile(ts.getProductKey(), IMIVideoCloudApi.TYPE_META, ts.getVideoPath(), ts.getBucket(), imiCloudCallback);
        try {
            latch.await();
        } catch (InterruptedException e) {
            // Restoring the interrupt keeps the shutdownNow signal visible to the caller; the
            // segment then counts only if its file already exists.
            Thread.currentThread().interrupt();
            Ilog.e(TAG, "InterruptedException downloadFile: " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * 打开链接
     */
    private HttpURLConnection openConnection(String downloadUrl) throws Exception {
        // Follows 301, 302 and 303 responses by hand. The returned connection has already had its
        // status read, so callers can check it without a new request; a redirect with no Location
        // header retries the same URL.
        HttpURLConnection connection;
        boolean redirected;
        int redirectedCount = 0;
        do {
            URL url = new URL(downloadUrl);
            connection = (HttpURLConnection) url.openConnection();
            // Certificate checks are relaxed only when the config asks for it and the connection
            // is HTTPS.
            if (mConfig.shouldIgnoreAllCertErrors() && connection instanceof HttpsURLConnection) {
                HttpUtils.trustAllCert(((HttpsURLConnection) connection));
            }
            connection.setConnectTimeout(mConfig.getConnTimeOut());
            connection.setReadTimeout(mConfig.getReadTimeOut());
            // The headers are applied again on each hop, including redirect targets.
            if (mHeaders != null) {
                for (Map.Entry<String, String> header : mHeaders.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            int code = connection.getResponseCode();
            redirected = code == HttpURLConnection.HTTP_MOVED_PERM || code == HttpURLConnection.HTTP_MOVED_TEMP
                    || code == HttpURLConnection.HTTP_SEE_OTHER;
            if (redirected) {
                redirectedCount++;
                // follow the redirect target
                String location = connection.getHeaderField("Location");
                if (location != null) {
                    downloadUrl = location;
                }
                connection.disconnect();
            }
            if (redirectedCount > REDIRECTED_COUNT) {
                throw new Exception("Too many redirects: " + redirectedCount);
            }
        } while (redirected);
        return connection;
    }

    /**
     * Writes the full playlist to temp.m3u8 and then renames it to proxy.m3u8, all under
     * mFileLock. Each segment gets a discontinuity tag and a URI on the current proxy host and
     * port, which is why a port change forces a rebuild.
     */
    private void createIMIVideoCloudFile() throws IOException {
        synchronized (mFileLock) {
            if (!mCacheDir.exists()) {
                mCacheDir.mkdir();
            }
            File file = new File(mCacheDir, "temp.m3u8");
            if (file.exists()) {
                file.delete();
            }
            BufferedWriter bw = new BufferedWriter(new FileWriter(file, false));
            bw.write("#EXTM3U\n");
            bw.write("#EXT-X-VERSION:" + imiCloudVideo.getVersion() + "\n");
            bw.write("#EXT-X-MEDIA-SEQUENCE:" + imiCloudVideo.getSequence() + "\n");
            bw.write("#EXT-X-TARGETDURATION:" + imiCloudVideo.getTargetDuration() + "\n");

            for (IMIMeta ts : mTsList) {
                bw.write("#EXT-X-DISCONTINUITY\n");
                bw.write("#EXTINF:" + ts.getDuration() + ",\n");
                String localProxyUrl = ts.getProxyUrl(mConfig.getHost(), mConfig.getPort(), mProxyPath);
                bw.write(localProxyUrl);
                bw.newLine();
            }
            bw.write("#EXT-X-ENDLIST");
            bw.flush();
            bw.close();

            File proxyM3U8 = new File(mCacheDir, "proxy.m3u8");
            if (proxyM3U8.exists()) {
                // The old playlist is deleted first because File.renameTo onto an existing file is
                // platform-dependent.
                proxyM3U8.delete();
            }
            file.renameTo(proxyM3U8);
        }


    }
}
