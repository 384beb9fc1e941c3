/*
 * Runs one download when subscribed. It emits the info first, then either completes at once if the
 * file already has the full size, or requests the remaining bytes with a Range header and writes
 * them to the file. The updated info is emitted after every chunk. The call is registered in the
 * shared map while it runs, so it can be cancelled from outside, and removed on success or on a
 * failed status.
 */
package com.veldevan.independent.rxdownload;

import com.fentaria.loglib.Ilog;
import com.veldevan.link.sdk.download.rxdownload.RxDownloadInfo;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RxDownloading implements ObservableOnSubscribe<RxDownloadInfo> {
    private final String TAG = "RxDownloading";

    private String mFilePath;
    private HashMap<String, Call> mDownCalls;
    private OkHttpClient mHttpClient;
    private RxDownloadInfo mDownloadInfo;

    /**
     * The map and client are the manager's own instances, so a call put here is visible to the
     * manager's cancelDownload.
     */
    RxDownloading(String saveFilePath, HashMap<String, Call> calls, OkHttpClient client, RxDownloadInfo downLoadInfo) {
        mFilePath = saveFilePath;
        mDownCalls = calls;
        mHttpClient = client;
        mDownloadInfo = downLoadInfo;
    }

    /**
     * Closes each non-null argument and only logs a failure, so one failing close does not stop
     * the others.
     */
    private void closeAll(Closeable... closeables) {
        if (closeables == null) {
            return;
        }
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

    @Override
    public void subscribe(ObservableEmitter<RxDownloadInfo> downloadInfoEmitter) throws Exception {
        String url = mDownloadInfo.getDownloadUrl();
        long downloadLength = mDownloadInfo.getFileProgress();//已经下载好的大小
        long contentLength = mDownloadInfo.getFileTotal();//文件的总大小

        File file = new File(mFilePath, mDownloadInfo.getFileName());
        Ilog.i(TAG, "subscribe fileProgress " + downloadLength + " fileTotal " + contentLength + "    this.mFilePath " + mFilePath + " exists " + file.exists());
        // The first emission carries the starting state, before any network activity.
        downloadInfoEmitter.onNext(mDownloadInfo);
        // An existing file counts as finished only once it holds the full size; a partial one
        // is resumed from its current length.
        downloadLength = file.length();
        // An existing file of 1000 bytes with a total of 1000 completes here, while 400 of 1000
        // continues with Range bytes=400-. With an unknown total of -1, any existing file counts
        // as complete.
        if (file.exists() && downloadLength >= contentLength) {
            downloadInfoEmitter.onComplete();
            return;
        }

        Request request = new Request.Builder()
                .addHeader("Range", "bytes=" + downloadLength + "-")
                .url(url)
                .build();

        Call call = mHttpClient.newCall(request);
        // Registering the call before execute lets cancelDownload find and cancel it while the
        // request is still blocking.
        mDownCalls.put(url, call);
        Response response = call.execute();
        if (!response.isSuccessful()) {
            response.close();
            mDownCalls.remove(url);
            throw new IOException("Unexpected response code " + response.code() + " for " + url);
        }

        InputStream is = null;

        FileOutputStream fos = null;

        try {
            is = response.body().byteStream();
            // Opened in append mode when the server honours the range, so bytes are added after
            // whatever the file already holds; otherwise the file is rewritten from the start.
            boolean append = response.code() == 206;
            // With a 200 reply, the counter restarts at 0 so progress matches the rewritten file.
            // With 206 it continues from the existing length, for example 400 plus each chunk.
            if (!append) {
                downloadLength = 0;
            }
            fos = new FileOutputStream(file, append);

            byte[] buffer = new byte[2048];//缓冲数组2kB
            int len = -1;
            while ((len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
                downloadLength += len;
                // The same info object is changed and emitted again, so observers always receive
                // one shared instance.
                mDownloadInfo.setFileProgress(downloadLength);
                Ilog.d(TAG, "subscribe mDownloadInfo " + mDownloadInfo.toString() + "\nlenght   :" + len);
                downloadInfoEmitter.onNext(mDownloadInfo);
            }
            fos.flush();//输出缓冲区数据
            // The call is removed only after the whole body has been read. If reading throws, the
            // finally block still closes both streams.
            mDownCalls.remove(url);
        } finally {
            closeAll(is, fos);
        }

        // Completion is emitted only after the streams have been closed.
        downloadInfoEmitter.onComplete();
    }

}
