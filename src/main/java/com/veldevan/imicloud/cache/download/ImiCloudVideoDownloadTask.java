/*
 * Downloads a cloud-hosted video one segment at a time into a cache directory, writes a local m3u8
 * playlist that points at a local proxy, and reports progress and completion to an
 * IDownloadTaskListener. Every start, resume or seek ends in seekToDownload(int, listener), which
 * replaces the thread pool and queues one task per segment from the chosen index to the end. Each
 * task first makes sure proxy.m3u8 exists and announces the proxy URL. It then calls
 * downloadTsTask, which calls downloadFile, which fetches a download URL through IMIVideoCloudApi,
 * decrypts the stream into a file, converts it with mp42ts and blocks until the conversion
 * callback fires. The pool threads share mCurTs, mCacheInfo, mPercent and the playlist file, which
 * mFileLock guards.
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
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

public class ImiCloudVideoDownloadTask extends VideoDownloadTask {
    private final String TAG = this.getClass().getSimpleName();
    /**
     * Maximum number of 301/302/303 hops openConnection follows; a fourth redirect response makes
     * it throw.
     */
    private static final int REDIRECTED_COUNT = 3;
    private static final String VIDEO_SUFFIX = ".video";
    /**
     * Prefix for the decrypted segment file seg_<i>.mp4 and for the conversion output
     * seg_converter<index>.mp4.
     */
    private static final String TS_PREFIX = "seg_";

    private IMICloudVideo imiCloudVideo;
    /**
     * Fixed at construction from the first IMICloudVideo; downloadTsTask may later replace
     * imiCloudVideo with a stored copy, but this list and mTotalTs keep referring to the original
     * segments.
     */
    private final List<IMIMeta> mTsList;
    private final int mTotalTs;
    /**
     * Index of the next segment counted as cached; pool threads write it, and notifyCacheProgress
     * turns it into the percentage.
     */
    private volatile int mCurTs = 0;
    private long mTotalSize;
    private long mDuration;

    /**
     * Serialises writing proxy.m3u8 and checking for it, so a task never sees the playlist halfway
     * through its rename.
     */
    private final Object mFileLock = new Object();

    /**
     * Restores progress from the saved VideoCacheInfo (cached segment count, total length,
     * percent), then writes the segment count back into it so later saves stay consistent with the
     * current segment list.
     */
    public ImiCloudVideoDownloadTask(LocalProxyConfig config, VideoCacheInfo info
            , IMICloudVideo imiCloudVideo, HashMap<String, String> headers) {
        super(config, info, headers);

        this.imiCloudVideo = imiCloudVideo;
        this.mTsList = imiCloudVideo.getTsList();
        this.mTotalTs = mTsList.size();
        this.mCurTs = info.getCachedTs();
        mTotalSize = info.getTotalLength();
        this.mPercent = info.getPercent();
        this.mDuration = imiCloudVideo.getDuration();
        // A zero duration is replaced by 1 so percent-based seeks still multiply by a positive
        // number; for example 50 percent then gives (long) 0.5 = 0 seconds.
        if (this.mDuration == 0) mDuration = 1;
        Log.w(TAG,"int   port="+config.getPort());
        info.setTotalTs(mTotalTs);
        info.setCachedTs(mCurTs);
    }

    @Override
    public void startDownload(IDownloadTaskListener listener) {
        mListener = listener;
        if (mListener != null) {
            mListener.onTaskStart(this.mCacheInfo.getUrl());
        }
        // Reset on every start so notifyVideoReady reports the proxy URL once more for this
        // listener.
        mReadyNotified = false;
        Log.i(TAG,"startDownload mCurTs="+mCurTs);
        seekToDownload(mCurTs, mListener);
    }

    @Override
    public void resumeDownload() {
        Log.i(TAG," resumeDownload, curTs=" + mCurTs);
        // Restarts from mCurTs, the first segment not yet counted; segments whose converted file
        // already exists are skipped by downloadTsTask without a network call.
        mPaused = false;
        seekToDownload(mCurTs, mListener);
    }

    @Override
    public void seekToDownload(float curPosition) {
        seekToDownload(curPosition, mListener);
    }

    @Override
    public void seekToDownload(long curPosition, long totalDuration) {
        // Shuts down the current pool first, so threads still downloading earlier segments are
        // interrupted before new ones are queued.
        pauseDownload();
        Ilog.i(TAG, "seekToDownload curPosition=" + curPosition
                + ", totalDuration=" + totalDuration + ", " + mDuration);
        // take over a changed, non-zero total duration
        if (mDuration != totalDuration / 1000 && totalDuration / 1000 != 0) {
            mDuration = totalDuration / 1000;
        }
        // Positions go to getTsIndex in seconds; curPosition 65000 looks up the segment for second
        // 65.
        int ts = imiCloudVideo.getTsIndex(curPosition / 1000);
        mPaused = false;
        seekToDownload(ts,mListener);
    }

    @Override
    public void seekToDownload(float curPosition, IDownloadTaskListener listener) {
        pauseDownload();
        if (curPosition < 0) curPosition = 0;
        // curPosition is a percentage of the whole video: 25 with mDuration 120 gives (0.25 × 120)
        // = 30 seconds; negative values were clamped to 0 just above.
        long cur = (long) ((curPosition * 1.0f / 100) * mDuration);
        Ilog.i(TAG, "seekToDownload curPosition=" + cur);
        int ts = imiCloudVideo.getTsIndex(cur);
        mPaused = false;
        seekToDownload(ts,listener);
    }

    @Override
    public void seekToDownload(long curPosition, IDownloadTaskListener listener) {
    }


    @Override
    public void seekToDownload(int  mCurDownloadTs, IDownloadTaskListener listener) {
        // A fully cached video needs no pool; notifyVideoCompleted only refreshes the playlist
        // when the port changed and reports readiness and completion.
        if (mCacheInfo.getIsCompleted()) {//已缓存
            Log.i(TAG, "seekToDownload local file.");
            notifyVideoCompleted();
            return;
        }

        cancelPendingTasks();
        this.mCurTs = mCurDownloadTs;

        Log.i(TAG, "seekToDownload curDownloadTs = "+mCurDownloadTs);
        // Each seek builds a fresh pool because pauseDownload shuts the old one down. With an
        // unbounded queue, tasks are rejected only after shutdown, and DiscardOldestPolicy then
        // drops them silently.
        mExecutor = new ThreadPoolExecutor(
                5,//核心线程数量
                5,//最大线程数
                0L,
                TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(),
                Executors.defaultThreadFactory(),
                new ThreadPoolExecutor.DiscardOldestPolicy());

        // Stops queuing if a concurrent pause or stop shut the pool down while this loop runs.
        for (int i = mCurDownloadTs ; i < mTotalTs; i++) {
            if (mExecutor.isShutdown()) {
                break;
            }

            IMIMeta ts = mTsList.get(i);
            // Names are built from the loop index i, while downloadFile names its conversion
            // output from the segment's own getIndex().
            String proxyTsName = TS_PREFIX + i + ".mp4";
            final File converterFile = new File(mCacheDir, ts.getIndexName());
            final File tsFile = new File(mCacheDir, proxyTsName);

            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "seekToDownload: mConfig.getPort() != " + mConfig.getPort() + "  mInfo.getPort()  " + mCacheInfo.getPort());
                    try {
                        // The playlist embeds the proxy host and port, so an existing file is
                        // rewritten only when the configured port differs from the one saved in
                        // mCacheInfo. Either way the proxy URL is announced before the segment
                        // downloads.
                        if (isM3U8FileExisted()) {
                            if (mConfig.getPort() != mCacheInfo.getPort()) {
                                createIMIVideoCloudFile();
                            }
                            notifyVideoReady();
                        } else {
                            createIMIVideoCloudFile();
                            notifyVideoReady();
                        }
                        downloadTsTask(ts, tsFile, converterFile, ts.getDownloadState());

                    }catch (Exception e){
                        Ilog.w(TAG," download failed, exception=" + e);
                        e.printStackTrace();
                    }
                }
            });
        }
        Log.i(TAG, "seekToDownload: notifyCacheFinished");
        // Runs right after queuing, before most tasks have finished, so it calls onTaskFinished
        // only when every segment file already exists on disk.
        notifyCacheFinished(mCacheSize);
    }

    private void notifyVideoCompleted() {
        // Runs on LocalProxyThreadUtils' executor instead of a download pool, because the
        // completed path never creates a pool.
        LocalProxyThreadUtils.submitRunnableTask(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mConfig.getPort() != mCacheInfo.getPort()) {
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

    private void downloadTsTask(IMIMeta ts,
                                File tsFile,
                                File converterFile,
                                String downloadState) {
        // the stored copy exists only once a segment has been downloaded
        IMICloudVideo stored = IMICloudVideoUtils.readIMICloudVideo(mCacheDir);
        if (stored != null) {
            imiCloudVideo = stored;
        }
        // Looks up the segment by video path in the possibly reloaded video, so state persisted by
        // an earlier run or another task is used instead of the in-memory copy.
        IMIMeta imiMeta = imiCloudVideo.getTsIMIMeta(ts.getVideoPath());

        boolean isDownloading = "DOWNLOADING".equals(imiMeta.getDownloadState());
        // Whether a segment counts as done depends only on the file named by getIndexName
        // existing; a download that failed leaves it absent, so the segment is fetched again on
        // the next seek or resume.
        boolean isNeedDownload = !converterFile.exists();
        Log.i(TAG, "downloadTsTask: downloading " + isDownloading + " needDownload  " + isNeedDownload);
        Ilog.i(TAG,"downloadTsTask: tsFile " + tsFile.length() + "  needDownload "+isNeedDownload
        +"  converterFile exists "+converterFile.exists()+ " ts.getDownloadState() " + imiMeta.getDownloadState()
        + " mIndex " + imiMeta.getIndex());

        if (isNeedDownload) {
                downloadFile(imiMeta,tsFile);
            }

        // Checked again after downloadFile, so a segment that was already present and one just
        // converted both advance mCurTs and trigger a progress report.
        if (converterFile.exists()) {
            imiMeta.setName(converterFile.getName());
            imiMeta.setTsSize(converterFile.length());
            mCurTs += 1;
            notifyCacheProgress();
        }
    }

    @Override
    public void pauseDownload() {
        // shutdownNow interrupts running tasks, including one blocked in downloadFile's latch
        // await. The completion state is saved even when there was no pool to stop.
        if (mExecutor != null && !mExecutor.isShutdown()) {
            mExecutor.shutdownNow();
            mPaused = true;
            releaseResources();
        }
        updateProxyCacheInfo();
    }

    @Override
    public void stopDownload() {
        if (mExecutor != null && !mExecutor.isShutdown()) {
            mExecutor.shutdownNow();
            mPaused = true;
            releaseResources();
        }
        updateProxyCacheInfo();
        // Stop differs from pause only by also asking StorageManager to trim the cache directory
        // to the configured size.
        StorageManager.getInstance().checkCacheFile(mCacheDir, mConfig.getCacheSize());
    }

    private boolean isM3U8FileExisted() {
        synchronized (mFileLock) {
            File m3U8File = new File(mCacheDir, "proxy.m3u8");
            return m3U8File.exists();
        }
    }

    private void notifyVideoReady() {
        // Fires at most once per start, because mReadyNotified stays true until the next
        // startDownload.
        if (mListener != null && !mReadyNotified) {
            Ilog.i(TAG, "VideoDownloadTask notifyVideoReady");
            String proxyUrl = String.format(Locale.US, "http://%s:%d/%s/%s",
                    mConfig.getHost(), mConfig.getPort(), mDirName, "proxy.m3u8");
            mListener.onLocalProxyReady(proxyUrl);
            mReadyNotified = true;
        }
    }

    private void notifyFailed(Exception e) {
        StorageManager.getInstance().checkCacheFile(mCacheDir, mConfig.getCacheSize());
        // SocketTimeoutException is a subclass of InterruptedIOException, so timeouts restart the
        // download through resumeDownload. Other interruptions pause it and save the cache info
        // instead.
        if (e instanceof InterruptedException || e instanceof InterruptedIOException) {
            if (e instanceof SocketTimeoutException) {
                Ilog.w(TAG,"VideoDownloadTask notifyFailed: " + e);
                resumeDownload();
            } else {
                pauseDownload();
                writeProxyCacheInfo();
            }
        } else if (e instanceof MalformedURLException) {
            // For a URL with no scheme, the text after the marker in the exception message is
            // logged as the missing URL; the listener is not told.
            if (e.toString().contains("no protocol: ")) {
                String failedUrl = e.toString().substring(e.toString().indexOf("no protocol: ") + "no protocol: ".length());
                Ilog.w(TAG, failedUrl + " not existed.");
            }
        } else {
            if (mListener != null) {
                mListener.onTaskFailed(e);
            }
        }
    }

    /**
     * Complete means a file named by getIndexName exists for every segment; an empty segment list
     * counts as complete.
     */
    private boolean isCompleted() {
        for (IMIMeta ts : mTsList) {
            File tsFile = new File(mCacheDir, ts.getIndexName());
            if (!tsFile.exists() ) {
                Log.d(TAG, "  isCompleted  tsFile  false " + tsFile.toString()+" tsFile.length() "+tsFile.length());
                return false;
            }
        }
        return true;
    }

    /**
     * Saves the cache info only when complete; an incomplete state is kept in memory alone.
     */
    private void updateProxyCacheInfo() {
        boolean isCompleted = isCompleted();
        mCacheInfo.setIsCompleted(isCompleted);
        if (isCompleted) {
            writeProxyCacheInfo();
        }
    }

    private void writeProxyCacheInfo() {
        // After one write of a completed state the type becomes WRITED, and every later call
        // returns here without writing again.
        if (mOperateType == OPERATE_TYPE.WRITED) {
            return;
        }
        LocalProxyThreadUtils.submitRunnableTask(new Runnable() {
            @Override
            public void run() {
                // The current port is stored with the info, which is what the port comparisons
                // before rewriting the playlist rely on.
                mCacheInfo.setPort(mConfig.getPort());
                Ilog.i(TAG, "writeProxyCacheInfo : " + mCacheInfo);
                LocalProxyUtils.writeProxyCacheInfo(mCacheInfo, mCacheDir);
            }
        });
        if (mOperateType == OPERATE_TYPE.DEFAULT) {
            if (mCacheInfo.getIsCompleted()) {
                mOperateType = OPERATE_TYPE.WRITED;
            }
        }
    }

    private void notifyCacheFinished(long cacheSize) {
        if (mListener != null) {
            updateProxyCacheInfo();
            if (mCacheInfo.getIsCompleted()) {
                Log.i(TAG, "CacheFinished notifyCacheFinished: size " + cacheSize);
                mListener.onTaskFinished(cacheSize);
                // check cache dir to delete old cache
                StorageManager.getInstance().checkCacheFile(mCacheDir, mConfig.getCacheSize());
            }
        }
    }

    private void notifyCacheProgress() {
        if (mListener != null) {
            // Cached size is the sum of recorded segment sizes; when none is recorded yet (all
            // zero) it falls back to the total size of the cache directory.
            mCacheSize = 0;
            for (IMIMeta ts:mTsList){
                mCacheSize += ts.getTsSize();
            }
            if (mCacheSize == 0) {
                mCacheSize = StorageUtils.countTotalSize(mCacheDir);
            }

            // Once complete, progress is pinned to 100 and reported only if it was not already
            // 100, then onTaskFinished fires.
            if (mCacheInfo.getIsCompleted()) {
                mCurTs = mTotalTs;
                StorageManager.getInstance().checkCacheFile(mCacheDir, mConfig.getCacheSize());
                if (!LocalProxyUtils.isFloatEqual(100.0f, mPercent)) {
                    mListener.onTaskProgress(100.0f, mCacheSize, imiCloudVideo);
                }
                mPercent = 100.0f;
                mTotalSize = mCacheSize;
                Log.i(TAG, "notifyCacheProgress: mTotalSize" + mTotalSize);
                mListener.onTaskFinished(mTotalSize);
                return;
            }
            // Concurrent increments can push mCurTs past the segment count, so it is capped before
            // it is stored and turned into a percentage.
            if (mCurTs >= mTotalTs) {
                mCurTs = mTotalTs;
            }
            mCacheInfo.setCachedTs(mCurTs);
            imiCloudVideo.setCurTsIndex(mCurTs);

            // For example 3 of 12 segments gives 3 × 100 / 12 = 25.0; the listener is told only
            // when this differs from the last reported value.
            float percent =  mCurTs * 1.0f * 100 / mTotalTs;
            if (!LocalProxyUtils.isFloatEqual(percent, mPercent)) {
                mListener.onTaskProgress(percent, mCacheSize,imiCloudVideo);
                mPercent = percent;
                mCacheInfo.setPercent(percent);
                mCacheInfo.setCachedLength(mCacheSize);
            }

            // Completeness is checked again on disk, so the last segment written by any thread
            // finishes the task and records the final size as the total length.
            boolean isCompleted = isCompleted();
            mCacheInfo.setIsCompleted(isCompleted);
            if (mCacheInfo.getIsCompleted()){
                mCacheInfo.setTotalLength(mCacheSize);
                mTotalSize = mCacheSize;
                mListener.onTaskFinished(mTotalSize);
                writeProxyCacheInfo();
            }


        }
    }


    /**
     * Sets the state on the shared segment and persists the whole video description to the cache
     * directory, which is where downloadTsTask reloads it from.
     */
    private void writeIMICloudVideo(IMIMeta imiMeta, String state) {
        imiMeta.setDownloadState(state);
        IMICloudVideoUtils.writeIMICloudVideo(imiCloudVideo, mCacheDir);

    }

    /**
     * Synchronized on the task, so only one segment downloads and converts at a time, although the
     * pool has five threads. The lock is held until the latch is released.
     */
    public synchronized void downloadFile(IMIMeta tsIMIMeta, File tsFile ){

        // DOWNLOADING is persisted before the request starts; FAIL is only set in memory, and
        // FINISH is persisted after a conversion succeeds.
        writeIMICloudVideo(tsIMIMeta,"DOWNLOADING");

        // Every path through the callbacks counts this latch down once, so the await below returns
        // after success, failure or cancellation.
        final CountDownLatch countDownLatch = new CountDownLatch(1);

        final int mIndex = tsIMIMeta.getIndex();

        File converterFile = new File(tsFile.getParent(), TS_PREFIX+"converter" + mIndex +".mp4");
        IMIVideoCloudApi.getInstance().downloadCloudFile(tsIMIMeta.getProductKey()
                , IMIVideoCloudApi.TYPE_META
                , tsIMIMeta.getVideoPath()
                , tsIMIMeta.getBucket(), new IMIVideoCloudApi.IMICloudCallback<DownloadUrlBean>() {
            @Override
            public void onSuccess(DownloadUrlBean download) {
                Ilog.i(TAG," downloadFile onSuccess: "+ download.toString());
                String urlStr = download.getDownloadUrl();
                HttpURLConnection urlConnection = null;
                InputStream inputStream = null;
                try {
                    urlConnection = openConnection(urlStr);
                    int responseCode = urlConnection.getResponseCode();
                    // Any status other than 200 marks the segment FAIL and returns without
                    // notifying the listener.
                    if (responseCode != HttpURLConnection.HTTP_OK) {
                        tsIMIMeta.setDownloadState("FAIL");
                        countDownLatch.countDown();
                        return;
                    }

                    inputStream = urlConnection.getInputStream();

                    // The response body is decrypted with the segment's video key while it is
                    // written to tsFile.
                    LocalProxyUtils.saveFileAES(inputStream,tsIMIMeta.getVideoKey(),tsFile);

                    if (tsFile.exists()) {
                        IMICloudVideoUtils.mp42ts(tsFile,converterFile,new RxFFmpegInvoke.IFFmpegListener(){

                            @Override
                            public void onFinish() {
                                // The decrypted intermediate file is deleted once conversion
                                // finishes, leaving only the converted output.
                                if (tsFile.exists()){
                                    boolean delete = tsFile.delete();
                                    Ilog.i(TAG,"mp42ts  onFinish delete ret "+ delete);
                                }
                                writeIMICloudVideo(tsIMIMeta,"FINISH");
                                countDownLatch.countDown();
                            }

                            @Override
                            public void onProgress(int progress, long progressTime) {
                                Ilog.i(TAG,"mp42ts onProgress: progressTime "+progressTime + " progress "+ progress);
                            }

                            @Override
                            public void onCancel() {
                                tsIMIMeta.setDownloadState("FAIL");
                                countDownLatch.countDown();
                                Ilog.i(TAG,"mp42ts onCancel: ");
                            }

                            @Override
                            public void onError(String message) {
                                tsIMIMeta.setDownloadState("FAIL");
                                countDownLatch.countDown();
                                Ilog.i(TAG,"mp42ts onError: message "+ message);
                            }
                        });
                    }else{
                        // The latch is released before notifyFailed, so this method can return
                        // even if failure handling pauses or resumes the download.
                        countDownLatch.countDown();
                        notifyFailed(new Exception("mp42ts -> inputMp4 not found "));
                    }


                } catch (Exception exception) {
                    // Any exception in the fetch, decryption or start of conversion goes to
                    // notifyFailed, whose outcome depends on the exception type. The latch is
                    // counted down only after that handling returns.
                    tsIMIMeta.setDownloadState("FAIL");
                    notifyFailed(exception);
                    countDownLatch.countDown();
                } finally {
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                    LocalProxyUtils.close(inputStream);
                }
            }

            @Override
            public void onFailed(String code, String desc) {
                // The cloud API could not supply a URL; the description becomes the failure
                // reported through notifyFailed.
                tsIMIMeta.setDownloadState("FAIL");
                countDownLatch.countDown();
                notifyFailed(new Exception(desc));
            }
        });
        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            // The interrupt flag is restored so the pool thread's shutdown state stays visible to
            // the caller after this method returns.
            Thread.currentThread().interrupt();
            Ilog.e(TAG,"InterruptedException downloadFile: "+ e.toString());
            e.printStackTrace();
        }

    }
    /**
     * Reopens the connection for each redirect, applies the configured timeouts and mHeaders on
     * every hop, and returns the first non-redirect response, whatever its status code.
     */
    private HttpURLConnection openConnection(String urlString) throws Exception {
        HttpURLConnection conn;
        int redirectedCount = 0;
        while (true) {
            URL url = new URL(urlString);
            conn = (HttpURLConnection) url.openConnection();
            if (mConfig.shouldIgnoreAllCertErrors() && conn instanceof HttpsURLConnection) {
                HttpUtils.trustAllCert((HttpsURLConnection) conn);
            }
            conn.setConnectTimeout(mConfig.getConnTimeOut());
            conn.setReadTimeout(mConfig.getReadTimeOut());
            if (mHeaders != null && mHeaders.size() > 0) {
                Set<Map.Entry<String, String>> entrySet = mHeaders.entrySet();
                for (Map.Entry<String, String> entry : entrySet) {
                    String key = entry.getKey();
                    String val = entry.getValue();
                    conn.setRequestProperty(key, val);
                }
            }
            int responseCode = conn.getResponseCode();
            boolean shouldRedirect = false;
            if (responseCode == HttpURLConnection.HTTP_MOVED_PERM
                    || responseCode == HttpURLConnection.HTTP_MOVED_TEMP
                    || responseCode == HttpURLConnection.HTTP_SEE_OTHER) {
                shouldRedirect = true;
            }
            if (shouldRedirect) {
                // The next hop comes from the Location header; the counter rises before the limit
                // check, so redirect number four throws.
                urlString = conn.getHeaderField("Location");
                redirectedCount++;
                conn.disconnect();
            }
            if (redirectedCount > REDIRECTED_COUNT) {
                throw new Exception("Too many redirects: " + redirectedCount);
            }
            if (!shouldRedirect) {
                return conn;
            }
        }
    }

    /**
     * create a m3u8 play list file for local proxy
     */
    private void createIMIVideoCloudFile() throws IOException {
        // The whole playlist is written to temp.m3u8 and only then renamed to proxy.m3u8, so the
        // proxy never serves a partly written list.
        synchronized (mFileLock) {
            if (!mCacheDir.exists()) {
                boolean ret = mCacheDir.mkdirs();
                Log.d(TAG, "createIMIVideoCloudFile: mkdir " + ret);
            }
            File m3U8File = new File(mCacheDir, "temp.m3u8");
            if (m3U8File.exists()) {
                boolean ret = m3U8File.delete();
                Log.d(TAG, "createIMIVideoCloudFile: delete " + ret);
            }
            BufferedWriter bw = new BufferedWriter(new FileWriter(m3U8File, false));
            // write m3u8 elements
            bw.write("#EXTM3U\n");
            bw.write("#EXT-X-VERSION:" + imiCloudVideo.getVersion() + "\n");
            bw.write("#EXT-X-MEDIA-SEQUENCE:" + imiCloudVideo.getSequence() + "\n");
            bw.write("#EXT-X-TARGETDURATION:" + imiCloudVideo.getTargetDuration() + "\n"); // 这是TS最大时长

            // write ts element
            for (IMIMeta ts : mTsList) {
                // Each segment is preceded by a discontinuity tag so the player resets timestamps
                // between separately converted files.
                bw.write("#EXT-X-DISCONTINUITY\n");
                bw.write("#EXTINF:" + ts.getDuration() + ",\n");
                // Each entry points at the local proxy, which is why the playlist has to be
                // rewritten whenever the port changes.
                String proxyUrl = ts.getProxyUrl(mConfig.getHost(), mConfig.getPort(), mDirName);
                bw.write(proxyUrl);
                bw.newLine();
            }
            bw.write("#EXT-X-ENDLIST");
            bw.flush();
            bw.close();

            // rename temp file to a standard file
            File realM3U8File = new File(mCacheDir, "proxy.m3u8");
            if (realM3U8File.exists()) {
                realM3U8File.delete();
            }
            m3U8File.renameTo(realM3U8File);
        }
    }
}
