/*
 * Downloads a file over HTTP with RxJava, resuming from whatever part of the target file already
 * exists. download first asks the server for the content length and records the existing file size
 * as progress. It then hands off to RxDownloading on an io thread, and events reach the listener
 * on the main thread through an RxDownloadObserver. A shared map of active calls keyed by URL
 * drops a second download of the same URL and lets cancelDownload abort the request.
 * setDownloadListener must be called before download, because the observer captures the listener
 * at that moment.
 */
package com.veldevan.independent.rxdownload;

import android.util.Log;

import com.veldevan.comm.util.ToolFile;
import com.veldevan.link.sdk.download.rxdownload.RxDownloadInfo;
import com.veldevan.link.sdk.download.rxdownload.RxDownloadListener;
import com.veldevan.link.sdk.download.rxdownload.RxDownloadObserver;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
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
     * Active requests keyed by download URL. The map is shared with RxDownloading, which adds a
     * call before executing it and removes it when the call finishes.
     */
    private final HashMap<String, Call> mDownCalls = new HashMap<>();
    private final OkHttpClient mHttpClient = new OkHttpClient.Builder().build();

    private RxDownloadListener mDownloadListener;

    /**
     * Observer of the most recent download only; each call to download replaces it.
     */
    private RxDownloadObserver rxDownloadObserver;
    /**
     * Target directory, set by download and read later by cancelDownload, so it always refers to
     * the most recent download.
     */
    private String mFilePath;

    private RxDownloadInfo createDownloadInfo(String fileName, String url) {
        // This is a blocking network request. It is acceptable here because the map step runs on
        // the io scheduler.
        long contentLength = getContentLength(url);//获得文件大小
        RxDownloadInfo downloadInfo = new RxDownloadInfo(url);
        downloadInfo.setFileName(fileName);
        downloadInfo.setFileTotal(contentLength);
        return downloadInfo;
    }

    /**
     * Issues a blocking GET and reads only the declared body length. It returns -1 for a failed
     * status, an IOException or a length of 0, so -1 means the size is unknown.
     */
    private long getContentLength(String downloadUrl) {
        Request request = new Request.Builder()
                .url(downloadUrl)
                .build();
        try {
            Response response = mHttpClient.newCall(request).execute();
            if (response != null && response.isSuccessful()) {
                long contentLength = response.body().contentLength();
                response.close();
                return contentLength == 0 ? -1 : contentLength;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
    }


    /**
     * Creates the directory with a single-level mkdir if it is missing. Progress is set to the
     * size of any file already saved under that name: a 300-byte leftover gives progress 300, and
     * no file gives 0.
     */
    private RxDownloadInfo getRealFileName(RxDownloadInfo downloadInfo) {
        String fileName = downloadInfo.getFileName();
        long downloadLength = 0, contentLength = downloadInfo.getFileTotal();
        File file = new File(mFilePath);
        if (!file.exists()) {
            boolean mkdir = file.mkdir();
        }
        File saveFile = new File(mFilePath, fileName);
        if (saveFile.exists()) {
            downloadLength = saveFile.length();
        }
        downloadInfo.setFileProgress(downloadLength);
        downloadInfo.setFileName(saveFile.getName());
        return downloadInfo;
    }

    /**
     * Cancelling the call makes the blocking execute or read in RxDownloading fail. The map entry
     * is removed even when no call was found.
     */
    private void pauseDownload(String url) {
        Call call = mDownCalls.get(url);
        if (call != null) {
            call.cancel();//取消
        }
        mDownCalls.remove(url);
    }

    /**
     * Stops the request, resets progress to 0 and notifies the listener. The file is deleted only
     * when it is partial: progress 500 of total 1000 deletes it, 1000 of 1000 keeps it, and 0
     * keeps it.
     */
    public void cancelDownload(RxDownloadInfo downloadInfo) {
        if (downloadInfo != null) {
            long fileProgress = downloadInfo.getFileProgress();
            long fileTotal = downloadInfo.getFileTotal();
            pauseDownload(downloadInfo.getDownloadUrl());
            downloadInfo.setFileProgress(0);
            if (mDownloadListener != null) {
                mDownloadListener.onDownloadCancel(downloadInfo);
            }
            Log.d("TAG", "cancelDownload  progress : " + fileProgress + " fileTotal " + fileTotal);
            if (fileProgress > 0&& fileTotal !=fileProgress) {
                ToolFile.delete(mFilePath, downloadInfo.getFileName());
            }
        }
        // Runs even when downloadInfo is null, flagging the current observer through
        // setDisposable.
        if (rxDownloadObserver != null) {
            rxDownloadObserver.setDisposable(true);
        }
    }


    public void download(final String saveFilePath, String fileName, final String downloadUrl) {
        mFilePath = saveFilePath;
        Log.d("RNUpdateObject", "  download : " + fileName);
        // A new observer is built for each download, holding the listener set at this moment.
        rxDownloadObserver = new RxDownloadObserver(mDownloadListener);
        // The chain starts from the URL. The filter drops the URL when a call for it is already
        // active, so a repeated request produces no events at all.
        Observable.just(downloadUrl)
                .filter(s -> !mDownCalls.containsKey(s))//call包含此对象则返回true，!取反。
                .map(data -> {
                    Log.d("RNUpdateObject", "map RxDownloadInfo : " + Thread.currentThread().getName());
                    return createDownloadInfo(fileName, data);//获取到要下载的内容
                })
                .map(data -> {
                    Log.d("RNUpdateObject", "map RxDownloadInfo : " + Thread.currentThread().getName());
                    return getRealFileName(data);//获取下载文件名称
                })
                .flatMap(downloadInfo -> {
                    if (mDownloadListener != null) {
                        mDownloadListener.onDownloadStart();
                    }
                    Log.d("RNUpdateObject", "flatMap RxDownloading : " + Thread.currentThread().getName());
                    return Observable.create(new RxDownloading(saveFilePath, mDownCalls, mHttpClient, downloadInfo));
                })
                .observeOn(AndroidSchedulers.mainThread())//在主线程UI中发布一系列事件
                .subscribeOn(Schedulers.io())//在 io 线程中订阅
                .subscribe(rxDownloadObserver);
    }

    public void setDownloadListener(RxDownloadListener mDownloadListener) {
        this.mDownloadListener = mDownloadListener;
    }
}
