/*
 * Base VideoFrameCallback that pulls encoded VideoFrame objects from the frame queue owned by the
 * attached VideoGLTextureView and paces their delivery. Subclasses reuse the shared state here:
 * the decoded size fields written by the decoding side, the initialed flag toggled by initial and
 * release, and an FpsHelper created in every constructor. Frames are either polled without
 * waiting, skipping ahead to a key frame when the backlog reaches 120, or taken with blocking and
 * then delayed. That delay keeps a minimum spacing between frames, and the spacing shrinks as the
 * queue grows.
 */
package com.veldevan.decoder;

import android.content.Context;

import com.veldevan.decoder.bean.DecoderType;
import com.veldevan.decoder.performance.FpsHelper;
import com.veldevan.decoder.videoview.PhotoGLTextureView;
import com.veldevan.decoder.videoview.VideoGLTextureView;
import com.xiaomi.fastvideo.VideoFrame;

import java.util.concurrent.LinkedBlockingQueue;

public abstract class VideoFrameDecoder implements VideoFrameCallback {
    public Context context;
    public volatile int photoWidth;//像素宽
    public volatile int photoHeight;//像素高
    public volatile String videoType;//视频类型


    public long lastFrameTime = 0;//上次帧时间
    /**
     * Target gap in milliseconds between taken frames when the queue is backed up; takeVideoFrame
     * subtracts 5, 10 or 20 from it.
     */
    public volatile int baseDelay = 50;

    public boolean initialed;
    public VideoGLTextureView videoSurfaceView;
    public FpsHelper mFpsHelper;

    public VideoFrameDecoder() {
        initFpsHelper();
    }

    public VideoFrameDecoder(PhotoGLTextureView photoGLTextureView) {
        // Casts without a check, so a PhotoGLTextureView that is not a VideoGLTextureView throws
        // ClassCastException here.
        videoSurfaceView = (VideoGLTextureView)photoGLTextureView;
        initFpsHelper();
    }

    @Override
    public void initial() {
        initialed = true;
    }

    @Override
    public boolean isInitialed() {
        return initialed;
    }

    @Override
    public int getPhotoWidth() {
        return photoWidth;
    }

    @Override
    public int getPhotoHeight() {
        return photoHeight;
    }

    @Override
    public void release() {
        initialed = false;
        videoType = "";
    }

    @Override
    public void changeDecoder(DecoderType.Type type) {
        if (videoSurfaceView != null) {
            videoSurfaceView.changeVideoFrameMode(type, null);
        }
    }

    @Override
    public void clearBuffer() {

    }

    @Override
    public void setVideoSurfaceView(VideoGLTextureView videoSurfaceView) {
        this.videoSurfaceView = videoSurfaceView;
    }

    @Override
    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public VideoFrame pollVideoFrame() {
        VideoFrame frame = null;

        if (videoSurfaceView != null) {
            LinkedBlockingQueue<VideoFrame> avFrameQueue = videoSurfaceView.getAVFrameQueue();
            // The size is read before polling, so the key-frame skip below applies only when
            // exactly 120 frames were waiting.
            int videoFrameSize = avFrameQueue.size();
            frame = (VideoFrame) videoSurfaceView.getAVFrameQueue().poll();
            if (videoFrameSize == 120) {
                // Loops until a key frame is found; if the queue empties first, poll returns null
                // and null is returned.
                while (frame != null && !frame.isIFrame){
                    frame = avFrameQueue.poll();
                }
            }
            if (frame != null) {
                videoSurfaceView.initWater(frame.isReal,frame.isWartTime);
            }
        }
        return frame;
    }

    @Override
    public VideoFrame takeVideoFrame() throws InterruptedException {
        if (videoSurfaceView != null) {

            VideoFrame frame = (VideoFrame) videoSurfaceView.getAVFrameQueue().take();
            videoSurfaceView.initWater(frame.isReal, frame.isWartTime);
            int videoFrameSize = videoSurfaceView.getAVFrameQueue().size();
            long nowTime = System.currentTimeMillis();

            // Time since the previous take; on the first call lastFrameTime is 0, so the gap is
            // huge and no sleep happens.
            long delay = nowTime - lastFrameTime;

            lastFrameTime = nowTime;
            int minDelay;
            //延迟速度控制
            if (videoFrameSize > 30) {
                //避免延迟正常，需要把延迟时间放小
                minDelay = baseDelay - 20;
            } else if (videoFrameSize > 20) {
                minDelay = baseDelay - 10;
            } else if (videoFrameSize > 10) {
                minDelay = baseDelay - 5;
            } else {
                minDelay = 50;
            }
            // Example: baseDelay 50 with 25 queued frames gives minDelay 40; if the previous frame
            // left 15 ms ago, the thread sleeps 25 ms. With 10 or fewer queued the minimum is a
            // fixed 50 ms.
            if (delay < minDelay) {

                try {
                    Thread.sleep(minDelay - delay);
                } catch (InterruptedException | IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
            return frame;
        }
        return null;
    }

    @Override
    public void drawFrame() {

    }

    public final void initFpsHelper() {
        mFpsHelper = new FpsHelper();
        mFpsHelper.setTagClassName(getClass().getSimpleName());
    }
}
