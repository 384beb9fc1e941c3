/*
 * Adapts an LVVodPlayer to the IMIBsePlayer interface for playback of recorded video, chosen
 * either by a cloud record file name or by a local start and end time. setDataSource picks the
 * source and prepare reports readiness, while start, pause, seekTo and stop pass through to the
 * SDK player. With external rendering, each frame callback makes every registered
 * PhotoGLTextureView copy the current YUV frame into its own direct buffer and redraw on its GL
 * thread. The frame size and the per-view converters and buffers are kept in fields shared by
 * those calls. Two timers run beside playback: one reports progress every 500 ms after the first
 * frame, and another reports recording length every 800 ms while recording. SDK errors, state
 * changes and completion become listener events through the static notify helpers.
 */
package com.veldevan.media.alibaba.playerImpl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.aliyun.iotx.linkvisual.media.player.LVVodPlayer;
import com.aliyun.iotx.linkvisual.media.player.bean.LVDecoderStrategy;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerCode;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerError;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerState;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerStoppedDrawingMode;
import com.aliyun.iotx.linkvisual.media.player.listener.ILVPlayerExternalRenderListener;
import com.aliyun.iotx.linkvisual.media.player.listener.ILVPlayerListener;
import com.aliyun.iotx.linkvisual.media.player.listener.ILVVodPlayerCompletionListener;
import com.aliyun.iotx.linkvisual.media.video.beans.Yuv420pFrame;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.common.utils.ILBundlePool;
import com.veldevan.decoder.videoview.PhotoGLTextureView;
import com.veldevan.media.player.IMIBsePlayer;
import com.veldevan.media.player.IPlayer;
import com.melvenex.cameralib.player.listener.IRecordTimeListener;
import com.veldevan.media.player.listener.ISnapCallback;
import com.veldevan.media.player.listener.OnCompletionListener;
import com.veldevan.media.player.listener.OnErrorEventListener;
import com.veldevan.media.player.listener.OnPlayerEventListener;
import com.veldevan.mp4.IRecordListener;
import com.veldevan.vrlib.texture.yuv.YUVRenderResolve;
import com.fentaria.loglib.Ilog;
import com.fentaria.media.BitmapUtils;
import com.fentaria.media.CollectionUtils;
import com.telvelia.statistics.main.statistics.EventLogHelper;
import com.telvelia.statistics.main.statistics.EventOption;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class ALVodPlayerImpl extends IMIBsePlayer {

    /**
     * Null when the constructor got no DeviceInfo, which unAvailable reports. Only
     * getStreamConnectType and unAvailable check it, so callers should test unAvailable before any
     * other call.
     */
    public LVVodPlayer vodPlayer;

    /**
     * Size of the last YUV frame fetched for rendering. It stays 0 until a frame arrives, and the
     * non-external screenshot path treats 0 as no picture.
     */
    public int videoWidth;
    public int videoHeight;

    /**
     * Views that receive frames, null until setDisplay first gets one. Additions and iteration
     * both go through renderViewsLock.
     */
    public Set<PhotoGLTextureView> renderViews;
    private final Object renderViewsLock = new Object();

    public String snapCacheDir;
    public String deviceId;

    public YUVRenderResolve renderResolve;

    /**
     * Volatile because the record timer's thread reads it while setRecordTimeListener writes it
     * from the caller's thread.
     */
    public volatile IRecordTimeListener recordTimeListener;

    public String recordPath;
    public String fileName;
    public Timer recordTimer;

    public Timer progressTimer;

    public final String TAG = "ALVodPlayerImpl";

    /**
     * Per-view YUV converter and direct copy buffer, keyed by the view's hex hash code, so each
     * view draws from a frame buffer of its own rather than the SDK's buffer.
     */
    public final Map<String, YUVRenderResolve> resolveMap = new HashMap<>();
    public final Map<String, ByteBuffer> bufferMap = new HashMap<>();

    public Handler renderHandler;

    /**
     * Both are -1 until setDataSource runs; a negative value with no file name makes prepare
     * report -88000.
     */
    public int startTime = -1;
    public int endTime = -1;
    public static final String BUNDLE_KEY_START_TIME = "bundle_key_start_time";
    public static final String BUNDLE_KEY_END_TIME = "bundle_key_end_time";
    public static final String BUNDLE_KEY_OFFSET_TIME = "bundle_key_offset_time";
    public static final String BUNDLE_KEY_FILE_NAME = "bundle_key_fileName";

    /**
     * Priority passed only with local record time sources.
     */
    public final int playbackPriority = 99;
    public EventOption eventOption;
    public long recordElapsedMs = 0;
    /**
     * One Bundle reused by every progress tick; each tick overwrites its currentTime key.
     */
    public final Bundle progressBundle = ILBundlePool.obtain();

    /**
     * Set by the player listener on STATE_BUFFERING and cleared on ready or end. While it is true,
     * the progress timer skips its report.
     */
    public boolean buffering = false;
    /**
     * The constructor passes these defaults to the SDK; useExternalRender also selects the
     * screenshot path.
     */
    public boolean useExternalRender = true;
    public boolean useAlternateRender = false;

    /**
     * eventOption is built even without a DeviceInfo, using an empty model and id, so it is never
     * null. The rest of setup then stops, leaving vodPlayer null.
     */
    public ALVodPlayerImpl(DeviceInfo deviceInfo, Context context) {
        if (deviceInfo != null) {
            eventOption = EventOption.getDevOption(deviceInfo.getModel(), deviceInfo.getDeviceId());
        } else {
            eventOption = EventOption.getDevOption("", "");
        }
        if (deviceInfo == null) {
            Ilog.d(TAG, " init fail device info null .");
            return;
        }
        deviceId = deviceInfo.getDeviceId();
        vodPlayer = new LVVodPlayer(context.getApplicationContext());
        vodPlayer.setPlayerStoppedDrawingMode(LVPlayerStoppedDrawingMode.LV_ALWAYS_KEEP_LAST_FRAME);
        vodPlayer.setDecoderStrategy(LVDecoderStrategy.LV_DECODER_STRATEGY_HARDWARE_FIRST);
        // Creates the render thread and registers the frame and player listeners; without this
        // call no SDK state or error callbacks reach this class.
        setUseExternalRender(useExternalRender, useAlternateRender);
    }

    /**
     * Starts a HandlerThread whose handler pulls the current frame into every view on MSG_RENDER.
     * It does the same copy as the external render listener, but it compares buffer limits, flips
     * after copying and hands a slice to the converter. destroy quits its looper.
     */
    public void createRenderHandleThread() {
        HandlerThread renderThread = new HandlerThread(ALLivePlayerImpl.class.getSimpleName());
        renderThread.start();
        renderHandler = new Handler(renderThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == MSG_RENDER) {
                    forEachView(this::renderView);
                }
            }

            private void renderView(PhotoGLTextureView renderView) {
                // If the SDK has no frame yet, nothing is drawn and the size fields keep their old
                // values.
                Yuv420pFrame yuv420pFrame = vodPlayer.getYuv420pFrame();
                if (yuv420pFrame == null) {
                    return;
                }
                videoWidth = yuv420pFrame.width;
                videoHeight = yuv420pFrame.height;
                String hexHashCode = Integer.toHexString(renderView.hashCode());
                YUVRenderResolve renderResolve = resolveMap.get(hexHashCode);
                if (renderResolve == null) {
                    renderResolve = new YUVRenderResolve();
                    resolveMap.put(hexHashCode, renderResolve);
                }
                ByteBuffer inputBuffer = bufferMap.get(hexHashCode);
                ByteBuffer rawBuffer = yuv420pFrame.getDirectBuffer();
                // A new direct buffer is allocated only when the frame's byte count changes, for
                // example after a resolution change; otherwise the view's buffer is reused.
                if (inputBuffer == null || inputBuffer.limit() != rawBuffer.limit()) {
                    inputBuffer = ByteBuffer.allocateDirect(rawBuffer.limit());
                    bufferMap.put(hexHashCode, inputBuffer);
                }
                try {
                    inputBuffer.clear();
                    // Rewinding the source makes slice cover the whole frame from byte 0. put then
                    // copies it, and flip limits the readable part to the bytes written.
                    rawBuffer.position(0);
                    inputBuffer.put(rawBuffer.slice());
                    inputBuffer.flip();
                } catch (Exception e) {
                    Ilog.e(TAG, " put yuv frame error : " + e + " rawBuffer " + rawBuffer + " inputBuffer " + inputBuffer);
                    return;
                }

                YUVRenderResolve.YUVRenderFrame renderFrame = renderResolve.createFrame(yuv420pFrame.width, yuv420pFrame.height, inputBuffer.slice());
                renderView.setYuvFrame(renderFrame);
                renderView.requestRender();
            }
        };
    }

    /**
     * Timers are cancelled first so their tasks stop polling the player. The render looper then
     * quits after already-due messages, and the SDK player is reset and released. Finally the view
     * set and the per-view converters and buffers are dropped.
     */
    @Override
    public void destroy() {
        super.destroy();
        stopRecordTimer();
        stopProgressTimer();
        if (renderHandler != null) {
            renderHandler.getLooper().quitSafely();
        }
        vodPlayer.reset();
        vodPlayer.release();
        if (renderViews != null) {
            renderViews.clear();
        }
        resolveMap.clear();
        for (int i = 0; i < bufferMap.size(); i++) {
            ByteBuffer byteBuffer = bufferMap.get(bufferMap.keySet().iterator().next());
            if (byteBuffer != null) {
                byteBuffer.clear();
            }
        }
        bufferMap.clear();
        renderResolve = null;
    }

    /**
     * Milliseconds from the SDK, cast to int, which holds positions up to 2147483647 ms, about
     * 24.8 days. The progress timer reports this value.
     */
    @Override
    public int getCurrentPosition() {
        Log.d(TAG, "getCurrentPosition: " + vodPlayer.getCurrentPositionMs());
        return (int) vodPlayer.getCurrentPositionMs();
    }

    @Override
    public int getDuration() {
        long durationMs = vodPlayer.getDurationMs();
        return (int) durationMs;
    }

    /**
     * Always 0; the value given to setSpeed is not read back.
     */
    @Override
    public int getSpeed() {
        return 0;
    }

    @Override
    public String getStreamConnectType() {
        if (vodPlayer != null) {
            return vodPlayer.getStreamConnectType().toString();
        }
        return "";
    }

    @Override
    public int getVideoHeight() {
        return videoHeight;
    }

    @Override
    public int getVideoWidth() {
        return videoWidth;
    }

    @Override
    public boolean isMute() {
        return vodPlayer.isMute();
    }

    /**
     * A running recording is stopped, with no listener, before the player pauses, so a pause
     * always ends any recording.
     */
    @Override
    public void pause() {
        super.pause();
        if (getMode().contains(MODE_RECORDING)) {
            stopRecord(null);
        }
        vodPlayer.pause();

    }

    /**
     * Sets the snapshot cache directory that snapToFile needs; before prepare, snapToFile returns
     * null. setDataSource reads missing keys as 0, so once it has run, -88000 needs an explicitly
     * negative time. For example, start -1 with no file gives -88000, while start 0, end 0 and no
     * file gives 300.
     */
    @Override
    public void prepare(Context context) {
        super.prepare(context);
        snapCacheDir = context.getCacheDir() + File.separator + "cache_snap_temp";
        Ilog.d(TAG, "prepare getPlayState-> : " + vodPlayer.getPlayerState() + "this " + this);
        Ilog.d(TAG, "prepare mCurrentVideoStartTime-> : " + startTime + " mCurrentVideoEndTime " + endTime);
        // With no time range and no file name, only -88000 is reported.
        if ((startTime < 0 || endTime < 0) && TextUtils.isEmpty(fileName)) {
            notifyPrepared(-88000);
            return;
        }
        notifyPrepared(300);
    }


    @Override
    public void registerOnErrorEventListener(OnErrorEventListener listener) {
        super.registerOnErrorEventListener(listener);
    }

    @Override
    public void registerOnPlayerEventListener(OnPlayerEventListener listener) {
        super.registerOnPlayerEventListener(listener);
    }

    /**
     * Ends any recording and clears the mode flags before the SDK reset, so the mode set never
     * claims recording for a reset player.
     */
    @Override
    public void reset() {
        super.reset();
        resetMode();
        vodPlayer.reset();
    }

    /**
     * Shared by reset and the error callback. stopRecord gets no listener here, so no one is told
     * whether the file was saved.
     */
    public void resetMode() {
        if (mCurrentMode.contains(MODE_RECORDING)) {
            stopRecord(null);
        }
        mCurrentMode.clear();
    }

    @Override
    public void resume() {
        super.resume();
        vodPlayer.resume();
    }

    /**
     * With external rendering, the SDK writes the frame to a file. Otherwise each view is read
     * back at the video size, so the callback runs once per registered view. It runs once with
     * null if there is no view or no frame size yet.
     */
    @Override
    public void screenshot(ISnapCallback listener) {
        Ilog.d(TAG, "screenshot " + useExternalRender + " width " + getVideoWidth() + " height " + getVideoHeight());
        if (useExternalRender) {
            snapToFile(listener);
        } else {
            if (isRenderViewsEmpty() || getVideoWidth() == 0 || getVideoHeight() == 0) {
                listener.onSnap(null);
                return;
            }
            forEachView((ALLivePlayerImpl.IRenderBlock) photoGLTextureView -> snapView(listener, photoGLTextureView));
        }
    }

    /**
     * Always uses the file path, whatever useExternalRender is, and then scales the capture. For
     * example, a 1920x1080 capture with width 960 and height 540 gives factors 0.5 and 0.5 and a
     * 960x540 bitmap. A non-positive size or a null bitmap passes the capture through unchanged.
     */
    @Override
    public void screenshot(float width, float height, ISnapCallback listener) {
        snapToFile(bitmap -> {
            if (width > 0 && height > 0 && bitmap != null) {
                Matrix matrix = new Matrix();
                float scaleWidth = width / bitmap.getWidth();
                float scaleHeight = height / bitmap.getHeight();
                matrix.postScale(scaleWidth, scaleHeight); // 长和宽放大缩小的比例
                Bitmap resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                        bitmap.getHeight(), matrix, true);
                listener.onSnap(resizeBitmap);
            } else {
                listener.onSnap(bitmap);
            }
        });
    }

    private void snapView(ISnapCallback listener, PhotoGLTextureView photoGLTextureView) {
        Bitmap bitmap = photoGLTextureView.getBitmap(getVideoWidth(), getVideoHeight());
        listener.onSnap(bitmap);
    }

    /**
     * The temp JPEG is named by the current milliseconds inside the cache directory, which is
     * created on first use, and the SDK writes the frame to it. The file is decoded, handed to the
     * listener, and deleted only after the callback returns. An empty directory (prepare not yet
     * run) or any SDK code other than success gives null.
     */
    public final void snapToFile(ISnapCallback listener) {
        if (TextUtils.isEmpty(snapCacheDir)) {
            listener.onSnap(null);
            return;
        }
        String tempPathFile = snapCacheDir + File.separator + System.currentTimeMillis() + ".jpg";
        File file = new File(tempPathFile);
        File parentFile = file.getParentFile();
        if (parentFile != null && !parentFile.exists()) {
            boolean result = parentFile.mkdirs();
            Log.d(TAG, "screenshot: mkdirs " + result);
        }
        Log.d(TAG, "screenshot: tempPathFile " + tempPathFile);
        LVPlayerCode lvPlayerCode = vodPlayer.snapShotToFile(tempPathFile);
        if (lvPlayerCode != LVPlayerCode.LV_PLAYER_SUCCESS) {
            Ilog.e(TAG, " screenshot fail lvPlayerCode: " + lvPlayerCode);
            listener.onSnap(null);
            return;
        }
        Bitmap bitmap = BitmapUtils.decodeFile(tempPathFile);
        listener.onSnap(bitmap);
        file.delete();
    }

    /**
     * When isPlaying is false, the base class state is set to STATE_STARTED before the SDK seek,
     * so base state checks after the seek see a started player.
     */
    @Override
    public void seekTo(final int ms) {
        Log.d(TAG, "seekTo: position" + ms);
        if (!isPlaying()) {
            mCurrentState = STATE_STARTED;
        }
        vodPlayer.seekTo(ms);
    }

    /**
     * A non-empty file name wins and selects a cloud record file. Otherwise a positive start time
     * selects the local record range with playbackPriority; anything else only logs, so for
     * example start 0 sets no source. Missing end and offset keys read as 0.
     */
    @Override
    public void setDataSource(Bundle configuration) {
        startTime = configuration.getInt(BUNDLE_KEY_START_TIME);
        endTime = configuration.getInt(BUNDLE_KEY_END_TIME, 0);
        int offsetTime = configuration.getInt(BUNDLE_KEY_OFFSET_TIME, 0);
        fileName = configuration.getString(BUNDLE_KEY_FILE_NAME);
        Log.d(TAG, "VodPlayer setDataSource: StartTime :" + startTime
                + " EndTime : " + endTime + " this " + this + " file " + fileName);
        if (!TextUtils.isEmpty(fileName)) {
            vodPlayer.setDataSourceByCloudRecordFileName(deviceId, fileName, offsetTime);
            return;
        }
        int startTimeNum = startTime;

        if (startTimeNum > 0) {
            vodPlayer.setDataSourceByLocalRecordTime(deviceId, startTime, endTime, offsetTime, playbackPriority);
        } else {
            Log.e(TAG, "VodPlayer setDataSource:  StartTime " + startTime);
        }
    }

    /**
     * Once a view set exists, a display already in it, or a set wholly contained in it, resumes
     * every view and returns. Because contains starts true, any other object type, or a set that
     * fails to cast, takes the same path, so the exception is thrown only when no view set exists
     * yet. New views are added under renderViewsLock, and when no view set exists a set display
     * becomes the view set itself.
     */
    @Override
    public void setDisplay(Object display) {
        Ilog.d(TAG, "setDisplay " + display);
        if (display == null) {
            return;
        }

        boolean contains = true;
        if (renderViews != null) {
            if (display instanceof PhotoGLTextureView) {
                contains = renderViews.contains((PhotoGLTextureView) display);
            } else if (display instanceof Set) {
                Set<PhotoGLTextureView> photoGLTextureViews = CollectionUtils.castSet(display, PhotoGLTextureView.class);
                if (photoGLTextureViews != null) {
                    contains = renderViews.containsAll(photoGLTextureViews);
                }
            }
            Log.d(TAG, "setDisplay: contains " + contains);
            if (contains) {
                forEachView((ALLivePlayerImpl.IRenderBlock) photoGLTextureView -> {
                    if (photoGLTextureView != null) {
                        photoGLTextureView.onResume();
                    }
                });
                return;
            }
        }

        if (display instanceof PhotoGLTextureView) {
            PhotoGLTextureView photoGLTextureView = (PhotoGLTextureView) display;
            if (renderViews == null) {
                renderViews = new HashSet<>();
            }
            synchronized (renderViewsLock) {
                renderViews.add(photoGLTextureView);
            }
        } else if (display instanceof Set) {
            Set<PhotoGLTextureView> photoGLTextureViews = CollectionUtils.castSet(display, PhotoGLTextureView.class);
            Log.d(TAG, "setDisplay photoGLTextureViews: " + photoGLTextureViews);
            Log.d(TAG, "setDisplay mRenderSet: " + renderViews);
            if (renderViews == null) {
                renderViews = photoGLTextureViews;
            } else {
                if (photoGLTextureViews != null) {
                    synchronized (renderViewsLock) {
                        renderViews.addAll(photoGLTextureViews);
                    }
                }
            }
        } else {
            throw new IllegalArgumentException(" must be ArrayList<PhotoGLTextureView> or TextureView ");
        }
        Log.d(TAG, "setDisplay: " + renderViews);
        Log.d(TAG, "setDisplay: mLivePlayer " + display);
    }

    /**
     * Bridges the SDK completion callback to the base listeners. It is registered here, so
     * completion is forwarded only after this call.
     */
    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        super.setOnCompletionListener(listener);
        vodPlayer.setVodCompletionListener(new ILVVodPlayerCompletionListener() {
            @Override
            public void onCompletion() {
                notifyCompletion(ALVodPlayerImpl.this);
            }
        });
    }

    @Override
    public void setOnPreparedListener(final IPlayer.OnPreparedListener listener) {
        super.setOnPreparedListener(listener);
    }


    @Override
    public void setRecordTimeListener(IRecordTimeListener listener) {
        this.recordTimeListener = listener;
    }

    /**
     * The value is passed to the SDK unchanged.
     */
    @Override
    public void setSpeed(int speed) {
        Ilog.i(TAG, " setSpeed()# " + speed);
        vodPlayer.setPlaybackSpeed(speed);
    }

    /**
     * Changes only the screenshot path; the SDK keeps the render mode given in the constructor.
     */
    public void setUseExternal(boolean useExternal) {
        this.useExternalRender = useExternal;
    }

    /**
     * Each call starts a new render HandlerThread and replaces the SDK's render and player
     * listeners. On every frame update, renderFrame is queued on each view's own GL event queue,
     * so copying and drawing happen on that view's render thread, not on the SDK callback thread.
     */
    public void setUseExternalRender(boolean useExternalRender, boolean useAlternateRender) {
        createRenderHandleThread();

        vodPlayer.setUseExternalRender(useExternalRender, useAlternateRender, new ILVPlayerExternalRenderListener() {
            @Override
            public void onVideoFrameUpdate(int format, int width, long timestamp) {
                forEachView(this::queueRender);
            }

            @Override
            public boolean onAudioData(byte[] audioData, int size, long timestamp) {
                return false;
            }

            @Override
            public void onAudioHeader(int channels, int sampleBits, int samplesRate) {

            }

            private void queueRender(PhotoGLTextureView renderView) {
                renderView.queueEvent(() -> renderFrame(renderView));
            }

            private void renderFrame(PhotoGLTextureView renderView) {
                String hexHashCode = Integer.toHexString(renderView.hashCode());
                Yuv420pFrame yuv420pFrame = vodPlayer.getYuv420pFrame();
                if (yuv420pFrame == null) {
                    return;
                }
                videoWidth = yuv420pFrame.width;
                videoHeight = yuv420pFrame.height;
                YUVRenderResolve renderResolve = resolveMap.get(hexHashCode);
                if (renderResolve == null) {
                    renderResolve = new YUVRenderResolve();
                    resolveMap.put(hexHashCode, renderResolve);
                }
                ByteBuffer inputBuffer = bufferMap.get(hexHashCode);
                ByteBuffer rawBuffer = yuv420pFrame.getDirectBuffer();
                // Here buffers are compared by capacity: a buffer is reused while the frame size
                // stays the same and replaced when it changes.
                if (inputBuffer == null || inputBuffer.capacity() != rawBuffer.capacity()) {
                    inputBuffer = ByteBuffer.allocateDirect(rawBuffer.capacity());
                    bufferMap.put(hexHashCode, inputBuffer);
                }
                try {
                    // Writes from position 0 and rewinds afterwards so the converter reads the
                    // frame from its start. The limit stays at capacity, which matches the source
                    // because the capacities are equal.
                    inputBuffer.position(0);
                    inputBuffer.put(rawBuffer.slice());
                    inputBuffer.position(0);
                } catch (Exception e) {
                    Ilog.e(TAG, " put yuv frame error " + e + " rawBuffer " + rawBuffer + " inputBuffer " + inputBuffer + " equals=" + rawBuffer.equals(inputBuffer));
                    return;
                }

                YUVRenderResolve.YUVRenderFrame renderFrame = renderResolve.createFrame(yuv420pFrame.width, yuv420pFrame.height, inputBuffer);
                renderView.setYuvFrame(renderFrame);
                renderView.requestRender();
            }
        });
        // Player state, error and first-frame callbacks go to playerListener.
        vodPlayer.setPlayerListener(playerListener);
    }

    /**
     * Only the mute state is set: 0 mutes, and any other value, such as 0.3, unmutes at the
     * player's own level.
     */
    @Override
    public void setVolume(float volume) {
        vodPlayer.mute(volume == 0);
    }

    @Override
    public void start() {
        super.start();
        Log.d(TAG, " start getPlayState-> : "
                + vodPlayer.getPlayerState());

        vodPlayer.start();
    }

    /**
     * The record timer starts with no delay before recording begins. The recording mode flag then
     * follows the SDK's success code.
     */
    @Override
    public void startRecord(String path) {
        super.startRecord(path);
        startRecordTimer(0);
        recordPath = path;
        boolean result = vodPlayer.startRecordingContent(path) == LVPlayerCode.LV_PLAYER_SUCCESS;
        setBoolPlayerEvent(MODE_RECORDING, result);
    }

    @Override
    public void stop() {
        super.stop();
        Ilog.d(TAG, "mVodPlayer  stop");
        vodPlayer.stop();
    }

    /**
     * The timer is stopped before the SDK stops, so no further ticks are scheduled, and the
     * duration read here is only logged. A null listener means the caller ignores the result, as
     * pause and resetMode do; a failure reports code -101.
     */
    @Override
    public void stopRecord(IRecordListener listener) {
        super.stopRecord(listener);
        stopRecordTimer();
        long recordDuration = vodPlayer.getCurrentRecordingContentDurationInMs();
        Log.d(TAG, "run:stopRecord  recordDuration " + recordDuration);
        boolean isSuccess = vodPlayer.stopRecordingContent() == LVPlayerCode.LV_PLAYER_SUCCESS;
        if (null == listener) {
            return;
        }
        if (isSuccess) {
            listener.onSuccess(recordPath);
        } else {
            listener.onFailed(-101, " save failed ");
        }
    }


    /**
     * True only when the constructor had no DeviceInfo.
     */
    @Override
    public boolean unAvailable() {
        return vodPlayer == null;
    }

    @Override
    public void unRegisterOnErrorEventListener(OnErrorEventListener listener) {
        super.unRegisterOnErrorEventListener(listener);
    }

    @Override
    public void unRegisterOnPlayerEventListener(OnPlayerEventListener listener) {
        super.unRegisterOnPlayerEventListener(listener);
    }

    /**
     * Replaces any running timer with a new one that ticks every TIME_INTERVAL_MS (800 ms) after
     * delay, on the Timer's own thread. Each tick stops the timer once recording has ended;
     * otherwise it sends the SDK's recording length in ms, cast to int, to the listener.
     */
    public final void startRecordTimer(int delay) {
        if (recordTimer != null) {
            recordTimer.cancel();
            recordTimer = null;
        }
        recordTimer = new Timer();
        recordTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!isRecording()) {
                    stopRecordTimer();
                    return;
                }
                long recordDuration = vodPlayer.getCurrentRecordingContentDurationInMs();
                Log.d(TAG, "run: recordDuration " + recordDuration);
                int recordDurationInt = (int) recordDuration;
                if (getRecordTimeListener() != null) {
                    getRecordTimeListener().upDateTime(recordDurationInt);
                }
            }
        }, delay, TIME_INTERVAL_MS);
    }

    /**
     * Also zeroes recordElapsedMs, and does nothing to a timer when none is running.
     */
    public final void stopRecordTimer() {
        recordElapsedMs = 0;
        if (recordTimer != null) {
            recordTimer.cancel();
            recordTimer = null;
        }
    }


    private IRecordTimeListener getRecordTimeListener() {
        return recordTimeListener;
    }

    private Bundle getProgressBundle() {
        return progressBundle;
    }

    /**
     * Restarts a timer that repeats every 500 ms. Each tick skips when the player is not playing
     * (clearing buffering) or while buffering. Otherwise it puts getCurrentPosition under
     * currentTime in the shared bundle and sends PLAYER_EVENT_ON_PROGRESS_CHANGE. The first-frame
     * callback starts it, and STATE_ENDED and destroy stop it.
     */
    public final void startProgressTimer(int delay) {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
            buffering = false;
        }
        progressTimer = new Timer();
        progressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!isPlaying()) {
                    buffering = false;
                    return;
                }
                if (buffering) {
                    Log.d(TAG, "run: StateBuffering");
                    return;
                }
                long recordDuration = getCurrentPosition();
                Log.d(TAG, "run: recordDuration " + recordDuration);
                getProgressBundle().putLong("currentTime", recordDuration);
                notifyProgress(ALVodPlayerImpl.this, OnPlayerEventListener.PLAYER_EVENT_ON_PROGRESS_CHANGE, getProgressBundle());
            }
        }, delay, 500L);
    }

    public final void stopProgressTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
            buffering = false;
        }
    }

    public final ILVPlayerListener playerListener = new ILVPlayerListener() {
        @Override
        public void onError(LVPlayerError error) {
            // The sub code goes to monitoring, while listeners get the main code with the error
            // text under arg1. resetMode stops any recording first.
            eventOption.setCode(String.valueOf(error.getSubCode()));
            EventLogHelper.monitor("Vod_PlayerErrorCode", eventOption);
            resetMode();
            Bundle bundle = ILBundlePool.obtain();
            bundle.putString("arg1", error.toString());
            notifyError(ALVodPlayerImpl.this, error.getCode(), bundle);
            Ilog.e(TAG, "onError PlayerException -> code : " + error.getCode()
                    + " message " + error.getMessage() + " subCode: " + error.getSubCode());
        }

        // The first frame starts progress reporting at once, since START_DELAY_MS is 0, and the
        // time to that frame is sent to monitoring.
        @Override
        public void onRenderedFirstFrame(int elapsedTimeInMs) {
            Ilog.i(TAG, "onRenderedFirstFrame first frame! elapsedTimeInMs:" + elapsedTimeInMs);
            notifyFirstFrame(ALVodPlayerImpl.this, OnPlayerEventListener.PLAYER_EVENT_ON_FIRST_FRAME, ILBundlePool.obtain());
            eventOption.setTakeTime(elapsedTimeInMs);
            EventLogHelper.monitor("Vod_ConnectTotalTime", eventOption);
            startProgressTimer(START_DELAY_MS);
        }

        @Override
        public void onVideoSizeChanged(int width, int height) {
            Log.i(TAG, "onVideoSizeChanged: width: " + width + " height: " + height);
        }

        @Override
        public void onPlayerStateChange(LVPlayerState playerState) {
            Log.d(TAG, "onPlayerStateChange playerState- > " + playerState);
            // Only buffering, ended and ready are acted on; other states are only logged.
            switch (playerState) {
                case STATE_BUFFERING:
                    buffering = true;
                    notifyBuffering(ALVodPlayerImpl.this, OnPlayerEventListener.PLAYER_EVENT_ON_BUFFERING, ILBundlePool.obtain());
                    break;
                case STATE_ENDED:
                    buffering = false;
                    stopProgressTimer();
                    break;
                case STATE_READY:
                    buffering = false;
                    Bundle bundle = ILBundlePool.obtain();
                    // Duration is sent only for a positive end time, as end minus start; for
                    // example, start 1000 and end 4600 give 3600. A file name source with no end
                    // key has endTime 0 and sends no duration.
                    if (getEndTime() > 0) {
                        int duration = getEndTime() - getStartTime();
                        Log.i(TAG, "onPlayerStateChange: " + duration);
                        bundle.putInt("duration", duration);
                    }
                    notifyReady(ALVodPlayerImpl.this, OnPlayerEventListener.PLAYER_EVENT_ON_READY, bundle);
                    break;
            }
        }

        @Override
        public void onVideoJitterBufferEmpty() {

        }

        @Override
        public void onSeiInfoUpdate(byte[] buf, int type, long pts) {

        }

        @Override
        public void onStandardSeiInfoUpdate(byte[] buf, int type, long pts) {

        }
    };

    /**
     * 录制时长刷新时间间隔。
     */
    private final static int TIME_INTERVAL_MS = 800;
    public final int progressIntervalMs = 1000;
    public static final int START_DELAY_MS = 0;
    /**
     * Message code that makes the render handler draw the current frame into every view.
     */
    public static final int MSG_RENDER = 10;
    public static final int EVENT_CODE_FILE_NAME = 820;
    /**
     * 对所有渲染view执行操作
     */
    public final void forEachView(ALLivePlayerImpl.IRenderBlock function) {
        // Holds renderViewsLock for the whole pass, so setDisplay cannot add views in the middle
        // of an iteration. The callback runs under the lock, so it must not wait on another thread
        // that needs the lock. Null entries are skipped, and an empty or missing set does nothing.
        synchronized (renderViewsLock) {
            if (isRenderViewsEmpty()) {
                return;
            }
            Iterator<PhotoGLTextureView> iterator = renderViews.iterator();
            while (iterator.hasNext()) {
                PhotoGLTextureView photoGLTextureView = null;
                if (iterator.hasNext()) {
                    photoGLTextureView = iterator.next();
                }
                if (photoGLTextureView != null) {
                    function.execute(photoGLTextureView);
                }
            }
        }
    }

    /**
     * True when setDisplay has not yet given a view or the view set is empty.
     */
    public final boolean isRenderViewsEmpty() {
        return renderViews == null || renderViews.isEmpty();
    }

    /**
     * These static helpers forward to the base class dispatchers with the event code and bundle as
     * given; notifyError passes the SDK error code as the event.
     */
    static public void notifyFirstFrame(ALVodPlayerImpl player, int event, Bundle bundle) {

        player.notifyAllOnPlayerEvent(event, bundle);
    }

    static public void notifyCompletion(ALVodPlayerImpl player) {

        player.notifyOnCompletion(player);
    }

    static public void notifyProgress(ALVodPlayerImpl player, int event, Bundle bundle) {

        player.notifyAllOnPlayerEvent(event, bundle);
    }

    static public void notifyError(ALVodPlayerImpl player, int event, Bundle bundle) {

        player.notifyAllOnErrorEvent(event, bundle);
    }

    static public void notifyBuffering(ALVodPlayerImpl player, int event, Bundle bundle) {

        player.notifyAllOnPlayerEvent(event, bundle);
    }

    static public void notifyReady(ALVodPlayerImpl player, int event, Bundle bundle) {

        player.notifyAllOnPlayerEvent(event, bundle);
    }

    /**
     * Range bounds read when STATE_READY computes the duration.
     */
    protected int getStartTime() {
        return startTime;
    }

    protected int getEndTime() {
        return endTime;
    }

}
