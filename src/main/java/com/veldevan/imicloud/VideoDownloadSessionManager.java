/*
 * Coordinates video downloads for IMICloud content. startDownload marks an item and asks
 * VideoInfoParserManager for its video info. On success it creates or reuses one VideoDownloadTask
 * per URL, and that task's listener updates the VideoTaskItem and posts a message. Every message
 * goes through a Handler on the main looper, which forwards it to the listener registered for that
 * URL and then to the global listener; on pause, success, error or proxy-forbidden it also lets
 * the queue start pending items up to the configured concurrency. The URL-keyed maps of tasks and
 * listeners and the LocalProxyConfig are shared state, and the config must come from the builder
 * or initConfig before cache paths, queue refills or new tasks use it.
 */
package com.veldevan.imicloud;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkRequest;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.veldevan.media.player.imicloud.cache.LocalProxyConfig;
import com.veldevan.imicloud.cache.VideoDownloadQueue;
import com.veldevan.imicloud.cache.VideoInfoParserManager;
import com.veldevan.imicloud.cache.download.ImiCloudVideoDownloadTaskV2;
import com.veldevan.imicloud.cache.download.VideoDownloadTask;
import com.veldevan.imicloud.cache.hls.M3U8;
import com.veldevan.imicloud.cache.imicloud.IMICloudVideo;
import com.veldevan.imicloud.cache.listener.IDownloadInfosCallback;
import com.veldevan.imicloud.cache.listener.IDownloadListener;
import com.veldevan.imicloud.cache.listener.IVideoInfoCallback;
import com.veldevan.imicloud.cache.listener.impl.ImiCloudVideoDownloadTaskListener;
import com.veldevan.imicloud.cache.model.VideoCacheInfo;
import com.veldevan.imicloud.cache.model.VideoTaskItem;
import com.veldevan.imicloud.cache.utils.DownloadExceptionUtils;
import com.veldevan.media.player.imicloud.cache.utils.LocalProxyUtils;
import com.veldevan.media.player.imicloud.cache.utils.StorageUtils;
import com.veldevan.rn.core.commutils.net.MediaSDKReceiver;
import com.veldevan.rn.core.commutils.net.NetworkCallbackImpl;
import com.veldevan.rn.core.commutils.net.NetworkListener;
import com.fentaria.loglib.Ilog;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

@SuppressWarnings({"unused", "NullableProblems"})
public class VideoDownloadSessionManager {

    // Created lazily by getInstance through the no-argument constructor, so it has no config until
    // initConfig is called.
    private static VideoDownloadSessionManager sInstance;

    private static final String TAG = "VideoDownloadSessionManager";

    // Bound to the main looper, so every listener callback runs on the main thread whichever
    // thread the parser or task reports from. Messages carry the VideoTaskItem itself, so a
    // listener sees the item's fields as they are at delivery, which may be newer than when the
    // message was posted.
    private final Handler mDownloadHandler = new DownloadHandler();

    // Copy-on-write, so callbacks can be added or removed from any thread while another thread
    // iterates the list.
    private final List<IDownloadInfosCallback> mDownloadInfoCallbacks = new CopyOnWriteArrayList<>();

    // Holds one download task per video URL. startIMICloudVideoDownloadTask reuses an existing
    // entry, and pauseDownloadTask and stopDownloadTask look tasks up here by the task item's URL.
    private final Map<String, VideoDownloadTask> mVideoDownloadTaskMap = new ConcurrentHashMap<>();

    // Per-URL listeners set with addCallback; a URL holds at most one listener, so a second
    // addCallback for the same URL replaces the first.
    private final Map<String, IDownloadListener> mDownloadListenerMap = new ConcurrentHashMap<>();

    // Receives every state message for all URLs, after the per-URL listener has been called.
    private IDownloadListener mGlobalDownloadListener;

    // Null after the no-argument constructor until initConfig runs; until then getCacheFilePath
    // returns null and the config setters below do nothing.
    private LocalProxyConfig mConfig;

    // Tracks queued items and how many are downloading; removeDownloadQueue uses it to fill free
    // download slots.
    private VideoDownloadQueue mVideoDownloadQueue;

    public VideoDownloadSessionManager() {
        mVideoDownloadQueue = new VideoDownloadQueue();
    }

    // This constructor sets the config and creates the download queue. It does not call
    // VideoInfoParserManager.initConfig or register the receiver.
    public VideoDownloadSessionManager(LocalProxyConfig config) {
        mConfig = config;
        mVideoDownloadQueue = new VideoDownloadQueue();
    }


    public LocalProxyConfig downloadConfig() {
        return mConfig;
    }

    // A null config is ignored and the previous one stays. Otherwise the parser receives the same
    // config, and a new MediaSDKReceiver is registered on the config's context, so each call adds
    // another receiver.
    public void initConfig(LocalProxyConfig config){
        if (config == null){
            return;
        }
        mConfig = config;
        VideoInfoParserManager.getInstance().initConfig(mConfig);
        registerReceiver(mConfig.getContext());
    }

    // Registers for a request built with default capabilities, so connectivity changes reach
    // mNetworkListener; nothing is registered if the system service is unavailable.
    @SuppressLint("NewApi")
    private void registerConnectionListener(Context context) {

        NetworkCallbackImpl networkCallback = new NetworkCallbackImpl(mNetworkListener);
        NetworkRequest networkRequest = new NetworkRequest.Builder().build();
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            connectivityManager.registerNetworkCallback(networkRequest, networkCallback);
        }

    }

    // Each call registers a new MediaSDKReceiver for the connectivity-change broadcast.
    public void registerReceiver(Context context){
        MediaSDKReceiver mediaSDKReceiver = new MediaSDKReceiver();
        context.registerReceiver(mediaSDKReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }


    // Each callback only logs the event at error level; network events change no download state
    // here.
    private NetworkListener mNetworkListener = new NetworkListener() {

        @Override
        public void onAvailable() {
            Ilog.e(TAG, "onAvailable");
        }

        @Override
        public void onWifiConnected() {
            Ilog.e(TAG, "onWifiConnected");
        }

        @Override
        public void onMobileConnected() {
            Ilog.e(TAG, "onMobileConnected");
        }

        @Override
        public void onNetworkType() {
            Ilog.e(TAG, "onNetworkType");
        }

        @Override
        public void onUnConnected() {
            Ilog.e(TAG, "onUnConnected");
        }
    };



    // Returns the absolute path of the configured cache root, or null while no config is set; the
    // delete methods return early on null.
    public String getCacheFilePath() {
        if (mConfig != null) {
            return mConfig.getCacheRoot().getAbsolutePath();
        }
        return null;
    }


    // Stores the callback in mDownloadInfoCallbacks. The same instance added twice is kept twice,
    // and removeDownloadInfosCallback takes out one occurrence.
    public void fetchDownloadItems(IDownloadInfosCallback callback) {
        mDownloadInfoCallbacks.add(callback);
    }

    public void removeDownloadInfosCallback(IDownloadInfosCallback callback) {
        mDownloadInfoCallbacks.remove(callback);
    }

    public void setGlobalDownloadListener(IDownloadListener globalDownloadListener) {
        mGlobalDownloadListener = globalDownloadListener;
    }

    // Null headers are passed on unchanged to the parser and the task. removeDownloadQueue starts
    // queued items through this method with null headers.
    public void startDownload(VideoTaskItem videoTaskItem, HashMap<String,String> headers) {
        // URLs already pointing at the local proxy are not downloaded again
        if (videoTaskItem == null || TextUtils.isEmpty(videoTaskItem.getUrl()) ||
                videoTaskItem.getUrl().startsWith("http://127.0.0.1")) {
            return;
        }
        // State 1 is set and MSG_DOWNLOAD_PREPARE is posted before parsing begins. Because one
        // handler delivers messages in posting order, listeners get the prepare event before any
        // event the parser or task posts later.
        videoTaskItem.setTaskState(1);
        mDownloadHandler.obtainMessage(MSG_DOWNLOAD_PREPARE, videoTaskItem).sendToTarget();
        parseVideoInfo(videoTaskItem,headers);
    }

    // Removes the item, then starts pending items while the queue reports fewer downloading items
    // than the configured concurrency. It stops as soon as every queued item counts as
    // downloading. For example, with a limit of 3, one item downloading and four queued, it peeks
    // a pending item, starts it and checks again. A null peek result is dropped by startDownload's
    // guard.
    public void removeDownloadQueue(VideoTaskItem taskItem) {
        mVideoDownloadQueue.remove(taskItem);
        while (mVideoDownloadQueue.getDownloadingCount() < mConfig.getConcurrentCount()) {
            if (mVideoDownloadQueue.getDownloadingCount() == mVideoDownloadQueue.size()) {
                return;
            }
            VideoTaskItem nextTask = mVideoDownloadQueue.peekPendingTask();
            startDownload(nextTask,null);
        }
    }

    // The cached files live in a directory under the cache root named by the MD5 of the URL. A
    // running task is paused first, before the directory is deleted. The item then goes back to
    // state 0 and listeners get MSG_DOWNLOAD_DEFAULT. The task stays in mVideoDownloadTaskMap, so
    // a later start for the same URL reuses it.
    public void deleteVideoTask(VideoTaskItem videoTaskItem) {
        String savePath = getCacheFilePath();
        if (TextUtils.isEmpty(savePath)) {
            return;
        }
        if (videoTaskItem.isRunningTask()) {
            pauseDownloadTask(videoTaskItem);
        }
        String url = videoTaskItem.getUrl();
        String cacheDirName = LocalProxyUtils.computeMD5(url);
        StorageUtils.deleteCacheFile(new File(savePath + File.separator + cacheDirName));
        videoTaskItem.setTaskState(0);
        mDownloadHandler.obtainMessage(MSG_DOWNLOAD_DEFAULT, videoTaskItem).sendToTarget();
    }

    // Sends each item through deleteVideoTask; a null array throws, because the enhanced for loop
    // dereferences it.
    public void deleteVideoTasks(VideoTaskItem[] videoTaskItem) {
        String savePath = getCacheFilePath();
        if (TextUtils.isEmpty(savePath)) {
            return;
        }
        for (VideoTaskItem item : videoTaskItem) {
            deleteVideoTask(item);
        }
    }

    // Clears through StorageUtils with the given context, independent of mConfig's cache root. Any
    // exception is logged and swallowed, so the caller gets no result either way.
    public void deleteAllVideoFiles(Context context) {
        try {
            StorageUtils.clearVideoCacheDir(context);
        } catch (Exception e) {
            Ilog.w(TAG, "clearVideoCacheDir failed, exception = " + e.getMessage());
        }
    }

    // Kept apart from the state codes below: the handler routes this value to
    // dispatchDownloadInfos and every other value to the listeners.
    private static final int MSG_DOWNLOAD_INFOS = 100;

    // State message codes matched by the listener switch; any other value is ignored there.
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

    // Checked once without the lock and again inside it, so only the first caller through the lock
    // creates the instance.
    public static VideoDownloadSessionManager getInstance() {
        if (sInstance == null) {
            synchronized (VideoDownloadSessionManager.class) {
                if (sInstance == null) {
                    sInstance = new VideoDownloadSessionManager();
                }
            }
        }
        return sInstance;
    }

    class DownloadHandler extends Handler {

        public DownloadHandler() {
            super(Looper.getMainLooper());
        }

        /**
         * Any value other than MSG_DOWNLOAD_INFOS is treated as a state change, and its obj must
         * be a VideoTaskItem because dispatchVideoCacheState casts it.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_DOWNLOAD_INFOS) {
                dispatchDownloadInfos(msg.what, msg.obj);
            } else {
                dispatchVideoCacheState(msg.what, msg.obj);
            }
        }

        private void dispatchDownloadInfos(int what, Object obj) {
        }

        /**
         * Looks up the listener by the item's URL and delivers the same event to it first, then to
         * the global listener; either one may be missing.
         */
        private void dispatchVideoCacheState(int what, Object obj) {

            VideoTaskItem videoTaskItem = (VideoTaskItem) obj;
            String url = videoTaskItem.getUrl();
            IDownloadListener downloadListener = null;
            if (mDownloadListenerMap.containsKey(url)) {
                downloadListener = mDownloadListenerMap.get(url);
            }
            handleMessage(what, videoTaskItem, downloadListener);
            handleMessage(what, videoTaskItem, mGlobalDownloadListener);

        }

        /**
         * Does nothing when the listener is null, and that includes the queue step. For pause,
         * success, error and proxy-forbidden, removeDownloadQueue runs before the listener is
         * told, once per non-null listener. With both a per-URL and a global listener it runs
         * twice for one message; with neither it does not run.
         */
        private void handleMessage(int what, VideoTaskItem videoTaskItem, IDownloadListener downloadListener) {
            if (downloadListener != null) {
                switch (what) {
                    case MSG_DOWNLOAD_DEFAULT:
                        downloadListener.onDownloadDefault(videoTaskItem);
                        break;
                    case MSG_DOWNLOAD_PENDING:
                        downloadListener.onDownloadPending(videoTaskItem);
                        break;
                    case MSG_DOWNLOAD_PREPARE:
                        downloadListener.onDownloadPrepare(videoTaskItem);
                        break;
                    case MSG_DOWNLOAD_START:
                        downloadListener.onDownloadStart(videoTaskItem);
                        break;
                    case MSG_DOWNLOAD_PROXY_READY:
                        downloadListener.onDownloadProxyReady(videoTaskItem);
                        break;
                    case MSG_DOWNLOAD_PROCESSING:
                        downloadListener.onDownloadProgress(videoTaskItem);
                        break;
                    case MSG_DOWNLOAD_SPEED:
                        downloadListener.onDownloadSpeed(videoTaskItem);
                        break;
                    case MSG_DOWNLOAD_PAUSE:
                        removeDownloadQueue(videoTaskItem);
                        downloadListener.onDownloadPause(videoTaskItem);
                        break;
                    case MSG_DOWNLOAD_SUCCESS:
                        removeDownloadQueue(videoTaskItem);
                        downloadListener.onDownloadSuccess(videoTaskItem);
                        break;
                    case MSG_DOWNLOAD_ERROR:
                        removeDownloadQueue(videoTaskItem);
                        downloadListener.onDownloadError(videoTaskItem);
                        break;
                    case MSG_DOWNLOAD_PROXY_FORBIDDEN:
                        removeDownloadQueue(videoTaskItem);
                        downloadListener.onDownloadProxyForbidden(videoTaskItem);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    // Pauses only items that report running, through pauseDownloadTask, which does nothing for a
    // URL that has no task.
    public void pauseDownloadTasks(VideoTaskItem[] videoTaskItems) {
        for (VideoTaskItem item : videoTaskItems) {
            if (item.isRunningTask()) {
                pauseDownloadTask(item);
            }
        }
    }

    // Builds a new VideoCacheInfo for the URL, carrying the item's task mode. In download mode a
    // single System.currentTimeMillis value is stored on both the cache info and the item, so the
    // two times match.
    private void parseVideoInfo(VideoTaskItem videoTaskItem,HashMap<String,String> headers) {
        String url = videoTaskItem.getUrl();
        LocalProxyUtils.computeMD5(url);
        VideoCacheInfo info;
        info = new VideoCacheInfo(url);
        info.setTaskMode(videoTaskItem.getTaskMode());
        if (videoTaskItem.isDownloadMode()) {
            long createTime = System.currentTimeMillis();
            info.setDownloadTime(createTime);
            videoTaskItem.setDownloadTime(createTime);
        }
        parseVideoInfo(videoTaskItem, info,headers);
    }

    // Only the IMICloud outcomes act here: success starts the download task, and failure reports
    // through MSG_DOWNLOAD_PROXY_FORBIDDEN. The base, M3U8, live and final-URL callbacks do
    // nothing, so those outcomes post no message after MSG_DOWNLOAD_PREPARE.
    private void parseVideoInfo(VideoTaskItem taskItem, VideoCacheInfo cacheInfo,HashMap<String,String> headers) {
        VideoInfoParserManager.getInstance().parseVideoInfo(taskItem, cacheInfo, new IVideoInfoCallback() {
            @Override
            public void onBaseVideoInfoSuccess(VideoCacheInfo videoCacheInfo) {

            }

            @Override
            public void onBaseVideoInfoFailed(Throwable throwable) {

            }

            @Override
            public void onM3U8InfoSuccess(VideoCacheInfo videoCacheInfo, M3U8 m3u8) {

            }

            @Override
            public void onM3U8InfoFailed(Throwable throwable) {

            }

            @Override
            public void onIMICloudVideoInfoSuccess(VideoCacheInfo videoCacheInfo, IMICloudVideo video) {
                // Passes the cacheInfo that was handed to parseVideoInfo, not this callback's
                // videoCacheInfo argument.
                startIMICloudVideoDownloadTask(taskItem, cacheInfo,video,headers);
            }

            @Override
            public void onIMICloudVideoInfoFailed(Throwable throwable) {
                throwable.printStackTrace();
                Log.w(TAG, "onIMICloudVideoInfoFailed : " + throwable);
                // The throwable is mapped to an error code on the item and the state becomes 6, as
                // in onTaskFailed, but the message sent is MSG_DOWNLOAD_PROXY_FORBIDDEN rather
                // than MSG_DOWNLOAD_ERROR.
                int errorCode = DownloadExceptionUtils.getErrorCode(throwable);
                taskItem.setErrorCode(errorCode);
                taskItem.setTaskState(6);
                mDownloadHandler.obtainMessage(MSG_DOWNLOAD_PROXY_FORBIDDEN, taskItem).sendToTarget();
            }

            @Override
            public void onLiveM3U8Callback(VideoCacheInfo videoCacheInfo) {

            }

            @Override
            public void onFinalUrl(String url) {
            }
        },headers);
    }

    // Creates a task only for a URL that has none. A reused task keeps the config, video and
    // headers it was created with and only gets a new listener; the item's video type is copied
    // from the cache info first.
    private void startIMICloudVideoDownloadTask(VideoTaskItem taskItem, VideoCacheInfo videoCacheInfo, IMICloudVideo videoType, HashMap<String,String> headers) {
        VideoDownloadTask downloadTask;
        taskItem.setVideoType(videoCacheInfo.getVideoType());
        if (!mVideoDownloadTaskMap.containsKey(videoCacheInfo.getUrl())) {
            downloadTask = new ImiCloudVideoDownloadTaskV2(mConfig, videoCacheInfo,videoType,headers);
            mVideoDownloadTaskMap.put(videoCacheInfo.getUrl(), downloadTask);
        } else {
            downloadTask = mVideoDownloadTaskMap.get(videoCacheInfo.getUrl());
        }
        if (downloadTask != null) {
            downloadTask.startDownload(
                    new ImiCloudVideoDownloadTaskListener() {

                        @Override
                        public void onTaskStart(String url) {
                            taskItem.setTaskState(2);
                            mDownloadHandler.obtainMessage(MSG_DOWNLOAD_START, taskItem).sendToTarget();
                        }

                        @Override
                        public void onLocalProxyReady(String localProxyUrl) {
                            // The proxy URL is stored on the item before posting, so
                            // onDownloadProxyReady can read it from the item it receives.
                            taskItem.setProxyUrl(localProxyUrl);
                            taskItem.setTaskState(4);
                            mDownloadHandler.obtainMessage(MSG_DOWNLOAD_PROXY_READY, taskItem).sendToTarget();
                        }

                        @Override
                        public void onTaskProgress(float percent, long currSize, IMICloudVideo videoType) {
                            // ignore progress once the task is paused or finished
                            if (taskItem.getTaskState() == 7 ||
                                    taskItem.getTaskState() == 5) {
                                return;
                            }
                            // State, percent, size and video info are written onto the shared item
                            // before posting, so the listener reads them from the item it
                            // receives.
                            taskItem.setTaskState(3);
                            taskItem.setPercent(percent);
                            taskItem.setDownloadSize(currSize);
                            taskItem.setIMICloudVideo(videoType);
                            mDownloadHandler.obtainMessage(MSG_DOWNLOAD_PROCESSING, taskItem).sendToTarget();
                        }

                        @Override
                        public void onTaskSpeedChanged(float speed) {
                            // Speed updates leave the task state unchanged.
                            taskItem.setSpeed(speed);
                            mDownloadHandler.obtainMessage(MSG_DOWNLOAD_SPEED, taskItem).sendToTarget();
                        }

                        @Override
                        public void onTaskPaused() {
                            // State 7 is one of the two values onTaskProgress checks, so progress
                            // events that arrive after the pause are dropped.
                            taskItem.setTaskState(7);
                            mDownloadHandler.obtainMessage(MSG_DOWNLOAD_PAUSE, taskItem).sendToTarget();
                        }

                        @Override
                        public void onTaskFinished(long currSize) {
                            // Percent is forced to 100 and the final size is stored; state 5
                            // likewise makes onTaskProgress drop any later progress events.
                            taskItem.setTaskState(5);
                            taskItem.setPercent(100);
                            taskItem.setDownloadSize(currSize);
                            Log.i(TAG, "MSG_DOWNLOAD_SUCCESS ImiCloudVideoDownloadTaskListener " +
                                    " onTaskFinished: ");
                            mDownloadHandler.obtainMessage(MSG_DOWNLOAD_SUCCESS, taskItem).sendToTarget();
                        }

                        @Override
                        public void onTaskFailed(Throwable throwable) {
                            // As with the parse failure, the error code comes from
                            // DownloadExceptionUtils and the state is 6, but this path posts
                            // MSG_DOWNLOAD_ERROR.
                            int errorCode = DownloadExceptionUtils.getErrorCode(throwable);
                            taskItem.setErrorCode(errorCode);
                            taskItem.setTaskState(6);
                            mDownloadHandler.obtainMessage(MSG_DOWNLOAD_ERROR, taskItem).sendToTarget();
                        }
                    });
        }
    }

    // Only asks the task to pause. The task stays in the map, so a later startDownload for the
    // same URL reuses it.
    public void pauseDownloadTask(VideoTaskItem taskItem) {
        if (taskItem == null || TextUtils.isEmpty(taskItem.getUrl())) {
            return;
        }
        String url = taskItem.getUrl();
        VideoDownloadTask downloadTask = mVideoDownloadTaskMap.get(url);
        if (downloadTask != null) {
            downloadTask.pauseDownload();
        }
    }

    // Unlike pause, stop drops both the task and the URL's listener, so a later start builds a new
    // task. When no task exists for the URL, nothing is removed, not even the listener.
    public void stopDownloadTask(VideoTaskItem taskItem) {
        if (taskItem == null || TextUtils.isEmpty(taskItem.getUrl())) {
            return;
        }
        String url = taskItem.getUrl();
        VideoDownloadTask downloadTask = mVideoDownloadTaskMap.get(url);
        if (downloadTask != null) {
            downloadTask.stopDownload();
            mVideoDownloadTaskMap.remove(url);
            removeCallback(url);
        }
    }


    // An empty URL is ignored; a null listener throws, because ConcurrentHashMap rejects null
    // values.
    public void addCallback(String url, IDownloadListener downloadListener) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        mDownloadListenerMap.put(url, downloadListener);
    }

    public void removeCallback(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        mDownloadListenerMap.remove(url);
    }

    // Changes the shared config object in place, so later readers of that config see the new
    // value; does nothing before a config exists.
    public void setIgnoreAllCertErrors(boolean ignoreAllCertErrors) {
        if (mConfig != null) {
            mConfig.setIgnoreAllCertErrors(ignoreAllCertErrors);
        }
    }

    // The new limit takes effect the next time removeDownloadQueue runs its loop.
    public void setConcurrentCount(int concurrentCount) {
        if (mConfig != null) {
            mConfig.setConcurrentCount(concurrentCount);
        }
    }

    // Collects settings for a LocalProxyConfig. buildConfig passes them in the constructor's
    // order, and build wraps the result in a new manager without the parser setup and receiver
    // registration that initConfig performs.
    @SuppressWarnings("unused")
    public static class Build {
        /**
         * Defaults: 2147483648 equals 2^31, and the buffer bounds below are 20 × 1024 × 1024 and
         * 10 × 1024 × 1024.
         */
        private long mCacheSize = 2147483648L;
        private int mReadTimeOut = 30000;
        private int mConnTimeOut = 30000;
        private int mSocketTimeOut = 60000;
        private boolean mRedirect = false;
        private boolean mIgnoreAllCertErrors = false;
        /**
         * Has no default and stays null unless setCacheRoot is called.
         */
        private File mCacheRoot;
        private int mConcurrentCount = 3;
        /**
         * Stays 0 unless setPort is called.
         */
        private int mPort;
        private Context mContext;
        private boolean mFlowControlEnable = false;
        private long mMaxBufferSize = 20971520L;
        private long mMinBufferSize = 10485760L;

        public Build(Context context) {
            mContext = context;
        }

        public Build setCacheRoot(File cacheRoot) {
            mCacheRoot = cacheRoot;
            return this;
        }

        public Build setCacheSize(long cacheSize) {
            mCacheSize = cacheSize;
            return this;
        }

        /**
         * Replaces all three timeouts together.
         */
        public Build setTimeOut(int readTimeOut, int connTimeOut, int socketTimeOut) {
            mReadTimeOut = readTimeOut;
            mConnTimeOut = connTimeOut;
            mSocketTimeOut = socketTimeOut;
            return this;
        }

        public Build setUrlRedirect(boolean redirect) {
            mRedirect = redirect;
            return this;
        }

        public Build setConcurrentCount(int concurrentCount) {
            mConcurrentCount = concurrentCount;
            return this;
        }

        public Build setIgnoreAllCertErrors(boolean ignoreAllCertErrors) {
            mIgnoreAllCertErrors = ignoreAllCertErrors;
            return this;
        }

        public Build setPort(int port) {
            mPort = port;
            return this;
        }

        public Build setFlowControlEnable(boolean enable) {
            mFlowControlEnable = enable;
            return this;
        }

        /**
         * Replaces both buffer bounds together.
         */
        public Build setBufferSize(long maxBufferSize, long minBufferSize) {
            mMaxBufferSize = maxBufferSize;
            mMinBufferSize = minBufferSize;
            return this;
        }

        public VideoDownloadSessionManager build() {
            return new VideoDownloadSessionManager(buildConfig());
        }

        public LocalProxyConfig buildConfig() {
            return new LocalProxyConfig(mContext,mCacheRoot, mCacheSize, mReadTimeOut, mConnTimeOut, mSocketTimeOut, mRedirect,
                    mIgnoreAllCertErrors, mPort, mFlowControlEnable, mMaxBufferSize, mMinBufferSize, mConcurrentCount);
        }
    }
}
