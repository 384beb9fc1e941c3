/*
 * Downloads one camera event's picture or video into an app cache folder. Ali items go through the
 * TelveLia file manager, and IMI items go through the cloud API or a local proxy download session.
 * The public downloadState moves through 0 idle, 1 pending, 2 started, 3 downloading, 4 finished
 * and -1 error. downloadEvent sets it to pending and arms a 15-second handler message that turns
 * it into an error unless start() removes the message first. The download paths send their
 * progress and results to one shared OnDownloadListener, which updates the state, adds finished
 * files to the media store and posts each registered IDownloadListener callback to the main
 * thread. For IMI videos, the proxy's segment files are joined with FFmpeg before done is
 * reported.
 */
package com.veldevan.event;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;

import com.veldevan.comm.util.MediaStoreUtil;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.application.BaseApp;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.utils.ILCheckUtils;
import com.veldevan.common.utils.ILFileUtils;
import com.veldevan.common.utils.ILJsonUtils;
import com.veldevan.common.utils.ILNetworkUtils;
import com.veldevan.common.utils.ILThreadPool;
import com.veldevan.download.model.EventItemInfo;
import com.veldevan.event.contract.IEventDownloadManager;
import com.veldevan.event.listener.IDownloadListener;
import com.veldevan.independent.permission.FanPermissionListener;
import com.veldevan.independent.permission.FanPermissionUtils;
import com.veldevan.iotplan.telvelia.iot.api.LinkVisualAPI;
import com.veldevan.iotplan.telvelia.iot.impl.TelveLiaDownloadVideoFileManger;
import com.veldevan.media.player.imicloud.VideoDownloadSessionManager;
import com.veldevan.media.player.imicloud.cache.imicloud.IMIVideoCloudApi;
import com.veldevan.media.player.imicloud.cache.imicloud.bean.DownloadUrlBean;
import com.veldevan.media.player.imicloud.cache.model.VideoTaskItem;
import com.veldevan.media.player.imicloud.cache.utils.LocalProxyUtils;
import com.veldevan.media.player.imicloud.cache.utils.StorageUtils;
import com.veldevan.netkit.callback.ILRequestCallback;
import com.veldevan.sdk.upgrade.OnDownloadListener;
import com.fentaria.loglib.Ilog;
import com.melvenex.cameralib.utils.FilePathUtils;
import com.xiaomi.smarthome.common.ui.dialog.MLAlertDialog;

import io.microshow.rxffmpeg.RxFFmpegCommandSupport;
import io.microshow.rxffmpeg.RxFFmpegInvoke;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A process-wide singleton reached through getInstance, so downloadState, the current item and the
 * listener list are shared by every caller.
 */
public class IMIEventDownloadManager implements IEventDownloadManager {

    private static final String TAG = IMIEventDownloadManager.class.getSimpleName();

    /**
     * Evaluated once when the class loads and ends with a separator, so the generated file names
     * can be appended directly.
     */
    public static final String DOWNLOAD_PATH = ILFileUtils.getDiskCacheDir(BaseApp.getContext()) + File.separator + "events" + File.separator;

    private static final int MSG_TIME_OUT = 1001;

    private static final String SUFFIX_VIDEO = "_video";

    // 0 idle, 1 pending, 2 started, 3 downloading, 4 finished, -1 error
    public int downloadState = 0;

    /**
     * Callbacks are delivered by walking this list on whatever thread reports the event, then
     * re-posting each call to the main thread.
     */
    private final List<IDownloadListener> mEventDownloadListenerList = new ArrayList<>();

    /**
     * Set by handleDownloadEvent before any download starts, and read later by done, by progress
     * callbacks and by isDownloadTarget.
     */
    private EventItemInfo mDownloadInfo;

    /**
     * Reacts only to the timeout message, marking the download failed without notifying listeners,
     * which frees isDownloading for a new request.
     */
    private final Handler mHandler = new Handler(msg -> {
        if (msg.what == MSG_TIME_OUT) {
            downloadState = -1;
        }
        return false;
    });

    private IMIEventDownloadManager() {
    }

    /**
     * The holder class is loaded on first call, so the instance is created lazily and exactly once
     * by the JVM's class initialisation.
     */
    public static IMIEventDownloadManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Deletes any file already at the path so a fresh download never finds an old copy; the result
     * of the delete is not checked.
     */
    private void checkFileDownloaded(String fileName) {
        File f = new File(fileName);
        if (f.exists()) {
            f.delete();
        }
    }

    /**
     * A picture is fetched by its URL into the common picture path, while a video is started from
     * its device id and file name into the path built by getAliVideoDownloadPath.
     */
    private void handleAliDownloadEvent(EventItemInfo itemInfo, boolean isDownloadPic) {
        Log.d(TAG, "handleAliDownloadEvent itemInfo: " + itemInfo + " ,isDownloadPic:" + isDownloadPic);
        if (isDownloadPic) {
            String fileName = getCommonDownloadPath(itemInfo, false);
            checkFileDownloaded(fileName);
            TelveLiaDownloadVideoFileManger.getInstance().download(DOWNLOAD_PATH, fileName, itemInfo.getPictureUrl(), mDownloadListener);
        } else {
            String fileName = getAliVideoDownloadPath(itemInfo);
            checkFileDownloaded(fileName);
            TelveLiaDownloadVideoFileManger.getInstance().start(itemInfo.getDeviceId(), itemInfo.getFileName(), DOWNLOAD_PATH, fileName, mDownloadListener);
        }
    }

    /**
     * Records the item first because the shared listener reads mDownloadInfo when the download
     * reports progress or completion.
     */
    private void handleDownloadEvent(EventItemInfo itemInfo, boolean isDownloadPic) {
        mDownloadInfo = itemInfo;
        if (itemInfo.isAli()) {
            handleAliDownloadEvent(itemInfo, isDownloadPic);
        } else {
            handleIMIDownloadEvent(itemInfo, isDownloadPic);
        }
    }

    /**
     * Packs the video query into a map that handleIMIDownloadCloudVideo reads back by key, so the
     * key names must match on both sides.
     */
    private void handleIMIDownloadEvent(EventItemInfo itemInfo, boolean isDownloadPic) {
        Log.d(TAG, "handleIMIDownloadEvent itemInfo: " + itemInfo + " ,isDownloadPic:" + isDownloadPic);
        if (isDownloadPic) {
            handleIMIDownloadImg(itemInfo);
        } else {
            Map<String, Object> inputData = new ArrayMap<>();
            String productKey = itemInfo.getProductKey();
            String deviceId = itemInfo.getDeviceId();
            long startTime = itemInfo.getStartTime();
            long endTime = itemInfo.getEndTime();
            // An empty token and a limit of 1 are passed as they stand; the reader treats only a
            // limit of 0 as its default.
            String token = "";
            int limit = 1;
            inputData.put("productKey", productKey);
            inputData.put("deviceId", deviceId);
            inputData.put("startTime", startTime);
            inputData.put("endTime", endTime);
            inputData.put("token", token);
            inputData.put("limit", limit);
            inputData.put("sessionId", itemInfo.getSessionId());
            handleIMIDownloadCloudVideo(inputData, getCommonDownloadPath(itemInfo,true));
        }
    }

    /**
     * Marks the state as an error and tells each non-null listener on the main thread.
     */
    private void notifyEventDownloadException(Exception e) {
        Ilog.e(TAG, "download exception: " + e.getLocalizedMessage());
        downloadState = -1;
        for (IDownloadListener downloadListener : mEventDownloadListenerList) {
            if (downloadListener != null) {
                ILThreadPool.MainThreadHandler.getInstance().post(() -> downloadListener.onDownloadException(e));
            }
        }
    }

    /**
     * Below Android Q the write permission is checked first, and a download starts only if the
     * permission is already held or is granted in the request; from Q on it starts at once.
     */
    public void checkStoragePermission(Activity activity, EventItemInfo itemInfo) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (FanPermissionUtils.checkPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                downloadEvent(activity, itemInfo);
            } else {
                FanPermissionUtils.with(activity)
                        .addPermissions("android.permission.WRITE_EXTERNAL_STORAGE")
                        .setPermissionsCheckListener(new FanPermissionListener() {
                            @Override
                            public void permissionRequestFail(String[] permissions, String[] notGrantedPermissions, String[] notFoundPermissions) {
                                // Refusal only shows a toast; downloadEvent never ran, so
                                // downloadState is unchanged.
                                ToastUtil.showMessage(activity, R.string.imi_no_storage_permission);
                            }

                            @Override
                            public void permissionRequestSuccess() {
                                IMIEventDownloadManager.this.downloadEvent(activity, itemInfo);
                            }
                        })
                        .createConfig()
                        .setForceAllPermissionsGranted(false)
                        .buildConfig()
                        .startCheckPermission();
            }
        } else {
            downloadEvent(activity, itemInfo);
        }
    }

    @Override
    public void downloadEvent(Context context, EventItemInfo itemInfo) {
        // Rejects a second request while state is 1, 2 or 3, so only one download runs at a time.
        if (isDownloading()) {
            ToastUtil.showLongToast(BaseApp.getContext(), BaseApp.getContext().getString(R.string.imi_event_downloading_hint));
            return;
        }

        downloadState = 1;
        // 15 * 1000 gives 15000 ms; if start() has not removed this message by then, the handler
        // sets state to -1.
        mHandler.sendEmptyMessageDelayed(MSG_TIME_OUT, 15 * 1000);

        // In video mode, playback shows a confirmation dialog and live view downloads the video;
        // outside video mode the picture is downloaded.
        if (IMIEventManager.getInstance().isVideo()) {
            if (IMIEventManager.getInstance().isPlayback()) {
                showDownloadDialog(context, itemInfo);
            } else {
                handleDownloadEvent(itemInfo, false);
            }
        } else {
            handleDownloadEvent(itemInfo, true);
        }
    }

    public String getAliVideoDownloadPath(EventItemInfo itemInfo) {
        // Returns null for a null item; otherwise the result is DOWNLOAD_PATH followed by a name
        // from the generator for the device id and trimmed file name.
        if (itemInfo == null) {
            return null;
        }
        String fileName = itemInfo.getFileName();
        StringBuilder builder = new StringBuilder();
        builder.append(DOWNLOAD_PATH);
        // Uses the part of the file name before the first underscore plus "_video", e.g.
        // "abc_123.mp4" gives "abc_video"; a name with no underscore uses the whole name.
        int underscore = TextUtils.isEmpty(fileName) ? -1 : fileName.indexOf("_");
        builder.append(FilePathUtils.generateEventFileName(true, itemInfo.getDeviceId(), TextUtils.isEmpty(fileName) ? "" : (underscore < 0 ? fileName : fileName.substring(0, underscore)) + SUFFIX_VIDEO));
        return builder.toString();
    }

    @Override
    public void getCloudByEventId(String eventId, String deviceId, ILCallback<String> callback) {
        LinkVisualAPI.getInstance().getbyEventid(eventId, deviceId, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                Ilog.e(TAG, "handleDownloadEvent getbyEventid exception: " + e);
                callback.onFailed(e);
            }

            @Override
            public void onSuccess(String responseBody) {
                Ilog.d(TAG, "getCloudByEventId success: " + responseBody);
                try {
                    JSONObject jsonObject = new JSONObject(responseBody);
                    JSONArray vodList = jsonObject.optJSONArray("vodList");
                    if (vodList == null || vodList.length() == 0) {
                        callback.onFailed(new ILException(-1, "download fileName not exist"));
                        return;
                    }
                    // Entries are scanned in order and the loop stops at the first usable name, so
                    // later entries are ignored.
                    for (int i = 0; i < vodList.length(); i++) {
                        JSONObject event = vodList.getJSONObject(i);
                        String fileName = ILJsonUtils.parseJsonString(event, "fileName");
                        if (!TextUtils.isEmpty(fileName)) {
                            callback.onSuccess(fileName);
                            return;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onFailed(new ILException(-1, "download json exception"));
                }
            }
        });
    }

    /**
     * The flag and the event id both go into the generated name, so the picture and video files
     * for one event get separate paths under DOWNLOAD_PATH.
     */
    public String getCommonDownloadPath(EventItemInfo itemInfo, boolean bIsVideo) {
        if (itemInfo == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        builder.append(DOWNLOAD_PATH);
        builder.append(FilePathUtils.generateEventFileName(bIsVideo, itemInfo.getDeviceId(), itemInfo.getEventId()));
        return builder.toString();
    }


    /**
     * 处理imi产品云视频下载
     *
     */
    public void handleIMIDownloadCloudVideo(Map<String, Object> mData, String fileName) {
        // Reads the query back from the map, checks it, builds a local proxy URL from the device
        // and session ids, and starts the session download with a VideoDownloadListener as the
        // global listener.
        Ilog.d(TAG, "downloadToPath fileName" + fileName);
        // This path is only cleared here; the merged video is later named from the device and
        // session ids.
        checkFileDownloaded(fileName);

        String deviceId = (String) mData.get("deviceId");
        String productKey = (String) mData.get("productKey");
        String sessionId = null;

        HashMap<String, Object> mInputData = new HashMap<>();
        try {
            Long startTime = (Long) mData.get("startTime");
            Long endTime = (Long) mData.get("endTime");
            String token = (String) mData.get("token");
            sessionId = (String) mData.get("sessionId");
            List<Integer> intelligentTypeList = (List<Integer>) mData.get("intelligentTypeList");
            if (intelligentTypeList == null) {
                intelligentTypeList = new ArrayList<>();
            }
            // These early returns notify no listener, so the state stays pending until the
            // 15-second timeout sets it to -1.
            if (TextUtils.isEmpty(productKey) || TextUtils.isEmpty(sessionId) || TextUtils.isEmpty(deviceId)) {
                Log.w(TAG, " productKey || sessionId || deviceId null");
                return;
            }

            if (startTime <= 0 || endTime <= 0) {
                Log.w(TAG, " startTime || endTime  null");
                return;
            }

            int limit = (Integer) mData.get("limit");
            // A limit of 0 means 20; the value 1 from handleIMIDownloadEvent is kept as 1.
            limit = limit == 0 ? 20 : limit;

            mInputData.put("productKey", productKey);
            mInputData.put("deviceId", deviceId);
            mInputData.put("startTime", startTime);
            mInputData.put("endTime", endTime);
            mInputData.put("token", token);
            mInputData.put("limit", limit);
            mInputData.put("sessionId", sessionId);
            mInputData.put("intelligentTypeList", intelligentTypeList);

        } catch (Exception e) {
            e.printStackTrace();
            notifyEventDownloadException(new Exception("imi video download params error."));
        }
        String PROXY_IMI_URL = "https://local/video/{0}/{1}.imisv";
        String url = MessageFormat.format(PROXY_IMI_URL, deviceId, sessionId);

        VideoTaskItem proxyItem = new VideoTaskItem(url, mInputData, 1);
        proxyItem.setInputData(mInputData);

        // mkdir creates only the last folder level, so the parent must already exist.
        File cacheDirPath = StorageUtils.getVideoCacheDir(BaseApp.getContext());
        if (!cacheDirPath.exists()) {
            cacheDirPath.mkdir();
        }

        // The listener keeps the current item so that the merged file name uses this event's
        // device and session ids.
        VideoDownloadListener listener = new VideoDownloadListener(mDownloadListener, mDownloadInfo);
        // Replaces any earlier global listener; the success and error handlers set it back to
        // null.
        VideoDownloadSessionManager.getInstance().setGlobalDownloadListener(listener);

        VideoDownloadSessionManager.getInstance().startDownload(proxyItem, null);
    }

    /**
     * Fetches the event thumbnail from the cloud and stores it AES-decrypted at the common download path.
     */
    private void handleIMIDownloadImg(EventItemInfo itemInfo) {
        // First asks the cloud API for a download URL for the thumbnail, then opens the connection
        // itself and saves the stream to the picture path.
        String fileName = getCommonDownloadPath(itemInfo, false);
        checkFileDownloaded(fileName);
        IMIVideoCloudApi.getInstance().downloadCloudFile(itemInfo.getProductKey(), IMIVideoCloudApi.TYPE_META, itemInfo.getThumbUrl(), itemInfo.getBucket(), new ILCallback<DownloadUrlBean>() {
            @Override
            public void onFailed(ILException e) {
                notifyEventDownloadException(e);
            }

            @Override
            public void onSuccess(DownloadUrlBean urlBean) {
                Ilog.d(TAG, "getDownLoadUrl onSuccess getDownLoadUrl: " + urlBean.getDownloadUrl());
                String url = urlBean.getDownloadUrl();

                if (TextUtils.isEmpty(url)) {
                    notifyEventDownloadException(new Exception("getDownLoadUrl onSuccess url == null"));
                    return;
                }
                try {
                    URL url1 = new URL(url);
                    HttpURLConnection conn = null;
                    // On a CMWAP network, automatic redirects are turned off for every
                    // HttpURLConnection in the process, and the request goes to a gateway URL with
                    // the real host in the X-Online-Host header.
                    if (ILNetworkUtils.isCmwap(BaseApp.getContext())) {
                        HttpURLConnection.setFollowRedirects(false);
                        String rawUrl = ILNetworkUtils.getCMWapUrl(url1);
                        String host = url1.getHost();
                        conn = (HttpURLConnection) new URL(rawUrl).openConnection();
                        conn.setRequestProperty("X-Online-Host", host);
                        int status = conn.getResponseCode();
                        // Each 3xx hop builds a new gateway URL and header from the Location
                        // target, and stops when a response is not 3xx or has no Location.
                        while (status >= 300 && status < 400) { // 3xx is redirect
                            String rurl = conn.getHeaderField("location");
                            if (TextUtils.isEmpty(rurl)) {
                                break;
                            }
                            url1 = new URL(rurl);
                            rawUrl = ILNetworkUtils.getCMWapUrl(url1);
                            String rhost = url1.getHost();
                            url1 = new URL(rawUrl);
                            conn = (HttpURLConnection) url1.openConnection();
                            conn.setRequestProperty("X-Online-Host", rhost);
                            status = conn.getResponseCode();
                        }
                    } else {
                        conn = (HttpURLConnection) url1.openConnection();
                        // Sets the process-wide redirect default back to true, reversing what the
                        // CMWAP branch sets.
                        HttpURLConnection.setFollowRedirects(true);
                    }

                    // Connect timeout is 10 s and read timeout is 15 s.
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(15000);
                    conn.connect();
                    InputStream is = conn.getInputStream();

                    // A missing thumbKey is reported as an error through the shared listener,
                    // which sets state to -1.
                    if (TextUtils.isEmpty(itemInfo.getThumbKey())) {
                        mDownloadListener.error(new ILException(-1, "thumbKey is null!"));
                        return;
                    }

                    // start() is called only after the stream has opened; it moves state to 2 and
                    // cancels the 15-second timeout.
                    mDownloadListener.start();
                    File file = new File(fileName);
                    // Creates every missing parent folder before writing, since DOWNLOAD_PATH may
                    // not exist yet.
                    if (file.getParentFile() != null && !file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }
                    LocalProxyUtils.saveFileAES(is, itemInfo.getThumbKey(), file);
                    // done adds the file to the media store as a non-video, because the picture
                    // name does not end in ".mp4", then notifies listeners.
                    mDownloadListener.done(file);

                } catch (Exception e) {
                    e.printStackTrace();
                    mDownloadListener.error(e);
                }
            }
        });
    }


    /**
     * Both success (4) and error (-1) count as finished.
     */
    public boolean isDownloadFinish() {
        return downloadState == 4 || downloadState == -1;
    }


    /**
     * Idle also covers the finished states, so only 1, 2 and 3 count as busy.
     */
    public boolean isDownloadIdle() {
        return downloadState == 0 || downloadState == 4 || downloadState == -1;
    }

    /**
     * True only when the item equals the one being fetched and the state is 1, 2 or 3.
     */
    public boolean isDownloadTarget(EventItemInfo itemInfo) {
        if (mDownloadInfo != null && mDownloadInfo.equals(itemInfo)) {
            return downloadState == 1 || downloadState == 2 || downloadState == 3;
        }
        return false;
    }

    public boolean isDownloading() {
        return downloadState == 1 || downloadState == 2 || downloadState == 3;
    }

    /**
     * contains uses equals, so adding the same listener twice leaves one entry.
     */
    public void registerEventDownloadListener(IDownloadListener downloadListener) {
        if (!mEventDownloadListenerList.contains(downloadListener)) {

            mEventDownloadListenerList.add(downloadListener);
        }
    }

    /**
     * Removes only the pending timeout message; downloadState and the registered listeners stay as
     * they are.
     */
    public void release() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    public void removeEventDownloadListener(IDownloadListener downloadListener) {
        if (!ILCheckUtils.isEmpty(mEventDownloadListenerList)) {
            mEventDownloadListenerList.remove(downloadListener);
        }
    }

    /**
     * Cancel sets the state back to 0; OK downloads the event's picture, not the video.
     */
    public void showDownloadDialog(Context context, EventItemInfo itemInfo) {
        MLAlertDialog.Builder builder = new MLAlertDialog.Builder(context);
        builder.setNegativeButton(R.string.cancel, (dialogInterface, i) -> {
            downloadState = 0;
            dialogInterface.cancel();
        });
        builder.setPositiveButton(R.string.ok_button, (dialogInterface, i) -> {
            dialogInterface.cancel();
            handleDownloadEvent(itemInfo, true);
        });
        builder.setMessage(context.getString(R.string.imi_download_pic_tip));
        builder.show();
    }

    private static class SingletonHolder {
        public static final IMIEventDownloadManager instance = new IMIEventDownloadManager();
    }

    /**
     * Last whole percent sent to listeners, -1 before any progress; repeated values are not sent
     * again.
     */
    int downloadPercent = -1;

    /**
     * Shared sink for the Ali, IMI picture and IMI video paths; each callback sets downloadState
     * before notifying.
     */
    private final OnDownloadListener mDownloadListener = new OnDownloadListener() {
        @Override
        public void cancel() {
            // State is set to -1 here and again inside notifyEventDownloadException.
            downloadState = -1;
            notifyEventDownloadException(new ILException(-1, "download cancel."));
        }

        @Override
        public void done(File targetFile) {
            Log.d(TAG, "download onComplete file path: " + targetFile.getAbsolutePath());
            downloadState = 4;
            try {
                // A name ending in ".mp4" is added as a video and any other name as a picture; a
                // failure here is only logged, and listeners are still told the download
                // completed.
                MediaStoreUtil.insertFile(BaseApp.getContext(), targetFile.getAbsolutePath(), mDownloadInfo.getDeviceId(), targetFile.getName(),targetFile.getName().endsWith(".mp4"));
            } catch (Exception e) {
                e.printStackTrace();
                Ilog.e(TAG, "download done failed: " + e);
            }

            for (IDownloadListener downloadListener : mEventDownloadListenerList) {
                if (downloadListener != null) {
                    ILThreadPool.MainThreadHandler.getInstance().post(() -> downloadListener.onDownloadComplete(targetFile));
                }
            }
        }

        @Override
        public void downloading(int total, int cur) {
            downloadState = 3;
            // For total 100 and cur 37 the percent is 37.0, which is sent only if the last sent
            // value was not 37.
            double percent = cur * 100.0 / total;
            if (percent >= 0 && downloadPercent != (int) percent) {
                downloadPercent = (int) percent;
                Log.d(TAG, "download percent:" + downloadPercent);
                for (IDownloadListener downloadListener : mEventDownloadListenerList) {
                    if (downloadListener != null) {
                        // The posted lambda reads the downloadPercent field when it runs on the
                        // main thread.
                        ILThreadPool.MainThreadHandler.getInstance().post(() -> downloadListener.onDownloadPercent(downloadPercent, mDownloadInfo));
                    }
                }
            }
        }

        @Override
        public void error(Exception e) {
            notifyEventDownloadException(e);
        }

        @Override
        public void start() {
            Log.d(TAG, "download start.");
            // Apart from release, this is the only place the 15-second timeout message is removed.
            downloadState = 2;
            mHandler.removeMessages(MSG_TIME_OUT);
            for (IDownloadListener downloadListener : mEventDownloadListenerList) {
                if (downloadListener != null) {
                    ILThreadPool.MainThreadHandler.getInstance().post(() -> downloadListener.onDownloadStart());
                }
            }
        }
    };

    /**
     * Converts the proxy session's callbacks into calls on the shared OnDownloadListener; it is
     * static, so it holds only the listener and item passed to it.
     */
    private static class VideoDownloadListener implements com.veldevan.media.player.imicloud.cache.listener.IDownloadListener {
        /**
         * Stops a repeated success callback from merging and reporting twice; onDownloadStart sets
         * it back to false.
         */
        private boolean isDownloadSuccess = false;
        private final OnDownloadListener mDownloadListener;
        private final EventItemInfo mEventItemInfo;

        public VideoDownloadListener(OnDownloadListener downloadListener, EventItemInfo eventItemInfo) {
            mDownloadListener = downloadListener;
            mEventItemInfo = eventItemInfo;
        }

        @Override
        public void onDownloadDefault(VideoTaskItem item) {
            Ilog.d(TAG, "onDownloadDefault: " + item.getUrl());
        }

        @Override
        public void onDownloadError(VideoTaskItem item) {
            Ilog.d(TAG, "  onDownloadError: " + item.getUrl());
            // The global listener is cleared before the error is reported, so this instance gets
            // no more session events.
            VideoDownloadSessionManager.getInstance().setGlobalDownloadListener(null);
            mDownloadListener.error(new Exception("onDownloadError"));
        }

        @Override
        public void onDownloadPause(VideoTaskItem item) {
            Ilog.d(TAG, "  onDownloadPause: " + item.getUrl());
        }

        @Override
        public void onDownloadPending(VideoTaskItem item) {
            Ilog.d(TAG, "onDownloadPending: " + item.getUrl());
        }

        @Override
        public void onDownloadPrepare(VideoTaskItem item) {
            Ilog.d(TAG, "onDownloadPrepare: " + item.getUrl());
        }

        @Override
        public void onDownloadProgress(VideoTaskItem item) {
            Log.d(TAG ,"onDownloadProgress: " + item.toString());
            // The session percent is cast to int and passed with a total of 100, so the shared
            // listener gets the same whole-number percent.
            mDownloadListener.downloading(100, (int) item.getPercent());
        }

        @Override
        public void onDownloadProxyForbidden(VideoTaskItem item) {
            Ilog.d(TAG, "  onDownloadForbidden: " + item.getUrl());
            mDownloadListener.error(new Exception("forbidden url: " + item.getUrl()));
        }

        @Override
        public void onDownloadProxyReady(VideoTaskItem item) {
            Ilog.d(TAG, "onDownloadProxyReady: " + item.getProxyUrl());
        }

        @Override
        public void onDownloadStart(VideoTaskItem item) {
            Ilog.d(TAG, "onDownloadStart: " + item.getUrl());
            isDownloadSuccess = false;
            mDownloadListener.start();
        }

        @Override
        public void onDownloadSuccess(VideoTaskItem item) {
            if (isDownloadSuccess) {
                Ilog.e(TAG, " 已经回调了下载完成");
                return;
            } else {
                isDownloadSuccess = true;
            }

            Ilog.d(TAG, "  onDownloadSuccess: " + item.getUrl());

            // Clearing the global listener here keeps later session events away from a download
            // that is already merging.
            VideoDownloadSessionManager.getInstance().setGlobalDownloadListener(null);

            // The merge runs on the default pool thread rather than the thread that delivered the
            // callback.
            ILThreadPool.DefaultThreadPool.getInstance().submit(() -> {
                /**
                 * 下载成功后视频合成
                 */
                String saveName = LocalProxyUtils.computeMD5(item.getUrl());
                // The segment folder is named by the MD5 of the proxy URL, inside the session
                // manager's cache path.
                String cacheFilePath = VideoDownloadSessionManager.getInstance().getCacheFilePath();
                File file = new File(cacheFilePath, saveName);
                Ilog.i(TAG, " cacheFilePath" + cacheFilePath + " saveName: " + saveName);
                // Only files whose names contain "seg_converter" are treated as segments.
                File[] files = file.listFiles(segmentFile -> {
                    Ilog.i(TAG, "onDownloadSuccess listFiles" + segmentFile);
                    return segmentFile.getName().contains("seg_converter");
                });
                // listFiles returns null when the folder is missing or cannot be read, and this
                // line then throws NullPointerException on the pool thread.
                Objects.requireNonNull(files);
                List<File> videoFileList = Arrays.asList(files);
                // Segments are joined in String.compareTo order of their names, so the names must
                // sort in playback order.
                Collections.sort(videoFileList, (o1, o2) -> o1.getName().compareTo(o2 .getName()));
                Ilog.i(TAG, "onDownloadSuccess videoFileList size " + videoFileList.size());
                if (videoFileList.size() == 0) {
                    Ilog.e(TAG, "未找到合成视频文件");
                    mDownloadListener.error(new Exception("未找到合成视频文件"));
                    return;
                }


                /**
                 * 处理输出文件名删除之前合成的
                 */

                String outFileName = FilePathUtils.generateEventFileName(true, mEventItemInfo.getDeviceId(), mEventItemInfo.getSessionId());
                // The output goes inside the segment folder, and any earlier output is deleted
                // first; the delete result is only logged.
                File concatOutFile = new File(file, outFileName);
                boolean delete = concatOutFile.delete();

                Ilog.i(TAG, "onDownloadSuccess concatOutFile.exists()   " + concatOutFile.exists() +
                        " cacheFilePath.length() > 0 " + (cacheFilePath.length() > 0) + "  concatOutFile.delete(); " + delete);
                String[] concatMP4 = RxFFmpegCommandSupport.concatMP4(videoFileList, file, concatOutFile, true);
                RxFFmpegInvoke.getInstance().runCommand(concatMP4, new RxFFmpegInvoke.IFFmpegListener() {
                    @Override
                    public void onFinish() {
                        Ilog.d(TAG, " concatMP4 onFinish ");
                        // The merged file is copied into DOWNLOAD_PATH under the same name, but
                        // done gets the file in the cache folder, so that path is the one added to
                        // the media store.
                        ILFileUtils.copyFile(concatOutFile.getAbsolutePath(), DOWNLOAD_PATH + concatOutFile.getName());
                        mDownloadListener.done(concatOutFile);
                    }

                    @Override
                    public void onProgress(int progress, long progressTime) {
                        Ilog.d(TAG, " concatMP4  onProgress  progress  " + progress + " progressTime " + progressTime);
                    }

                    @Override
                    public void onCancel() {
                        Ilog.i(TAG, " concatMP4  onCancel  ");
                        // An FFmpeg cancel reaches listeners as a "download cancel." exception,
                        // and the state becomes -1.
                        mDownloadListener.cancel();
                    }

                    @Override
                    public void onError(String message) {
                        Ilog.e(TAG, " concatMP4  onError  " + message);
                        mDownloadListener.error(new Exception(message));
                    }
                });
            });
        }

        @Override
        public void onDownloadSpeed(VideoTaskItem item) {

        }
    }
}
