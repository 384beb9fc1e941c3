/*
 * Keeps a map from recording start time to its DownloadItem, in insertion order, and runs at most
 * one download at a time. addDownload adds an entry, or sets a failed one back to waiting, and
 * calls next, which starts the first WAITING entry unless mCurrent is set. The download callbacks
 * update the entry's status and progress, post listener calls to the main thread, then clear
 * mCurrent and call next, so the queue drains itself. deleteDownload removes entries; a download
 * still running finds its entry gone when it finishes and deletes its own file. The page reads
 * state through getDownloadStatus or getDownloadList.
 */
package com.melvenex.cameralib.manager;

import android.os.Handler;
import android.os.Looper;

import com.veldevan.comm.util.MediaStoreUtil;
import com.veldevan.common.application.BaseApp;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.iotplan.telvelia.iot.impl.TelveLiaDownloadVideoFileManger;
import com.melvenex.cameralib.model.TimeItem;
import com.melvenex.cameralib.utils.FilePathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Downloads recordings of a camera's SD card into its local album, one at a time in the order
 * they were added. Each recording is fetched by its device file name through the LinkVisual file
 * URL (TelveLiaDownloadVideoFileManger) and saved under the album folder with the name the album
 * uses for a video starting at that time. The SD-card hour page shows each item's state
 * (getDownloadStatus) and listens for progress, success and failure; callbacks run on the main
 * thread.
 */
public class DownloadSdCardFileManager {

    /**
     * Status goes from WAITING to DOWNLOADING, then to SUCCESS or FAILED; only a FAILED item goes
     * back to WAITING, through addDownload.
     */
    public static final int STATUS_WAITING = 0;
    public static final int STATUS_DOWNLOADING = 1;
    public static final int STATUS_SUCCESS = 2;
    public static final int STATUS_FAILED = 3;

    /** A recording in the download queue. */
    public static class DownloadItem {
        public TimeItem timeItem;
        public int status = STATUS_WAITING;
        /**
         * Percent from 0 to 100, set by the download callback; 100 after success.
         */
        public int progress;
        /**
         * Where the file is written, set when the download starts; null when there is no album
         * folder.
         */
        public String localPath;

        DownloadItem(TimeItem timeItem) {
            this.timeItem = timeItem;
        }
    }

    public interface OnDownloadListener {
        void onDownloadFailed(DownloadItem downloadItem, String objectKey, int errorCode, String errorMessage);

        void onDownloadSuccess(DownloadItem downloadItem, String localFilePath);

        void onDownloading(DownloadItem downloadItem, String localPath, int progress);
    }

    private final DeviceInfo mDeviceInfo;
    /**
     * Keyed by TimeItem.startTime, so two recordings with the same start share one entry;
     * LinkedHashMap keeps the order of first adding, which is the download order.
     */
    private final Map<Long, DownloadItem> mItems = new LinkedHashMap<>();
    /**
     * Listener calls are posted here, so pages get them on the main thread even though the
     * callbacks that set the fields run elsewhere.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnDownloadListener mListener;
    /**
     * The entry being downloaded, or null; while it is set, next starts nothing.
     */
    private DownloadItem mCurrent;

    public DownloadSdCardFileManager(DeviceInfo deviceInfo) {
        mDeviceInfo = deviceInfo;
    }

    public void setOnDownloadListener(OnDownloadListener listener) {
        mListener = listener;
    }

    /** The queue entry of {@code timeItem}, or null when it was never added. */
    public synchronized DownloadItem getDownloadStatus(TimeItem timeItem) {
        return timeItem == null ? null : mItems.get(timeItem.startTime);
    }

    /** Queues a recording (again, if it failed before). */
    public synchronized void addDownload(TimeItem timeItem) {
        if (timeItem == null) {
            return;
        }
        // An entry that is waiting, downloading or already downloaded is left as it is; adding it
        // again only calls next.
        DownloadItem item = mItems.get(timeItem.startTime);
        if (item == null) {
            item = new DownloadItem(timeItem);
            mItems.put(timeItem.startTime, item);
        } else if (item.status == STATUS_FAILED) {
            item.status = STATUS_WAITING;
            item.progress = 0;
        }
        next();
    }

    /**
     * Takes no lock itself; each item is added under the lock in turn, so the first download may
     * start before the later items are queued.
     */
    public void addDownload(List<TimeItem> timeItems) {
        if (timeItems != null) {
            for (TimeItem t : timeItems) {
                addDownload(t);
            }
        }
    }

    /** Drops the recordings from the queue and deletes what was downloaded of them. */
    public synchronized void deleteDownload(List<TimeItem> timeItems) {
        if (timeItems == null) {
            return;
        }
        for (TimeItem t : timeItems) {
            DownloadItem item = mItems.remove(t.startTime);
            // The running entry's file is not deleted here; its done callback finds the entry
            // missing and deletes the file then.
            if (item != null && item.localPath != null && item != mCurrent) {
                new File(item.localPath).delete();
            }
        }
    }

    public synchronized List<DownloadItem> getDownloadList() {
        // A copy of the list of entries; the DownloadItem objects themselves are shared and keep
        // changing while downloads run.
        return new ArrayList<>(mItems.values());
    }

    private synchronized void next() {
        if (mCurrent != null) {
            return;
        }
        // Scans from the oldest entry, so a failed item that is added again keeps its first place
        // in the order.
        Iterator<DownloadItem> it = mItems.values().iterator();
        while (it.hasNext()) {
            DownloadItem item = it.next();
            if (item.status == STATUS_WAITING) {
                start(item);
                return;
            }
        }
    }

    private void start(final DownloadItem item) {
        // mCurrent is set before the checks below; finishFailed clears it and calls next, so a
        // start that fails moves on to the following entry.
        mCurrent = item;
        item.status = STATUS_DOWNLOADING;
        final String dir = FilePathUtils.getExternalDir(mDeviceInfo.getDeviceId());
        final String name = FilePathUtils.generateFileName(item.timeItem.startTime, true);
        // The path is known before the download begins, so progress callbacks can report it.
        item.localPath = dir == null ? null : dir + name;
        // Fails with code -1 when there is no album folder or the recording has no device file
        // name to fetch.
        if (dir == null || item.timeItem.fileName == null) {
            finishFailed(item, -1, "no album folder or file name");
            return;
        }
        TelveLiaDownloadVideoFileManger.getInstance().start(mDeviceInfo.getDeviceId(), item.timeItem.fileName,
                dir, name, new com.veldevan.sdk.upgrade.OnDownloadListener() {
                    @Override
                    public void start() {
                    }

                    @Override
                    public void downloading(int max, int progress) {
                        // Computed in long so that progress * 100 cannot overflow int: progress
                        // 30,000,000 of max 40,000,000 gives 3,000,000,000, too large for int, but
                        // 75 here; a max of 0 or less gives 0.
                        final int percent = max > 0 ? (int) (progress * 100L / max) : 0;
                        item.progress = percent;
                        // percent is a final local, so each posted call reports the value of its
                        // own callback rather than whatever item.progress holds by then.
                        mHandler.post(() -> {
                            if (mListener != null) {
                                mListener.onDownloading(item, item.localPath, percent);
                            }
                        });
                    }

                    @Override
                    public void done(File file) {
                        // Falls back to the planned path when the callback gives no File.
                        String path = file != null ? file.getAbsolutePath() : item.localPath;
                        synchronized (DownloadSdCardFileManager.this) {
                            // The entry was removed by deleteDownload, or replaced by a new one
                            // with the same start time, while it downloaded: the file is deleted,
                            // the listener is not told, and the queue moves on.
                            if (mItems.get(item.timeItem.startTime) != item) {
                                if (path != null) {
                                    new File(path).delete();
                                }
                                mCurrent = null;
                                next();
                                return;
                            }
                        }
                        item.localPath = path;
                        item.status = STATUS_SUCCESS;
                        item.progress = 100;
                        // Adds a media-store entry for the file under the device id.
                        MediaStoreUtil.insertVideo(BaseApp.getContext(), path, mDeviceInfo.getDeviceId(), name);
                        mHandler.post(() -> {
                            if (mListener != null) {
                                mListener.onDownloadSuccess(item, path);
                            }
                        });
                        // The success notice is posted before next starts another download, and
                        // both go through the same Handler, so the listener sees success before
                        // the next download's progress.
                        synchronized (DownloadSdCardFileManager.this) {
                            mCurrent = null;
                            next();
                        }
                    }

                    @Override
                    public void cancel() {
                        // A cancel counts as a failure with code -2, so addDownload can queue it
                        // again.
                        finishFailed(item, -2, "cancelled");
                    }

                    @Override
                    public void error(Exception e) {
                        finishFailed(item, -1, String.valueOf(e));
                    }
                });
    }

    /**
     * Shared end of every failure: marks the entry FAILED, tells the listener with the device file
     * name as objectKey, then advances the queue. progress and localPath are left as they are;
     * addDownload resets progress when it sets the entry back to waiting.
     */
    private void finishFailed(final DownloadItem item, final int code, final String message) {
        item.status = STATUS_FAILED;
        mHandler.post(() -> {
            if (mListener != null) {
                mListener.onDownloadFailed(item, item.timeItem.fileName, code, message);
            }
        });
        synchronized (this) {
            mCurrent = null;
            next();
        }
    }
}
