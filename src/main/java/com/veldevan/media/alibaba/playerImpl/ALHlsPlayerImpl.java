/*
 * Wraps an LVVodPlayer to play a cloud-recorded video, looked up by file name, behind the
 * IMIBsePlayer interface, and passes its state, error, first-frame and completion callbacks on as
 * player events. Callers hand over the source with setDataSource, then call prepare, start and the
 * playback controls. The views given to setDisplay are kept in renderViews, guarded by
 * renderViewsLock. Each decoded YUV frame is copied into a direct buffer per view and pushed to
 * that PhotoGLTextureView. Timer threads report playback progress and recording length, and
 * snapshots come either from the views or from a temporary JPEG written by the player.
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
import com.fentaria.media.SetCastUtils;
import com.fentaria.media.ArchiveEntry;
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

public class ALHlsPlayerImpl extends IMIBsePlayer {

    /**
     * Bundle keys read by setDataSource; a missing offset key falls back to 0 and a missing name
     * or id becomes null.
     */
    public static final String BUNDLE_KEY_FILE_ID = "bundle_key_file_id";
    public static final String BUNDLE_KEY_FILE_NAME = "bundle_key_file_name";
    public static final String BUNDLE_KEY_OFFSET_TIME = "bundle_key_offset_time";

    /**
     * Message code that makes the render handler push the current frame to every registered view.
     */
    public static final int MSG_RENDER = 10;

    public static final int EVENT_CODE_FILE_NAME = 820;
    public final LVVodPlayer vodPlayer;
    public final String TAG = "ALHlsPlayerImpl";
    /**
     * Per-view frame resolvers, keyed by the hex string of the view's hashCode so each view keeps
     * its own YUVRenderResolve across frames; both render paths share this map.
     */
    public final Map<String, YUVRenderResolve> resolveMap = new HashMap<>();
    /**
     * Per-view direct copy buffers, keyed the same way as resolveMap, so that each view gets its
     * own copy of the frame data.
     */
    public final Map<String, ByteBuffer> bufferMap = new HashMap<>();
    public String fileId;
    public String fileName;
    public int speed = 1;
    public YUVRenderResolve renderResolve;
    /**
     * Start offset passed to the player on the next prepare; playVideoWithName resets it to 0
     * after use.
     */
    public int offsetTime;
    /**
     * Directory for temporary snapshot files, set in prepare; until then takeSnapshot answers with
     * null.
     */
    public String snapTempPath;
    public Timer playTimer;
    public Set<PhotoGLTextureView> renderViews;
    private final Object renderViewsLock = new Object();
    public int videoWidth;
    public int videoHeight;
    /**
     * Volatile because the record timer's thread reads it while setRecordTimeListener may replace
     * it from another thread.
     */
    public volatile IRecordTimeListener recordTimeListener;

    public Timer recordTimer;
    public String recordPath;
    public DeviceInfo deviceInfo;
    public Handler renderHandler;
    /**
     * Player callbacks, registered on vodPlayer by setUseExternalRender; they turn LVVodPlayer
     * states into buffering, ready, first-frame and error notifications and start or stop the
     * progress timer.
     */
    public final ILVPlayerListener playerListener = new ILVPlayerListener() {
        @Override
        public void onError(LVPlayerError lvPlayerError) {
            // Reports the sub-code to the monitoring event before stopping, so the failure is
            // recorded even if a listener throws later.
            eventOption.setCode(String.valueOf(lvPlayerError.getSubCode()));
            EventLogHelper.monitor("Hls_PlayerErrorCode", eventOption);
            Log.d(TAG, "PlayerException: code " + lvPlayerError.getCode() + " msg " + lvPlayerError.getMessage() + " subCode " + lvPlayerError.getSubCode());
            stop();
            Bundle bundle = ILBundlePool.obtain();
            // The error's full text travels under "arg1", and its main code is the event code.
            bundle.putString("arg1", lvPlayerError.toString());
            notifyErrorEvent(lvPlayerError.getCode(), bundle);
            Ilog.e(TAG, "onError PlayerException -> code : " + lvPlayerError.getCode()
                    + " message: " + lvPlayerError.getMessage()
                    + " subCode: " + lvPlayerError.getSubCode());
        }

        @Override
        public void onPlayerStateChange(LVPlayerState lvPlayerState) {
            switch (lvPlayerState) {
                case STATE_IDLE:
                    Ilog.d(TAG, "onPlayerStateChange STATE_IDLE");
                    break;
                case STATE_BUFFERING:
                    Ilog.d(TAG, "onPlayerStateChange STATE_BUFFERING");
                    // Sets the flag first so that progress ticks during buffering are skipped
                    // rather than reporting a stalled position.
                    setBuffering(true);
                    notifyBufferingEvent(OnPlayerEventListener.PLAYER_EVENT_ON_BUFFERING, ILBundlePool.obtain());
                    break;
                case STATE_READY:
                    setBuffering(false);
                    Bundle bundle = ILBundlePool.obtain();
                    Log.i(TAG, "onPlayerStateChange: " + getDuration());
                    // Duration is sent in whole seconds by integer division; 125900 ms becomes
                    // 125.
                    bundle.putInt("duration", getDuration() / 1000);
                    notifyReadyEvent(OnPlayerEventListener.PLAYER_EVENT_ON_READY, bundle);
                    break;
                case STATE_ENDED:
                    setBuffering(false);
                    Ilog.d(TAG, "onPlayerStateChange STATE_ENDED");
                    // Playback has finished, so progress ticks stop until resume or the next first
                    // frame starts them again.
                    cancelPlayTimer();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onRenderedFirstFrame(int elapsedTimeInMs) {
            Ilog.i(TAG, "onRenderedFirstFrame first frame! elapsedTimeInMs:" + elapsedTimeInMs);
            notifyFirstFrameEvent(OnPlayerEventListener.PLAYER_EVENT_ON_FIRST_FRAME, ILBundlePool.obtain());
            // Elapsed time to the first frame is logged as the connect time for this device.
            eventOption.setTakeTime(elapsedTimeInMs);
            EventLogHelper.monitor("Hls_ConnectTotalTime", eventOption);
            // Progress reporting begins only once a frame is shown, with no initial delay.
            startPlayTimer(0);
        }

        @Override
        public void onVideoSizeChanged(int width, int height) {
            Log.i(TAG, "onVideoSizeChanged: width: " + width + " height: " + height);
        }

        @Override
        public void onSeiInfoUpdate(byte[] bytes, int i, long l) {

        }

        @Override
        public void onStandardSeiInfoUpdate(byte[] bytes, int i, long l) {

        }

        @Override
        public void onVideoJitterBufferEmpty() {

        }
    };
    /**
     * Chooses the screenshot path: true uses the player's own snapshot file, false reads bitmaps
     * from the views. The constructor also passes it to setUseExternalRender, so changing it later
     * affects only screenshots.
     */
    public boolean useExternal = true;

    /**
     * Passed as the saveFrame argument of setUseExternalRender when the object is built.
     */
    public boolean useExternalRender = false;
    /**
     * One bundle is reused for every progress tick; its "currentTime" value is overwritten each
     * time.
     */
    public final Bundle progressBundle = ILBundlePool.obtain();
    /**
     * Written by state callbacks and cleared whenever the play timer is restarted or cancelled;
     * the timer skips ticks while it is true.
     */
    public boolean buffering = false;
    public final EventOption eventOption;

    public ALHlsPlayerImpl(Context context, DeviceInfo deviceInfo) {
        if (deviceInfo != null) {
            // The monitoring option carries the device model and id, or empty values when no
            // device is given, so every later EventLogHelper call has one.
            eventOption = EventOption.getDevOption(deviceInfo.getModel(), deviceInfo.getDeviceId());
        } else {
            eventOption = EventOption.getDevOption("", "");
        }
        this.deviceInfo = deviceInfo;
        // The application context is used, so the player does not hold on to the caller's context.
        vodPlayer = new LVVodPlayer(context.getApplicationContext());
        // Keeps the last frame on screen after a stop, and prefers the hardware decoder.
        vodPlayer.setPlayerStoppedDrawingMode(LVPlayerStoppedDrawingMode.LV_ALWAYS_KEEP_LAST_FRAME);
        vodPlayer.setDecoderStrategy(LVDecoderStrategy.LV_DECODER_STRATEGY_HARDWARE_FIRST);
        // Runs after the field initializers, so it uses the defaults useExternal true and
        // useExternalRender false; this also sets up the render thread and registers
        // playerListener.
        setUseExternalRender(useExternal, useExternalRender);
    }

    /**
     * Builds a fresh HandlerThread whose handler copies the current frame into every view when
     * MSG_RENDER arrives; any earlier thread is quit first so repeated calls replace it instead of
     * adding another.
     */
    public void createRenderHandleThread() {
        quitRenderThread();
        HandlerThread handlerThread = new HandlerThread(ALLivePlayerImpl.class.getSimpleName());
        handlerThread.start();
        renderHandler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == MSG_RENDER) {
                    // forEachView holds renderViewsLock, so each view is rendered while the set is
                    // locked against changes from setDisplay.
                    forEachView(this::renderView);
                }
            }

            // Pulls the player's latest YUV frame, copies it into this view's own direct buffer
            // and hands it to the view; if no frame is available yet, the view is left unchanged.
            private void renderView(PhotoGLTextureView photoGLTextureView) {
                Yuv420pFrame yuv420pFrame = vodPlayer.getYuv420pFrame();
                if (yuv420pFrame == null) {
                    return;
                }
                // The last frame's size is stored so that getVideoWidth, getVideoHeight and view
                // snapshots use it.
                videoWidth = yuv420pFrame.width;
                videoHeight = yuv420pFrame.height;

                YUVRenderResolve resolve;

                String viewHashCode = Integer.toHexString(photoGLTextureView.hashCode());
                resolve = resolveMap.get(viewHashCode);

                // A resolver is created the first time a view is seen and reused afterwards.
                if (resolve == null) {
                    resolve = new YUVRenderResolve();
                    resolveMap.put(viewHashCode, resolve);
                }
                ByteBuffer inputBuffer = bufferMap.get(viewHashCode);

                ByteBuffer rawBuffer = yuv420pFrame.getDirectBuffer();

                // 每个 View 使用各自的直接内存缓冲
                if (inputBuffer == null || inputBuffer.limit() != rawBuffer.limit()) {
                    inputBuffer = ByteBuffer.allocateDirect(rawBuffer.limit());
                    bufferMap.put(viewHashCode, inputBuffer);
                }
                try {
                    // clear, rewind the source, copy, then flip leaves the buffer's limit at
                    // exactly the number of bytes copied, ready to be read from position 0.
                    inputBuffer.clear();
                    rawBuffer.position(0);
                    inputBuffer.put(rawBuffer.slice());
                    inputBuffer.flip();
                } catch (Exception exception) {
                    Ilog.e(TAG,
                            " put yuv frame error : " + exception + " rawBuffer " + rawBuffer + " inputBuffer " + inputBuffer);
                    return;
                }

                // The view receives a slice, so the view reading it does not move the stored
                // buffer's own position.
                photoGLTextureView.setYuvFrame(resolve.createFrame(yuv420pFrame.width, yuv420pFrame.height, inputBuffer.slice()));
                photoGLTextureView.requestRender();
            }

        };
    }

    /**
     * quitSafely lets messages already due finish before the looper stops; the handler is dropped
     * so a later createRenderHandleThread starts clean.
     */
    private void quitRenderThread() {
        if (renderHandler != null) {
            renderHandler.getLooper().quitSafely();
            renderHandler = null;
        }
    }

    @Override
    public void destroy() {
        // Releases the player before stopping the render thread and dropping per-view state; after
        // this, vodPlayer must not be used again.
        super.destroy();
        vodPlayer.release();
        quitRenderThread();
        if (renderViews != null) {
            renderViews.clear();
        }
        renderResolve = null;
        resolveMap.clear();
        // Resets each buffer's position and limit (clear does not wipe the bytes) before the map
        // itself is emptied.
        for (int i = 0; i < bufferMap.size(); i++) {
            String key = bufferMap.keySet().iterator().next();
            ByteBuffer buffer = bufferMap.get(key);
            if (buffer != null) {
                buffer.clear();
            }
        }
        bufferMap.clear();
    }

    @Override
    public int getCurrentPosition() {
        return (int) vodPlayer.getCurrentPositionMs();
    }

    @Override
    public int getDuration() {
        // Also logged on each call, including from the READY callback.
        Log.d(TAG, "getDuration: " + vodPlayer.getDurationMs());
        return (int) vodPlayer.getDurationMs();
    }

    @Override
    public int getSpeed() {
        return speed;
    }

    /**
     * The player's connection type as text, or empty when there is no player.
     */
    @Override
    public String getStreamConnectType() {
        if (null != vodPlayer) {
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

    @Override
    public void pause() {
        super.pause();
        boolean pause = vodPlayer.pause();
        Ilog.d(TAG, "pause() " + pause);
    }

    /**
     * Sets the cloud recording for this device, or for an empty device id when there is no device,
     * as the source at the given offset. offsetTime is then zeroed, so a second prepare without a
     * new setDataSource starts from 0.
     */
    public void playVideoWithName(String name, int offset) {
        String deviceId = deviceInfo != null ? deviceInfo.getDeviceId() : "";
        boolean dataSourceSet = vodPlayer.setDataSourceByCloudRecordFileName(deviceId, name, offset);
        Log.i(TAG, "setDataSourceByCloudRecordFileName: " + dataSourceSet);
        offsetTime = 0;
    }

    public final void playFileById(String id, int offset) {

    }

    @Override
    public void prepare(Context context) {
        super.prepare(context);
        // The snapshot directory has to be set here because takeSnapshot needs a Context to find
        // the cache folder.
        snapTempPath = context.getCacheDir() + File.separator + "cache_snap_temp";

        // A file name takes precedence over a file id; with neither set, prepare reports its
        // failure code and returns without logging or reporting success.
        if (!TextUtils.isEmpty(fileName)) {
            playVideoWithName(fileName, offsetTime);
        } else if (!TextUtils.isEmpty(fileId)) {
            playFileById(fileId, offsetTime);
        } else {
            notifyPrepared(-88000);
            return;
        }
        Log.d(TAG, "prepare: ");
        notifyPrepared(300);
    }

    @Override
    public void registerOnErrorEventListener(OnErrorEventListener onErrorEventListener) {
        super.registerOnErrorEventListener(onErrorEventListener);
        Log.i(TAG, "registerOnErrorEventListener: ");
    }

    @Override
    public void registerOnPlayerEventListener(OnPlayerEventListener onPlayerEventListener) {
        super.registerOnPlayerEventListener(onPlayerEventListener);
        Log.i(TAG, "registerOnPlayerEventListener: ");

    }

    @Override
    public void reset() {
        // Resets the base class state first, then the player.
        super.reset();
        vodPlayer.reset();
    }

    @Override
    public void resume() {
        super.resume();
        boolean resume = vodPlayer.resume();
        Ilog.d(TAG, "resume() " + resume);
        // Restarts progress ticks at once, because pausing lets the timer cancel itself on its
        // next tick.
        startPlayTimer(0);
    }

    /**
     * With useExternal false, the bitmap is read from each view at the last frame size, so the
     * callback fires once per registered view; with no views or no frame size yet, it gets null
     * once. With useExternal true, the player writes a snapshot file instead.
     */
    @Override
    public void screenshot(ISnapCallback iSnapCallback) {
        Ilog.d(TAG, "screenshot " + useExternal + " width " + getVideoWidth() + " height " + getVideoHeight());
        if (!useExternal) {
            if (hasNoRenderView() || getVideoWidth() == 0 || getVideoHeight() == 0) {
                iSnapCallback.onSnap(null);
            } else {
                forEachView(view -> snapshotView(iSnapCallback, view));
            }
        } else {
            takeSnapshot(iSnapCallback);
        }
    }

    @Override
    public void screenshot(float width, float height, ISnapCallback iSnapCallback) {
        // Always uses the player's snapshot file, whatever useExternal is; when both sizes are
        // positive the bitmap is scaled to them, otherwise it is passed on unchanged.
        takeSnapshot(bitmap -> {
            if (width > 0.0F && height > 0.0F && bitmap != null) {
                Matrix matrix = new Matrix();
                // Scale factors are target over source per axis; a 1920x1080 bitmap with width 640
                // and height 360 gets factors of 1/3 and 1/3.
                matrix.postScale(width / bitmap.getWidth(), height / bitmap.getHeight());
                iSnapCallback.onSnap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
            } else {
                iSnapCallback.onSnap(bitmap);
            }
        });
    }

    @Override
    public void seekTo(int i) {
        Ilog.i(TAG, "seekTo: position " + i);
        Ilog.i(TAG, "Duration: " + vodPlayer.getDurationMs());
        // Positions past the end are ignored: with a duration of 60000 ms, seekTo(75000) only
        // logs, while seekTo(60000) still seeks.
        if (vodPlayer.getDurationMs() < i) {
            Ilog.i(TAG, "HLS seekTo Duration "
                    + "<position "
                    + ""
                    + " Duration : " + vodPlayer.getDurationMs()
                    + " position :" + i);
            return;
        }

        Log.d(TAG, " seekTo :position -> " + i);
        boolean seekTo = vodPlayer.seekTo(i);
        Log.i(TAG, "seekTo: " + seekTo);
    }

    @Override
    public void setDataSource(Bundle bundle) {
        // Only stores the source; nothing reaches the player until prepare.
        fileId = bundle.getString(BUNDLE_KEY_FILE_ID);
        fileName = bundle.getString(BUNDLE_KEY_FILE_NAME);
        offsetTime = bundle.getInt(BUNDLE_KEY_OFFSET_TIME, 0);
        Ilog.d(TAG, " setDataSource #  mFileID " + fileId + " mFileName " + fileName);
    }

    /**
     * Accepts one PhotoGLTextureView or a Set of them and adds them to renderViews. If renderViews
     * already holds all the given views, every registered view is resumed and nothing is added.
     */
    @Override
    public void setDisplay(Object display) {
        Ilog.d(TAG, "setDisplay " + display);
        if (display == null) {
            return;
        }
        if (renderViews != null) {
            // contains starts as true, so once renderViews exists, a display of any other type, or
            // a set that castSet turns into null, also lands in the resume-and-return branch
            // instead of reaching the exception below.
            boolean contains = true;
            if (display instanceof PhotoGLTextureView) {
                contains = renderViews.contains((PhotoGLTextureView) display);
            }
            if (display instanceof Set) {
                Set<PhotoGLTextureView> photoGLTextureViews = SetCastUtils.castSet(display, PhotoGLTextureView.class);
                if (photoGLTextureViews != null) {
                    contains = renderViews.containsAll(photoGLTextureViews);
                }
            }
            Log.d(TAG, "setDisplay: contains " + contains);
            if (contains) {
                forEachView(view -> {
                    if (view != null) {
                        view.onResume();
                    }
                });

                return;
            }
        }
        if (display instanceof PhotoGLTextureView) {
            PhotoGLTextureView textureView = (PhotoGLTextureView) display;
            // The set is created outside the lock and only the add is synchronized.
            if (renderViews == null) {
                renderViews = new HashSet<>();
            }
            synchronized (renderViewsLock) {
                renderViews.add(textureView);
            }
        } else if (display instanceof Set) {
            Set<PhotoGLTextureView> photoGLTextureViews = SetCastUtils.castSet(display, PhotoGLTextureView.class);
            Log.d(TAG, "setDisplay photoGLTextureViews: " + photoGLTextureViews);
            Log.d(TAG, "setDisplay mRenderSet: " + renderViews);
            if (renderViews == null) {
                // With no views yet, the set returned by castSet becomes renderViews itself.
                renderViews = photoGLTextureViews;
            } else {
                if (photoGLTextureViews != null) {
                    synchronized (renderViewsLock) {
                        renderViews.addAll(photoGLTextureViews);
                    }
                }
            }
        } else {
            // Reached only when renderViews is still null and the display is neither a view nor a
            // set.
            throw new IllegalArgumentException(" must be ArrayList<PhotoGLTextureView> or " + "TextureView ");
        }
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener completionListener) {
        super.setOnCompletionListener(completionListener);
        // The player's completion callback is hooked up each time a completion listener is set,
        // and forwards to the base class listeners.
        vodPlayer.setVodCompletionListener(this::onVodCompleted);
    }

    @Override
    public void setOnPreparedListener(IPlayer.OnPreparedListener preparedListener) {
        super.setOnPreparedListener(preparedListener);
    }

    @Override
    public void setRecordTimeListener(IRecordTimeListener recordTimeListener) {
        this.recordTimeListener = recordTimeListener;
    }

    @Override
    public void setSpeed(int speed) {
        this.speed = speed;
        // Speed is stored for getSpeed and passed straight to the player.
        vodPlayer.setPlaybackSpeed(speed);
    }

    public void setUseExternal(boolean useExternal) {
        this.useExternal = useExternal;
    }

    /**
     * Starts the render thread and switches the player to external rendering with the given flags.
     * Each video frame update then queues a copy-and-draw task on every view's own GL thread, and
     * playerListener is registered last.
     */
    public void setUseExternalRender(boolean useExternal, boolean saveFrame) {
        createRenderHandleThread();
        vodPlayer.setUseExternalRender(useExternal, saveFrame, new ILVPlayerExternalRenderListener() {
            @Override
            public boolean onAudioData(byte[] bytes, int i, long l) {
                // Returning false from onAudioData leaves the audio data to the player.
                return false;
            }

            @Override
            public void onAudioHeader(int i, int i1, int i2) {

            }

            @Override
            public void onVideoFrameUpdate(int i, int i1, long l) {
                // Each update only posts a task per view, so the work done while renderViewsLock
                // is held stays short.
                forEachView(this::queueRender);
            }

            private void queueRender(PhotoGLTextureView photoGLTextureView) {
                photoGLTextureView.queueEvent(() -> renderFrame(photoGLTextureView));
            }

            // Runs on the view's GL thread: copies the latest frame into the view's own buffer,
            // sized by capacity, and hands that buffer to the view.
            private void renderFrame(PhotoGLTextureView photoGLTextureView) {
                String viewHashCode = Integer.toHexString(photoGLTextureView.hashCode());

                Yuv420pFrame yuv420pFrame = vodPlayer.getYuv420pFrame();
                if (yuv420pFrame == null) {
                    return;
                }
                videoWidth = yuv420pFrame.width;
                videoHeight = yuv420pFrame.height;

                YUVRenderResolve resolve;
                resolve = resolveMap.get(viewHashCode);

                if (resolve == null) {
                    resolve = new YUVRenderResolve();
                    resolveMap.put(viewHashCode, resolve);
                }
                ByteBuffer inputBuffer = bufferMap.get(viewHashCode);
                ByteBuffer rawBuffer = yuv420pFrame.getDirectBuffer();
                // Sized by capacity here, unlike the handler path, which compares limits.
                if (inputBuffer == null || inputBuffer.capacity() != rawBuffer.capacity()) {
                    inputBuffer = ByteBuffer.allocateDirect(rawBuffer.capacity());
                    bufferMap.put(viewHashCode, inputBuffer);
                }
                try {
                    // The copy starts at 0 and the position is rewound afterwards, so the view
                    // reads from the start of the buffer; the limit stays at capacity.
                    inputBuffer.position(0);
                    inputBuffer.put(rawBuffer.slice());
                    inputBuffer.position(0);
                } catch (Exception exception) {
                    Ilog.e(TAG, " put yuv frame error "
                            + exception + " rawBuffer " + rawBuffer + " inputBuffer "
                            + inputBuffer + " equals=" + rawBuffer.equals(inputBuffer));
                    return;
                }
                photoGLTextureView.setYuvFrame(resolve.createFrame(yuv420pFrame.width, yuv420pFrame.height, inputBuffer));
                photoGLTextureView.requestRender();
            }
        });
        vodPlayer.setPlayerListener(playerListener);
    }

    @Override
    public void setVolume(float volume) {
        // Only muting is supported: exactly 0 mutes, and any other value, even 0.01, unmutes
        // without setting a level.
        vodPlayer.mute(volume == 0f);
    }

    @Override
    public void start() {
        super.start();
        boolean start = vodPlayer.start();

        Log.d(TAG, "start: " + start);
    }

    /**
     * Does nothing if recording is already active. Otherwise it marks the mode, resets the
     * listener's time to 0 and starts the player's recording into filePath. The base class is told
     * whether it succeeded, and the record timer starts either way.
     */
    @Override
    public void startRecord(String filePath) {
        if (mCurrentMode.contains(MODE_RECORDING))
            return;
        mCurrentMode.add(MODE_RECORDING);
        if (recordTimeListener != null) {
            recordTimeListener.upDateTime(0);
        }
        recordPath = filePath;
        LVPlayerCode lvPlayerCode = vodPlayer.startRecordingContent(filePath);
        Ilog.d(TAG, "LVPlayerCode: " + lvPlayerCode);
        setBoolPlayerEvent(MODE_RECORDING, lvPlayerCode == LVPlayerCode.LV_PLAYER_SUCCESS);
        startRecordTimer();
    }

    @Override
    public void stop() {
        super.stop();
        // The player's result is only logged; the base class has already been stopped.
        boolean stop = vodPlayer.stop();
        Ilog.d(TAG, "stop() " + stop);
    }

    /**
     * Does nothing if not recording. Otherwise it clears the mode and timer before stopping the
     * player's recording, then reports the saved path or the failure to the listener, if one was
     * given.
     */
    @Override
    public void stopRecord(IRecordListener recordListener) {
        if (!mCurrentMode.contains(MODE_RECORDING))
            return;
        mCurrentMode.remove(MODE_RECORDING);
        setBoolPlayerEvent(MODE_RECORDING, false);
        cancelRecordTimer();
        LVPlayerCode lvPlayerCode = vodPlayer.stopRecordingContent();
        Ilog.d(TAG, "stopRecord(): " + lvPlayerCode);
        boolean result = lvPlayerCode == LVPlayerCode.LV_PLAYER_SUCCESS;
        if (recordListener == null) {
            return;
        }
        if (result) {
            recordListener.onSuccess(recordPath);
        } else {
            recordListener.onFailed(-101, " save failed ");
        }
    }

    @Override
    public boolean unAvailable() {
        return vodPlayer == null;
    }

    @Override
    public void unRegisterOnErrorEventListener(OnErrorEventListener onErrorEventListener) {
        super.unRegisterOnErrorEventListener(onErrorEventListener);
    }

    @Override
    public void unRegisterOnPlayerEventListener(OnPlayerEventListener onPlayerEventListener) {
        super.unRegisterOnPlayerEventListener(onPlayerEventListener);

    }

    private void onVodCompleted() {
        notifyOnCompletion(ALHlsPlayerImpl.this);
    }

    /**
     * Replaces any running record timer. The first tick comes after 1000 ms and then every 800 ms
     * (1000, 1800, 2600 ...), each sending the player's current recording length in ms; the timer
     * cancels itself once recording has stopped.
     */
    public final void startRecordTimer() {
        if (recordTimer != null) {
            recordTimer.cancel();
            recordTimer = null;
        }
        recordTimer = new Timer();
        recordTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!isRecording()) {
                    cancelRecordTimer();
                    return;
                }
                long recordDuration = vodPlayer.getCurrentRecordingContentDurationInMs();
                Ilog.i(TAG, " startRecordTimesTimer recordDuration : " + recordDuration);
                if (recordTimeListener != null) {
                    recordTimeListener.upDateTime((int) recordDuration);
                }
            }
        }, 1000, 800);
    }

    public final void cancelRecordTimer() {
        if (recordTimer != null) {
            recordTimer.cancel();
            recordTimer = null;
        }
    }

    public final boolean hasNoRenderView() {
        return renderViews == null || renderViews.isEmpty();
    }

    /**
     * Replaces any running progress timer and clears buffering. Ticks start after delay and repeat
     * every 500 ms, posting the current position in progressBundle; ticks are skipped while
     * buffering, and the timer cancels itself when not playing.
     */
    public final void startPlayTimer(int delay) {
        if (playTimer != null) {
            playTimer.cancel();
            playTimer = null;
            buffering = false;
        }
        playTimer = new Timer();
        playTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!isPlaying()) {
                    cancelPlayTimer();
                    return;
                }
                if (buffering) {
                    Log.d(TAG, "run: StateBuffering");
                    return;
                }
                long currentPositionMs = vodPlayer.getCurrentPositionMs();
                Log.d(TAG, "run: CurrentPosition " + currentPositionMs);
                progressBundle.putLong("currentTime", currentPositionMs);
                notifyProgressEvent(OnPlayerEventListener.PLAYER_EVENT_ON_PROGRESS_CHANGE, progressBundle);
            }
        }, delay, 500);

    }

    /**
     * Clearing buffering here means a later start begins without a stale buffering flag.
     */
    public final void cancelPlayTimer() {
        if (playTimer != null) {
            playTimer.cancel();
            playTimer = null;
            buffering = false;
        }
    }

    /**
     * Runs the block on each non-null view while holding renderViewsLock, so setDisplay cannot
     * change the set during a pass; with no views it returns at once.
     */
    public final void forEachView(ALLivePlayerImpl.IRenderBlock block) {
        synchronized (renderViewsLock) {
            if (hasNoRenderView()) {
                return;
            }
            for (Iterator<PhotoGLTextureView> iterator = renderViews.iterator(); iterator.hasNext(); ) {
                PhotoGLTextureView textureView = iterator.hasNext() ? iterator.next() : null;
                if (textureView != null) {
                    block.execute(textureView);
                }
            }
        }
    }

    private void notifyReadyEvent(int i, Bundle bundle) {
        notifyAllOnPlayerEvent(i, bundle);
    }

    private void notifyFirstFrameEvent(int i, Bundle bundle) {
        notifyAllOnPlayerEvent(i, bundle);
    }

    private void notifyProgressEvent(int i, Bundle bundle) {
        notifyAllOnPlayerEvent(i, bundle);
    }

    private void notifyErrorEvent(int i, Bundle bundle) {
        notifyAllOnErrorEvent(i, bundle);
    }

    private void notifyBufferingEvent(int i, Bundle bundle) {
        notifyAllOnPlayerEvent(i, bundle);
    }

    private void snapshotView(ISnapCallback snapCallback, PhotoGLTextureView glTextureView) {
        // The view's bitmap uses the size of the last decoded frame.
        snapCallback.onSnap(glTextureView.getBitmap(getVideoWidth(), getVideoHeight()));
    }

    /**
     * Has the player write a JPEG named by the current millisecond time into the snapshot
     * directory, creating the directory if needed. The file is decoded, passed to the callback and
     * then deleted. It gives null if prepare has not set the directory or the player reports
     * failure.
     */
    public final void takeSnapshot(ISnapCallback snapCallback) {
        if (TextUtils.isEmpty(snapTempPath)) {
            snapCallback.onSnap(null);
            return;
        }
        String tempPathFile = snapTempPath + File.separator + System.currentTimeMillis() + ".jpg";
        File file = new File(tempPathFile);
        File parentFile = file.getParentFile();
        if (parentFile != null && !parentFile.exists()) {
            Log.d(TAG, "screenshot: mkdirs " + parentFile.mkdirs());
        }
        Log.d(TAG, "screenshot: tempPathFile " + tempPathFile);
        LVPlayerCode lvPlayerCode = vodPlayer.snapShotToFile(tempPathFile);
        if (lvPlayerCode != LVPlayerCode.LV_PLAYER_SUCCESS) {
            Ilog.e(this.TAG, " screenshot fail lvPlayerCode: " + lvPlayerCode);
            snapCallback.onSnap(null);
            return;
        }
        // The callback runs before the file is deleted, so it must not keep the path, only the
        // bitmap.
        snapCallback.onSnap(ArchiveEntry.decodeBitmap(tempPathFile));
        file.delete();
    }

    private void setBuffering(boolean buffering) {
        this.buffering = buffering;
    }
}
