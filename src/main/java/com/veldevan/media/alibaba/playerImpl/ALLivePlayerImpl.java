/*
 * Wraps an LVLivePlayer and an LVLiveIntercom behind ICameraPlayer to give live camera viewing,
 * talk-back with optional pitch-shifted voice, recording to a file, and snapshots. The int state
 * and the modes set track the lifecycle and the active features, and start, pause, resume, stop
 * and the record and speak methods check them before they forward calls to the SDK objects.
 * Decoded YUV frames are pulled from the player, copied into a direct buffer for each view, and
 * handed to weakly held PhotoGLTextureViews, mainly on each view's GL thread when the external
 * render callback fires. Player, mode and error events are posted to the main thread and delivered
 * to weakly referenced listeners. Callers are expected to prepare (which sets the snapshot
 * folder), set a data source with a device, and start (which builds the intercom) before speaking
 * or taking snapshots.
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

import com.aliyun.iotx.linkvisual.media.liveintercom.LVLiveIntercom;
import com.aliyun.iotx.linkvisual.media.liveintercom.bean.LVLiveIntercomError;
import com.aliyun.iotx.linkvisual.media.liveintercom.bean.LVLiveIntercomMode;
import com.aliyun.iotx.linkvisual.media.liveintercom.listener.ILVLiveIntercomListener;
import com.aliyun.iotx.linkvisual.media.liveintercom.listener.ILVLiveIntercomVoiceChangeListener;
import com.aliyun.iotx.linkvisual.media.player.LVLivePlayer;
import com.aliyun.iotx.linkvisual.media.player.bean.LVDecoderStrategy;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerCode;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerError;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerState;
import com.aliyun.iotx.linkvisual.media.player.bean.LVStreamType;
import com.aliyun.iotx.linkvisual.media.player.listener.ILVPlayerExternalRenderListener;
import com.aliyun.iotx.linkvisual.media.player.listener.ILVPlayerListener;
import com.aliyun.iotx.linkvisual.media.video.beans.Yuv420pFrame;
import com.veldevan.audio.AudioParams;
import com.veldevan.common.application.BaseApp;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.common.utils.ILBundlePool;
import com.veldevan.common.utils.ILThreadPool;
import com.veldevan.decoder.videoview.PhotoGLTextureView;
import com.melvenex.cameralib.player.AVInfo;
import com.veldevan.media.player.ICameraPlayer;
import com.veldevan.media.player.IPlayer;
import com.melvenex.cameralib.player.listener.IPlayerModeListener;
import com.melvenex.cameralib.player.listener.IRecordTimeListener;
import com.veldevan.media.player.listener.ISnapCallback;
import com.veldevan.media.player.listener.OnErrorEventListener;
import com.veldevan.media.player.listener.OnPlayerEventListener;
import com.veldevan.mp4.IRecordListener;
import com.veldevan.vrlib.texture.yuv.YUVRenderResolve;
import com.fentaria.loglib.Ilog;
import com.fentaria.media.SetUtils;
import com.fentaria.media.ArchiveEntry;
import com.telvelia.statistics.main.statistics.EventLogHelper;
import com.telvelia.statistics.main.statistics.EventOption;
import com.fenrotor.soundtouch.SoundTouchHelper;
import com.xiaomi.audioprocess.ByteDataBuffer;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 直播播放器
 */
public class ALLivePlayerImpl implements ICameraPlayer {
    public final String TAG = "ALLivePlayerImpl";
    /**
     * Holds one of the ICameraPlayer STATE_* values. Only this class's lifecycle methods change
     * it; SDK state callbacks never write it, so it reflects what was requested, not what the
     * player reached.
     */
    public int state = STATE_IDLE;
    /**
     * Width and height are copied from each frame pulled in renderFrame. They stay 0 until the
     * first frame arrives, and the non-external screenshot path returns null while either is 0.
     */
    public int videoWidth; //视频分辨率宽度
    public int videoHeight;//视频分辨率高度
    /**
     * Active features such as MODE_RECORDING and MODE_SPEAK. Each start and stop method checks
     * membership first, so a repeated call is a no-op. The mode constants also serve as the event
     * ids in postModeChange.
     */
    public final Set<Integer> modes = new HashSet<>();
    public final LVLivePlayer livePlayer;
    /**
     * Bound to the looper of a HandlerThread made in createRenderHandleThread. Its handler only
     * acts on MSG_RENDER.
     */
    public Handler renderHandler;
    public static final int MSG_RENDER = 10;
    /**
     * Views are held weakly so a discarded view can be collected. The set is created lazily as a
     * CopyOnWriteArraySet, so forEachRenderView can iterate while setDisplay adds to it.
     * WeakReference equality is by identity, so setDisplay checks containsRenderView to tell
     * whether a view is already registered.
     */
    public Set<WeakReference<PhotoGLTextureView>> renderViews;

    /**
     * Read from the data source bundle with a default of true; in this class it is only written to
     * the log in setVolume.
     */
    public boolean specialCallChannel = true;//是否特殊通道

    /**
     * Set in start(); onRenderedFirstFrame subtracts it to measure the time from start to the
     * first frame.
     */
    public long connectStartTime;
    public final EventOption eventOption;

    public static final int ONE_SECOND_MS = 1000;
    /**
     * Both maps are keyed by the hex form of the view's hashCode, so each view gets its own frame
     * converter and its own copy buffer.
     */
    public final Map<String, YUVRenderResolve> yuvResolves = new HashMap<>();
    public final Map<String, ByteBuffer> yuvBuffers = new HashMap<>();
    /**
     * These two flags are passed to setUseExternalRender from the constructor. Changing them later
     * does not reconfigure the player, but screenshot reads useExternalRender to choose between
     * capturing the view and asking the player for a snapshot.
     */
    public boolean useExternalAudio = false;
    public boolean useExternalRender = true;

    public LVLiveIntercom liveIntercom;
    /**
     * Used by the record timer as a 1000 ms first delay and a 1000 - 200 = 800 ms period.
     */
    public final int pollIntervalMs = 1000;

    public Timer timer;

    /**
     * Accepted by setVoiceChangeType and mapped there to a pitch shift in semitones: 0, +6, +3 and
     * -5 in this order.
     */
    public static final int VOICE_TYPE_ORIGINAL = 0; //原声
    public static final int VOICE_TYPE_JOKER = 1;    //巨人
    public static final int VOICE_TYPE_YANGER = 2;  //萝莉
    public static final int VOICE_TYPE_UNCLE = 3;//大叔

    /**
     * Read on the intercom's voice-change callback; 0 makes that callback pass the captured audio
     * through unchanged. startSpeak and stopSpeak set it back to original.
     */
    public int voiceChangeType = VOICE_TYPE_ORIGINAL;

    public IPlayer.OnPreparedListener preparedListener;

    /**
     * isMute compares this value to exactly 0, so 0.0f mutes and 0.01f does not.
     */
    public float volume = 1.0f;
    /**
     * Applied only when initLiveIntercom builds the intercom, so option(100, ...) has to come
     * before the first start() to take effect.
     */
    public LVLiveIntercomMode intercomMode = LVLiveIntercomMode.DoubleTalkWithLive;


    /**
     * Remembered so stopRecord can hand the same path to its callback on success; it is not
     * cleared afterwards.
     */
    public String recordPath;

    public DeviceInfo deviceInfo;
    /**
     * Set through option(OPT_AV_FORMAT_KEY); initLiveIntercom maps it to the intercom codec and
     * falls back to a default when it is null or unmatched.
     */
    public AudioParams audioParams;

    /**
     * Collects pitch-shifted samples across voice-change callbacks; onTalkReady clears it so
     * samples left from a previous talk session are not played into a new one.
     */
    public final ByteDataBuffer audioBuffer = new ByteDataBuffer();

    /**
     * Runs on the Timer thread once a second and does nothing unless state is STATE_STARTED. The
     * bitRate is divided by 1024 and then by 8 with integer division, so 2,097,152 becomes 256,
     * and that value is posted as "bps" in a VIDEO_INFO event.
     */
    public final TimerTask bitrateTimerTask = new TimerTask() {
        @Override
        public void run() {
            if (!isPlaying()) {
                return;
            }
            Bundle bundle = ILBundlePool.obtain();
            bundle.putInt("bps", livePlayer.getCurrentPlayInfo().bitRate / 1024 / 8);
            postPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_VIDEO_INFO, bundle);
        }
    };

    public Timer recordTimer;
    /**
     * Volatile because the record Timer thread reads it while the caller's thread may replace it.
     */
    public volatile IRecordTimeListener recordTimeListener;
    /**
     * Plain HashSets of weak references. An entry whose listener was collected stays in the set
     * until it is unregistered; the notify methods skip such entries.
     */
    public final Set<WeakReference<OnErrorEventListener>> errorListeners = new HashSet<>();
    public final Set<WeakReference<OnPlayerEventListener>> playerListeners = new HashSet<>();
    /**
     * Set in prepare() under the app cache folder. takeSnapshot returns null while it is empty, so
     * prepare must run before any player-side snapshot.
     */
    public String snapshotDir;//截屏目录

    /**
     * eventOption is fixed here from the device given at construction, and setDataSource does not
     * update it. The player is created with hardware-first decoding and 3 reconnect attempts, the
     * bitrate timer starts at once, and setUseExternalRender installs the frame and state
     * listeners.
     */
    public ALLivePlayerImpl(DeviceInfo deviceInfo) {

        this.deviceInfo = deviceInfo;
        if (this.deviceInfo != null) {
            eventOption = EventOption.getDevOption(this.deviceInfo.getModel(), this.deviceInfo.getDeviceId());
        } else {
            eventOption = EventOption.getDevOption("", "");
        }
        livePlayer = new LVLivePlayer(BaseApp.getApplication());
        livePlayer.setDecoderStrategy(LVDecoderStrategy.LV_DECODER_STRATEGY_HARDWARE_FIRST);
        Log.d(TAG, "ALLivePlayerImpl mLivePlayer : " + livePlayer);
        livePlayer.setReconnectCount(3);
        this.timer = new Timer();
        timer.schedule(bitrateTimerTask, 0, 1000);
        setUseExternalRender(useExternalRender, useExternalAudio);
    }

    /**
     * Quits any previous looper before making a new thread, so repeated calls do not pile up
     * threads. quitSafely lets messages already due finish before the old loop ends.
     */
    public void createRenderHandleThread() {
        if (this.renderHandler != null) {
            this.renderHandler.getLooper().quitSafely();
        }
        HandlerThread renderHandlerThread = new HandlerThread(ALLivePlayerImpl.class.getSimpleName());
        renderHandlerThread.start();
        this.renderHandler = new Handler(renderHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == ALLivePlayerImpl.MSG_RENDER) {
                    // Frames are pulled only while started, so a paused or stopped player never
                    // pushes stale frames to the views.
                    if (!ALLivePlayerImpl.this.isPlaying()) {
                        Ilog.w(TAG, "not playing return.");
                        return;
                    }
                    forEachRenderView(this::renderFrame);
                }
            }

            // Fetches the current frame from the player, copies it into this view's own buffer,
            // and gives the copy to the view, so two views never share a buffer that is being
            // rewritten.
            private void renderFrame(PhotoGLTextureView textureView) {
                String viewId = Integer.toHexString(textureView.hashCode());
                Yuv420pFrame rawBuffer = livePlayer.getYuv420pFrame();
                if (rawBuffer == null) return;
                videoWidth = rawBuffer.width;
                videoHeight = rawBuffer.height;
                YUVRenderResolve yuvRenderResolve = yuvResolves.get(viewId);
                if (yuvRenderResolve == null) {
                    yuvRenderResolve = new YUVRenderResolve();
                    yuvResolves.put(viewId, yuvRenderResolve);
                }
                ByteBuffer inputBuffer = yuvBuffers.get(viewId);
                ByteBuffer destBuffer = rawBuffer.getDirectBuffer();

                // The source buffer's capacity can change between frames, for example when the
                // stream resolution changes, so the cached copy is reallocated whenever the
                // capacities differ and put() can never overflow.
                if (inputBuffer == null || inputBuffer.capacity() != destBuffer.capacity()) { //由于mRawBuffer.getDirectBuffer() 中的容量为实时的，所以当容量变化的时候重新创建
                    inputBuffer = ByteBuffer.allocateDirect(destBuffer.capacity());
                    yuvBuffers.put(viewId, inputBuffer);
                }
                try {
                    // Rewinding first makes the copy start at 0. slice() reads from the source's
                    // current position without moving it. Rewinding again lets the renderer read
                    // from the start. If put still throws, for example with
                    // BufferOverflowException, the frame is dropped for this view only.
                    inputBuffer.position(0);
                    inputBuffer.put(((ByteBuffer) destBuffer.slice()));
                    inputBuffer.position(0);
                } catch (Exception e) {
                    Ilog.e(TAG, " put yuv frame error " + e + " rawBuffer " + destBuffer + " inputBuffer " + inputBuffer + " equals=" + destBuffer.equals(inputBuffer));
                    return;
                }
                // Wraps the copied bytes with the frame's real width and height, then asks the
                // view to redraw with them.
                YUVRenderResolve.YUVFrame yuvFrame = yuvRenderResolve.createFrame(rawBuffer.width, rawBuffer.height, inputBuffer);
                textureView.setYuvFrame(yuvFrame);
                textureView.requestRender();
            }
        };
    }

    @Override
    public void destroy() {
        Ilog.d(TAG, " destroy#()");
        reset();
        livePlayer.release();
        if (liveIntercom != null) {
            liveIntercom.release();
            liveIntercom = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (renderHandler != null) {
            renderHandler.getLooper().quitSafely();
        }

        stopRecordTimer();
        yuvResolves.clear();
        for (int i = 0; i < this.yuvBuffers.size(); i++) {
            ByteBuffer buffer = this.yuvBuffers.get(this.yuvBuffers.keySet().iterator().next());
            if (buffer != null) {
                buffer.clear();
            }
        }
        this.yuvBuffers.clear();
    }

    @Override
    public AVInfo getAVInfo() {
        return null;
    }

    @Override
    public Set<Integer> getMode() {
        return modes;
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public String getStreamConnectType() {
        if (livePlayer != null) {
            return livePlayer.getStreamConnectType().toString();
        } else {
            return "";
        }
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
    @Deprecated
    public int getCurrentPosition() {
        return 0;
    }

    @Override
    @Deprecated
    public int getDuration() {
        return 0;
    }

    /**
     * Speed and speak volume are not tracked for live view; both always read 0.
     */
    @Override
    public int getSpeed() {
        return 0;
    }

    @Override
    public int getSpeakVolume() {
        return 0;
    }

    @Override
    public boolean isMute() {
        return volume == 0;
    }

    @Override
    public boolean isPlaying() {
        // Only STATE_STARTED counts. Prepared, paused and stopped players are not playing, and
        // this hides render work, bitrate events and READY events in those states.
        return getState() == STATE_STARTED;
    }

    @Override
    public boolean isRecording() {
        return getMode().contains(MODE_RECORDING);
    }

    @Override
    public boolean isSpeaking() {
        return getMode().contains(MODE_SPEAK);
    }

    @Override
    public boolean isStopped() {
        Log.d(TAG, "isStopped ");
        return getState() == STATE_STOPPED;
    }

    @Override
    @Deprecated
    public long getLastTimeStamp() {
        return 0;
    }

    /**
     * Posts to the main thread, so the prepared listener runs later on that thread with the given
     * code; prepare passes 300.
     */
    public void notifyPrepared(final int what) {
        Log.d(TAG, "notifyPrepared code -> " + what);
        ILThreadPool.MainThreadHandler.getInstance().post(() -> dispatchPrepared(what));
    }

    @Override
    public void option(int opcode, Bundle bundle) {
        if (opcode == OPT_AV_FORMAT_KEY) {
            audioParams = (AudioParams) bundle.getSerializable("audio_params");
        }
        if (opcode == 100) {
            String type = bundle.getString("intercom_mode_params");
            if (TextUtils.equals(type, "SingleTalk")) {
                intercomMode = LVLiveIntercomMode.SingleTalk;
            }
        }

    }

    @Override
    public void pause() {
        if (isReleased()) {
            return;
        }
        if (getState() == STATE_PAUSED) {
            return;
        }
        Ilog.i(TAG, " pause#()");
        if (getMode().contains(MODE_RECORDING)) {
            stopRecord(null);
        }
        state = STATE_PAUSED;
        postPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_PAUSE, ILBundlePool.obtain());
        livePlayer.stop();
    }

    @Override
    public void prepare(Context context) {
        state = STATE_PREPARE;
        notifyPrepared(300);
        snapshotDir = context.getCacheDir() + File.separator + "cache_snap_temp";
    }

    @Override
    public void registerOnErrorEventListener(OnErrorEventListener onErrorEventListener) {
        errorListeners.add(new WeakReference<>(onErrorEventListener));
    }

    @Override
    public void registerOnPlayerEventListener(OnPlayerEventListener onPlayerEventListener) {
        playerListeners.add(new WeakReference<>(onPlayerEventListener));
    }

    @Override
    public void reset() {
        Ilog.i(TAG, " reset#()");
        state = STATE_IDLE;
        resetModes();
        livePlayer.reset();
    }

    @Override
    @Deprecated
    public void seekTo(int milliseconds) {
    }

    @Override
    public void setModeListener(IPlayerModeListener modeListener) {
    }

    @Override
    public void resume() {
        if (isReleased()) {
            return;
        }
        if (getState() == STATE_STARTED || getState() == STATE_IDLE) {
            return;
        }
        Ilog.i(TAG, " resume#()");
        state = STATE_STARTED;
        livePlayer.start();
    }

    @Override
    public void screenshot(float outWidth, float outHeight, ISnapCallback snapCallback) {
        takeSnapshot((Bitmap inBitmap) -> {
            if (!(outWidth > 0 && outHeight > 0 && inBitmap != null)) {
                snapCallback.onSnap(inBitmap);
                return;
            }
            Matrix matrix = new Matrix();
            matrix.postScale(outWidth / inBitmap.getWidth(), outHeight / inBitmap.getHeight());
            Bitmap bitmap = Bitmap.createBitmap(inBitmap, 0, 0, inBitmap.getWidth(), inBitmap.getHeight(), matrix, true);
            snapCallback.onSnap(bitmap);
        });
    }

    @Override
    public void screenshot(ISnapCallback snapCallback) {
        Ilog.d(TAG, "screenshot " + useExternalRender + " width " + getVideoWidth() + " height " + getVideoHeight());
        if (!useExternalRender) {
            if (isRenderEmpty() || getVideoWidth() == 0 || getVideoHeight() == 0) {
                snapCallback.onSnap(null);
                return;
            }
            forEachRenderView(view -> captureBitmap(snapCallback, view));
        } else {
            takeSnapshot(snapCallback);
        }
    }

    @Override
    public void setDataSource(Bundle data) {
        this.deviceInfo = data.getParcelable("bundle_key_device_info");
        specialCallChannel = data.getBoolean("bundle_key_call_channal_is_special", true);
        if (this.deviceInfo != null) {
            livePlayer.setLiveDataSource(deviceInfo.getDeviceId(), LVStreamType.LV_STREAM_TYPE_MAJOR, 2000);
        } else {
            try {
                throw new IllegalAccessException(" DeviceInfo cannot be empty ");
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setDisplay(Object display) {
        Ilog.d(TAG, "setDisplay " + display);
        if (display == null) {
            return;
        }

        if (renderViews != null) {
            // Starts true, so once views exist, a display that is neither a view nor a convertible
            // Set falls into the resume branch. The IllegalArgumentException below is only reached
            // while no views are registered.
            boolean contains = true;
            if (display instanceof PhotoGLTextureView) {
                contains = containsRenderView((PhotoGLTextureView) display);
            } else if (display instanceof Set) {
                Set<PhotoGLTextureView> set = SetUtils.castSet(display, PhotoGLTextureView.class);
                if (set != null) {
                    for (PhotoGLTextureView view : set) {
                        if (!containsRenderView(view)) {
                            contains = false;
                            break;
                        }
                    }
                }
            }
            Log.d(TAG, "setDisplay: contains " + contains);
            if (contains) {
                forEachRenderView(textureView -> {
                    if (textureView != null) {
                        textureView.onResume();
                    }
                });
                return;
            }
        }
        if (display instanceof PhotoGLTextureView) {
            PhotoGLTextureView glTextureView = (PhotoGLTextureView) display;
            if (this.renderViews == null)
                this.renderViews = new CopyOnWriteArraySet<>();
            this.renderViews.add(new WeakReference<>(glTextureView));
        } else if (display instanceof Set) {
            Set<PhotoGLTextureView> photoGLTextureViews = SetUtils.castSet(display, PhotoGLTextureView.class);
            Log.d(TAG, "setDisplay photoGLTextureViews: " + photoGLTextureViews);
            Log.d(TAG, "setDisplay mRenderSet: " + renderViews);
            if (photoGLTextureViews == null) {
                return;
            }
            if (this.renderViews == null)
                this.renderViews = new CopyOnWriteArraySet<>();
            for (PhotoGLTextureView view : photoGLTextureViews) {
                this.renderViews.add(new WeakReference<>(view));
            }
        } else {
            throw new IllegalArgumentException(" must be ArrayList<PhotoGLTextureView> or TextureView ");
        }
        Log.d(TAG, "setDisplay: " + this.renderViews);
        Log.d(TAG, "setDisplay: mLivePlayer " + display);
    }

    /**
     * Compares referents by identity; a cleared reference never matches a live view.
     */
    private boolean containsRenderView(PhotoGLTextureView view) {
        for (WeakReference<PhotoGLTextureView> reference : renderViews) {
            if (reference.get() == view) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setOnPreparedListener(IPlayer.OnPreparedListener onPreparedListener) {
        this.preparedListener = onPreparedListener;
    }

    @Override
    public void setPlayTime(int startTime, int endTime, int interval) {
    }

    @Override
    public void setRecordTimeListener(IRecordTimeListener recordTimeListener) {
        this.recordTimeListener = recordTimeListener;
    }

    @Override
    public void setSpeed(int speed) {
    }

    /**
     * @param useExternalRender 是否调用外部渲染
     * @param useExternalAudio  是否调用外部播放
     */
    public void setUseExternalRender(boolean useExternalRender, boolean useExternalAudio) {
        createRenderHandleThread();
        livePlayer.setUseExternalRender(useExternalRender, useExternalAudio, new ILVPlayerExternalRenderListener() {
            @Override
            public void onVideoFrameUpdate(int width, int height, long timestamp) {
                forEachRenderView(this::queueRender);
            }

            // Runs the copy and setYuvFrame on the view's own GL thread through queueEvent, where
            // the view draws.
            private void queueRender(PhotoGLTextureView textureView) {
                textureView.queueEvent(() -> renderFrame(textureView));
            }

            private void renderFrame(PhotoGLTextureView textureView) {
                String viewId = Integer.toHexString(textureView.hashCode());
                // The frame is fetched when the queued task runs, not when the callback fired, so
                // a task that runs late gets whatever frame the player holds then.
                Yuv420pFrame rawBuffer = livePlayer.getYuv420pFrame();
                if (rawBuffer == null) return;
                videoWidth = rawBuffer.width;
                videoHeight = rawBuffer.height;
                YUVRenderResolve yuvRenderResolve = yuvResolves.get(viewId);
                if (yuvRenderResolve == null) {
                    yuvRenderResolve = new YUVRenderResolve();
                    yuvResolves.put(viewId, yuvRenderResolve);
                }
                ByteBuffer inputBuffer = yuvBuffers.get(viewId);
                ByteBuffer destBuffer = rawBuffer.getDirectBuffer();

                // Reallocates when the source capacity changes, as in the handler path, so put()
                // fits the whole frame.
                if (inputBuffer == null || inputBuffer.capacity() != destBuffer.capacity()) { //由于mRawBuffer.getDirectBuffer() 中的容量为实时的，所以当容量变化的时候重新创建
                    inputBuffer = ByteBuffer.allocateDirect(destBuffer.capacity());
                    yuvBuffers.put(viewId, inputBuffer);
                }
                try {
                    inputBuffer.position(0);
                    inputBuffer.put(((ByteBuffer) destBuffer.slice()));
                    inputBuffer.position(0);
                } catch (Exception e) {
                    Ilog.e(TAG, " put yuv frame error " + e + " rawBuffer " + destBuffer + " inputBuffer " + inputBuffer + " equals=" + destBuffer.equals(inputBuffer));
                    return;
                }
                YUVRenderResolve.YUVFrame yuvFrame = yuvRenderResolve.createFrame(rawBuffer.width, rawBuffer.height, inputBuffer);
                textureView.setYuvFrame(yuvFrame);
                textureView.requestRender();
            }

            @Override
            public void onAudioHeader(int audioBitPerSample, int audioSamplesPerSec, int audioChannel) {
                Ilog.d(TAG, "onAudioHeader: audioBitPerSample " + audioBitPerSample
                        + " audioSamplesPerSec " + audioSamplesPerSec + " audioChannel " + audioChannel);
            }

            @Override
            public boolean onAudioData(byte[] bytes, int length, long timestamp) {
                Ilog.d(TAG, "onAudioData: " + Arrays.toString(bytes));
                return false;
            }
        });
        livePlayer.setPlayerListener(new ILVPlayerListener() {
            @Override
            public void onPlayerStateChange(LVPlayerState newState) {
                // READY is forwarded only while started, so a READY arriving after pause or stop
                // is dropped. BUFFERING is always forwarded, and IDLE and ENDED are only logged.
                switch (newState) {
                    case STATE_IDLE: //Player 无状态
                        Ilog.i(TAG, " STATE_IDLE ");
                        break;
                    case STATE_READY: // Player 准备就绪
                        if (!ALLivePlayerImpl.this.isPlaying()) return;
                        Ilog.i(TAG, " STATE_READY ");
                        postPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_READY, ILBundlePool.obtain());
                        Ilog.i(TAG, "  getPlayerType  " + livePlayer.getPlayerState());
                        break;
                    case STATE_ENDED: //Player 播放完毕
                        Ilog.i(TAG, " STATE_ENDED ");
                        break;
                    case STATE_BUFFERING:
                        postPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_BUFFERING, ILBundlePool.obtain());
                        break;
                }
            }

            @Override
            public void onError(LVPlayerError error) {
                eventOption.setCode(String.valueOf(error.getSubCode()));
                EventLogHelper.monitor("Live_PlayerErrorCode", eventOption);
                Ilog.e(TAG, "onError PlayerException -> code : " + error.getCode() + " message " + error.getMessage() + " subCode: " + error.getSubCode());
                resetModes();
                stop();
                Bundle bundle = ILBundlePool.obtain();
                bundle.putString("arg1", error.toString());
                bundle.putString("arg2", deviceInfo.mDeviceId);
                postErrorEvent(error.getSubCode(), bundle);
            }

            @Override
            public void onRenderedFirstFrame(int elapsedTimeInMs) {
                Ilog.i(TAG, "onRenderedFirstFrame first frame! elapsedTimeInMs:" + elapsedTimeInMs);
                long mConnectTotalTime = System.currentTimeMillis() - connectStartTime;
                Ilog.d(TAG, "onRenderedFirstFrame mConnectTotalTime " + mConnectTotalTime);
                postPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_FIRST_FRAME, ILBundlePool.obtain());
                eventOption.setTakeTime(mConnectTotalTime);
                EventLogHelper.monitor("Live_ConnectTotalTime", eventOption);
            }

            @Override
            public void onSeiInfoUpdate(byte[] bytes, int length, long timestamp) {

            }

            @Override
            public void onStandardSeiInfoUpdate(byte[] bytes, int length, long timestamp) {

            }

            @Override
            public void onVideoSizeChanged(int width, int height) {
                Log.i(TAG, "onVideoSizeChanged: width: " + width + " height: " + height);
            }

            @Override
            public void onVideoJitterBufferEmpty() {

            }
        });
    }

    @Override
    public void setVoiceChangeType(int voiceChangeType) {
        Ilog.i(TAG, " onChangeVoice callback." + "type:" + voiceChangeType + " mLiveIntercom " + liveIntercom);
        if (liveIntercom != null) {
            this.voiceChangeType = voiceChangeType;
            SoundTouchHelper.getInstance().setChangeSwitch(true);
            switch (voiceChangeType) {
                case VOICE_TYPE_ORIGINAL:
                    SoundTouchHelper.getInstance().setChangeSwitch(false);
                    SoundTouchHelper.getInstance().setPitchSemiTones(0);
                    break;
                case VOICE_TYPE_JOKER:
                    SoundTouchHelper.getInstance().setPitchSemiTones(6);
                    break;
                case VOICE_TYPE_YANGER:
                    SoundTouchHelper.getInstance().setPitchSemiTones(3);
                    break;
                case VOICE_TYPE_UNCLE:
                    SoundTouchHelper.getInstance().setPitchSemiTones(-5);
                    break;
            }
        }
    }

    @Override
    public void setVolume(float volume) {
        this.volume = volume;
        Ilog.i(TAG, "setVolume()# " + "volume "
                + volume + " mIsSpecialCallChannel " + specialCallChannel + " volume == 0 " + (volume == 0)
                + " contains(MODE_SPEAK) " + modes.contains(MODE_SPEAK) + "  mLivePlayer.getVolume()  " + livePlayer.isMute());
        LVPlayerCode lvPlayerCode = livePlayer.audioFocus();
        LVPlayerCode lvPlayerCode1 = livePlayer.mute(isMute());
        Ilog.i(TAG, "audioFocus() " + lvPlayerCode + " mute() " + lvPlayerCode1);

    }

    @Override
    public void start() {
        if (isReleased()) {
            return;
        }

        if (getState() == STATE_STARTED) {
            return;
        }

        initLiveIntercom(BaseApp.getApplication());

        connectStartTime = System.currentTimeMillis();

        state = STATE_STARTED;
        LVPlayerCode start = livePlayer.start();
        Ilog.i(TAG, " star#() " + start);
    }

    /**
     * Builds the intercom once. The codec defaults to mono 16 kHz G711A and is switched for the
     * three other known AudioParams values. SoundTouchHelper is set up with the chosen channel
     * count and sample rate so the pitch shift matches the captured audio. The intercom is muted
     * and its talk mode is set from intercomMode.
     */
    public final void initLiveIntercom(Context context) {
        // 如果已经创建，则跳过
        if (liveIntercom != null) {
            return;
        }

        livePlayer.audioFocus();

        // 创建 Intercom V2 实例
        com.aliyun.iotx.linkvisual.media.audio.AudioParams aliyunAudioParams = com.aliyun.iotx.linkvisual.media.audio.AudioParams.AUDIOPARAM_MONO_16K_G711A;
        if (audioParams != null) {
            if (audioParams == AudioParams.AUDIO_PARAM_MONO_8K_G711A) {
                aliyunAudioParams = com.aliyun.iotx.linkvisual.media.audio.AudioParams.AUDIOPARAM_MONO_8K_G711A;
            } else if (audioParams == AudioParams.AUDIO_PARAM_MONO_16K_AAC_LC) {
                aliyunAudioParams = com.aliyun.iotx.linkvisual.media.audio.AudioParams.AUDIOPARAM_MONO_16K_AAC_LC;
            } else if (audioParams == AudioParams.AUDIO_PARAM_MONO_8K_AAC_LC) {
                aliyunAudioParams = com.aliyun.iotx.linkvisual.media.audio.AudioParams.AUDIOPARAM_MONO_8K_AAC_LC;
            }
        }

        liveIntercom = new LVLiveIntercom(context, aliyunAudioParams);
        liveIntercom.mute(true);

        liveIntercom.setLiveIntercomMode(intercomMode);//设置对讲模式

        Ilog.i(TAG, " intercomV2AudioParams " + aliyunAudioParams.toString());


        SoundTouchHelper.getInstance().init(aliyunAudioParams.mChannelCount, aliyunAudioParams.mSampleRate);

        // The value returned by setUseExternalVoiceChange is only logged. With voice type 0 the
        // callback returns true and leaves the bytes as they are. Otherwise it feeds the frame
        // through SoundTouchHelper into audioBuffer, and take(bytes) writes processed samples back
        // into the same array. Its result is returned.
        Ilog.d(TAG, "initLiveIntercom: " + liveIntercom.setUseExternalVoiceChange(true, new ILVLiveIntercomVoiceChangeListener() {
            @Override
            public boolean onAudioData(byte[] bytes, int length) {
                if (voiceChangeType == 0) {
                    Log.i(TAG, "onAudioData: true1");
                    return true;
                }
                SoundTouchHelper.AudioFrame sampledFrame = new SoundTouchHelper.AudioFrame(bytes, length);
                if (SoundTouchHelper.getInstance().engineSoundTouch(audioBuffer, sampledFrame).take(bytes)) {
                    Log.i(TAG, "onAudioData: true2");
                    return true;
                }
                Log.i(TAG, "onAudioData: false");
                return false;
            }
        }));

        // Errors go through notifyIntercomError. Recorder start and end become INTERCOM_START and
        // INTERCOM_STOP events, and talk-ready clears the shift buffer before posting
        // INTERCOM_READY.
        liveIntercom.setLiveIntercomListener(new ILVLiveIntercomListener() {
            @Override
            public void onError(LVLiveIntercomError error) {
                Ilog.e(TAG, "LiveIntercom onError: " + error.getMessage() + "  error.getCode() " + error.getCode());
                notifyIntercomError(error.getMessage(), error.getCode());
            }

            @Override
            public void onRecorderStart() {
                Ilog.i(TAG, "onRecordStart: ");
                postPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_INTERCOM_START, ILBundlePool.obtain());
            }

            @Override
            public void onRecorderEnd() {
                Ilog.i(TAG, "onRecordEnd: ");
                postPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_INTERCOM_STOP, ILBundlePool.obtain());
            }

            @Override
            public void onRecorderVolume(int dbValue) {

            }

            @Override
            public void onTalkReady() {
                audioBuffer.clear();
                Ilog.i(TAG, "onTalkReady: ");
                postPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_INTERCOM_READY, ILBundlePool.obtain());
            }
        });
    }

    @Override
    public void startRecord(String outPath) {
        if (this.modes.contains(MODE_RECORDING)) return;
        this.modes.add(MODE_RECORDING);
        if (recordTimeListener != null) {
            recordTimeListener.upDateTime(0);
        }
        this.recordPath = outPath;
        boolean started = livePlayer.startRecordingContent(outPath) == LVPlayerCode.LV_PLAYER_SUCCESS;
        postModeChange(MODE_RECORDING, started);
        if (!started) {
            this.modes.remove(MODE_RECORDING);
            return;
        }
        startRecordTimer();
    }

    @Override
    public void startSpeak() {
        if (this.modes.contains(MODE_SPEAK)) return;
        voiceChangeType = VOICE_TYPE_ORIGINAL;
        this.modes.add(MODE_SPEAK);
        String deviceId = this.deviceInfo.getDeviceId();
        if (!TextUtils.isEmpty(deviceId)) {
            liveIntercom.setGainLevel(3); //设置手机录音音量档位
            liveIntercom.start(deviceId);  //开始对讲
        }
        Ilog.i(TAG, " startSpeak()# " + "log.getVolume " + livePlayer.isMute());
        postModeChange(MODE_SPEAK, true);
    }

    @Override
    public void stop() {
        if (isReleased()) {
            return;
        }
        if (getState() == STATE_STOPPED) {
            return;
        }
        Ilog.i(TAG, " stop#()");
        state = STATE_STOPPED;
        postPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_STOP, ILBundlePool.obtain());
        livePlayer.stop();
    }

    @Override
    public void stopRecord(IRecordListener callback) {
        if (!this.modes.contains(MODE_RECORDING)) {
            return;
        }
        this.modes.remove(MODE_RECORDING);
        postModeChange(MODE_RECORDING, false);
        stopRecordTimer();
        Ilog.i(TAG, "run:stopRecord  recordDuration " + livePlayer.getCurrentRecordingContentDurationInMs());
        LVPlayerCode lvPlayerCode = livePlayer.stopRecordingContent();
        boolean result = lvPlayerCode == LVPlayerCode.LV_PLAYER_SUCCESS;

        if (callback == null) return;
        if (result) {
            callback.onSuccess(recordPath);
        } else {
            callback.onFailed(-101, " save failed ");
        }
    }

    @Override
    public void stopSpeak() {
        if (!this.modes.contains(MODE_SPEAK)) {
            return;
        }
        this.modes.remove(MODE_SPEAK);
        if (liveIntercom != null) {
            liveIntercom.stop();
        }
        voiceChangeType = VOICE_TYPE_ORIGINAL;
        postModeChange(MODE_SPEAK, false);
    }

    @Override
    public void unRegisterOnErrorEventListener(OnErrorEventListener onErrorEventListener) {
        Iterator<WeakReference<OnErrorEventListener>> iterator = errorListeners.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().get() == onErrorEventListener) {
                iterator.remove();
            }
        }
    }

    @Override
    public void unRegisterOnPlayerEventListener(OnPlayerEventListener onPlayerEventListener) {
        Iterator<WeakReference<OnPlayerEventListener>> iterator = playerListeners.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().get() == onPlayerEventListener) {
                iterator.remove();
            }
        }
    }

    public final boolean isRenderEmpty() {
        return renderViews == null || renderViews.isEmpty();
    }

    /**
     * Goes through stopSpeak and stopRecord so the intercom and the recording really stop and
     * their events are posted, then clears any other modes.
     */
    public final void resetModes() {
        Ilog.i(TAG, " resetMode#()");
        modes.contains(MODE_PLAYBACK);
        if (this.modes.contains(MODE_SPEAK)) {
            stopSpeak();
        }
        if (this.modes.contains(MODE_RECORDING)) {
            stopRecord(null);
        }
        modes.clear();
    }

    /**
     * Each recording gets a fresh Timer thread that ticks first after 1000 ms and then every 800
     * ms, and that cancels itself once recording ends. The long-to-int cast is exact up to
     * Integer.MAX_VALUE ms, about 24.8 days.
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
                    stopRecordTimer();
                    return;
                }
                long recordDuration = livePlayer.getCurrentRecordingContentDurationInMs();
                Ilog.i(TAG, " startRecordTimesTimer recordDuration : " + recordDuration);
                int duration = (int) recordDuration;
                if (recordTimeListener != null) {
                    recordTimeListener.upDateTime(duration);
                }
            }
        }, pollIntervalMs, pollIntervalMs - 200);
    }

    /**
     * 对讲出错时通知错误监听
     *
     * @param msg  错误描述
     * @param code 错误码
     */
    public final void notifyIntercomError(String msg, int code) {
        // Uses the fixed error code -88002 with 105 in arg1, the SDK message in arg2 and the SDK
        // code in arg3.
        Bundle bundle = ILBundlePool.obtain();
        bundle.putInt("arg1", 105);
        bundle.putString("arg2", msg);
        bundle.putInt("arg3", code);
        postErrorEvent(-88002, bundle);
    }

    /**
     * Also called from the record Timer's own task; cancelling a Timer from its task thread lets
     * the current run finish and schedules nothing further.
     */
    public final void stopRecordTimer() {
        if (recordTimer != null) {
            recordTimer.cancel();
            recordTimer = null;
        }
    }

    public final boolean isReleased() {
        return livePlayer == null;
    }

    private void dispatchModeChange(final boolean isEnable, int what) {
        // The event id is the mode constant itself, so listeners get MODE_RECORDING or MODE_SPEAK
        // as "what", with the on/off value under "mode_value_key".
        Bundle bundle = ILBundlePool.obtain();
        bundle.putBoolean("mode_value_key", isEnable);
        postPlayerEvent(what, bundle);
    }

    /**
     * Skips cleared references without removing them; the copy-on-write set lets views be added
     * while this loops.
     */
    public final void forEachRenderView(IRenderBlock renderBlock) {
        if (isRenderEmpty()) {
            Ilog.w(TAG, "foreachRenderView:   RenderEmpty");
            return;
        }
        for (WeakReference<PhotoGLTextureView> reference : renderViews) {
            PhotoGLTextureView textureView = reference.get();
            if (textureView != null) {
                renderBlock.execute(textureView);
            }
        }
    }

    public interface IRenderBlock {
        void execute(PhotoGLTextureView textureView);
    }

    private void captureBitmap(ISnapCallback snapCallback, PhotoGLTextureView view) {
        // Captures at the decoded size, so this needs a frame to have been rendered first.
        snapCallback.onSnap(view.getBitmap(getVideoWidth(), getVideoHeight()));
    }

    private void notifyErrorListeners(int errorCode, Bundle arg) {
        for (WeakReference<OnErrorEventListener> eventListener : errorListeners) {
            if (eventListener.get() != null) {
                eventListener.get().onErrorEvent(errorCode, arg);
            }
        }
    }

    private void notifyPlayerListeners(int what, Bundle arg) {
        // Iterates a copy, so a listener may unregister itself while handling a player event.
        for (WeakReference<OnPlayerEventListener> eventListener : new HashSet<>(playerListeners)) {
            if (eventListener.get() != null) {
                eventListener.get().onPlayerEvent(what, arg);
            }
        }
    }

    /**
     * Logs at once but delivers later on the main thread. All listeners receive the same pooled
     * bundle.
     */
    public final void postErrorEvent(final int errorCode, final Bundle arg) {
        Ilog.e(TAG, " onErrorEvent errorCode : " + errorCode);
        ILThreadPool.MainThreadHandler.getInstance().post(() -> notifyErrorListeners(errorCode, arg));
    }

    public final void postModeChange(final int what, final boolean isEnable) {
        ILThreadPool.MainThreadHandler.getInstance().post(() -> dispatchModeChange(isEnable, what));
    }

    /**
     * Every player event reaches listeners on the main thread, whatever thread posts it: Timer,
     * SDK callback or caller.
     */
    public final void postPlayerEvent(final int what, final Bundle bundle) {
        ILThreadPool.MainThreadHandler.getInstance().post(() -> notifyPlayerListeners(what, bundle));
    }

    private void dispatchPrepared(int what) {
        if (preparedListener != null) {
            preparedListener.onPrepare(this, what);
        }
    }

    /**
     * 截屏
     */
    public final void takeSnapshot(ISnapCallback snapshotCallback) {
        if (TextUtils.isEmpty(snapshotDir)) {
            snapshotCallback.onSnap(null);
            return;
        }
        String tempPathFile = snapshotDir + File.separator + System.currentTimeMillis() + ".jpg";
        File file = new File(tempPathFile);
        File parentFile = file.getParentFile();
        if (parentFile != null && !parentFile.exists()) {
            Log.d(TAG, "screenshot: mkdirs " + parentFile.mkdirs());
        }
        Log.d(TAG, "screenshot: tempPathFile " + tempPathFile);
        LVPlayerCode lvPlayerCode = livePlayer.snapShotToFile(tempPathFile);
        if (lvPlayerCode != LVPlayerCode.LV_PLAYER_SUCCESS) {
            Ilog.e(TAG, " screenshot fail lvPlayerCode: " + lvPlayerCode);
            snapshotCallback.onSnap(null);
            return;
        }
        final Bitmap result = ArchiveEntry.decodeBitmap(tempPathFile);
        snapshotCallback.onSnap(result);
        // Deleted after the callback because the bitmap is already decoded, so no snapshot file is
        // kept.
        file.delete();
    }
}
