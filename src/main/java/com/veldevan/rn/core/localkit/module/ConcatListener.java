/*
 * Reports the outcome of an ffmpeg concat run to the RNDownloadListener held by a
 * VideoDownloadListener. A finish reports the output file as done, and a cancel or an error is
 * passed on. Progress is only logged. The tag and callback are read through the static helpers on
 * VideoDownloadListener, so the listener and the output file are fixed at construction.
 */
package com.veldevan.rn.core.localkit.module;

import com.fentaria.loglib.Ilog;

import io.microshow.rxffmpeg.RxFFmpegInvoke;

import java.io.File;

public class ConcatListener implements RxFFmpegInvoke.IFFmpegListener {

    public final ILDownloadFileModule.VideoDownloadListener listener;

    public ConcatListener(ILDownloadFileModule.VideoDownloadListener listener, File concatOutFile) {
        this.listener = listener;
        file = concatOutFile;
    }

    public final File file;

    @Override
    public void onFinish() {
        Ilog.d(ILDownloadFileModule.VideoDownloadListener.tagOf(listener), " concatMP4 onFinish  " +
                "");
        // The file given at construction is reported, not anything read back from ffmpeg, so it
        // must be the same path the command writes to.
        ILDownloadFileModule.VideoDownloadListener.callbackOf(listener).done(file);
    }

    @Override
    public void onProgress(int progress, long progressTime) {
        Ilog.i(ILDownloadFileModule.VideoDownloadListener.tagOf(listener), " concatMP4  onProgress  " +
                "progress  " + progress +
                " progressTime " + progressTime);
    }

    @Override
    public void onCancel() {
        Ilog.i(ILDownloadFileModule.VideoDownloadListener.tagOf(listener), " concatMP4  onCancel  ");
        ILDownloadFileModule.VideoDownloadListener.callbackOf(listener).cancel();
    }

    @Override
    public void onError(String message) {
        Ilog.i(ILDownloadFileModule.VideoDownloadListener.tagOf(listener), " concatMP4  onError  " +
                message);
        // ffmpeg gives only a message string, so it is wrapped in a plain Exception for the
        // callback.
        ILDownloadFileModule.VideoDownloadListener.callbackOf(listener).error(new Exception(message));
    }
}
