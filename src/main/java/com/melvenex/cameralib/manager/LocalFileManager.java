/*
 * Holds an in-memory list of the album's files, sorted by startTime ascending, and keeps it in
 * step with the folder. scan lists the folder, builds a LocalFile for each non-empty .jpg or .mp4
 * and swaps in the whole list under the lock; syncLocalData and both doSyncData variants run it on
 * the shared thread pool and report back either on the main thread or through the base class. The
 * path and time lookups add single files on demand, and delete removes both the file and its list
 * entry, then notifies listeners. All access to the list goes through this object's lock, and the
 * list getter hands out a copy.
 */
package com.melvenex.cameralib.manager;

import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.veldevan.comm.request.ImiCallback;
import com.veldevan.comm.util.MediaStoreUtil;
import com.veldevan.common.application.BaseApp;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.common.utils.ILFileNamer;
import com.veldevan.common.utils.ILThreadPool;
import com.melvenex.cameralib.utils.FilePathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The camera's local album: the snapshots (.jpg) and recordings (.mp4) saved under the
 * camera's folder (FilePathUtils.getExternalDir(deviceId), or a custom folder name for pages
 * that keep their own album). {@link #syncLocalData} rescans the folder in the background; the
 * list is kept oldest first. Snapshot and record helpers look a file up by path right after
 * saving it, the SD-card and alarm pages by the start time of a recording.
 */
public class LocalFileManager extends BaseFileLoadManager {

    /** One file of the album. */
    public static class LocalFile {
        public String path;
        public File file;
        public boolean isVideo;
        /** When it was taken, ms (from the file name, else the file's modified time). */
        public long startTime;
        /** Video length in ms; 0 for pictures. */
        public long duration;

        public LocalFile() {
        }

        /**
         * isVideo comes from the extension alone, in any letter case; startTime and duration are
         * filled in by create.
         */
        public LocalFile(File file) {
            this.file = file;
            this.path = file.getAbsolutePath();
            String name = file.getName().toLowerCase();
            this.isVideo = name.endsWith(".mp4");
        }

        @Override
        public boolean equals(Object o) {
            // Identity is the absolute path alone, so list removal and lookups match any LocalFile
            // built for the same file.
            return o instanceof LocalFile && TextUtils.equals(path, ((LocalFile) o).path);
        }

        @Override
        public int hashCode() {
            return path == null ? 0 : path.hashCode();
        }
    }

    /**
     * Optional folder name that replaces the device id; it is also added to the broadcast action,
     * so two albums of one camera notify separately.
     */
    private final String mDirName;
    /**
     * Guarded by this; scan replaces it as a whole and getLocalFile adds to it.
     */
    private final List<LocalFile> mLocalFiles = new ArrayList<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public LocalFileManager(DeviceInfo deviceInfo) {
        this(deviceInfo, null);
    }

    /** {@code dirName} replaces the device id as album folder name when not empty. */
    public LocalFileManager(DeviceInfo deviceInfo, String dirName) {
        super(deviceInfo);
        mDirName = dirName;
    }

    /** The album folder, with a trailing separator. */
    public String getDir() {
        String child = TextUtils.isEmpty(mDirName) ? mDeviceInfo.getDeviceId() : mDirName;
        return FilePathUtils.getExternalDir(child);
    }

    @Override
    public String changedBroadcastAction() {
        // With device id D1 and folder name x the action ends in ".LocalFileManager.D1.x"; without
        // a folder name it ends at the device id.
        return "com.veldevan.camera.LocalFileManager." + mDeviceInfo.getDeviceId()
                + (TextUtils.isEmpty(mDirName) ? "" : "." + mDirName);
    }

    public synchronized List<LocalFile> getLocalFileList() {
        return new ArrayList<>(mLocalFiles);
    }

    /** The album file at {@code path}, read from disk when not listed yet; null when missing. */
    public LocalFile getLocalFile(String path) {
        // The lookup takes the lock twice with the disk read in between, so the metadata read in
        // create runs without holding the lock.
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        synchronized (this) {
            for (LocalFile f : mLocalFiles) {
                if (path.equals(f.path)) {
                    return f;
                }
            }
        }
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        // Unlike scan, this checks neither extension nor size, so a path the caller has just
        // written is listed even where scan would skip it.
        LocalFile localFile = create(file);
        synchronized (this) {
            mLocalFiles.add(localFile);
            sortLocked();
        }
        return localFile;
    }

    /** The recording that starts at {@code time} (ms), or null. */
    public LocalFile getLocalFile(long time) {
        // The name the album gives a video that starts at time; a file matches either by parsed
        // start time or by this name, because startTime falls back to the modified time when the
        // name cannot be parsed.
        String name = ILFileNamer.getInstance().generateName(time, true) + ".mp4";
        synchronized (this) {
            for (LocalFile f : mLocalFiles) {
                if (f.isVideo && (f.startTime == time || name.equals(f.file.getName()))) {
                    return f;
                }
            }
        }
        // Not listed yet, for example just downloaded with no rescan since: the folder is checked
        // directly and the file is listed through the path lookup.
        String dir = getDir();
        if (dir != null) {
            File file = new File(dir + name);
            if (file.exists()) {
                return getLocalFile(file.getAbsolutePath());
            }
        }
        return null;
    }

    /** Rescans the album folder in the background; the callback runs on the main thread. */
    public void syncLocalData(final ImiCallback<Void> callback) {
        ILThreadPool.DefaultThreadPool.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                final boolean ok = scan();
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) {
                            // The list was swapped on the pool thread; the flag and the change
                            // notice are set here, on the main thread.
                            dataSynced = true;
                            notifyDataChanged();
                            if (callback != null) {
                                callback.onSuccess(null);
                            }
                        } else if (callback != null) {
                            // A missing album folder is the only failure; an empty folder succeeds
                            // with an empty list.
                            callback.onFailed(-1, "album folder not available");
                        }
                    }
                });
            }
        });
    }

    @Override
    public void doSyncData() {
        ILThreadPool.DefaultThreadPool.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                // Same scan, but the result goes to the base class's onSyncSucceeded or
                // onSyncFailed, called on the pool thread.
                if (scan()) {
                    onSyncSucceeded();
                } else {
                    onSyncFailed(-1, "album folder not available");
                }
            }
        });
    }

    @Override
    public void doSyncData(ImiCallback<Void> callback) {
        syncLocalData(callback);
    }

    /** Deletes the file and its media-store entry. */
    public boolean delete(LocalFile localFile) {
        if (localFile == null) {
            return false;
        }
        // Counts as deleted when there is no File or it is already gone, so the list entry is
        // still dropped for a file removed outside the app.
        boolean deleted = localFile.file == null || !localFile.file.exists() || localFile.file.delete();
        if (deleted) {
            try {
                MediaStoreUtil.deleteMedia(BaseApp.getContext(), localFile.path);
            } catch (Throwable ignored) {
                // the gallery entry is only a copy; the album itself is the folder
            }
            synchronized (this) {
                mLocalFiles.remove(localFile);
            }
            // Notifies on the calling thread; from deleteList that is a pool thread.
            notifyDataChanged();
        }
        return deleted;
    }

    /** Deletes the files in the background; fails when any of them could not be deleted. */
    public void deleteList(final List<LocalFile> list, final ImiCallback<Void> callback) {
        ILThreadPool.DefaultThreadPool.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                boolean all = true;
                if (list != null) {
                    for (LocalFile f : list) {
                        // &= does not short-circuit, so every file is tried even after one fails.
                        all &= delete(f);
                    }
                }
                final boolean ok = all;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback == null) {
                            return;
                        }
                        if (ok) {
                            callback.onSuccess(null);
                        } else {
                            callback.onFailed(-1, "delete failed");
                        }
                    }
                });
            }
        });
    }

    private boolean scan() {
        String dir = getDir();
        if (dir == null) {
            return false;
        }
        File[] files = new File(dir).listFiles();
        List<LocalFile> found = new ArrayList<>();
        if (files != null) {
            for (File file : files) {
                String name = file.getName().toLowerCase();
                // Only non-empty regular files whose names end in .jpg or .mp4, in any case, are
                // listed; folders, zero-length files and other files are left out.
                if (file.isFile() && file.length() > 0 && (name.endsWith(".jpg") || name.endsWith(".mp4"))) {
                    found.add(create(file));
                }
            }
        }
        // The new list is built outside the lock and swapped in at once, so a reader never sees a
        // half-filled list.
        synchronized (this) {
            mLocalFiles.clear();
            mLocalFiles.addAll(found);
            sortLocked();
        }
        return true;
    }

    private void sortLocked() {
        // Oldest first; Collections.sort is stable, so files with equal startTime keep the order
        // in which they were listed.
        Collections.sort(mLocalFiles, (a, b) -> Long.compare(a.startTime, b.startTime));
    }

    private static LocalFile create(File file) {
        LocalFile localFile = new LocalFile(file);
        // A time of 0 or less from the file name counts as none, and the file's modified time is
        // used instead.
        long time = ILFileNamer.getInstance().getTime(file.getName(), localFile.isVideo);
        localFile.startTime = time > 0 ? time : file.lastModified();
        if (localFile.isVideo) {
            localFile.duration = readDuration(localFile.path);
        }
        return localFile;
    }

    private static long readDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String d = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The duration is a string of milliseconds; a missing key gives 0, and an unreadable
            // file or a value that is not a number (a RuntimeException, NumberFormatException
            // among them) also gives 0.
            return d == null ? 0 : Long.parseLong(d);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            // A failure in release is ignored, so it never replaces the duration already returned.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
