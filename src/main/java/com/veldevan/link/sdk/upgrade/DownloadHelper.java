/*
 * Builds a one-shot downloader that checks its inputs, streams an HTTP body into a temporary file
 * beside the target and renames it into place when the body ends. Configuration lives in the
 * Builder, and start() reads it through the shared builder reference, so the Builder should not be
 * changed while a download runs. Progress, failure, success and an already-present file are all
 * reported through OnDownloadProgressListener, on the thread that called start(). cancel() may be
 * called from another thread and takes effect at the next read chunk.
 */
package com.veldevan.link.sdk.upgrade;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file over HTTP into a folder, reporting progress; a file already there is
 * reported at once instead. start() runs the download on the calling thread.
 */
public class DownloadHelper {

    private static final String TAG = "DownloadHelper";

    public enum FileType {
        APK, NORMAL
    }

    public enum DOWNLOAD_STATUS {
        DOWNLOADING, EXISTS, FAILED, CANCELLED
    }

    public interface OnDownloadProgressListener {
        void fileAlreadyExits(File file);

        void onFail();

        void onProgress(int progress, int total);

        void onSuccess(File file);
    }

    private final Builder builder;
    /**
     * Written by cancel() and read by the loop in start(), possibly on different threads, hence
     * volatile. Nothing clears it, so once cancel() has been called, any later start() on the same
     * instance stops at its first chunk with CANCELLED.
     */
    private volatile boolean cancelled;

    private DownloadHelper(Builder builder) {
        this.builder = builder;
    }

    /**
     * Only raises the flag; the loop notices it after its next read returns, so a blocked read
     * delays the stop by up to the read timeout.
     */
    public void cancel() {
        cancelled = true;
    }

    /**
     * Returns DOWNLOADING once the transfer has begun (success or failure then go to the
     * listener), EXISTS for a file already present, FAILED when it could not begin.
     */
    public DOWNLOAD_STATUS start() {
        OnDownloadProgressListener listener = builder.listener;
        // All three values are needed; a missing one fails before anything touches the disk or the
        // network.
        if (TextUtils.isEmpty(builder.downloadUrl) || TextUtils.isEmpty(builder.fileSavePath)
                || TextUtils.isEmpty(builder.fileSaveName)) {
            if (listener != null) listener.onFail();
            return DOWNLOAD_STATUS.FAILED;
        }
        File dir = new File(builder.fileSavePath);
        // exists() is checked first because mkdirs() returns false for a folder that is already
        // there, which would otherwise look like a failure.
        if (!dir.exists() && !dir.mkdirs()) {
            if (listener != null) listener.onFail();
            return DOWNLOAD_STATUS.FAILED;
        }
        File target = new File(dir, builder.fileSaveName);
        // A zero-length file counts as absent and is downloaded again, so an empty leftover never
        // satisfies the check.
        if (target.exists() && target.length() > 0) {
            if (listener != null) listener.fileAlreadyExits(target);
            return DOWNLOAD_STATUS.EXISTS;
        }
        HttpURLConnection connection;
        try {
            connection = (HttpURLConnection) new URL(builder.downloadUrl).openConnection();
            // 15 s to connect and 30 s between bytes; an expired timeout arrives as an IOException
            // and ends in onFail.
            connection.setConnectTimeout(15_000);
            connection.setReadTimeout(30_000);
            connection.connect();
            // Integer division keeps only the first digit, so 200 and 206 pass while 304 (3) or
            // 404 (4) fail.
            if (connection.getResponseCode() / 100 != 2) {
                Log.e(TAG, "http " + connection.getResponseCode() + " for " + builder.downloadUrl);
                connection.disconnect();
                if (listener != null) listener.onFail();
                return DOWNLOAD_STATUS.FAILED;
            }
        } catch (IOException e) {
            Log.e(TAG, "connect failed: " + e);
            if (listener != null) listener.onFail();
            return DOWNLOAD_STATUS.FAILED;
        }
        // Bytes go to name + ".tmp" first, so the target name only ever holds a completed file and
        // the EXISTS check above never sees a partial one.
        File temp = new File(dir, builder.fileSaveName + ".tmp");
        // -1 when the server sends no length; see the progress call below.
        int total = connection.getContentLength();
        try (InputStream in = connection.getInputStream(); FileOutputStream out = new FileOutputStream(temp)) {
            byte[] buffer = new byte[8192];
            int done = 0;
            int n;
            // read() returns -1 at end of stream, which is the only normal way out of the loop.
            while ((n = in.read(buffer)) != -1) {
                // The stream is closed before the partial temp file is deleted; try-with-resources
                // closes it again on return, which FileOutputStream tolerates.
                if (cancelled) {
                    out.close();
                    temp.delete();
                    return DOWNLOAD_STATUS.CANCELLED;
                }
                out.write(buffer, 0, n);
                done += n;
                // With no usable length, total is reported as equal to done, e.g. 16384 of 16384,
                // so progress reads 100% throughout instead of dividing by -1.
                if (listener != null) listener.onProgress(done, total > 0 ? total : done);
            }
        } catch (IOException e) {
            Log.e(TAG, "download failed: " + e);
            temp.delete();
            if (listener != null) listener.onFail();
            // Returns DOWNLOADING here too, matching the contract above: the failure has already
            // gone to the listener.
            return DOWNLOAD_STATUS.DOWNLOADING;
        } finally {
            // Runs on every exit from the try, including the cancel return, so the connection is
            // always released.
            connection.disconnect();
        }
        // Only a successful rename makes the file visible under its final name; if it fails, the
        // finished temp file stays on disk.
        if (!temp.renameTo(target)) {
            if (listener != null) listener.onFail();
            return DOWNLOAD_STATUS.DOWNLOADING;
        }
        if (listener != null) listener.onSuccess(target);
        return DOWNLOAD_STATUS.DOWNLOADING;
    }

    /**
     * Collects settings for build(); setters return this for chaining, and every field left unset
     * stays null, false or, for fileType, NORMAL.
     */
    public static class Builder {
        private final Context context;
        private String title;
        private String description;
        private String downloadUrl;
        private String fileSaveName;
        private String fileSavePath;
        private boolean notifyVisible;
        private boolean apkInstallHint;
        private FileType fileType = FileType.NORMAL;
        private OnDownloadProgressListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder description(String description) {
            this.description = description;
            return this;
        }

        public Builder downloadUrl(String downloadUrl) {
            this.downloadUrl = downloadUrl;
            return this;
        }

        public Builder fileSaveName(String fileSaveName) {
            this.fileSaveName = fileSaveName;
            return this;
        }

        public Builder fileSavePath(String fileSavePath) {
            this.fileSavePath = fileSavePath;
            return this;
        }

        public Builder notifyVisible(boolean notifyVisible) {
            this.notifyVisible = notifyVisible;
            return this;
        }

        public Builder fileType(FileType fileType) {
            this.fileType = fileType;
            return this;
        }

        public Builder apkInstallHint(boolean apkInstallHint) {
            this.apkInstallHint = apkInstallHint;
            return this;
        }

        public Builder onProgressListener(OnDownloadProgressListener listener) {
            this.listener = listener;
            return this;
        }

        public DownloadHelper build() {
            return new DownloadHelper(this);
        }
    }
}
