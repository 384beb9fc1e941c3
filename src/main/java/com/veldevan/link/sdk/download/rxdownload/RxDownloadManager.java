/*
 * Downloads a single URL into a directory with OkHttp and RxJava and reports through an
 * RxDownloadListener. download builds a chain that runs on the IO scheduler: it skips URLs that
 * already have an entry in callMap, fetches the content length, checks for an existing file,
 * signals start, and then streams the body through RxDownloading. An RxDownloadObserver delivers
 * the results on the Android main thread. callMap is shared with RxDownloading, which records the
 * live Call for each URL so that cancelCall can abort it. setDownloadListener has to come before
 * download, because the observer keeps the listener it receives at that point.
 */
package com.veldevan.link.sdk.download.rxdownload;

import android.util.Log;

import com.veldevan.common.utils.ILFileUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RxDownloadManager {

    /**
     * Keyed by download URL. An entry exists while RxDownloading has a Call running for that URL.
     */
    public final HashMap<String, Call> callMap = new HashMap<>();

    /**
     * One client per manager, shared by the length probe and the actual download.
     */
    public final OkHttpClient client = new OkHttpClient.Builder().build();

    public RxDownloadListener listener;

    public String saveDir;
    /**
     * Replaced on every download call, so cancelDownload only flags the most recent observer.
     */
    public RxDownloadObserver observer;

    public RxDownloadManager() {
    }

    // ----------------------------------------------------------------------------
    //
    // Content-Length
    //
    // ----------------------------------------------------------------------------
    public final long fetchContentLength(String downloadUrl) {

        // Starts as LENGTH_ERROR so that every failure path returns that sentinel.
        long contentLength = RxDownloadInfo.LENGTH_ERROR;

        Request request = new Request.Builder().url(downloadUrl).build();
        try {
            // The length is probed with a full GET request that executes synchronously, so the
            // calling thread blocks on the network.
            Response response = client.newCall(request).execute();
            if (response == null || !response.isSuccessful()) {
                return contentLength;
            }

            // OkHttp reports -1 for an unknown length, which equals LENGTH_ERROR; a length of 0 is
            // also mapped to LENGTH_ERROR on return.
            contentLength = response.body().contentLength();
            response.close();
            return contentLength == 0L ? RxDownloadInfo.LENGTH_ERROR : contentLength;

        } catch (IOException e) {
            e.printStackTrace();
        }

        return RxDownloadInfo.LENGTH_ERROR;
    }

    // ----------------------------------------------------------------------------
    //
    // 准备文件
    //
    // ----------------------------------------------------------------------------

    public final RxDownloadInfo prepareInfo(RxDownloadInfo info) {
        String fileName = info.getFileName();
        long fileTotal = info.getFileTotal();

        File dir = new File(saveDir);
        if (!dir.exists()) {
            // mkdir creates only the last directory level.
            dir.mkdir();
        }

        File file = new File(saveDir, fileName);

        // Progress starts at the size of any file already saved under that name, or 0 if there is
        // none; RxDownloading later deletes a partial file and resets progress to 0.
        info.setFileProgress(file.exists() ? file.length() : 0L);
        info.setFileName(file.getName());
        return info;
    }

    /**
     * Blocks on the length probe, which is why it is called inside the chain on the IO scheduler.
     */
    public final RxDownloadInfo createInfo(String fileName, String url) {
        long contentLength = fetchContentLength(url);
        RxDownloadInfo rxDownloadInfo = new RxDownloadInfo(url);
        rxDownloadInfo.setFileName(fileName);
        rxDownloadInfo.setFileTotal(contentLength);
        return rxDownloadInfo;
    }

    // ----------------------------------------------------------------------------
    //
    // 停止当前请求
    //
    // ----------------------------------------------------------------------------

    /**
     * 取消请求
     *
     * @param url url
     */
    public final void cancelCall(String url) {
        Call call = callMap.get(url);
        if (call != null) {
            call.cancel();
        }
        // The entry is removed even when no call was found, so the URL can be downloaded again.
        callMap.remove(url);
    }

    /**
     * Cancels the call so its blocking read fails, tells the listener about the cancel at once,
     * and deletes the partly written file.
     */
    public void cancelDownload(RxDownloadInfo info) {
        if (null != info) {
            cancelCall(info.getDownloadUrl());
            info.setFileProgress(0);
            if (null != listener) {
                listener.onDownloadCancel(info);
            }
            ILFileUtils.delete(saveDir, info.getFileName());
        }
        // Set even when info is null, so events still arriving from the current chain are dropped
        // and not reported.
        if (observer != null)
            observer.setDisposable(true);
    }

    // ----------------------------------------------------------------------------
    //
    // 下载
    //
    // ----------------------------------------------------------------------------

    public void download(final String saveDir, final String fileName, final String downloadUrl) {
        // Stored for prepareInfo and cancelDownload, so each call points both at the new
        // directory.
        this.saveDir = saveDir;
        Log.d("RNUpdate", "  download : " + fileName);
        // A new observer per call, holding the listener set at this point.
        observer = new RxDownloadObserver(listener);
        Observable.just(downloadUrl)
                .filter(new Predicate<String>() {
                    @Override
                    public boolean test(String s) throws Exception {
                        // Drops the URL while a Call for it is registered. The chain then
                        // completes with no items, and the observer reports onDownloadOver with a
                        // null info.
                        return !callMap.containsKey(s);
                    }
                })
                .map(new Function<String, RxDownloadInfo>() {
                    @Override
                    public RxDownloadInfo apply(String s) throws Exception {
                        Log.d("RNUpdate", "map RxDownloadInfo : " + Thread.currentThread().getName());
                        return createInfo(fileName, s);
                    }
                })
                .map(new Function<RxDownloadInfo, RxDownloadInfo>() {
                    @Override
                    public RxDownloadInfo apply(RxDownloadInfo s) throws Exception {
                        Log.d("RNUpdate", "map RxDownloadInfo : " + Thread.currentThread().getName());
                        return prepareInfo(s);
                    }
                })
                .flatMap(new Function<RxDownloadInfo, ObservableSource<RxDownloadInfo>>() {
                    @Override
                    public ObservableSource<RxDownloadInfo> apply(RxDownloadInfo s) throws Exception {
                        if (listener != null) {
                            // Runs on the IO thread, before the request is made.
                            listener.onDownloadStart();
                        }
                        Log.d("RNUpdate", "flatMap RxDownloading : " + Thread.currentThread().getName());
                        return Observable.create(new RxDownloading(saveDir, callMap, client, s));
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(observer);

    }


    //---------- 下载监听-------------
    public void setDownloadListener(RxDownloadListener listener) {
        this.listener = listener;
    }

}
