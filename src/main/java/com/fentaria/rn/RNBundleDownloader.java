/*
 * Downloads a React Native bundle over OkHttp into a directory and checks it against an expected
 * MD5 held in an RNDownloadInfo. createDownloadInfo first asks the server for the length through
 * fetchContentLength and builds that info. startDownload then streams the body into a ".tmp" part
 * file, renames it onto the final name and verifies it, telling a DownloadCallback about progress,
 * success, failure or cancellation. cancelDownload clears isDownloading and cancels the shared
 * currentCall, and startDownload's catch block reads that flag to tell a cancel from an error. The
 * request runs blocking on the caller's thread, while progress updates are posted to the main
 * thread.
 */
package com.fentaria.rn;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.veldevan.common.utils.ILThreadPool;
import com.veldevan.rn.core.updatekit.bean.RNDownloadInfo;
import com.veldevan.rn.core.utils.MD5Utils;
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

public class RNBundleDownloader {

  public static final String TAG = "RNBundleDownloading";

  public final String filePath;
  public final OkHttpClient httpClient;
  public final RNDownloadInfo downloadInfo;
  /**
   * Volatile because cancelDownload may clear it from another thread while startDownload is
   * blocked in the request or the read loop.
   */
  public volatile boolean isDownloading = false;

  /**
   * Set by startDownload before the request runs, so cancelDownload has a call to abort.
   */
  public Call currentCall;

  public RNBundleDownloader(final String filePath,
                            final OkHttpClient httpClient,
                            final RNDownloadInfo downloadInfo) {
    this.filePath = filePath;
    this.httpClient = httpClient;
    this.downloadInfo = downloadInfo;
  }

  public static long fetchContentLength(OkHttpClient okHttpClient, String getUrl) throws IOException {
    Request request = new Request.Builder().url(getUrl).build();
    Call call = okHttpClient.newCall(request);
    Response response = call.execute();
    if (response.isSuccessful() && response.body() != null) {
      long length = response.body().contentLength();
      response.close();
      // A zero length becomes -1, the same as an unknown length, so startDownload later takes the
      // total from the download response instead.
      return length != 0 ? length : -1;
    } else {
      Ilog.e(TAG, "getContentLength error " + response);
    }
    return -1;
  }

  public void startDownload(DownloadCallback callback) throws IOException {
    isDownloading = true;
    String downloadUrl = downloadInfo.getDownloadUrl();
    long fileProgress = downloadInfo.getFileProgress();
    long fileTotal = downloadInfo.getFileTotal();
    File tempFile = new File(filePath, downloadInfo.getFileName());
    Ilog.i(TAG, "subscribe" + " fileProgress " + fileProgress + " fileTotal " + fileTotal
        + "    this.mFilePath " + filePath + " exists " + tempFile.exists());
    callback.onDownloadProgress(downloadInfo);
    // If the final file already exists and matches, success is reported and no request is made; a
    // mismatching file has been deleted, so the download goes ahead.
    if (verifyFile(tempFile,callback)) {
      return;
    }
    Request request = new Request.Builder().url(downloadUrl).build();
    currentCall = httpClient.newCall(request);
    InputStream is = null;
    FileOutputStream fos = null;
    try {
      Response response = currentCall.execute();
      Ilog.d(TAG, "rn download successful " + response.isSuccessful());
      if (!response.isSuccessful()) {
        response.close();
        callback.onDownloadFailed("download error, code " + response.code());
        return;
      }

      is = response.body().byteStream();
      // The total is only filled in when it is still unknown, for example the -1 that
      // fetchContentLength gives for a zero or missing length.
      if (fileTotal < 0) {
        long totalLen = response.body().contentLength();
        Ilog.d(TAG, "rn download totalLen " + totalLen);
        downloadInfo.setFileTotal(totalLen);
      }
      File partFile = new File(filePath, downloadInfo.getFileName() + ".tmp");
      fos = new FileOutputStream(partFile, false);
      // the part file is written from its start, so the progress counts from zero too
      fileProgress = 0;
      byte[] buf = new byte[2048];
      int len = 0;
      // Each 2048-byte chunk posts one progress task, but notifyProgress reads downloadInfo when
      // it runs, so it shows the latest progress rather than that chunk's count.
      while ((len = is.read(buf)) != -1) {
        fos.write(buf, 0, len);
        fileProgress += len;
        downloadInfo.setFileProgress(fileProgress);
        ILThreadPool.MainThreadHandler.getInstance().post(() -> notifyProgress(callback));
      }
      fos.flush();
      fos.close();
      // The final name only gets the data after the part file is complete and closed, so an
      // interrupted download leaves just the ".tmp" file behind.
      partFile.renameTo(tempFile);
    } catch (Exception e) {
      e.printStackTrace();
      // a call aborted by cancelDownload fails too: it is told as a cancel, any other error as a failure
      if (isDownloading) {
        callback.onDownloadFailed(e.toString());
      } else {
        callback.onDownloadCancelled();
      }
      return;
    } finally {
      closeQuietly(is, fos);
    }

    // verifyFile returns false for a missing file, so a rename that did not happen is also
    // reported as a verify failure.
    if (!verifyFile(tempFile,callback)){
      Ilog.e(TAG, "download error ,file verify fail, fileProgress " + fileProgress + ", fileTotal " + fileTotal);
      callback.onDownloadFailed("file verify fail");
    }

  }

  /**
   * Sends a full GET just to read the length, which is -1 if that request fails or the length is
   * unknown or zero.
   */
  public static RNDownloadInfo createDownloadInfo(@NonNull String fileName,
                                                  @Nullable String md5,
                                                  @NonNull String getUrl,
                                                  @NonNull OkHttpClient client) throws IOException {
    long length = fetchContentLength(client,getUrl);
    RNDownloadInfo downInfo = new RNDownloadInfo(getUrl);
    downInfo.setFileName(fileName);
    downInfo.setFileTotal(length);
    downInfo.setFileMD5(md5);
    return downInfo;
  }

  private void notifyProgress(DownloadCallback callback) {
    callback.onDownloadProgress(downloadInfo);
  }

  // Reports success if the file exists and no MD5 is expected or it matches; a mismatching file is deleted.
  public final boolean verifyFile(File tempFile, DownloadCallback callback) {
    if (tempFile.exists()) {
      // The elapsed time is logged only on a mismatch and covers just the MD5 computation; the
      // comparison ignores case.
      long curTime = System.currentTimeMillis();
      String md5 = downloadInfo.getFileMD5();
      if (TextUtils.isEmpty(md5)){
        callback.onDownloadSuccess(downloadInfo);
        Ilog.w(TAG,"verifyFileMD5fila,[ md5 null] ");
        return true;
      }else if (md5.equalsIgnoreCase(MD5Utils.md5sum(tempFile.getAbsolutePath()))) {
        Ilog.i(TAG, "startDownload zip file Temp exists, md5 success." );
        callback.onDownloadSuccess(downloadInfo);
        return true;
      } else {
        Ilog.i(TAG, "  verifyFileMD5 fail, delete local file : " + tempFile.delete() +
            " totalTime:" + (System.currentTimeMillis() - curTime));
      }
    }
    return false;
  }


  /**
   * Null entries are skipped, so streams that startDownload never opened can be passed; close
   * errors are only printed.
   */
  public final void closeQuietly(Closeable... closeables) {
    if (closeables == null)
      return;
    for (Closeable closeable : closeables) {
      if (closeable != null) {
        try {
          closeable.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }

  public void cancelDownload() {
    synchronized (RNBundleDownloader.class) {
      isDownloading = false;
      // A call that is already cancelled is left alone, so calling this twice cancels it only
      // once.
      if (currentCall != null && !currentCall.isCanceled()) {
        currentCall.cancel();
      }
    }
  }
}
