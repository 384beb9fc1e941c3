/*
 * Exposes download operations to React Native and reports their outcome to JS through events named
 * by the caller. Plain URL downloads go through ILCommDownloadManager into the disk cache dir.
 * Cloud video sessions go through VideoDownloadSessionManager, and VideoDownloadListener and
 * ConcatListener then join the segment files with ffmpeg. Batch event downloads become
 * EventItemInfo records that are handed to ILEventMultiDownloadManager, with DownloadRepository
 * supplying what is already stored. Each started job is kept in a field so that
 * onCatalystInstanceDestroy can cancel or detach it when the bridge goes away.
 */
package com.veldevan.rn.core.localkit.module;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.veldevan.common.utils.ILCheckUtils;
import com.veldevan.common.utils.ILFileUtils;
import com.veldevan.common.utils.ILStringUtils;
import com.veldevan.common.utils.ILThreadPool;
import com.veldevan.download.ILEventMultiDownloadManager;
import com.veldevan.download.model.EventItemInfo;
import com.veldevan.download.repository.DownloadRepository;
import com.veldevan.link.sdk.download.DownloadConfiguration;
import com.veldevan.link.sdk.download.ILCommDownloadManager;
import com.veldevan.link.sdk.download.down.RxFileDownloadManager;
import com.veldevan.media.player.imicloud.VideoDownloadSessionManager;
import com.veldevan.media.player.imicloud.cache.listener.IDownloadListener;
import com.veldevan.media.player.imicloud.cache.model.VideoTaskItem;
import com.veldevan.media.player.imicloud.cache.utils.LocalProxyUtils;
import com.veldevan.media.player.imicloud.cache.utils.StorageUtils;
import com.veldevan.net.utils.RxUtil;
import com.veldevan.rn.R;
import com.veldevan.rn.core.ReactNativeDataUtils;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.fentaria.loglib.Ilog;
import com.fentaria.rn.RNDownloadListener;
import com.fentaria.rn.RnMultiDownloadListener;

import io.microshow.rxffmpeg.RxFFmpegCommandSupport;
import io.microshow.rxffmpeg.RxFFmpegInvoke;
import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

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

public class ILDownloadFileModule extends ReactContextBaseJavaModule {

    public static final String MODULE_NAME = "IMIDownloadFileModule";

    /**
     * Keys read from the sessionInfo map of downloadImiCloudVideo; PROP_THUMBKEY_KEY is instead
     * used as a JSON key for the thumbnail info of non-Ali items in downloadEvents.
     */
    public static final String PROP_DEVICE_ID = "deviceId";
    public static final String PROP_PRODUCT_KEY = "productKey";
    public static final String PROP_THUMBKEY_KEY = "thumbKey";
    public static final String PROP_LIMIT_KEY = "limit";
    public static final String PROP_START_TIME_KEY = "startTime";
    public static final String PROP_END_TIME_KEY = "endTime";
    public static final String PROP_TOKEN_KEY = "token";
    /**
     * Optional boolean flags in the options map of downloadToPath and downloadImiCloudVideo; both
     * default to false when absent.
     */
    public static final String MAP_KEY_SHOW_NOTIFICATION = "showNotification";
    public static final String MAP_KEY_ISREPEAT = "isRepeat";
    public static final String PROP_SESSION_ID_KEY = "sessionId";
    public static final String PROP_INTELLIGENTTYPELIST_KEY = "intelligentTypeList";
    /**
     * Transfer started by the latest downloadToPath call; each call replaces it, and destroy
     * cancels only the one held here.
     */
    private ILCommDownloadManager manager;
    //定义事件临时变量用于保存
    private String eventName;
    /**
     * Cloud video task from the latest downloadImiCloudVideo call; when non-null, destroy detaches
     * the global listener and stops this task.
     */
    private VideoTaskItem mTaskItem;
    /**
     * Subscription of the most recent queryDownloadEvents or downloadEvents call; each call
     * overwrites it, and destroy disposes only the one held here.
     */
    private Disposable mDisposable;
    /**
     * Listener registered with ILEventMultiDownloadManager by notifyMultiDownloadStart; its
     * presence tells destroy to remove the static registration.
     */
    private RnMultiDownloadListener mRnMultiDownloadImpl;
    private DownloadRepository mDownloadRepository;

    /**
     * Keys of each map in the downloadEvents array; KEY_MULTI_STATE is the only key written back
     * in the emitted downloadList.
     */
    public static final String KEY_MULTI_PK = "pk";
    public static final String KEY_MULTI_DECRYPTION_KEY = "decryptionKey";
    public static final String KEY_MULTI_BUCKET = "bucket";
    public static final String KEY_MULTI_THUMB_PATH = "thumbPath";
    public static final String KEY_MULTI_DEVICE_ID = "did";
    public static final String KEY_MULTI_EVENT_ID = "eventId";
    public static final String KEY_MULTI_FILE_NAME = "fileName";
    public static final String KEY_MULTI_TITLE = "title";
    public static final String KEY_MULTI_IMAGE_URL = "imageUrl";
    public static final String KEY_MULTI_DATA_TYPE = "dataTypes";
    public static final String KEY_MULTI_STATE = "state";

    public ILDownloadFileModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    @Nonnull
    public String getName() {
        return MODULE_NAME;
    }


    @ReactMethod
    public void downloadToPath(String eventName, String url, String localPath, String fileName, ReadableMap map) {
        // Without a current activity there is no cache dir or package name to use, so the call
        // returns without sending any event to JS.
        if (getReactApplicationContext() == null || getCurrentActivity() == null) {
            return;
        }
        this.eventName = eventName;
        boolean isRepeat = false;
        if (map.hasKey(MAP_KEY_ISREPEAT)) {
            isRepeat = map.getBoolean(MAP_KEY_ISREPEAT);
        }
        boolean showNotification = false;
        if (map.hasKey(MAP_KEY_SHOW_NOTIFICATION)) {
            showNotification = map.getBoolean(MAP_KEY_SHOW_NOTIFICATION);
        }
        String hostPath = ILFileUtils.getDiskCacheDir(getCurrentActivity());
        //路径拼接
        String path = hostPath + localPath;
        // A localPath that already contains hostPath is used as is. For example, hostPath /c with
        // localPath /v gives /c/v, but a localPath of /c/v stays /c/v rather than becoming /c/c/v.
        if (localPath.contains(hostPath)) {
            path = localPath;
        }
        RNDownloadListener listener = new RNDownloadListener(eventName, getReactApplicationContext());
        // A target whose canonical path leaves the cache dir, such as a fileName of ../../x, is
        // reported as an error event before anything is written.
        if (!isInsideDir(hostPath, new File(path, fileName))) {
            Log.w(getName(), "downloadToPath target outside cache dir: " + localPath + " " + fileName);
            listener.error(new Exception("invalid download path"));
            return;
        }
        boolean fileExists = ILFileUtils.fileExists(path, fileName);
        Ilog.d(this.getName(), "downloadToPath  isRepeat " + isRepeat + "  showNotification " + showNotification
                + " hostPath " + hostPath + " path " + localPath + "fileName" + fileName + "  exist：" + fileExists);
        // An existing file is reused and reported as done at once, unless isRepeat forces a new
        // download.
        if (isRepeat || !fileExists) {
            RxFileDownloadManager fileDownloadManager = new RxFileDownloadManager(path);
            // The configuration sets listener as the download callback, which is how results reach
            // JS under eventName.
            final DownloadConfiguration configuration = new DownloadConfiguration()
                    .setEnableLog(true)
                    .setHttpManager(fileDownloadManager)
                    .setShowNotification(showNotification)
                    .setOnDownloadListener(listener);

            manager = new ILCommDownloadManager();
            manager.setFileName(fileName)
                    .setConfiguration(configuration)
                    .setAuthorities(getCurrentActivity().getPackageName())
                    .setDownloadPath(hostPath)
                    .setDownloadUrl(url)
                    .setSmallIcon(R.drawable.pic_logo)
                    .download();
        } else {
            listener.done(new File(path, fileName));
        }
    }

    @Override
    public void onCatalystInstanceDestroy() {
        // Each job field is checked on its own, because any subset of the download kinds may have
        // been started.
        super.onCatalystInstanceDestroy();
        Log.d(getName(), "IMIRnRuntimeManager onCatalystInstanceDestroy: ");
        if (manager != null) {
            manager.cancel();
        }

        if (mDisposable != null) {
            mDisposable.dispose();
        }

        if (mRnMultiDownloadImpl != null) {
            // The static registration is removed before the field is cleared, so
            // ILEventMultiDownloadManager no longer holds this module's listener.
            ILEventMultiDownloadManager.removeMultiDownloadListener();
            mRnMultiDownloadImpl = null;
        }

        if (mTaskItem != null) {
            // The global listener is cleared before the task is stopped, so the session manager no
            // longer holds a VideoDownloadListener from this module.
            VideoDownloadSessionManager.getInstance().setGlobalDownloadListener(null);
            VideoDownloadSessionManager.getInstance().stopDownloadTask(mTaskItem);
        }
    }

    /**
     * Canonical paths resolve .. and symlinks before the comparison. A separator is appended
     * before startsWith, so a base of /data/cache accepts /data/cache/a/b.mp4 but not
     * /data/cachex/b.mp4. Any IOException while resolving counts as outside.
     */
    private static boolean isInsideDir(String baseDir, File target) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String child = target.getCanonicalPath();
            return child.equals(base) || child.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Creates one repository per module instance on first use; it is called only inside the map
     * steps of the Rx chains.
     */
    private DownloadRepository getDownloadRepository() {
        if (mDownloadRepository == null) {
            mDownloadRepository = new DownloadRepository();
        }
        return  mDownloadRepository;
    }

    /**
     * Loads the stored download list for did through RxUtil.io_main, then registers a progress
     * listener and emits a start event with one state entry per stored item. An empty eventName or
     * did returns silently.
     */
    @ReactMethod
    public void queryDownloadEvents(String eventName, String did) {
        Ilog.i(getName(), "queryDownloadEvents eventName: " + eventName + " ,did: " + did);
        if (getReactApplicationContext() == null || getCurrentActivity() == null) {
            return;
        }
        if (TextUtils.isEmpty(eventName) || TextUtils.isEmpty(did)) {
            return;
        }

        mDisposable = Flowable.just(did)
                .map(new Function<String, List<EventItemInfo>>() {
                    @Override
                    public List<EventItemInfo> apply(String did) throws Exception {
                        return getDownloadRepository().getEventDownloadListByDid(did);
                    }
                })
                .compose(RxUtil.io_main())
                .subscribe(new Consumer<List<EventItemInfo>>() {
                    @Override
                    public void accept(List<EventItemInfo> eventItemInfos) throws Exception {
                        notifyMultiDownloadStart(eventName, did, eventItemInfos.size(), eventItemInfos);
                    }
                });
    }

    /**
     * Registers a new multi-download listener bound to eventName and did in place of any earlier
     * one, then emits status 0 with totalCount and a downloadList of item states. A null or empty
     * list yields an empty downloadList array.
     */
    private void notifyMultiDownloadStart(String eventName, String did, int totalCount, List<EventItemInfo> downloadList) {
        Log.d("RnMultiDownloadImpl", "notifyMultiDownloadStart totalCount:" + totalCount);
        mRnMultiDownloadImpl = new RnMultiDownloadListener(getReactApplicationContext(), eventName);
        ILEventMultiDownloadManager.setMultiDownloadListener(did, mRnMultiDownloadImpl);
        WritableMap map = Arguments.createMap();
        map.putInt("status", 0);
        map.putInt("totalCount", totalCount);
        map.putArray("downloadList", generateDownloadReadableArray(downloadList));
        ReactNativeDataUtils.emit(getReactApplicationContext(), eventName, map);
    }


    /**
     * Converts the JS list into EventItemInfo records, drops those already stored for the device,
     * queues the rest with ILEventMultiDownloadManager and then emits the start event. The device
     * id for the whole batch comes from the first item only.
     */
    @ReactMethod
    public void downloadEvents(String eventName, ReadableArray downloadList) {
        Ilog.i(getName(), "downloadEvents eventName: " + eventName + " ,downloadList: " + downloadList);
        if (getReactApplicationContext() == null || getCurrentActivity() == null) {
            return;
        }
        if (TextUtils.isEmpty(eventName) || downloadList.size() == 0) {
            return;
        }

        // getMap(0) is reached only after the size check above, so an empty array never gets here.
        String did = downloadList.getMap(0).getString(KEY_MULTI_DEVICE_ID);

        Ilog.i(getName(), "downloadEvents did: " + did);

        if (TextUtils.isEmpty(did)) {
            return;
        }

        mDisposable = Flowable.just(downloadList)
                .map(new Function<ReadableArray, Integer>() {
                    @Override
                    public Integer apply(ReadableArray readableArray) throws Exception {
                        List<EventItemInfo> eventItemList = new ArrayList<>();
                        for (int i = 0; i<readableArray.size();i++) {
                            ReadableMap itemMap = readableArray.getMap(i);
                            EventItemInfo itemInfo = new EventItemInfo();

                            String pk = itemMap.getString(KEY_MULTI_PK);
                            String decryptionKey = itemMap.getString(KEY_MULTI_DECRYPTION_KEY);
                            String bucket = itemMap.getString(KEY_MULTI_BUCKET);
                            String thumbPath = itemMap.getString(KEY_MULTI_THUMB_PATH);
                            itemInfo.setProductKey(pk);
                            itemInfo.setBucket(bucket);
                            itemInfo.setThumbUrl(thumbPath);
                            itemInfo.setThumbKey(decryptionKey);
                            itemInfo.setPictureUrl(itemMap.getString(KEY_MULTI_IMAGE_URL));
                            itemInfo.setDeviceId(itemMap.getString(KEY_MULTI_DEVICE_ID));
                            itemInfo.setEventId(itemMap.getString(KEY_MULTI_EVENT_ID));
                            itemInfo.setFileName(itemMap.getString(KEY_MULTI_FILE_NAME));
                            itemInfo.setDeviceName(itemMap.getString(KEY_MULTI_TITLE));

                            // A missing dataTypes counts as Ali. For any other item, the
                            // pictureUrl set above is overwritten with a JSON string of thumbPath,
                            // thumbKey, bucket and pk, so the item carries its thumbnail lookup
                            // data instead of an image URL.
                            boolean isAli = isAli(itemMap.getString(KEY_MULTI_DATA_TYPE));
                            itemInfo.setAli(isAli);
                            if (!isAli) {
                                JSONObject thumInfoObj = new JSONObject();
                                thumInfoObj.put(KEY_MULTI_THUMB_PATH, thumbPath);
                                thumInfoObj.put(PROP_THUMBKEY_KEY, decryptionKey);
                                thumInfoObj.put(KEY_MULTI_BUCKET, bucket);
                                thumInfoObj.put(KEY_MULTI_PK, pk);
                                itemInfo.setPictureUrl(thumInfoObj.toJSONString());
                            }

                            boolean isVideo = isVideo(itemMap.getString(KEY_MULTI_DATA_TYPE));
                            itemInfo.setVideo(isVideo);
                            // startTime feeds both the start time and the event time; every
                            // incoming item starts in state 0.
                            itemInfo.setStartTime(ILStringUtils.toLong(itemMap.getString("startTime")));
                            itemInfo.setEventTime(ILStringUtils.toLong(itemMap.getString("startTime")));
                            itemInfo.setEndTime(ILStringUtils.toLong(itemMap.getString("endTime")));
                            itemInfo.setState(0);

                            eventItemList.add(itemInfo);
                        }

                        // Removal relies on EventItemInfo equality, so the equals of that class
                        // decides which requested items count as already stored.
                        List<EventItemInfo> downloadedList = getDownloadRepository().getEventDownloadListByDid(did);
                        for (EventItemInfo downloadedItem: downloadedList) {
                            eventItemList.remove(downloadedItem);
                        }
                        // The total is the still-pending items plus everything stored for the
                        // device. For example, 5 requested with 2 of them stored gives 3 + 2 = 5,
                        // while 3 requested with 4 stored and none matching gives 3 + 4 = 7.
                        int downloadListSize = eventItemList.size() + downloadedList.size();

                        // prepareData
                        ILEventMultiDownloadManager.prepareDownload(eventItemList);

                        return downloadListSize;
                    }
                })
                .compose(RxUtil.io_main())
                .subscribe(totalCount -> {
                    // Passing null gives an empty downloadList, since the items were handed to the
                    // manager rather than read from storage.
                    notifyMultiDownloadStart(eventName, did, totalCount, null);
                });
    }

    private boolean isVideo(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        int type = ILStringUtils.toInt(str);
        return type == 3 || type == 5; // 03&05 video
    }

    /**
     * An empty type string counts as Ali, so items without dataTypes keep their image URL.
     */
    private boolean isAli(String str) {
        if (TextUtils.isEmpty(str)) {
            return true;
        }
        int type = ILStringUtils.toInt(str);
        return type == 2 || type == 3; // 02&03 ali
    }

    /**
     * Only each item's state is sent to JS, in list order.
     */
    private WritableNativeArray generateDownloadReadableArray(List<EventItemInfo> downloadList) {
        WritableNativeArray readableArray = new WritableNativeArray();
        if (ILCheckUtils.isEmpty(downloadList)) {
            return readableArray;
        }
        for (EventItemInfo itemInfo: downloadList) {
            WritableMap map = new WritableNativeMap();
            map.putInt(KEY_MULTI_STATE, itemInfo.getState());
            readableArray.pushMap(map);
        }
        return readableArray;
    }

    /**
     * Downloads a cloud recording session into the video cache and, after ffmpeg joins its
     * segments, reports the joined file through listener. Unlike downloadToPath, path is always
     * appended to hostPath. A missing productKey, sessionId, deviceId, startTime or endTime
     * returns with only a log line and no event.
     */
    @ReactMethod
    public void downloadImiCloudVideo(String eventName, ReadableMap sessionInfo, String path, String fileName, ReadableMap bundle) {
        if (getReactApplicationContext() == null || getCurrentActivity() == null) {
            return;
        }
        boolean isRepeat = false;
        if (bundle.hasKey(MAP_KEY_ISREPEAT)) {
            isRepeat = bundle.getBoolean(MAP_KEY_ISREPEAT);
        }
        boolean showNotification = false;
        if (bundle.hasKey(MAP_KEY_SHOW_NOTIFICATION)) {
            showNotification = bundle.getBoolean(MAP_KEY_SHOW_NOTIFICATION);
        }
        String hostPath = ILFileUtils.getDiskCacheDir(getCurrentActivity());

        RNDownloadListener listener = new RNDownloadListener(eventName, getReactApplicationContext());
        // The existence check and the early done use hostPath + path, while a new download is
        // reported with the concat output file inside the video cache, not with this path.
        if (!isInsideDir(hostPath, new File(hostPath + path, fileName))) {
            Log.w(getName(), "downloadImiCloudVideo target outside cache dir: " + path + " " + fileName);
            listener.error(new Exception("invalid download path"));
            return;
        }
        boolean fileExists = ILFileUtils.fileExists(hostPath + path, fileName);
        Ilog.d(this.getName(), "downloadToPath  isRepeat " + isRepeat + "  showNotification " + showNotification
                + " hostPath " + hostPath + path + " path " + path + "fileName" + fileName + "  exist：" + fileExists);
        if (isRepeat || !fileExists) {
            String deviceId = sessionInfo.getString(PROP_DEVICE_ID);
            String productKey = sessionInfo.getString(PROP_PRODUCT_KEY);
            String startTime = sessionInfo.getString(PROP_START_TIME_KEY);
            String endTime = sessionInfo.getString(PROP_END_TIME_KEY);
            String token = sessionInfo.getString(PROP_TOKEN_KEY);
            String sessionId = sessionInfo.getString(PROP_SESSION_ID_KEY);
            // Stays null when the key has no array, and is then put into inputData as null.
            ArrayList<Object> intelligentTypeList = null;
            if (sessionInfo.getArray(PROP_INTELLIGENTTYPELIST_KEY) != null) {
                intelligentTypeList = sessionInfo.getArray(PROP_INTELLIGENTTYPELIST_KEY).toArrayList();
                if (intelligentTypeList.isEmpty()) {
                    intelligentTypeList = new ArrayList<>();
                }
            }
            if (TextUtils.isEmpty(productKey) || TextUtils.isEmpty(sessionId) || TextUtils.isEmpty(deviceId)) {
                Log.w(getName(), " productKey || sessionId || deviceId null");
                return;
            }
            if (startTime == null || endTime == null) {
                Log.w(getName(), " startTime || endTime  null");
                return;
            }
            // A limit of 0 is replaced by 20.
            int limit = sessionInfo.getInt(PROP_LIMIT_KEY);
            if (limit == 0) {
                limit = 20;
            }
            HashMap<String, Object> inputData = new HashMap<>();
            inputData.put("productKey", productKey);
            inputData.put("deviceId", deviceId);
            // startTime and endTime must be decimal strings; Long.parseLong throws
            // NumberFormatException for input such as 12a.
            inputData.put("startTime", Long.parseLong(startTime));
            inputData.put("endTime", Long.parseLong(endTime));
            inputData.put("token", token);
            inputData.put("limit", limit);
            inputData.put("sessionId", sessionId);
            inputData.put("intelligentTypeList", intelligentTypeList);

            // Built from deviceId and sessionId; concatSegments later uses the MD5 of this URL to
            // find the segment folder.
            String videoSchemeUrl = MessageFormat.format("https://local/video/{0}/{1}.imisv", deviceId, sessionId);
            mTaskItem = new VideoTaskItem(videoSchemeUrl, inputData, 1);
            mTaskItem.setInputData(inputData);

            //设置下载路径
            File dir = StorageUtils.getVideoCacheDir(getReactApplicationContext().getApplicationContext());
            // mkdir creates only the last folder level.
            if (!dir.exists()) dir.mkdir();
            VideoDownloadSessionManager.getInstance().setGlobalDownloadListener(new VideoDownloadListener(listener));
            VideoDownloadSessionManager.getInstance().startDownload(mTaskItem, null);
        } else {
            listener.done(new File(hostPath + path, fileName));
        }
    }

    /**
     * Receives session manager callbacks for one cloud video task, passes percent progress and
     * errors to callback, and on success joins the segments on a pool thread. downloadDone lets
     * success run at most once per start, and onDownloadStart resets it.
     */
    public static class VideoDownloadListener implements IDownloadListener {

        public final RNDownloadListener callback;
        public boolean downloadDone = false;


        public VideoDownloadListener(RNDownloadListener callback) {
            this.callback = callback;
        }

        /**
         * Static accessors that ConcatListener uses to reach the tag and the callback.
         */
        public static String tagOf(VideoDownloadListener listener) {
            return listener.getTag();
        }

        public static RNDownloadListener callbackOf(VideoDownloadListener listener) {
            return listener.callback;
        }

        public final String getTag() {
            return "VideoDownloadListener";
        }

        @Override
        public void onDownloadDefault(VideoTaskItem taskItem) {
            Ilog.d(getTag(), "onDownloadDefault: " + taskItem.getUrl());
        }

        @Override
        public void onDownloadPending(VideoTaskItem taskItem) {
            Ilog.d(getTag(), "onDownloadPending: " + taskItem.getUrl());
        }

        @Override
        public void onDownloadPrepare(VideoTaskItem taskItem) {
            Ilog.d(getTag(), "onDownloadPrepare: " + taskItem.getUrl());
        }

        @Override
        public void onDownloadStart(VideoTaskItem taskItem) {
            Ilog.d(getTag(), "onDownloadStart: " + taskItem.getUrl());
            downloadDone = false;
        }

        @Override
        public void onDownloadProgress(VideoTaskItem taskItem) {
            Ilog.d(getTag(), "onDownloadProgress: " + taskItem.toString());
            // Sent as a total of 100 with the percent truncated to int, so 57.9 becomes 57.
            callback.downloading(100, (int) taskItem.getPercent());
        }

        @Override
        public void onDownloadSpeed(VideoTaskItem taskItem) {
        }

        @Override
        public void onDownloadProxyForbidden(VideoTaskItem taskItem) {
            Ilog.d(getTag(), "  onDownloadForbidden: " + taskItem.getUrl());
        }

        @Override
        public void onDownloadProxyReady(VideoTaskItem taskItem) {
            Ilog.d(getTag(), "onDownloadProxyReady: " + taskItem.getProxyUrl());
        }

        @Override
        public void onDownloadPause(VideoTaskItem taskItem) {
            Ilog.d(getTag(), "  onDownloadPause: " + taskItem.getUrl());
        }

        @Override
        public void onDownloadError(VideoTaskItem taskItem) {
            Ilog.d(getTag(), "  onDownloadError: " + taskItem.getUrl());
            // Clearing the global listener here and on success detaches this listener from the
            // session manager singleton.
            VideoDownloadSessionManager.getInstance().setGlobalDownloadListener(null);
            callback.error(new Exception("onDownloadError"));
        }

        @Override
        public void onDownloadSuccess(VideoTaskItem taskItem) {
            // Any success after the first is only logged.
            if (downloadDone) {
                Ilog.e(getTag(), " 已经回调了下载完成");
                return;
            }
            downloadDone = true;
            Ilog.d(getTag(), "  onDownloadSuccess: " + taskItem.getUrl());
            VideoDownloadSessionManager.getInstance().setGlobalDownloadListener(null);
            // The concat work runs on ILThreadPool rather than inside this callback.
            ILThreadPool.DefaultThreadPool.getInstance().submit(() -> {
                concatSegments(taskItem);
            });
        }

        // Joins the downloaded segment files into concat.mp4 with ffmpeg
        private void concatSegments(VideoTaskItem taskItem) {
            // The segment folder is cacheFilePath joined with the MD5 of the task URL.
            String md5 = LocalProxyUtils.computeMD5(taskItem.getUrl());
            String cacheFilePath = VideoDownloadSessionManager
                    .getInstance()
                    .getCacheFilePath();
            File file = new File(cacheFilePath, md5);
            File[] listFiles = file.listFiles(this::isSegmentFile);
            // listFiles gives null when the folder is missing or is not a directory;
            // requireNonNull then throws NullPointerException.
            Objects.requireNonNull(listFiles);
            List<File> videoFileList = Arrays.asList(listFiles);
            // Segments are joined in String name order of their file names.
            Collections.sort(videoFileList, (file1, file2) -> {
                String name1 = file1.getName();
                String name2 = file2.getName();
                return name1.compareTo(name2);
            });

            Ilog.i(getTag(), "onDownloadSuccess videoFileList size " + videoFileList.size());

            int size = videoFileList.size();
            // Finding no matching segments is reported as an error instead of running ffmpeg on an
            // empty list.
            if (size == 0) {
                Ilog.e(getTag(), "未找到合成视频文件");
                callback.error(new Exception("未找到合成视频文件"));
                return;
            }

            File concatOutFile = new File(file, "concat.mp4");
            // Any earlier concat.mp4 is deleted first; the returned flag is only logged and is
            // false when no file was there.
            boolean delete = concatOutFile.delete();
            Ilog.i(getTag(), "onDownloadSuccess concatOutFile.exists()   " + concatOutFile.exists() +
                    " cacheFilePath.length() > 0 " + (cacheFilePath.length() > 0) + "  concatOutFile.delete(); " +
                    delete);
            String cmd[] = RxFFmpegCommandSupport.concatMP4(videoFileList, file, concatOutFile, true);
            // ConcatListener reports concatOutFile as done on finish, or passes on cancel and
            // error.
            RxFFmpegInvoke.getInstance().runCommand(cmd, new ConcatListener(this, concatOutFile));
        }

        /**
         * Only files whose name contains seg_converter count as segments; each candidate is
         * logged.
         */
        private boolean isSegmentFile(File dir) {
            Ilog.i(getTag(), "onDownloadSuccess listFiles" + dir);
            return dir.getName().contains("seg_converter");
        }
    }

}
