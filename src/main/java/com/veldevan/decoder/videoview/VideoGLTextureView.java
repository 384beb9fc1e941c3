/*
 * Extends the photo texture view into a video view: decoded VideoFrame objects wait in a bounded
 * queue, and each drawFrame lets the attached VideoFrameDecoder continue after the parent has
 * drawn. Decoder work is wrapped in tasks passed to queue. This covers initialization, release,
 * decoder swaps, filter changes, loading and saving the YUV file, and snapshots. Two shared flags,
 * isInitial and mIsResume, record whether the decoder is initialized and resumed, and they stop it
 * from being started or released twice. setVideoFrameDecoder must supply a creator first, because
 * createFrameDecoder yields null without one.
 */
package com.veldevan.decoder.videoview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.veldevan.decoder.IVideoFrameDecoderCreator;
import com.veldevan.decoder.VideoFrameDecoder;
import com.veldevan.decoder.VideoFrameDecoderHard;
import com.veldevan.decoder.bean.DecoderType;
import com.veldevan.decoder.bean.RenderType;
import com.veldevan.vrlib.DisplayMode;
import com.veldevan.vrlib.texture.YUVTextureSourceImage;
import com.xiaomi.fastvideo.CorrectinglensDistortionFilter;
import com.xiaomi.fastvideo.Filter;
import com.xiaomi.fastvideo.LogUtil;
import com.xiaomi.fastvideo.VideoFrame;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;

public class VideoGLTextureView extends PhotoGLTextureView {

    /**
     * Capacity of frameQueue; putVideoFrame blocks once this many frames are waiting.
     */
    public static final int VIDEO_QUEUE_SIZE = 120;
    public static final String logTag = VideoGLTextureView.class.getSimpleName();

    /**
     * Filter modes chosen in updateDistortFilter; the filterMode field remembers the last applied
     * mode so the same mode is not rebuilt.
     */
    public static final int FILTER_NONE = 0;
    public static final int FILTER_DISTORT_NONE = 1;
    public static final int FILTER_DISTORT_WATER = 2;
    public DistortCallBack distortCallback;
    public int filterMode = FILTER_NONE;

    public VideoFrameDecoder mVideoFrameDecoder;
    public IVideoFrameDecoderCreator mVideoDecoderCreator;
    public LinkedBlockingQueue<VideoFrame> frameQueue;

    public VideoGLTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both constructors create the queue, so it exists before any frame is put.
        frameQueue = new LinkedBlockingQueue<>(VIDEO_QUEUE_SIZE);
    }

    public VideoGLTextureView(Context context, AttributeSet attrs, RenderType renderType) {
        super(context, attrs, renderType);
        frameQueue = new LinkedBlockingQueue<>(VIDEO_QUEUE_SIZE);
    }

    /**
     * 取播放视频队列（入播放队列）
     */
    @Override
    public LinkedBlockingQueue<VideoFrame> getAVFrameQueue() {
        return frameQueue;
    }

    /**
     * 清空解码队列
     */
    @Override
    public void clearQueue() {
        // Clears both the frames waiting to be drawn and the decoder's own buffer; the null checks
        // allow calling it before a decoder is set.
        if (frameQueue != null) {
            frameQueue.clear();
        }
        if (mVideoFrameDecoder != null) {
            mVideoFrameDecoder.clearBuffer();
        }
    }

    /**
     * 添加视频帧到播放队列
     */
    @Override
    public void putVideoFrame(VideoFrame videoFrame) {
        try {
            // put waits while the queue is full; if that wait is interrupted, this frame is
            // dropped and every pending frame is discarded as well.
            frameQueue.put(videoFrame);
        } catch (InterruptedException e) {
            Log.d(logTag, "putVideoFrame: ");
            clearQueue();
        }
    }

    /**
     * 根据宽度和显示模式计算竖屏高度
     */
    @Override
    public float getPortraitHeight(int width) {
        float portraitHeight;
        // Example: width 1080 gives 607.5 in plane mode (16:9) and 810 otherwise (4:3); a null
        // renderType takes the 4:3 branch.
        if (renderType != null && renderType.getDisplayMode() == DisplayMode.Plane) {
            // 平面纠正
            portraitHeight = width / 16f * 9f;
        } else {
            // VR　纠正
            portraitHeight = width / 4f * 3f;
        }
        return portraitHeight;
    }

    @Override
    public void releaseBuffers() {
        super.releaseBuffers();

        Log.d(logTag, "initial:  mVideoFrameDecoder : " + mVideoFrameDecoder + " isInitial :" + isInitial);
        flush();
        // After the parent frees its buffers, decoder start-up is queued so it runs through the
        // same queue as the other decoder tasks.
        queue(this::initDecoder);
    }

    private void initDecoder() {
        clearQueue();
        // The isInitial guard keeps a running decoder from being initialized twice; setting both
        // flags makes a later onResume return early.
        if (mVideoFrameDecoder != null && !isInitial) {
            mVideoFrameDecoder.initial();
            isInitial = true;
            mIsResume = true;
        }
    }

    @Override
    public void release() {
        super.release();
        clearQueue();
        // Clearing the flags lets the next onResume queue resumeDecoder and initialize the
        // released decoder again.
        isInitial = false;
        mIsResume = false;
        if (mVideoFrameDecoder != null) {
            mVideoFrameDecoder.release();
        }
        reset();
        super.onPause();
    }

    /**
     * 设置DistortFilter回调
     */
    public void setDistortCallBak(DistortCallBack distortCallback) {
        this.distortCallback = distortCallback;
    }

    public void setFilter(Filter filter) {
    }

    @Override
    public void onPause() {
        LogUtil.d(logTag, "onPause enter ");
        // mIsResume is cleared at once, not in the queued task, so an onResume arriving before
        // releaseDecoder runs still queues a resume.
        mIsResume = false;
        queue(this::releaseDecoder);
    }

    @Override
    public void onResume() {
        // A decoder already resumed on the GL queue is not restarted; only after onPause,
        // releaseDecoder or release has cleared mIsResume does resume do any work.
        if (mIsResume) {
            return;
        }
        LogUtil.d(logTag, "onResume  enter " + isInitial);
        flush();
        queue(this::resumeDecoder);
    }

    private void releaseDecoder() {
        flush();
        LogUtil.d(logTag, "onPause  isInitial " + isInitial);
        // Only an initialized decoder is released, so repeated pauses release it once.
        if (isInitial) {
            isInitial = false;
            mIsResume = false;
            if (mVideoFrameDecoder != null) {
                mVideoFrameDecoder.release();
            }
        }
    }

    private void resumeDecoder() {
        clearQueue();
        LogUtil.d(logTag, "onResume  isInitial " + isInitial);
        // Initializes after a release or pause; once both flags are true nothing happens, so a
        // resume queued twice starts the decoder once.
        if (mVideoFrameDecoder != null && (!isInitial || !mIsResume)) {
            LogUtil.d(logTag, "onResume ");
            mVideoFrameDecoder.initial();
            mIsResume = true;
            isInitial = true;
        }
    }

    /**
     * DistortFilter 所需要的回调
     */
    public interface DistortCallBack {
        /**
         * 是否开启 DistortFilter
         */
        boolean isDistort();
    }

    /**
     * OpenGl 渲染完一帧之后解码下一帧
     */
    @Override
    public void drawFrame() {
        super.drawFrame();
        if (mVideoFrameDecoder != null) {
            mVideoFrameDecoder.drawFrame();
        }
    }


    @Override
    public int getVideoWidth() {
        // Returns 0 without a decoder; writeYuvFile then names its file 0_0.yuv.
        if (mVideoFrameDecoder != null) {
            return mVideoFrameDecoder.getPhotoWidth();
        }
        return 0;
    }

    @Override
    public int getVideoHeight() {
        if (mVideoFrameDecoder != null) {
            return mVideoFrameDecoder.getPhotoHeight();
        }
        return 0;
    }

    public VideoFrameDecoder getVideoFrameDecoder() {
        return mVideoFrameDecoder;
    }

    public void changeVideoFrameMode(@NonNull DecoderType.Type type, @Nullable RenderType renderType) {
        // The swap is queued, and a null renderType is passed through to changeRender unchanged.
        queue(() -> applyVideoFrameMode(renderType, type));
    }

    private void applyVideoFrameMode(RenderType renderType, DecoderType.Type type) {
        // Order matters: changeRender first restarts any current decoder under the new render
        // type, then that decoder is released and replaced with a fresh one from the creator,
        // which is initialized only if one was created.
        changeRender(renderType);

        LogUtil.d(logTag, "changeVideoFrameMode");
        if (mVideoFrameDecoder != null) {
            mVideoFrameDecoder.release();
            mVideoFrameDecoder = null;
        }
        mVideoFrameDecoder = createFrameDecoder(type);
        if (mVideoFrameDecoder != null) {
            mVideoFrameDecoder.initial();
        }
    }

    @Override
    public void changeRender(RenderType renderType) {
        super.changeRender(renderType);
        // Release then initial makes the existing decoder start over after the parent has switched
        // render type.
        if (mVideoFrameDecoder != null) {
            mVideoFrameDecoder.release();
            mVideoFrameDecoder.initial();
        }
    }

    public boolean isGPUDecoder() {
        // True only when the current decoder is a VideoFrameDecoderHard.
        if (mVideoFrameDecoder != null && mVideoFrameDecoder instanceof VideoFrameDecoderHard) {
            return true;
        }
        return false;
    }

    @Override
    public void initWater(boolean isCurrentLiving, boolean isMonoscope) {
        // Without a callback no filter change is queued, so filterMode keeps its value.
        if (distortCallback == null) {
            return;
        }
        queue(() -> updateDistortFilter(isCurrentLiving, isMonoscope));
    }

    private void updateDistortFilter(boolean isCurrentLiving, boolean isMonoscope) {
        // Local variable shadows the field. Distort on, live and monoscope gives
        // FILTER_DISTORT_WATER; distort on, live and not monoscope gives FILTER_DISTORT_NONE; any
        // other case gives FILTER_NONE.
        int filterMode = FILTER_NONE;
        if (distortCallback.isDistort() && isCurrentLiving) {
            if (isMonoscope) {
                filterMode = FILTER_DISTORT_WATER;
            } else {
                filterMode = FILTER_DISTORT_NONE;
            }
        }
        // The filter is rebuilt only when the mode changes, and the field is updated after
        // applying.
        if (this.filterMode != filterMode) {
            applyFilter(filterMode);
            this.filterMode = filterMode;
        }
    }

    public final void applyFilter(int mode) {
        // Both distort modes build a CorrectinglensDistortionFilter and differ only in the two
        // setOsd values; any other mode passes null to setFilter.
        if (mode == FILTER_DISTORT_NONE) {
            CorrectinglensDistortionFilter filter = new CorrectinglensDistortionFilter(getContext());
            filter.setOsd(0.000000f, 0.000000f);
            setFilter(filter);
        } else if (mode == FILTER_DISTORT_WATER) {
            CorrectinglensDistortionFilter filter = new CorrectinglensDistortionFilter(getContext());
            filter.setOsd(0.359375f, 0.049632353f);
            setFilter(filter);
        } else {
            setFilter(null);
        }
    }

    public void setVideoFrameDecoder(DecoderType.Type decoderType, IVideoFrameDecoderCreator videoFrameDecoderCreator) {
        this.mVideoDecoderCreator = videoFrameDecoderCreator;
        // The creator must be stored before createFrameDecoder runs; the decoder is replaced
        // directly here, not through queue.
        this.mVideoFrameDecoder = createFrameDecoder(decoderType);
    }

    @Override
    public void drawFirstYuvFile(String dir) {
        if (dir == null) {
            return;
        }
        queue(() -> loadFirstYuvFrame(dir));
    }

    private void loadFirstYuvFrame(String dir) {
        FileInputStream fis = null;
        try {
            FilenameFilter filter = this::acceptYuvFile;
            File[] file = new File(dir).listFiles(filter);
            // listFiles returns null when dir cannot be listed as a directory; only the first
            // matching entry is read.
            if (file != null && file.length > 0) {
                // 文件名格式: 宽_高.yuv
                String fileName = file[0].getName();
                // Example: 640_480.yuv has index 3, giving width "640" and height substring(4, 7)
                // = "480", with the 4-character extension dropped.
                int index = fileName.indexOf("_");
                if (index == -1) {
                    return;
                }
                String widthString = fileName.substring(0, index);
                String heightString = fileName.substring(index + 1, fileName.length() - 4);
                int width = Integer.parseInt(widthString);
                int height = Integer.parseInt(heightString);
                // Planar layout with quarter-size U and V planes: 640x480 gives 307200 Y bytes and
                // 76800 bytes each for U and V, read in that order.
                int frameSize = width * height;
                int qFrameSize = frameSize / 4;
                fis = new FileInputStream(file[0]);
                byte[] yBytes = new byte[frameSize];
                byte[] uBytes = new byte[qFrameSize];
                byte[] vBytes = new byte[qFrameSize];
                fis.read(yBytes);
                fis.read(uBytes);
                fis.read(vBytes);
                if (frameSize > 0) {
                    YUVTextureSourceImage imageTextureSource;
                    // The buffers are wrapped and kept in the fields only when the texture source
                    // takes YUV planes; otherwise the bytes read are dropped.
                    if (getGlTextureSource() instanceof YUVTextureSourceImage) {
                        imageTextureSource = (YUVTextureSourceImage) getGlTextureSource();
                        yBuffer = ByteBuffer.wrap(yBytes);
                        uBuffer = ByteBuffer.wrap(uBytes);
                        vBuffer = ByteBuffer.wrap(vBytes);
                        imageTextureSource.setBuffer(yBuffer, uBuffer, vBuffer, width, height);
                    }
                }
            }
        } catch (Exception e) {
            // A name that is not numeric lands here through NumberFormatException from parseInt,
            // as do read errors; finally closes the stream either way.
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public final String yuvExtension = ".yuv";

    private boolean acceptYuvFile(File dir, String name) {
        // Names of 8 characters or fewer are rejected, e.g. 1_1.yuv at 7 characters.
        if (name.length() > 8) {
            return name.endsWith(yuvExtension);
        } else {
            return false;
        }
    }

    @Override
    public void saveYuvFile(String dir) {
        queue(() -> writeYuvFile(dir));
    }

    public ByteBuffer yBuffer, uBuffer, vBuffer;

    private void writeYuvFile(String dir) {
        String width = getVideoWidth() + "";
        String height = getVideoHeight() + "";
        // Uses the W_H.yuv form that loadFirstYuvFrame parses back, e.g. 1280_720.yuv.
        String fileName = width + "_" + height + yuvFileSuffix;
        // Only a YUVTextureSourceImage can supply the pixels; any other source writes nothing.
        if (!(getGlTextureSource() instanceof YUVTextureSourceImage)) {
            return;
        }
        // The bytes come from the texture source's current pixels, not from the decoder.
        byte[] data = ((YUVTextureSourceImage) getGlTextureSource()).getCurrentPixelsByte();
        if (TextUtils.isEmpty(fileName)) {
            return;
        }
        FileOutputStream fos = null;
        try {
            File file = new File(dir);
            if (file.exists()) {
                file.delete();
            }
            file.mkdir();
            fos = new FileOutputStream(dir + "/" + fileName);
            fos.write(data);
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public final String yuvFileSuffix = ".yuv";

    @Override
    public void snap(final PhotoSnapCallback snapCallback) {
        if (snapCallback == null) {
            return;
        }
        // The callback gets null at once when both dimensions are 0 or no decoder is set;
        // otherwise the pixel read is queued.
        if ((getVideoHeight() | getVideoWidth()) == 0 || mVideoFrameDecoder == null) {
            snapCallback.onSnap(null);
            return;
        }
        queue(() -> deliverSnap(snapCallback));
    }

    private void deliverSnap(PhotoSnapCallback snapCallback) {
        // mVideoFrameDecoder is read when the task runs, so a decoder swapped in after snap was
        // called supplies the pixels.
        snapCallback.onSnap(mVideoFrameDecoder.getCurrentPixels());
    }

    public VideoFrameDecoder createFrameDecoder(DecoderType.Type type) {
        // Returns null until setVideoFrameDecoder stores a creator; each created decoder is handed
        // this view through setVideoSurfaceView.
        if (mVideoDecoderCreator == null) {
            return null;
        }
        VideoFrameDecoder realDecoder = mVideoDecoderCreator.create(type);
        realDecoder.setVideoSurfaceView(this);
        return realDecoder;
    }
}
