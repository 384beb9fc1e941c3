/*
 * Implementations are given a VideoGLTextureView and a Context, pull frames from the view's queue
 * with poll or take, and render them in drawFrame.
 */
package com.veldevan.decoder;

import android.content.Context;
import android.graphics.Bitmap;

import com.veldevan.decoder.bean.DecoderType;
import com.veldevan.decoder.videoview.VideoGLTextureView;
import com.xiaomi.fastvideo.VideoFrame;

/**
 * What a video view asks of its frame decoder: set it up, feed it frames from the view's queue,
 * draw, switch decoder, release.
 */
public interface VideoFrameCallback {

    void initial();

    boolean isInitialed();

    int getPhotoWidth();

    int getPhotoHeight();

    void release();

    void changeDecoder(DecoderType.Type type);

    void clearBuffer();

    void setVideoSurfaceView(VideoGLTextureView videoSurfaceView);

    void setContext(Context context);

    VideoFrame pollVideoFrame();

    /**
     * Only this frame getter declares InterruptedException, so callers must handle an interruption
     * of it.
     */
    VideoFrame takeVideoFrame() throws InterruptedException;

    void drawFrame();

    /** The picture last drawn, for snapshots; null if there is none. */
    Bitmap getCurrentPixels();
}
