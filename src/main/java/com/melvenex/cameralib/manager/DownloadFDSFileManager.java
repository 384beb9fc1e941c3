/*
 * Queues alarm items and downloads their videos strictly one at a time. addDownload appends an
 * item and calls next, which starts the head of the queue only when nothing is running. Every
 * listener outcome (done, cancel, error) calls finish, which removes the head, clears the running
 * flag and calls next again, so the queue drains itself. The head stays in the queue while it
 * downloads, so isDownloading is true for the running item as well as the waiting ones. On success
 * the file gets a media-store entry and is listed by the camera's LocalFileManager.
 */
package com.melvenex.cameralib.manager;

import android.text.TextUtils;
import android.util.Log;

import com.veldevan.comm.util.MediaStoreUtil;
import com.veldevan.common.application.BaseApp;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.iotplan.telvelia.iot.impl.TelveLiaDownloadVideoFileManger;
import com.veldevan.sdk.upgrade.OnDownloadListener;
import com.melvenex.cameralib.ui.alarm.bean.AlarmItem;
import com.melvenex.cameralib.utils.FilePathUtils;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Downloads alarm videos that the cloud keeps (FDS: the cloud file store) into the camera's local
 * album, one after the other: each alarm's video URL is saved under the album name of a video
 * starting at the alarm time, so the local video player finds it by that time afterwards. Alarms
 * without a video URL are skipped.
 */
public class DownloadFDSFileManager {

    private static final String TAG = "DownloadFDSFileManager";

    private final DeviceInfo mDeviceInfo;
    /**
     * Guarded by this object's lock; the head is the item being downloaded while mRunning is set.
     */
    private final Deque<AlarmItem> mQueue = new ArrayDeque<>();
    /**
     * True from the start of a download until finish; it keeps next from starting a second
     * download.
     */
    private boolean mRunning;

    public DownloadFDSFileManager(DeviceInfo deviceInfo) {
        mDeviceInfo = deviceInfo;
    }

    public synchronized void addDownload(AlarmItem item) {
        // Items without a video URL are ignored, and so are items already queued, judged by
        // AlarmItem.equals, so adding the same alarm twice downloads it once.
        if (item == null || TextUtils.isEmpty(item.videoUrl) || mQueue.contains(item)) {
            return;
        }
        mQueue.add(item);
        next();
    }

    public synchronized boolean isDownloading(AlarmItem item) {
        return mQueue.contains(item);
    }

    private synchronized void next() {
        if (mRunning || mQueue.isEmpty()) {
            return;
        }
        // peek, not poll: the item stays at the head until finish removes it.
        final AlarmItem item = mQueue.peek();
        final String dir = FilePathUtils.getExternalDir(mDeviceInfo.getDeviceId());
        final String name = FilePathUtils.generateFileName(item.time, true);
        // Without an album folder the item is dropped and next runs again at once, so the queue is
        // walked until an item can start or the queue is empty.
        if (dir == null) {
            mQueue.poll();
            next();
            return;
        }
        mRunning = true;
        TelveLiaDownloadVideoFileManger.getInstance().download(dir, name, item.videoUrl, new OnDownloadListener() {
            @Override
            public void start() {
            }

            @Override
            public void downloading(int max, int progress) {
            }

            @Override
            public void done(File file) {
                // When the listener gives no File, the path is rebuilt from the folder plus the
                // file name.
                String path = file != null ? file.getAbsolutePath() : dir + name;
                MediaStoreUtil.insertVideo(BaseApp.getContext(), path, mDeviceInfo.getDeviceId(), name);
                // Looking the path up adds the new file to the album list now, without waiting for
                // a rescan.
                CameraManagerSDK.getLocalFileManager(mDeviceInfo).getLocalFile(path);
                finish();
            }

            @Override
            public void cancel() {
                finish();
            }

            @Override
            public void error(Exception e) {
                Log.w(TAG, "alarm video download failed: " + e);
                finish();
            }
        });
    }

    /**
     * Every listener outcome ends here; poll drops the finished head before next looks at the new
     * one.
     */
    private synchronized void finish() {
        mQueue.poll();
        mRunning = false;
        next();
    }
}
