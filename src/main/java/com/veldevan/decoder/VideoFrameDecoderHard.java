/*
 * Hardware decoding path built on MediaCodec. initial looks up a decoder for AVC and starts a
 * VideoDecodeThread, which takes frames from the view's queue, feeds them to a codec bound to the
 * view's SurfaceTexture and renders each output buffer straight onto that surface. The thread
 * creates the codec lazily on the first key frame and recreates it when frame width, height or
 * videoType change. drawFrame resizes the texture once the surface reports a new frame whose size
 * differs from the texture. When no decoder is found, configuration fails or decoding keeps
 * throwing, the instance releases itself and asks the view to switch to the soft decoder.
 */
package com.veldevan.decoder;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import com.veldevan.decoder.bean.DecoderType;
import com.veldevan.decoder.mediacodec.AndroidHardDecoderUtil;
import com.veldevan.vrlib.texture.SurfaceTextureSourceImage;
import com.xiaomi.audioprocess.WorkThread;
import com.xiaomi.fastvideo.LogUtil;
import com.xiaomi.fastvideo.VideoFrame;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

public class VideoFrameDecoderHard extends VideoFrameDecoder {

    public static final String TAG = "VideoFrameDecoderHard";
    /**
     * Set together with decoderType by selectDecoderType; null means no hardware decoder was found
     * for that MIME type.
     */
    public  volatile AndroidHardDecoderUtil.DecoderProperties decoderProperties; //硬解码属性
    public  volatile String decoderType; //解码库类型
    public volatile VideoFrameDecoderHard.VideoDecodeThread decodeThread;//解码线程


    public static void switchToSoftDecoder(VideoFrameDecoderHard hard) {
        hard.changeToSoftDecoder();
    }

    /**
     * 硬解失败 切换到软解
     */
    public final void changeToSoftDecoder() {
        // Releases first, which hands the decode thread to stopThreadAsyn and clears initialed,
        // then asks the view to change to the soft decoder mode.
        Log.d(TAG, "changeDecode: ");
        release();
        changeDecoder(DecoderType.Type.DECODER_SOFT);
    }


    /**
     * Worker that owns the MediaCodec and its output Surface by overriding the doInitial,
     * doRepeatWork and doRelease hooks of WorkThread. It reads the outer instance's view,
     * videoType, size fields and FpsHelper directly.
     */
    public class VideoDecodeThread extends WorkThread {

        /**
         * MediaCodec dequeue timeouts are in microseconds, so these 2000 values wait at most 2 ms
         * for an input or output buffer.
         */
        public final int inputTimeout = 2000;
        public final int outputTimeout = 2000;
        /**
         * Weak reference to the outer decoder, used by configureMediaDecoder to call
         * selectDecoderType.
         */
        public final WeakReference<VideoFrameDecoderHard> hardDecoderRef;

        /**
         * mediacodec实例
         */
        public MediaCodec mediaCodec;

        public Surface surface;

        /**
         * inputBuffer字节数组
         */
        public ByteBuffer[] inputBuffers;


        /**
         * This is used for receiving information about the encoded output from {@link MediaCodec}.
         */
        public final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

        public volatile long lastFrameNum;
        public volatile long currentFrameNum;

        /**
         * 标志帧解码失败
         */
        public boolean failed = false;

        /**
         * Set by onFrameAvailable when the SurfaceTexture receives a frame; drawFrame checks it
         * and clears it only after resizing the texture.
         */
        public boolean updateSurface = false;

        /**
         * Frame held back when no input buffer was free; the next doRepeatWork uses it before
         * taking a new one.
         */
        public VideoFrame pendingFrame;
        public SurfaceTextureSourceImage surfaceTextureSource;
        /**
         * Set by flushCodec so that delta frames are dropped until the next key frame.
         */
        public boolean waitingKeyFrame = false;
        /**
         * Size the codec was configured with; 0 means no codec has been configured since
         * doInitial.
         */
        public int width = 0;
        public int height = 0;
        public int retryCount;//解码重试次数

        public VideoDecodeThread(VideoFrameDecoderHard videoFrameDecoderHard) {
            super("VideoDecodeThread");
            hardDecoderRef = new WeakReference<>(videoFrameDecoderHard);
        }


        @Override
        public void doInitial() {
            Log.d(TAG, "doInitial.");
            width = 0;
            height = 0;
            // Hardware decoding needs a SurfaceTexture-backed source; otherwise initialization
            // stops here, leaving surface null and failed unchanged.
            if (!(videoSurfaceView.getGlTextureSource() instanceof SurfaceTextureSourceImage)) {
                return;
            }
            if (videoSurfaceView.getGlTextureSource() == null) {
                return;
            }
            surfaceTextureSource = (SurfaceTextureSourceImage) videoSurfaceView.getGlTextureSource();
            SurfaceTexture temp = surfaceTextureSource.getSurfaceTexture();
            surfaceTextureSource.setOnFrameAvailableListener(this::onFrameAvailable);
            surface = new Surface(temp);
            failed = false;
            // Drops frames queued before the decoder was ready, so decoding begins from fresh
            // input.
            videoSurfaceView.getAVFrameQueue().clear();
            Log.d(TAG, "doInitial end.");
        }


        @Override
        @TargetApi(21)
        public int doRepeatWork() throws InterruptedException {
            Log.d(TAG, "doRepeatWork mIsRunning: " + mIsRunning);
            if (!mIsRunning) {//线程已经结束
                return 0;
            }
            VideoFrame frame;
            if (pendingFrame != null) {
                frame = pendingFrame;
                pendingFrame = null;
            } else {
                // Blocks on the view's queue and applies the pacing delay of takeVideoFrame.
                frame = takeVideoFrame();
            }
            Log.d(TAG, "doRepeatWork frame: " + frame);
            if (!mIsRunning) {//线程已经结束
                return 0;
            }
            // After a configuration failure every taken frame is dropped here.
            if (failed) {
                return 0;
            }
            if (frame == null || frame.data == null) {
                return 0;
            }
            if (frame.width < 0 || frame.height < 0) {
                return 0;
            }
            // Without a codec, or after a flush, only a key frame can start decoding, so earlier
            // delta frames are discarded.
            if ((mediaCodec == null || waitingKeyFrame) && !frame.isIFrame) {
                return 0;
            }
            //到达这步则视为获得到数据
            if (frame.isIFrame) {//关键帧重置
                waitingKeyFrame = false;
            }
            // A gap in frame numbers, such as 41 following 39, is only logged; decoding continues.
            currentFrameNum = frame.num;
            if (lastFrameNum + 1 != currentFrameNum) {
                Log.d(TAG, "drawFrame frame.num : " + frame.num + " tempNum  " + lastFrameNum);
            }
            lastFrameNum = currentFrameNum;
            try {
                //保证在未进入正常解码器模式前,循环等待,不让流程走下,避免异常
                if (mediaCodec == null || frame.width != width || frame.height != height || !TextUtils.equals(videoType, frame.videoType)) {
                    Log.d(TAG, "release media decoder, isIFrame:" + frame.isIFrame + " (" + width + "," + height + ")-->(" + frame.width + "," + frame.height + ")");
                    // A new codec can only start from a key frame, so a delta frame arriving with
                    // a new size or type is dropped without touching the current codec.
                    if (!frame.isIFrame) {
                        return 0;
                    }
                    videoType = frame.videoType;
                    width = frame.width;
                    height = frame.height;
                    mFpsHelper.reset();
                    releaseMediaDecoder();
                    configureMediaDecoder(width, height, frame.videoType);
                }
                if (mediaCodec == null) {
                    return 0;
                }
                // Waits up to inputTimeout for a free input buffer; a negative index means none
                // was free, so the frame is kept in pendingFrame for the next call.
                int inputBufferIndex = mediaCodec.dequeueInputBuffer(inputTimeout);
                if (inputBufferIndex >= 0) {
                    ByteBuffer inputBuffer = mediaCodec.getInputBuffer(inputBufferIndex);
                    // Rewinding resets the position so the frame data is written from offset 0,
                    // matching the offset passed to queueInputBuffer.
                    inputBuffer.rewind();
                    inputBuffer.put(frame.data);
                    mediaCodec.queueInputBuffer(inputBufferIndex,
                            0 /* offset */,
                            frame.data.length,
                            frame.timeStamp/*timestamp*/,
                            0/**flags*/);
                } else {
                    //INFO_TRY_AGAIN_LATER
                    pendingFrame = frame;
                }
                // Drains all valid output buffers.
                while (mIsRunning) {
                    // Each loop turn drains one output buffer; buffer and format change notices
                    // are skipped, and any other negative index, such as try-again-later after
                    // outputTimeout, ends this call.
                    int outputBufferIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, outputTimeout);
                    if (outputBufferIndex < 0) {
                        switch (outputBufferIndex) {
                            case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                            case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                                continue;
                            default:
                                //INFO_TRY_AGAIN_LATER
                                return 0;
                        }
                    }
                    MediaFormat format = mediaCodec.getOutputFormat();
                    // Decoded size comes from the codec's output format rather than the input
                    // frame; drawFrame and getCurrentPixels read these fields.
                    photoWidth = format.getInteger(MediaFormat.KEY_WIDTH);
                    photoHeight = format.getInteger(MediaFormat.KEY_HEIGHT);
                    Log.i(TAG, "doRepeatWork: mPhotoWidth " + photoWidth + " mPhotoHeight " + photoHeight);
                    // Passing true renders the buffer to the Surface, which makes the
                    // SurfaceTexture call onFrameAvailable.
                    mediaCodec.releaseOutputBuffer(outputBufferIndex, true);
                    mFpsHelper.calculationFps();
                    // All decoded frames have been rendered, we can stop playing now.
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        return 0;
                    }
                }
            } catch (Exception e) {
                LogUtil.e(TAG, "change repeat decode " + e);
                // Recovery budget: the first three exceptions each increment retryCount and
                // rebuild the codec at the stored size; the fourth, with retryCount at 3, switches
                // to soft decoding. retryCount is not reset in this class.
                if (retryCount >= 3) {
                    switchToSoftDecoder(VideoFrameDecoderHard.this);
                    return 0;
                }
                retryCount++;
                // Rebuilding needs an existing codec and a known size; without them, or when
                // release fails, the hard path is abandoned.
                if (mediaCodec != null && width != 0 && height != 0) {
                    if (!releaseMediaDecoder()) {
                        switchToSoftDecoder(VideoFrameDecoderHard.this);
                        LogUtil.e(TAG, "change repeat decode release fail");
                    } else {
                        configureMediaDecoder(width, height, frame.videoType);
                        LogUtil.e(TAG, "change repeat decode continue");
                    }
                } else {
                    switchToSoftDecoder(VideoFrameDecoderHard.this);
                }
            }

            return 0;
        }


        @Override
        public void doRelease() {
            // Mirrors the check in doInitial, so for other source types neither the Surface nor
            // the codec is released here.
            if (!(videoSurfaceView.getGlTextureSource() instanceof SurfaceTextureSourceImage)) {
                return;
            }
            Log.d(TAG, "doRelease");
            if (surface != null) {
                surface.release();
            }
            releaseMediaDecoder();
            Log.d(TAG, "VideoDecodeThread stop");
        }


        /**
         * Returns true only when an existing codec was stopped, reset and released; false when
         * there is no codec or a later step throws, in which case mediaCodec keeps its value. A
         * failing stop is logged and tolerated.
         */
        public final boolean releaseMediaDecoder() {
            Log.d(TAG, "releaseMediaDecode");
            if (mediaCodec != null) {
                try {

                    try {
                        mediaCodec.stop();
                    } catch (IllegalStateException e) {
                        LogUtil.e(TAG, "Stop MediaDecode" +e);
                    }
                    mediaCodec.reset();
                    mediaCodec.release();
                    mediaCodec = null;
                    Log.d(TAG, "Release decoder success");
                    return true;
                } catch (Exception e) {
                    LogUtil.e(TAG, "Release MediaDecode" +e.getMessage());
                    return false;
                }
            }
            return false;
        }

        public void flushCodec() {
            if (mediaCodec != null) {
                try {
                    // Flush discards queued input and output, so decoding has to restart from a
                    // key frame; doRepeatWork drops delta frames while waitingKeyFrame is set.
                    mediaCodec.flush();
                    waitingKeyFrame = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * 配置解码器
         *
         * @param codecId
         */
        public void configureMediaDecoder(int width, int height, String codecId) {
            Log.d(TAG, "configureMediaDecode width:" + width + " height:" + height + " codecId:" + codecId);
            // Updates the outer decoderType and decoderProperties for this MIME type before they
            // are read below.
            hardDecoderRef.get().selectDecoderType(codecId);
            Log.d(TAG, "configureMediaDecode:  mCurrentHardVideo :  " + decoderType +
                    " mDecoderProperties  " + decoderProperties);
            if (decoderProperties == null || TextUtils.isEmpty(decoderType)) {
                switchToSoftDecoder(VideoFrameDecoderHard.this);
                return;
            }
            try {
                //获取流媒体的视频格式
                MediaFormat format = MediaFormat.createVideoFormat(decoderType, width, height);
                // A failure creating the codec is only logged; configure then runs on whatever
                // mediaCodec holds, and an exception there is caught by the outer handler.
                try {
                    //为MediaCodec创建特定格式的解码器,解码器兼容性问题
                    String name = decoderProperties.codecName;
                    Log.d(TAG, "configureMediaDecode: codecName " + name + "mCurrentHardVideo " + decoderType + " width " + width + " height " + height);
                    mediaCodec = MediaCodec.createByCodecName(name);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //通过配置视频格式format将解码器和视频格式已经输出到的surface绑定，选择是否启动硬解标志
                mediaCodec.configure(format, surface, null, 0 /* Decoder */);
                //启动MediaCodec开始解码。
                mediaCodec.start();
            } catch (Exception e) {
                // Configuration failure marks the thread failed so later frames are dropped, frees
                // any codec and asks the view for the soft decoder.
                Log.e(TAG, "configureMediaDecode : " + e);
                failed = true;
                releaseMediaDecoder();
                changeDecoder(DecoderType.Type.DECODER_SOFT);
            }
        }


        /**
         * Runs when the SurfaceTexture gets a decoded frame; flags the update and asks the view to
         * render.
         */
        private void onFrameAvailable(SurfaceTexture st) {
            updateSurface = true;
            videoSurfaceView.requestRender();
        }

        public synchronized int getVideoWidth() {
            return photoWidth;
        }

        public synchronized int getVideoHeight() {
            return photoHeight;
        }

        public synchronized SurfaceTextureSourceImage getSurfaceTextureSource() {
            return surfaceTextureSource;
        }

        public void setUpdateSurface(boolean encountered) {
            updateSurface = encountered;
        }

        public synchronized boolean isUpdateSurface() {
            return updateSurface;
        }


    }

    public VideoFrameDecoderHard() {
        super();
    }

    /**
     * 硬解选择
     *
     * @param videoType
     */
    public int selectDecoderType(String videoType) {
        // The argument is used as the MIME type for the hardware lookup; the return value is
        // always -1.
        this.decoderType = videoType;
        this.decoderProperties = AndroidHardDecoderUtil.findAVCDecoder(decoderType);
        return -1;
    }

    @Override
    public void initial() {
        super.initial();
        // The first lookup is for AVC; doRepeatWork repeats the lookup with each frame's videoType
        // when it configures a codec.
        selectDecoderType(MediaFormat.MIMETYPE_VIDEO_AVC);
        Log.d(TAG, "VideoGLTextureView initial  mVideoDecodeThread " + decodeThread + " mDecoderProperties  " + decoderProperties);
        if (decoderProperties == null) {
            changeToSoftDecoder();
            LogUtil.e(TAG, " DecoderProperties cant be null");
            return;
        }
        decodeThread = new VideoDecodeThread(this);
        decodeThread.start();
    }

    @Override
    public void release() {
        super.release();
        if (decodeThread != null) {
            decodeThread.stopThreadAsyn();
            // Clearing the field makes drawFrame and clearBuffer do nothing until initial starts a
            // new thread.
            decodeThread = null;
        }
        Log.d(TAG, "release mVideoDecodeThread :" + decodeThread);
    }

    @Override
    public synchronized void drawFrame() {
        super.drawFrame();
        // Copied to a local because release can null decodeThread from another thread while this
        // method runs.
        VideoDecodeThread thread = decodeThread;
        if (thread == null) {
            return;
        }
        if (!thread.isUpdateSurface()) {
            return;
        }
        int surface_width = photoWidth;
        int surface_height = photoHeight;
        // photoWidth and photoHeight stay 0 until the first output buffer has been drained.
        if (surface_width == 0 || surface_height == 0) {
            return;
        }

        int videoWith = 0;
        int videoHeight = 0;

        if (thread != null) {
            videoWith = thread.width;
            videoHeight = thread.height;
        }
        if (videoWith == 0 || videoHeight == 0) {
            return;
        }
        SurfaceTextureSourceImage surfaceTextureSource = thread.getSurfaceTextureSource();
        int textureWidth = surfaceTextureSource.getTextureWidth();
        int textureHeight = surfaceTextureSource.getTextureHeight();
        // Example: a 1920x1080 stream drawn into a 1280x720 texture triggers setTextureSize(1920,
        // 1080); the update flag is cleared only then, so a matching size leaves it set.
        boolean needChangeSurface = videoWith != textureWidth || videoHeight != textureHeight;
        if (needChangeSurface) {
            Log.d(TAG, "drawFrame videoWith :" + videoWith + " videoHeight :" + videoHeight);
            surfaceTextureSource.setTextureSize(videoWith, videoHeight);
            thread.setUpdateSurface(false);

        }
    }

    @Override
    public void clearBuffer() {
        if (decodeThread != null) {
            // Flushing instead of recreating the codec keeps its configuration; decoding resumes
            // at the next key frame.
            decodeThread.flushCodec();
        }
    }


    @Override
    public Bitmap getCurrentPixels() {
        if (videoSurfaceView == null) {
            return null;
        }
        int surface_width = photoWidth;
        int surface_height = photoHeight;
        Bitmap bitmap = null;
        // Uses the decoded size once known, otherwise the view's own getBitmap size.
        if (surface_width != 0 && surface_height != 0) {
            bitmap = videoSurfaceView.getBitmap(surface_width, surface_height);
        } else {
            bitmap = videoSurfaceView.getBitmap();
        }
        return bitmap;
    }


}
