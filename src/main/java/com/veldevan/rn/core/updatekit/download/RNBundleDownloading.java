/*
 * Downloads a bundle over OkHttp into a directory and reports progress through an
 * RNBundleDownloadListener. createDownloadInfo first requests the URL to learn its length and
 * builds the RxDownloadInfo that the constructor takes. startDownload then streams the body into a
 * .tmp file and renames it to the final name only after the whole body is written, while
 * stopDownloaded cancels the running call from another thread. startDownload blocks on the
 * network. Loop progress is posted to the main thread, and the other callbacks run on the calling
 * thread.
 */
package com.veldevan.rn.core.updatekit.download;

import com.veldevan.comm.threadpool.ThreadPool;
import com.veldevan.link.sdk.download.rxdownload.RxDownloadInfo;
import com.fentaria.loglib.Ilog;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RNBundleDownloading {
    private final String TAG = "RNBundleDownloading";
    private final RxDownloadInfo mDownloadInfo;
    private final OkHttpClient mHttpClient;
    private final String mFilePath;
    private boolean isRunning = false;
    private Call mCall;

    public RNBundleDownloading(String newBundlePath,
                               OkHttpClient httpClient,
                               RxDownloadInfo info) {
        mFilePath = newBundlePath;
        mHttpClient = httpClient;
        mDownloadInfo = info;
    }

    public static RxDownloadInfo createDownloadInfo(String fileName, String downloadUrl, OkHttpClient httpClient) {
        long contentLength = getContentLength(httpClient, downloadUrl);
        RxDownloadInfo downloadInfo = new RxDownloadInfo(downloadUrl);
        downloadInfo.setFileName(fileName);
        downloadInfo.setFileTotal(contentLength);
        return downloadInfo;
    }


    /**
     * Issues a full GET and reads only the declared body length. It returns -1 when the request
     * throws or fails, or when the length is unknown or zero.
     */
    private static long getContentLength(OkHttpClient httpClient, String downloadUrl) {
        Request request = new Request.Builder()
                .url(downloadUrl)
                .build();

        try {
            Response response = httpClient.newCall(request).execute();

            if (response != null && response.isSuccessful()) {
                long contentLength = response.body().contentLength();
                response.close();
                // Zero is folded into -1, so callers see one unknown value. For example, a body of
                // unknown length also reports -1.
                return contentLength == 0 ? -1 : contentLength;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
    }


    /**
     * If the target file already exists, it reports done without any request, so any file with
     * that name counts as complete. A non-2xx code goes to onDownloadError, and any IO failure
     * while executing, reading, writing or renaming propagates as IOException.
     */
    public void startDownload(RNBundleDownloadListener downloadListener) throws IOException {
        isRunning = true;

        String downloadUrl = mDownloadInfo.getDownloadUrl();
        long fileProgress = mDownloadInfo.getFileProgress();
        long fileTotal = mDownloadInfo.getFileTotal();
        File file = new File(mFilePath, mDownloadInfo.getFileName());
        // Because the copy goes to a .tmp sibling, the final name appears only after a full copy,
        // which is what the exists check relies on.
        File tmpFile = new File(mFilePath, mDownloadInfo.getFileName() + ".tmp");

        Ilog.i(TAG, "subscribe fileProgress " + fileProgress
                + " fileTotal " + fileTotal + "    this.mFilePath " + mFilePath + " exists " + file.exists());
        downloadListener.onDownloading(mDownloadInfo);

        if (file.exists()) {
            downloadListener.onDownloadDone(mDownloadInfo);
            return;
        }

        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        Request request = new Request.Builder()
                .url(downloadUrl)
                .build();

        // The call is kept in a field so stopDownloaded can cancel it. Cancelling makes execute or
        // the body read throw IOException out of this method.
        mCall = mHttpClient.newCall(request);
        Response response = mCall.execute();
        if (!response.isSuccessful()) {
            response.close();
            downloadListener.onDownloadError("download error, code " + response.code());
            return;
        }

        try {
            inputStream = response.body().byteStream();
            // With append set to false, a leftover temp file from an earlier attempt is
            // overwritten from the start.
            fileOutputStream = new FileOutputStream(tmpFile, false);
            byte[] buffer = new byte[2048];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, len);
                fileProgress += len;
                mDownloadInfo.setFileProgress(fileProgress);
                // Each chunk of up to 2048 bytes posts one callback with the same mutable
                // mDownloadInfo, so a listener may see progress newer than the chunk that queued
                // it.
                ThreadPool.MainThreadHandler.getInstance().post(() ->
                        downloadListener.onDownloading(mDownloadInfo));
            }
            fileOutputStream.flush();
        } finally {
            closeAll(inputStream, fileOutputStream);
        }
        // When the rename fails, the temp file remains and the caller gets an IOException instead
        // of onDownloadDone.
        if (!tmpFile.renameTo(file)) {
            throw new IOException("Failed to move downloaded bundle to " + file.getAbsolutePath());
        }
        downloadListener.onDownloadDone(mDownloadInfo);
    }

    /**
     * Closes each non-null stream, logging and swallowing close errors so that one failure does
     * not keep the rest open.
     */
    private void closeAll(Closeable... c) {
        if (c == null) return;
        for (Closeable closeable : c) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Locks on the class object, so all instances share one lock. It clears isRunning and cancels
     * the call only if one has been created and is not already cancelled.
     */
    public void stopDownloaded() {
        synchronized (RNBundleDownloading.class) {
            isRunning = false;
            if (mCall != null && !mCall.isCanceled()) mCall.cancel();
        }
    }
}
