/*
 * Each download starts a new thread running fullDownload. That method connects, streams the body
 * to a file, and posts start, throttled progress and one terminal callback through a main-looper
 * Handler. cancel sets a flag that the copy loop polls.
 */
package com.veldevan.sdk.upgrade;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads over HttpURLConnection on a worker thread into downloadPath (the app's external cache
 * when empty); callbacks are posted to the main thread.
 */
public class HttpDownloadManager implements IDownloadManager {

    private final Context mContext;
    private final String mDownloadPath;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * volatile so the worker thread sees a cancel set from the main thread.
     */
    private volatile boolean mCanceled;
    private Thread mThread;

    public HttpDownloadManager(Context context, String downloadPath) {
        mContext = context.getApplicationContext();
        mDownloadPath = downloadPath;
    }

    @Override
    public void download(String url, String fileName, OnDownloadListener listener) {
        // Cleared before the thread starts, so an earlier cancel doesn't stop this download.
        mCanceled = false;
        mThread = new Thread(() -> fullDownload(url, fileName, listener), "HttpDownloadManager");
        mThread.start();
    }

    private File targetDir() {
        if (mDownloadPath != null && !mDownloadPath.isEmpty()) {
            return new File(mDownloadPath);
        }
        File dir = mContext.getExternalCacheDir();
        // getExternalCacheDir returns null when external storage isn't available, so the internal
        // cache is the last fallback.
        return dir != null ? dir : mContext.getCacheDir();
    }

    private void fullDownload(String url, String fileName, OnDownloadListener listener) {
        mMainHandler.post(listener::start);
        HttpURLConnection connection = null;
        File dir = targetDir();
        dir.mkdirs();
        File file = new File(dir, fileName);
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(30_000);
            connection.setReadTimeout(30_000);
            connection.connect();
            // Only 200 counts as success; any other code, including other 2xx codes, goes to the
            // error callback.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            int max = connection.getContentLength();
            try (InputStream in = connection.getInputStream(); FileOutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int progress = 0;
                int len;
                int lastPercent = -1;
                while ((len = in.read(buffer)) != -1) {
                    // Polled once per 8 KB chunk, before writing. A cancel skips done, and finally
                    // still disconnects.
                    if (mCanceled) {
                        mMainHandler.post(listener::cancel);
                        return;
                    }
                    out.write(buffer, 0, len);
                    progress += len;
                    // The long multiply avoids int overflow past about 21 MB. For example, with
                    // max 1,000,000 a post goes out about every 10,000 bytes, at most 101 in all.
                    // With max ≤ 0 the percent stays -1, equal to the start value, so no progress
                    // is posted.
                    int percent = max > 0 ? (int) (progress * 100L / max) : -1;
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        // Copied into a final local for the lambda, since progress keeps changing.
                        final int p = progress;
                        mMainHandler.post(() -> listener.downloading(max, p));
                    }
                }
            }
            mMainHandler.post(() -> listener.done(file));
        } catch (Exception e) {
            // Every failure, from a malformed URL to a write error, arrives here once and is
            // posted as error.
            mMainHandler.post(() -> listener.error(e));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    public void cancel() {
        mCanceled = true;
    }
}
