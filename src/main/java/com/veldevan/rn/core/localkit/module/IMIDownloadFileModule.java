/*
 * Lets JavaScript download a file over HTTP into the app's disk cache, or fetch a segmented cloud
 * video and join its segments into one MP4. Both entry points build an RNOnDownloadListener from
 * the caller's event name, so progress, completion and errors reach JavaScript as events rather
 * than through a promise. HTTP downloads go through a fresh IMICommDownloadManager. Cloud videos
 * go through the shared VideoDownloadSessionManager singleton, with VideoDownloadListener
 * converting its callbacks. The last manager and task item are kept in fields so that tearing down
 * the React instance can cancel them.
 */
package com.veldevan.rn.core.localkit.module;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.veldevan.comm.threadpool.ThreadPool;
import com.veldevan.comm.util.ToolFile;
import com.veldevan.imicloud.VideoDownloadSessionManager;
import com.veldevan.imicloud.cache.listener.IDownloadListener;
import com.veldevan.imicloud.cache.model.VideoTaskItem;
import com.veldevan.media.player.imicloud.cache.utils.LocalProxyUtils;
import com.veldevan.media.player.imicloud.cache.utils.StorageUtils;
import com.veldevan.rn.core.R;
import com.veldevan.rn.core.localkit.module.download.RNOnDownloadListener;
import com.veldevan.link.sdk.download.DownloadConfiguration;
import com.veldevan.sdk.download.IMICommDownloadManager;
import com.veldevan.sdk.download.down.RxFileDownloadManager;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.fentaria.loglib.Ilog;

import io.microshow.rxffmpeg.RxFFmpegCommandSupport;
import io.microshow.rxffmpeg.RxFFmpegInvoke;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nonnull;

public class IMIDownloadFileModule extends ReactContextBaseJavaModule {
    public static final String MODULE_NAME = "IMIDownloadFileModule";
    public static final String MAP_KEY_ISREPEAT = "isRepeat";
    public static final String MAP_KEY_SHOW_NOTIFICATION = "showNotification";
    /**
     * Holds only the most recent HTTP download; each downloadToPath call that starts a download
     * replaces it, so teardown cancels just that one.
     */
    private IMICommDownloadManager manager;
    /**
     * Holds only the most recent cloud video task; onCatalystInstanceDestroy uses it to stop the
     * task and detach the global listener.
     */
    private VideoTaskItem mTaskItem;
    public static final String PROP_DEVICE_ID = "deviceId";
    public static final String PROP_PRODUCT_KEY = "productKey";
    /**
     * 起止时间都为unix时间戳
     */
    public static final String PROP_START_TIME_KEY = "startTime";
    public static final String PROP_END_TIME_KEY = "endTime";
    public static final String PROP_LIMIT_KEY = "limit";
    public static final String PROP_TOKEN_KEY = "token";
    public static final String PROP_THUMBPATH_KEY = "thumbPath";
    public static final String PROP_THUMBKEY_KEY = "thumbKey";
    public static final String PROP_SESSION_ID_KEY = "sessionId";
    public static final String PROP_INTELLIGENTTYPELIST_KEY = "intelligentTypeList";
    private String eventName;

    public IMIDownloadFileModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * Returns without any event when there is no current activity, so JavaScript gets no callback
     * in that case.
     */
    @ReactMethod
    public void downloadToPath(String eventName, String url, String path, String fileName, ReadableMap map) {
        if (getReactApplicationContext() != null) {
            Activity activity = getCurrentActivity();
            if (activity == null) {
                return;
            }
            this.eventName = eventName;
            // Both flags default to false when the options map lacks the key, so an existing file
            // is reused and no notification is shown unless asked.
            boolean isRepeat = false;
            boolean showNotification = false;
            if (map.hasKey(MAP_KEY_ISREPEAT)) {
                isRepeat = map.getBoolean(MAP_KEY_ISREPEAT);
            }
            if (map.hasKey(MAP_KEY_SHOW_NOTIFICATION)) {
                showNotification = map.getBoolean(MAP_KEY_SHOW_NOTIFICATION);
            }
            String hostPath = ToolFile.getDiskCacheDir(getCurrentActivity());
            // A path that already contains the cache root is taken as absolute; otherwise it is
            // appended to the root, e.g. root "/c" and path "/dl" give "/c/dl".
            String downloadDir = hostPath + path;
            if (path.contains(hostPath)) {
                downloadDir = path;
            }
            RNOnDownloadListener listener = new RNOnDownloadListener(eventName, getReactApplicationContext());
            // filePath always prefixes the cache root, even when downloadDir took the path as
            // given, and the existence check below uses filePath.
            String filePath = hostPath + path;
            // Both candidate locations must resolve inside the cache root; if either escapes, for
            // example through "..", the listener reports an error and nothing is downloaded.
            if (!isWithinDir(hostPath, downloadDir, fileName) || !isWithinDir(hostPath, filePath, fileName)) {
                Ilog.e(getName(), "downloadToPath path outside of cache dir, path " + path + " fileName " + fileName);
                listener.error(new Exception("path is illegal"));
                return;
            }
            boolean exist = ToolFile.fileExists(filePath, fileName);
            Ilog.d(getName(), "downloadToPath  isRepeat " + isRepeat + "  showNotification " + showNotification + " hostPath " + hostPath + " path " + path + "fileName" + fileName + "  exist：" + exist);
            // Unless a repeat download was requested, an existing file is reported as done at once
            // and no network work starts.
            if (!isRepeat && exist) {
                listener.done(new File(filePath, fileName));
                return;
            }
            // The HTTP manager writes into downloadDir, while the download manager below is given
            // the bare cache root as its download path.
            RxFileDownloadManager httpManager = new RxFileDownloadManager(downloadDir);
            DownloadConfiguration configuration = new DownloadConfiguration()
                    .setEnableLog(true)
                    .setHttpManager(httpManager)
                    .setShowNotification(showNotification)
                    .setOnDownloadListener(listener);
            manager = new IMICommDownloadManager();
            manager.setFileName(fileName)
                    .setConfiguration(configuration)
                    .setAuthorities(activity.getPackageName())
                    .setDownloadPath(hostPath)
                    .setDownloadUrl(url)
                    .setSmallIcon(R.drawable.pic_logo)
                    .download();
        }
    }

    /**
     * Expects options to hold deviceId, productKey, sessionId and token, plus startTime and
     * endTime as unix timestamps in string form; limit and intelligentTypeList are optional.
     */
    @ReactMethod
    public void downloadImiCloudVideo(String eventName, ReadableMap options, String path, String fileName, ReadableMap map) {
        if (getReactApplicationContext() != null) {
            Activity activity = getCurrentActivity();
            if (activity == null) {
                return;
            }
            boolean isRepeat = false;
            boolean showNotification = false;
            if (map.hasKey(MAP_KEY_ISREPEAT)) {
                isRepeat = map.getBoolean(MAP_KEY_ISREPEAT);
            }
            if (map.hasKey(MAP_KEY_SHOW_NOTIFICATION)) {
                showNotification = map.getBoolean(MAP_KEY_SHOW_NOTIFICATION);
            }
            // Unlike downloadToPath, there is no isWithinDir check here; path only feeds the early
            // existence check, because the finished video is written under the video cache
            // directory instead.
            String hostPath = ToolFile.getDiskCacheDir(getCurrentActivity());
            RNOnDownloadListener listener = new RNOnDownloadListener(eventName, getReactApplicationContext());
            String filePath = hostPath + path;
            boolean exist = ToolFile.fileExists(filePath, fileName);
            Ilog.d(getName(), "downloadToPath  isRepeat " + isRepeat + "  showNotification " + showNotification + " hostPath " + hostPath + " path " + path + "fileName" + fileName + "  exist：" + exist);
            if (!isRepeat && exist) {
                listener.done(new File(filePath, fileName));
                return;
            }
            String deviceId = options.getString(PROP_DEVICE_ID);
            String productKey = options.getString(PROP_PRODUCT_KEY);
            String startTimeStr = options.getString(PROP_START_TIME_KEY);
            String endTimeStr = options.getString(PROP_END_TIME_KEY);
            String token = options.getString(PROP_TOKEN_KEY);
            String videoFileName = options.getString(PROP_SESSION_ID_KEY);
            ReadableArray readableArray = options.getArray(PROP_INTELLIGENTTYPELIST_KEY);
            ArrayList<Object> intelligentTypeList = null;
            // intelligentTypeList stays null when the array key is absent, and becomes a list of
            // the array's items when it is present.
            if (readableArray != null) {
                intelligentTypeList = readableArray.toArrayList();
                if (intelligentTypeList.isEmpty()) {
                    intelligentTypeList = new ArrayList<>();
                }
            }
            // Missing identifiers end the call after a log line, with no listener event, so
            // JavaScript only sees silence.
            if (TextUtils.isEmpty(productKey) || TextUtils.isEmpty(videoFileName) || TextUtils.isEmpty(deviceId)) {
                Log.w(getName(), " productKey || sessionId || deviceId null");
                return;
            }
            // Missing timestamps also start nothing; the warning is the only result.
            if (startTimeStr == null || endTimeStr == null) {
                Log.w(getName(), " startTime || endTime  null");
            } else {
                int limit = options.getInt(PROP_LIMIT_KEY);
                // A limit of 0 falls back to 20.
                if (limit == 0) {
                    limit = 20;
                }
                HashMap<String, Object> inputData = new HashMap<>();
                inputData.put(PROP_PRODUCT_KEY, productKey);
                inputData.put(PROP_DEVICE_ID, deviceId);
                // Long.parseLong throws NumberFormatException on non-numeric text, e.g. "100"
                // becomes 100L but "abc" aborts the call before any task is created.
                inputData.put(PROP_START_TIME_KEY, Long.parseLong(startTimeStr));
                inputData.put(PROP_END_TIME_KEY, Long.parseLong(endTimeStr));
                inputData.put(PROP_TOKEN_KEY, token);
                inputData.put(PROP_LIMIT_KEY, limit);
                inputData.put(PROP_SESSION_ID_KEY, videoFileName);
                inputData.put(PROP_INTELLIGENTTYPELIST_KEY, intelligentTypeList);
                // The URL is built only from deviceId and sessionId with an .imisv suffix; its MD5
                // later names the cache folder that holds the downloaded segments.
                String videoUrl = MessageFormat.format("https://local/video/{0}/{1}.imisv", deviceId, videoFileName);
                mTaskItem = new VideoTaskItem(videoUrl, inputData, 1);
                mTaskItem.setInputData(inputData);

                File cacheFilePathDir = StorageUtils.getVideoCacheDir(getReactApplicationContext().getApplicationContext());
                // mkdir creates only the last directory level, and its result is ignored.
                if (!cacheFilePathDir.exists()) {
                    cacheFilePathDir.mkdir();
                }
                VideoDownloadListener videoDownloadListener = new VideoDownloadListener(listener);

                // The listener is installed on the singleton before the download starts so that
                // early callbacks reach it; as it is a single global slot, a second call replaces
                // the first call's listener.
                VideoDownloadSessionManager.getInstance().setGlobalDownloadListener(videoDownloadListener);
                VideoDownloadSessionManager.getInstance().startDownload(mTaskItem, null);
            }
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing, e.g. base "/c" and dir
     * "/c/../x" give "/x", which fails. The separator suffix keeps "/c2" from matching base "/c".
     * A null fileName checks dir itself, and any IOException counts as outside.
     */
    private static boolean isWithinDir(String baseDir, String dir, String fileName) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            File target = fileName == null ? new File(dir) : new File(dir, fileName);
            String child = target.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return child.equals(base) || child.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    @Nonnull
    @Override
    public String getName() {
        return MODULE_NAME;
    }

    /**
     * Cancels the last HTTP download, then detaches the global listener before stopping the cloud
     * task, so a callback raised while stopping does not reach a dead bridge.
     */
    @Override
    public void onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy();
        if (manager != null) {
            manager.cancel();
        }
        if (mTaskItem != null) {
            VideoDownloadSessionManager.getInstance().setGlobalDownloadListener(null);
            VideoDownloadSessionManager.getInstance().stopDownloadTask(mTaskItem);
        }
    }

    /**
     * Adapts session manager callbacks to the RN listener. Only progress, error and success reach
     * JavaScript; the other stages are only logged.
     */
    static class VideoDownloadListener implements IDownloadListener {
        final RNOnDownloadListener mRNOnDownloadListener;
        /**
         * Guards against a second success callback for the same run; onDownloadStart resets it so
         * a new run can succeed again.
         */
        private boolean isDownloadSuccess = false;

        public VideoDownloadListener(RNOnDownloadListener mRNOnDownloadListener) {
            this.mRNOnDownloadListener = mRNOnDownloadListener;
        }

        @Override
        public void onDownloadDefault(VideoTaskItem item) {
            Ilog.d(getName(), "onDownloadDefault: " + item.getUrl());
        }

        @Override
        public void onDownloadPending(VideoTaskItem item) {
            Ilog.d(getName(), "onDownloadPending: " + item.getUrl());
        }

        @Override
        public void onDownloadPrepare(VideoTaskItem item) {
            Ilog.d(getName(), "onDownloadPrepare: " + item.getUrl());
        }

        @Override
        public void onDownloadStart(VideoTaskItem item) {
            Ilog.d(getName(), "onDownloadStart: " + item.getUrl());
            isDownloadSuccess = false;
        }

        @Override
        public void onDownloadProxyReady(VideoTaskItem item) {
            Ilog.d(getName(), "onDownloadProxyReady: " + item.getProxyUrl());
        }

        @Override
        public void onDownloadProgress(VideoTaskItem item) {
            Ilog.d(getName(), "onDownloadProgress: " + item.toString());
            // Reports progress against a fixed total of 100, truncating the percent, e.g. 45.7
            // becomes 45.
            mRNOnDownloadListener.downloading(100, (int) item.getPercent());
        }

        @Override
        public void onDownloadPause(VideoTaskItem item) {
            Ilog.d(getName(), "  onDownloadPause: " + item.getUrl());
        }

        @Override
        public void onDownloadError(VideoTaskItem item) {
            Ilog.d(getName(), "  onDownloadError: " + item.getUrl());
            // Detaches itself first so that later callbacks from the same task are not forwarded
            // after the error.
            VideoDownloadSessionManager.getInstance().setGlobalDownloadListener(null);
            mRNOnDownloadListener.error(new Exception("onDownloadError"));
        }

        @Override
        public void onDownloadSpeed(VideoTaskItem item) {

        }

        @Override
        public void onDownloadProxyForbidden(VideoTaskItem item) {
            Ilog.d(getName(), "  onDownloadForbidden: " + item.getUrl());
        }

        @Override
        public void onDownloadSuccess(VideoTaskItem item) {
            if (isDownloadSuccess) {
                Ilog.e(getName(), " 已经回调了下载完成");
                return;
            }
            isDownloadSuccess = true;
            Ilog.d(getName(), "  onDownloadSuccess: " + item.getUrl());
            VideoDownloadSessionManager.getInstance().setGlobalDownloadListener(null);

            // Listing, sorting and joining the segments run on a pool thread, off the session
            // manager's callback thread.
            ThreadPool.DefaultThreadPool.getInstance().submit(() -> {
                String urlMd5 = LocalProxyUtils.computeMD5(item.getUrl());
                final String cacheFilePath = VideoDownloadSessionManager.getInstance().getCacheFilePath();
                // The segments sit in a folder named by the MD5 of the task URL under the
                // manager's cache path.
                File videoOutFileFile = new File(cacheFilePath, urlMd5);

                List<File> videoFileList = Arrays.asList(
                        Objects.requireNonNull(videoOutFileFile.listFiles(file -> {
                            Ilog.i(getName(), "onDownloadSuccess listFiles" + file);
                            return file.getName().contains("seg_converter");
                        })));

                // Segments are ordered by plain string comparison of their names, so those names
                // must sort in playback order.
                Collections.sort(videoFileList, (o1, o2) -> o1.getName().compareTo(o2.getName()));
                Ilog.i(getName(), "onDownloadSuccess videoFileList size " + videoFileList.size());
                // With no matching segment files, the listener gets an error and nothing is
                // joined.
                if (videoFileList.size() == 0) {
                    Ilog.e(getName(), "未找到合成视频文件");
                    mRNOnDownloadListener.error(new Exception("未找到合成视频文件"));
                    return;
                }
                File concatOutFile = new File(videoOutFileFile, "concat.mp4");
                // Removes any output from an earlier join so the new MP4 starts fresh; the delete
                // result is only logged.
                boolean delete = concatOutFile.delete();
                Ilog.i(getName(), "onDownloadSuccess concatOutFile.exists()   " + concatOutFile.exists() + " cacheFilePath.length() > 0 " + (cacheFilePath.length() > 0) + "  concatOutFile.delete(); " + delete);

                String[] strings = RxFFmpegCommandSupport.concatMP4(videoFileList, videoOutFileFile, concatOutFile, true);
                //执行合成视频文件的代码
                RxFFmpegInvoke.getInstance().runCommand(strings, new RxFFmpegInvoke.IFFmpegListener() {
                    @Override
                    public void onFinish() {
                        Ilog.d(getName(), " concatMP4 onFinish  ");
                        // Completion hands JavaScript the joined concat.mp4, not the segment
                        // folder.
                        mRNOnDownloadListener.done(concatOutFile);
                    }

                    @Override
                    public void onProgress(int progress, long progressTime) {
                        Ilog.i(getName(), " concatMP4  onProgress  progress  " + progress + " progressTime " + progressTime);
                    }

                    @Override
                    public void onCancel() {
                        Ilog.i(getName(), " concatMP4  onCancel  ");
                        mRNOnDownloadListener.cancel();
                    }

                    @Override
                    public void onError(String message) {
                        Ilog.i(getName(), " concatMP4  onError  " + message);
                        mRNOnDownloadListener.error(new Exception(message));
                    }
                });
            });
        }

        /**
         * The nested static class has no access to the module instance, so it supplies its own tag
         * for log lines.
         */
        final String getName() {
            return "VideoDownloadListener";
        }
    }
}
