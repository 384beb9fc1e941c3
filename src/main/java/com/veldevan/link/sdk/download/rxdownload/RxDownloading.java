/*
 * Performs the blocking transfer for one RxDownloadInfo when subscribed, on whichever thread the
 * subscription runs. It emits the info once up front and completes straight away if the target
 * file is already whole. Otherwise it deletes any leftover file, registers the OkHttp Call in the
 * shared callMap, and copies the response body to disk in 2048-byte chunks. Progress emissions are
 * limited to one every 300 ms, and each emission is the same info object with its fields updated
 * in place.
 */
package com.veldevan.link.sdk.download.rxdownload;

import android.util.Log;

import com.fentaria.loglib.Ilog;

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
    public final String TAG = "RxDownloading";
    /**
     * Shared with RxDownloadManager, which uses it to skip duplicate URLs and to cancel a running
     * call.
     */
    public HashMap<String, Call> callMap;

    public RxDownloadInfo info;

    public String saveDir;

    public OkHttpClient client;


    public RxDownloading(String saveDir, HashMap<String, Call> callMap, OkHttpClient client, RxDownloadInfo info) {
        this.saveDir = saveDir;
        this.callMap = callMap;
        this.client = client;
        this.info = info;
    }

    @Override
    public void subscribe(ObservableEmitter<RxDownloadInfo> e) throws Exception {


        Request request;
        Call call;
        Response response;
        InputStream is = null;
        byte[] buf = new byte[2048];
        int len;
        FileOutputStream fos = null;

        String url = info.getDownloadUrl();
        long fileProgress = info.getFileProgress();
        long fileTotal = info.getFileTotal();
        File file = new File(saveDir, info.getFileName());
        Ilog.i(TAG, "subscribe fileProgress " + fileProgress + " fileTotal "
                + fileTotal + "    this.mFilePath " + saveDir + " exists " + file.exists());
        // The first emission carries the progress that prepareInfo computed, before any network
        // work.
        e.onNext(info);

        // 文件已下载-直接释放
        if (file.exists()) {
            // With an unknown total (LENGTH_ERROR) the file cannot be checked and counts as done.
            if (fileTotal == RxDownloadInfo.LENGTH_ERROR || file.length() == fileTotal) {
                // 结束发射
                e.onComplete();
                return;
            }
            // A partial file from an earlier attempt is discarded and the download starts over.
            file.delete();
            fileProgress = 0;
            info.setFileProgress(fileProgress);
        }
        request = new Request.Builder()
                .url(url)
                .build();
        call = client.newCall(request);
        // Registered before execute so that cancelCall can abort the request while it waits or
        // reads.
        callMap.put(url, call);
        response = call.execute();
        if (!response.isSuccessful()) {
            response.close();
            callMap.remove(url);
            // Thrown from subscribe, so Observable.create passes it to the observer's onError.
            throw new IOException("Unexpected response code " + response.code() + " for " + url);
        }
        try {
            is = response.body().byteStream();
            // Opened in append mode. Because an existing file either returned early or was deleted
            // above, the file is new at this point.
            fos = new FileOutputStream(file, true);
            long lastTime = 0;
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
                fileProgress += len;
                info.setFileProgress(fileProgress);
                Ilog.i(TAG, "subscribe mDownloadInfo " + info.toString() + "\nlength   :" + len);
                // A chunk is emitted only if 300 ms have passed since the last emission or
                // progress has reached fileTotal. lastTime starts at 0, so the first chunk is
                // always emitted. With fileTotal at LENGTH_ERROR (-1) the progress check never
                // holds, so every chunk is emitted.
                if ((System.currentTimeMillis() - lastTime < 300 && fileProgress < fileTotal)) {
                    continue;
                }
                lastTime = System.currentTimeMillis();
                Log.d(TAG, "subscribe: " + lastTime + " " + fileProgress + " " + info.getFileTotal());
                e.onNext(info);
            }
            fos.flush();
            // Cleared only after the whole body has been written.
            callMap.remove(url);
        } finally {
            // Both streams are closed whether the copy finished or threw.
            closeQuietly(is, fos);
        }
        e.onComplete();
    }

    /**
     * Closes each non-null argument and logs close failures without rethrowing them, so one
     * failing close does not stop the others.
     */
    public final void closeQuietly(Closeable... closeables) {
        if (closeables == null) {
            return;
        }
        for (Closeable closeable : closeables) {
            try {
                if (closeable == null) {
                    continue;
                }
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
