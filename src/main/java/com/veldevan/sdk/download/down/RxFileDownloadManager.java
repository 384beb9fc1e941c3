/*
 * Streams a response body to a file chunk by chunk inside an Observable, emitting [max, progress]
 * per chunk. cancel sets a flag checked between chunks, and that flag turns completion into a
 * cancel report.
 */
package com.veldevan.sdk.download.down;

import com.veldevan.sdk.upgrade.IDownloadManager;
import com.veldevan.sdk.upgrade.OnDownloadListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicBoolean;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads a file with OkHttp on RxJava's io scheduler into downloadDir; progress (bytes) and the
 * result arrive on the main thread. A file written only in part is deleted on error or cancel.
 */
public class RxFileDownloadManager implements IDownloadManager {

    /**
     * One OkHttp client is shared by all instances, so they share its connection pool.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private final String downloadDir;
    /**
     * Reset when each download starts, so a cancel issued earlier doesn't stop the next download.
     */
    private final AtomicBoolean canceled = new AtomicBoolean();
    private Disposable disposable;

    public RxFileDownloadManager(String downloadDir) {
        this.downloadDir = downloadDir;
    }

    @Override
    public void download(String url, String fileName, OnDownloadListener listener) {
        canceled.set(false);
        // A null folder becomes an empty path rather than failing here.
        File dir = new File(downloadDir == null ? "" : downloadDir);
        File target = new File(dir, fileName);
        // start is called on the caller's thread before any work is scheduled.
        listener.start();
        disposable = Observable.<int[]>create(emitter -> {
            dir.mkdirs();
            Request request = new Request.Builder().url(url).build();
            try (Response response = CLIENT.newCall(request).execute()) {
                ResponseBody body = response.body();
                // A non-2xx status or a missing body aborts with an IOException, which reaches the
                // error handler below.
                if (!response.isSuccessful() || body == null) {
                    throw new IOException("HTTP " + response.code());
                }
                long total = body.contentLength();
                // contentLength is -1 when unknown and is clamped to int range, e.g. 3,000,000,000
                // bytes reports max 2147483647.
                int max = total > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) total;
                try (InputStream in = body.byteStream(); FileOutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    int len;
                    int progress = 0;
                    while ((len = in.read(buffer)) != -1) {
                        // Checked before each chunk is written. Breaking out still closes both
                        // streams and completes normally.
                        if (canceled.get()) {
                            break;
                        }
                        out.write(buffer, 0, len);
                        progress += len;
                        emitter.onNext(new int[]{max, progress});
                    }
                }
            }
            emitter.onComplete();
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(p -> listener.downloading(p[0], p[1]),
                        e -> {
                            // A failed download leaves no partial file. A throwable that isn't an
                            // Exception is wrapped, so the listener always gets an Exception.
                            target.delete();
                            listener.error(e instanceof Exception ? (Exception) e : new Exception(e));
                        },
                        () -> {
                            // Completion after a cancel deletes the partial file and reports
                            // cancel instead of done.
                            if (canceled.get()) {
                                target.delete();
                                listener.cancel();
                            } else {
                                listener.done(target);
                            }
                        });
    }

    @Override
    public void cancel() {
        canceled.set(true);
    }
}
