/*
 * A camera player that takes audio and video frames from a shared local device client and plays
 * them. Video goes into a GL texture view and audio into an audio engine, and both can also be
 * written to a recorder. The usual order is setDataSource, then prepare (creates the audio engine,
 * gets the client and registers this object as its listener), then start; pause, resume, stop,
 * reset and destroy come after that. Requests to the device are sent as av-mode bundles or JSON
 * command messages. The mode set (live, playback, recording, speak) and the state field gate what
 * each frame callback does. Events are posted to the main thread, and separate timers report stats
 * every 2 s, playback progress every 1 s and record time every 500 ms.
 */
package com.veldevan.media.localcamera;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.veldevan.common.iot.model.enums.ILLinkType;
import com.veldevan.common.utils.ILBundlePool;
import com.veldevan.common.utils.ILThreadPool;
import com.veldevan.decoder.videoview.VideoGLTextureView;
import com.veldevan.localdevkit.client.ILCommClient;
import com.veldevan.localdevkit.client.ILLocalAVAPIs;
import com.veldevan.localdevkit.client.bean.ILClientMessage;
import com.veldevan.localdevkit.client.bean.ILPwdKey;
import com.veldevan.localdevkit.client.bean.ILResponse;
import com.veldevan.localdevkit.client.camea.ILCameraClientListener;
import com.veldevan.localdevkit.client.camea.ILLocalASyncCameraClient;
import com.veldevan.localdevkit.client.camea.bean.ILAVFrame;
import com.veldevan.localdevkit.client.camea.bean.ILAVMode;
import com.veldevan.media.localcamera.bean.LocalDeviceInfo;
import com.melvenex.cameralib.player.AVInfo;
import com.veldevan.media.player.ICameraPlayer;
import com.veldevan.media.player.IPlayer;
import com.melvenex.cameralib.player.listener.IPlayerModeListener;
import com.melvenex.cameralib.player.listener.IRecordTimeListener;
import com.veldevan.media.player.listener.ISnapCallback;
import com.veldevan.media.player.listener.OnErrorEventListener;
import com.veldevan.media.player.listener.OnPlayerEventListener;
import com.veldevan.mp4.IRecord;
import com.veldevan.mp4.IRecordListener;
import com.veldevan.mp4.RecordInfo;
import com.veldevan.mp4.VideoRecord;
import com.veldevan.vrlib.GLTextureView;
import com.fentaria.loglib.Ilog;
import com.xiaomi.aaccodec.AACEncode;
import com.xiaomi.aaccodec.G711;
import com.xiaomi.audioprocess.AudioEngine;
import com.xiaomi.audioprocess.ByteDataBuffer;
import com.xiaomi.fastvideo.VideoFrame;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Serves both as the player and as the client's listener, so the same instance is added to the
 * shared client in initClient2 and removed from it in reset.
 */
public class LocalCameraPlayerImpl implements ICameraPlayer, ILCameraClientListener {
    public static final int DEFAULT_RECORD_RATE = 16000;
    public static final int DEFAULT_VIDEO_RATE = 16000;
    public static final int DEFAULT_CHANNEL = 1;

    public final static String TAG = "LocalCameraPlayerImpl";
    public final static int STATS_PERIOD_MS = 2000;
    /**
     * Holds MODE_* flags. getMode returns this plain HashSet itself, so callers read and change
     * the live set, with no locking.
     */
    private final Set<Integer> modeSet = new HashSet<>();
    /**
     * Set to one of the STATE_* constants: prepare sets PREPARE, start and resume set STARTED,
     * pause sets PAUSED, stop sets STOPPED and reset sets IDLE. Frame callbacks drop data unless
     * it is STARTED.
     */
    private int state = STATE_IDLE;
    private final LocalDeviceInfo deviceInfo;
    private final AtomicInteger frameCounter = new AtomicInteger();
    /**
     * Counts bytes passed to addTransferredBytes, from received video frames and sent talk audio.
     * Each stats tick reads it and then clears it.
     */
    private final AtomicLong bytesCounter = new AtomicLong();
    private final AtomicLong totalBytes = new AtomicLong();
    private final AtomicLong sessionBytes = new AtomicLong();
    private volatile long firstFrameTime = 0;
    private int speed = 1;
    /**
     * Stays false until an I-frame arrives. Until then, delta frames are not rendered and
     * getCurrentPosition returns 0. pause, reset, resetFirstFrame and onVideoStartedChannel clear
     * it.
     */
    private volatile boolean firstFrameReceived;
    private volatile int videoWidth;
    private volatile int videoHeight;
    private IPlayer.OnPreparedListener preparedListener;
    private final AtomicBoolean destroyed = new AtomicBoolean(false);
    /**
     * setVolume only stores this. Only the exact value 0 changes behaviour: isMute becomes true,
     * received audio is no longer played, and stopSpeak then stops the whole engine.
     */
    private float volume = 1.0f;
    private Context context;

    private final AVInfo avInfo = new AVInfo();
    private Timer statsTimer;

    /**
     * mVideoRate is the engine's first rate and the recorded audio sample rate, and mRecordRate is
     * the engine's second rate and the AAC encoder's rate. All three public fields are read only
     * when the engine or encoder is first created, so later changes have no effect on an existing
     * one.
     */
    public int mVideoRate = DEFAULT_VIDEO_RATE;
    public int mRecordRate = DEFAULT_RECORD_RATE;
    public int mAVChannel = DEFAULT_CHANNEL;
    public int mBit = 32 * 1000;
    private ILLocalASyncCameraClient client;
    private ILAVMode avMode;
    private ILPwdKey pwdKey;
    private Timer progressTimer;
    /**
     * The playback start and end times are compared with getLastTimeStamp() / 1000, so they share
     * the seconds unit of the frame timestamps.
     */
    private int playbackStartTime;
    private int playbackOffsetTime;
    private int playbackEndTime;
    /**
     * frameTimeStamp is the raw timestamp of the latest frame, which the progress timer reports.
     * lastTimeStamp is the real timestamp, which may be in seconds or milliseconds and is
     * normalized by getLastTimeStamp.
     */
    private long frameTimeStamp;
    private long lastTimeStamp;
    /**
     * Records the playback flag of the previous frame so that onReceivedVideoData can tell when
     * the stream switches between live and playback. It starts false.
     */
    private volatile boolean lastFramePlayback;
    private VideoGLTextureView videoTextureView;
    private AudioEngine audioEngine;
    private int audioCount = 0;
    private int videoCount = 0;
    /**
     * Runs on statsTimer's thread every STATS_PERIOD_MS, starting as soon as the constructor
     * schedules it.
     */
    private final TimerTask statsTask = new TimerTask() {
        @Override
        public void run() {
            reportStats();
        }

        private void reportStats() {
            Bundle bundle = ILBundlePool.obtain();
            // Divides the bytes counted in one period by 2048. For example, 409600 bytes in one
            // period are reported as 200 under "bps".
            bundle.putInt("bps", (int) (bytesCounter.get() / 2048L));
            dispatchPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_VIDEO_INFO, bundle);
            frameCounter.set(0);
            bytesCounter.set(0);
        }
    };
    /**
     * HashSets ignore repeated registration. A null listener can be stored, but it is skipped when
     * events are delivered.
     */
    private final Set<OnErrorEventListener> errorListeners = new HashSet<>();
    private final Set<OnPlayerEventListener> playerListeners = new HashSet<>();

    /**
     * The stats timer starts here, so stats events are posted even before prepare. The timer runs
     * until destroy cancels it.
     */
    public LocalCameraPlayerImpl(LocalDeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
        statsTimer = new Timer();
        statsTimer.schedule(statsTask, 0, STATS_PERIOD_MS);
    }

    @Override
    public void destroy() {
        if (destroyed.get()) {
            return;
        }
        Ilog.i(TAG, "destroy()#: " + this);
        destroyed.set(true);
        reset();
        if (statsTimer != null) {
            statsTimer.cancel();
            statsTimer = null;
        }

        cancelProgressTimer();
        stopRecordTimer();
    }

    @Override
    public AVInfo getAVInfo() {
        return avInfo;
    }

    @Override
    public int getCurrentPosition() {
        if (!isPlaybackMode()) {
            return 0;
        }
        if (!firstFrameReceived) {
            return 0;
        }
        int total = getDuration();
        float past = getLastTimeStamp() / 1000 - playbackStartTime;
        int progress = (int) (past / (float) total * total);
        Log.d(TAG, "getCurrentPosition: total " + total + " past " + past + "progress " + progress
                + "getLastTimeStamp() " + getLastTimeStamp() + " mPlaybackStartTime " + playbackStartTime);
        return progress > total || progress < 0 ? 0 : progress;
    }

    @Override
    public int getDuration() {
        if (!isPlaybackMode()) {
            return 0;
        }
        return playbackEndTime - playbackStartTime;
    }

    @Override
    public long getLastTimeStamp() {
        String timestamp = (String.valueOf(lastTimeStamp));
        if (timestamp.length() >= 13) {
            return lastTimeStamp;
        } else {
            return lastTimeStamp * 1000;
        }
    }

    @Override
    public Set<Integer> getMode() {
        return modeSet;
    }

    @Override
    public int getSpeakVolume() {
        return 0;
    }

    @Override
    public int getSpeed() {
        return speed;
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public String getStreamConnectType() {
        return ILLinkType.LOCAL_TCP.info();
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
        return volume == 0;
    }

    @Override
    public boolean isPlaying() {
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
        return getState() == STATE_STOPPED;
    }

    /**
     * Calls the listener synchronously on the caller's thread instead of posting to the main
     * thread, as the event dispatchers do.
     */
    public void notifyPrepared(int code) {
        Log.d(TAG, "notifyPrepared code -> " + code);
        IPlayer.OnPreparedListener listener = preparedListener;
        if (listener != null) {
            listener.onPrepare(this, code);
        }
    }

    @Override
    public void pause() {
        Ilog.i(TAG, "pause()#: " + this);
        if (isClientNull()) {
            return;
        }
        if (getState() == STATE_PAUSED) {
            return;
        }
        if (getMode().contains(MODE_RECORDING)) {
            stopRecord(null);
        }
        state = STATE_PAUSED;
        dispatchPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_PAUSE, ILBundlePool.obtain());
        firstFrameReceived = false;
        client.pause();
        clearAudioQueue();
    }

    @Override
    public void prepare(Context context) {
        Ilog.i(TAG, "prepare()#: " + this);
        this.context = context;
        state = STATE_PREPARE;
        initAudioEngine();
        initClient2();
        if (isPlaybackMode()) {
            if (playbackStartTime <= 0 || playbackEndTime <= 0) {
                Ilog.e(TAG, "回看模式下, prepare()# 之前 未调用 setDataSource()# 或开始结束时间未设置");
            }
        }
        notifyPrepared(300);
    }

    @Override
    public void registerOnErrorEventListener(OnErrorEventListener listener) {
        errorListeners.add(listener);
    }

    @Override
    public void registerOnPlayerEventListener(OnPlayerEventListener listener) {
        playerListeners.add(listener);
    }

    @Override
    public void reset() {
        Ilog.i(TAG, "reset()#: ");
        state = STATE_IDLE;
        speed = 1;
        lastSeekPosition = -1;
        firstFrameReceived = false;
        clearModes();
        resetLastTimeStamp();
        if (client != null) {
            client.removeClientListener(this);
        }
    }

    /**
     * Also posts a buffering event, so listeners show buffering until the next I-frame posts
     * READY.
     */
    public void resetFirstFrame() {
        firstFrameReceived = false;
        lastTimeStamp = 0;
        dispatchPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_BUFFERING, ILBundlePool.obtain());
    }

    public void resetLastTimeStamp() {
        lastTimeStamp = 0;
    }

    @Override
    public void resume() {
        Ilog.i(TAG, "resume()#: " + this);
        if (isClientNull()) {
            return;
        }
        if (getState() == STATE_STARTED) {
            return;
        }
        if (getState() == STATE_IDLE) {
            return;
        }
        clearAudioQueue();
        resumeFromLastPosition();
        resetFirstFrame();
        client.resume();
        audioEngine.startPlay();
        state = STATE_STARTED;
    }

    private void resumeFromLastPosition() {
        if (!isPlaybackMode()) {
            sendStartPlay();
            return;
        }
        // Example: start 1000 and a last timestamp of 1123000 ms give an offset of 123. A zero
        // timestamp or a negative offset restarts from 0.
        long offset = getLastTimeStamp() / 1000 - playbackStartTime;
        if (getLastTimeStamp() == 0 || offset < 0) {
            offset = 0;
        }
        Log.d(TAG, "resume: offset " + offset);
        // The resume offset here is in seconds. sendPlaybackMode divides any positive offset by
        // 1000 before sending, so it is passed in milliseconds and a 123 s offset is sent as 123.
        sendPlaybackMode(playbackStartTime, (int) (offset * 1000), playbackEndTime);
    }


    @Override
    public void screenshot(float x, float y, ISnapCallback callback) {
        screenshot(callback);
    }

    @Deprecated
    @Override
    public void screenshot(ISnapCallback callback) {
        // Width and height come only from received frames. Before any frame arrives, or without a
        // display, the callback gets null. The callback itself must not be null.
        if (videoTextureView == null || getVideoWidth() == 0 || getVideoHeight() == 0) {
            callback.onSnap(null);
            return;
        }
        callback.onSnap(videoTextureView.getBitmap(getVideoWidth(), getVideoHeight()));
    }

    private int lastSeekPosition = -1;
    /**
     * Set false while a seek waits for its reply, so the progress timer does not report frame
     * times from before the seek. Either reply callback sets it back to true.
     */
    private boolean progressEnabled = true;

    @Override
    public void seekTo(int position) {
        Log.d(TAG, "seekTo: " + position);
        if (!isPlaybackMode()) {
            return;
        }
        if (!isPlaying()) {
            return;
        }

        progressEnabled = false;

        JSON json = ILLocalAVAPIs.createPlaybackSeekJson(position);
        ILClientMessage message = new ILClientMessage(0,
                json.toString().getBytes(StandardCharsets.UTF_8),
                new ILResponse() {
                    @Override
                    public void onResponse(int cmdCode, byte[] respBuf) {
                        progressEnabled = true;
                        if (respBuf == null) {
                            return;
                        }
                        Log.i(TAG, "seekTo onResponse: " + new String(respBuf));
                    }

                    @Override
                    public void onResult(int result) {
                        progressEnabled = true;
                        Log.i(TAG, "seekTo onError: " + result);
                        dispatchErrorEvent(result, ILBundlePool.obtain());
                    }
                }
        );
        client.sendCommandMessage(ILCommClient.Channel.IOCtrl, message);
    }

    @Override
    public void setDataSource(Bundle bundle) {
        pwdKey = (ILPwdKey) bundle.getSerializable("bundle_key_pwd");
        avMode = (ILAVMode) bundle.getSerializable("bundle_key_av_mode");
        if (avMode == null) {
            avMode = new ILAVMode(901, "");
            return;
        }
        int avType = avMode.getAvType();
        Log.d(TAG, "setDataSource avType: " + avType);
        if (avType == 902) {
            playbackStartTime = bundle.getInt("bundle_key_start_time");
            playbackEndTime = bundle.getInt("bundle_key_end_time", 0);
            playbackOffsetTime = bundle.getInt("bundle_key_offset_time", 0);
            lastSeekPosition = playbackStartTime;
        }
        setPlaybackMode(avType == 902);
    }

    @Override
    public void setDisplay(Object display) {
        // A null display fails the instanceof test, so it throws IllegalArgumentException as well.
        if (!(display instanceof GLTextureView)) {
            throw new IllegalArgumentException(" must be GLTextureView ");
        }
        videoTextureView = (VideoGLTextureView) display;
    }

    @Override
    public void setOnPreparedListener(IPlayer.OnPreparedListener preparedListener) {
        this.preparedListener = preparedListener;
    }

    @Deprecated
    @Override
    public void setPlayTime(int startTime, int offsetTime, int endTime) {
        playbackStartTime = startTime;
        playbackEndTime = endTime;
        lastSeekPosition = startTime;

        if (startTime <= 0) {
            // 说明是直播，那么发送播放指令
            sendStartPlay();
        } else {
            // 回看模式, 设置开始播放信息
            sendPlaybackMode(startTime, offsetTime, endTime);
        }
        setPlaybackMode(startTime != 0);
        resetFirstFrame();
        resetLastTimeStamp();
    }

    @Override
    public void setRecordTimeListener(IRecordTimeListener listener) {
        this.recordTimeListener = listener;
    }

    @Override
    public void setSpeed(int speed) {
        Log.d(TAG, "setSpeed: speed " + speed);
        ILLocalAVAPIs.setSpeed(speed);
        this.speed = speed;
    }

    @Override
    public void setVoiceChangeType(int voiceType) {

    }

    @Override
    public void setVolume(float volume) {
        this.volume = volume;
    }

    @Override
    public void start() {
        Ilog.i(TAG, "start()#:  getState()# " + getState() + " this -> " + this);
        if (isClientNull()) {
            return;
        }
        if (getState() == STATE_STARTED) {
            return;
        }
        clearAudioQueue();
        resetFirstFrame();
        resetLastTimeStamp();
        state = STATE_STARTED;
        modeSet.add(MODE_LIVE);
        startPlay();
        client.start();
        audioEngine.startPlay();
    }

    @Override
    public void startRecord(String path) {
        if (getMode().contains(MODE_RECORDING)) {
            return;
        }
        // The mode is added before startRecord and removed again if the recorder fails.
        // Listeners are told the result through postModeValue.
        modeSet.add(MODE_RECORDING);

        // A new recorder is made for each recording. getRecordInfo is cached after its first call.
        recorder = new VideoRecord();
        recorder.setRecordInfo(getRecordInfo());

        // Only a return value of 0 counts as success, and the record timer is started only then.
        boolean started = recorder.startRecord(path) == 0;
        postModeValue(MODE_RECORDING, started);
        if (!started) {
            modeSet.remove(MODE_RECORDING);
            recorder = null;
            return;
        }
        startRecordTimeTimer();
    }

    @Override
    public void startSpeak() {
        if (!client.isConnected()) {
            return;
        }
        if (modeSet.contains(MODE_SPEAK)) {
            return;
        }
        modeSet.add(MODE_SPEAK);
        audioEngine.startPlayAnSpeak();
        JSON json = ILLocalAVAPIs.createTalkJson();
        ILClientMessage message = new ILClientMessage(0,
                json.toString().getBytes(StandardCharsets.UTF_8),
                new ILResponse() {

                    @Override
                    public void onResponse(int cmdCode, byte[] respBuf) {
                        audioEngine.setAudioSender((data, length) -> sendTalkAudio(data, length));
                        if (respBuf == null) {
                            return;
                        }
                        Log.i(TAG, "talk onResponse: " + new String(respBuf));
                    }

                    private void sendTalkAudio(byte[] data, int length) {
                        addTransferredBytes(data.length);
                        client.doSendAData(ILCommClient.SendData.AUDIO, data, length);
                    }

                    @Override
                    public void onResult(int result) {

                        Log.i(TAG, "talk onError: " + result);
                        LocalCameraPlayerImpl.this.stopSpeak();
                        LocalCameraPlayerImpl.this.dispatchErrorEvent(
                                Math.abs(result),
                                ILBundlePool.obtain()
                        );
                    }
                }
        );
        client.sendCommandMessage(ILCommClient.Channel.IOCtrl, message);
    }

    @Override
    public void stop() {
        if (isClientNull()) {
            return;
        }
        if (getState() == STATE_STOPPED) {
            return;
        }
        Ilog.i(TAG, "stop()#: " + this + "  getState() " + getState());
        state = STATE_STOPPED;
        audioEngine.stop();
        client.stop();
        clearAudioQueue();

        dispatchPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_STOP, ILBundlePool.obtain());
    }

    @Override
    public void stopRecord(IRecordListener listener) {
        if (!getMode().contains(MODE_RECORDING)) {
            return;
        }
        modeSet.remove(MODE_RECORDING);
        if (recorder == null) {
            if (null != listener) {
                listener.onFailed(-1, "");
            }
            return;
        }
        postModeValue(MODE_RECORDING, false);

        synchronized (this) {
            recorder.stopRecord(listener);
            recorder = null;
        }

        stopRecordTimer();
    }

    @Override
    public void stopSpeak() {
        if (!modeSet.contains(MODE_SPEAK)) {
            return;
        }
        client.doStopChannel(ILCommClient.Channel.AUDIO_SERVER);
        modeSet.remove(MODE_SPEAK);
        if (isMute()) {
            audioEngine.stop();
        }
        audioEngine.setAudioSender(null);
        Log.d(TAG, "stopSpeak: " + volume);
    }

    @Override
    public void unRegisterOnErrorEventListener(OnErrorEventListener listener) {
        errorListeners.remove(listener);
    }

    @Override
    public void unRegisterOnPlayerEventListener(OnPlayerEventListener listener) {
        playerListeners.remove(listener);
    }

    @Override
    public void onClientEvent(int event, Bundle param) {
        switch (event) {
            case 0:
                Log.i(TAG, "onClientEvent: CLI_CAM_EVT_CLOSED ");
            case 1:
                Log.i(TAG, "onClientEvent: CLI_CAM_EVT_CONNECTING ");
            case 2:
                Log.i(TAG, "onClientEvent: CLI_CAM_EVT_LOGINING ");
                break;
            case 3:
                Log.i(TAG, "onClientEvent: CLI_CAM_EVT_CONNECTED ");
                dispatchPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_BUFFERING, param);
                break;
            case 4:
                Log.i(TAG, "onClientEvent: CLI_CAM_EVT_DISCONNECTED ");
                param.putString("extra", "disconnected");
                dispatchErrorEvent(event, param);
                break;
            case 11:
                Log.i(TAG, "onClientEvent: CLI_CAM_EVT_LOGIN_FAILED ");
                param.putString("extra", "login fail");
                dispatchErrorEvent(event, param);
                break;
            case 100:
                Log.i(TAG, "onClientEvent: PROGRESS_TYPE ");
                dispatchPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_PROGRESS, param);
                break;

            default:
                Log.i(TAG, "onClientEvent: default eventCode " + event);
                dispatchErrorEvent(event, param);
                break;
        }
    }

    @Override
    public void onErrorEvent(int event, String msg) {
        dispatchErrorEvent(event, ILBundlePool.obtain());
    }

    private byte[] decodeBuffer = null;
    private byte[] aacInputBuffer = null;
    private AACEncode aacEncoder;
    private final ByteDataBuffer pcmBuffer = new ByteDataBuffer();

    @Override
    public void onReceivedAudioData(byte[] data, long timestamp, int codecId) {
        if (data == null || data.length == 0) {
            return;
        }
        if (!isPlaying()) {
            return;
        }
        if (isRecording()) {
            handleAudioData(codecId, data);
        }

        if (isMute()) {
            return;
        }
        audioEngine.playAudio(data, timestamp, codecId);
    }

    @Override
    public void onReceivedMessageData(int event, byte[] param) {
        Log.d(TAG, "onReceivedMessageData: " + event);
        Bundle bundle = ILBundlePool.obtain();
        bundle.putByteArray("arg1", param);
        dispatchPlayerEvent(event, bundle);
    }


    @Override
    public void onReceivedVideoData(ILAVFrame frame) {
        if (frame == null) {
            return;
        }
        if (frame.frmData.length == 0) {
            return;
        }
        if (!isPlaying()) {
            return;
        }

        // When a frame's playback flag differs from the previous one, the modes are switched and
        // event 102 (playback) or 101 (live) is posted. Because the flag starts false, the first
        // playback frame always triggers this.
        if (lastFramePlayback != frame.isPlayback()) {
            setPlaybackMode(frame.isPlayback());
            dispatchPlayerEvent(frame.isPlayback() ? 102 : 101, new Bundle());
        }

        // READY is posted only once per first-frame cycle, and only on an I-frame.
        if (!firstFrameReceived) {
            if (frame.isIFrame()) {
                Ilog.i(TAG, "onReceivedVideoData: 到來第一幀 ");
                firstFrameReceived = true;
                firstFrameTime = System.currentTimeMillis();
                dispatchPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_READY, ILBundlePool.obtain());
            }
        }
        addTransferredBytes(frame.frmData.length);
        lastFramePlayback = frame.isPlayback();
        frameTimeStamp = frame.getTimeStamp();
        // startProgressTimer returns early if a timer is already running, so calling it on every
        // playback frame keeps at most one timer.
        if (isPlaybackMode() && lastFramePlayback && frameTimeStamp > 0) {
            Log.d(TAG, "onReceivedVideoData: timeStamp" + frameTimeStamp);
            startProgressTimer();
        }
        videoWidth = frame.getVideoWidth();
        videoHeight = frame.getVideoHeight();
        // Recording gets every frame, including delta frames that come before the first I-frame
        // and are not rendered.
        if (isRecording()) {
            handleVideoFrame(frame);
        }

        try {
            lastTimeStamp = frame.getTimeStampReal();
            // Delta frames that arrive before the first I-frame are dropped, because the decoder
            // needs a key frame to start.
            if (!firstFrameReceived && !frame.isIFrame()) {
                return;
            }
            // With no display set, putVideoFrame throws, and the exception is caught and logged
            // below.
            VideoFrame videoFrame = new VideoFrame(frame.frmData, frame.getFrmNo(), frame.getFrmSize(),
                    frame.getVideoWidth(), frame.getVideoHeight(), frame.getTimeStamp(), frame.isIFrame(),
                    frame.isWartTime(), frame.isPlayback(), frame.getCodecId());
            videoTextureView.putVideoFrame(videoFrame);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "onReceivedVideoData putVideoFrame exception: " + e);
        }
    }


    @Override
    public void onReceivedCommandMessage(int cmdCode, byte[] respBuf) {

    }

    @Override
    public void onVideoStartedChannel() {
        firstFrameReceived = false;
    }

    @Override
    public void option(int code, Bundle bundle) {
        if (code == OPTION_CODE_CLIENT) {
            client.putBundle(bundle);
        }
    }

    @Override
    public void onVideoStopChannel() {

    }

    @Override
    public void onAudioStartedChannel() {
    }

    @Override
    public void onAudioStopChannel() {

    }

    @Override
    public void setModeListener(IPlayerModeListener listener) {
    }

    /**
     * The client is assigned only in prepare.
     */
    private boolean isClientNull() {
        return client == null;
    }

    /**
     * 清除音频Queue
     */
    private void clearAudioQueue() {
        audioEngine.clearQueue();
    }

    /**
     * 将事件分发到主线程中
     */
    private void dispatchPlayerEvent(int event, Bundle param) {
        // Posting moves delivery off the timer and network threads. The bundle is passed by
        // reference, so changes made to it before delivery can still be seen.
        ILThreadPool.MainThreadHandler.getInstance().post(() -> notifyPlayerListeners(event, param));
    }

    private void notifyPlayerListeners(int event, Bundle param) {
        // Iterates over a copy, so a listener can unregister itself during the callback.
        for (OnPlayerEventListener playerListener : new HashSet<>(playerListeners)) {
            if (playerListener != null) {
                playerListener.onPlayerEvent(event, param);
            }

        }
    }

    /**
     * 将事件分发到主线程中
     */
    private void dispatchErrorEvent(int event, Bundle param) {
        ILThreadPool.MainThreadHandler.getInstance().post(() -> notifyErrorListeners(event, param));
    }

    private void notifyErrorListeners(int event, Bundle param) {
        for (OnErrorEventListener errorListener : errorListeners) {
            if (errorListener != null) {
                errorListener.onErrorEvent(event, param);
            }
        }
    }

    public RecordInfo getRecordInfo() {
        // Built once and then cached, so the video size and audio rate are those at the first
        // call. mVideoRate and mRecordRate both default to 16000.
        if (recordInfo == null) {
            recordInfo = new RecordInfo();
            recordInfo.videoCodecID = 1;
            recordInfo.container = 0;
            recordInfo.vFps = 20;
            recordInfo.vWidth = videoWidth;
            recordInfo.vHeight = videoHeight;
            recordInfo.aSampleRate = mVideoRate;
            recordInfo.aChannel = mAVChannel;
        }
        return recordInfo;
    }

    RecordInfo recordInfo;

    private volatile IRecordTimeListener recordTimeListener;
    private Timer recordTimer;
    private volatile IRecord recorder;

    /**
     * Cancels any earlier timer. After 100 ms, and then every 500 ms, it reports the position
     * rounded down to whole seconds: 2750 becomes 2000.
     */
    private void startRecordTimeTimer() {

        if (recordTimer != null) {
            recordTimer.cancel();
            recordTimer = null;
        }

        recordTimer = new Timer();
        recordTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                if (recordTimeListener != null) {
                    recordTimeListener.upDateTime(recordPositionMs / 1000 * 1000);
                }
            }
        }, 100, 500);
    }

    /**
     * Sets the reported position back to 0, so the next recording counts from zero.
     */
    private void stopRecordTimer() {
        recordPositionMs = 0;
        if (recordTimer != null) {
            recordTimer.cancel();
            recordTimer = null;
        }
    }

    /**
     * A single bundle is reused on every tick, so listeners receive the same object, whose
     * "currentTime" the next tick overwrites.
     */
    private final Bundle progressBundle = ILBundlePool.obtain();

    /**
     * Ticks every 1000 ms, starting now. It cancels itself once the player is no longer STARTED,
     * and the next playback frame after resume starts it again.
     */
    private void startProgressTimer() {
        if (progressTimer != null) {
            return;
        }

        progressTimer = new Timer();
        progressTimer.schedule(new TimerTask() {
            @Override
            public void run() {

                if (!isPlaying()) {
                    cancelProgressTimer();
                    return;
                }

                if (progressEnabled) {
                    Log.d(TAG, "run: PLAYER_EVENT_ON_PROGRESS_CHANGE  " + frameTimeStamp);
                    progressBundle.putLong("currentTime", frameTimeStamp);
                    dispatchPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_PROGRESS_CHANGE, progressBundle);
                } else {
                    Log.d(TAG, "run: PLAYER_EVENT_ON_PROGRESS_CHANGE return  " + frameTimeStamp);
                }
            }
        }, 0, 1000);
    }

    /**
     * Creates the engine once per player, reading the rates at that moment.
     */
    private synchronized void initAudioEngine() {
        if (audioEngine == null) {
            audioEngine = new AudioEngine(context, mVideoRate, mRecordRate);
        }
    }

    private void cancelProgressTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
    }

    /**
     * In playback it uses the offset from setDataSource, which sendPlaybackMode divides by 1000
     * when positive.
     */
    private void startPlay() {
        if (!isPlaybackMode()) {
            sendStartPlay();
        } else {
            sendPlaybackMode(playbackStartTime, playbackOffsetTime, playbackEndTime);
        }
    }

    /**
     * A request is sent by putting an av mode into a bundle and handing that bundle to the client.
     */
    private void sendStartPlay() {
        Bundle bundle = ILBundlePool.obtain();
        bundle.putSerializable("bundle_key_av_mode", createStartPlayMode());
        client.putBundle(bundle);
    }

    private void initClient2() {
        // The client is a shared singleton, initialized only on the first prepare. This listener
        // is attached again on every prepare.
        if (client == null) {
            client = ILLocalASyncCameraClient.getInstance();
            client.initClient();
        }
        client.addClientListener(this);
    }

    /**
     * Speak and recording are stopped before the set is cleared, so the audio channel closes and
     * the recorder finishes. stopRecord(null) gives no completion callback.
     */
    private void clearModes() {
        modeSet.contains(MODE_PLAYBACK);
        if (modeSet.contains(MODE_SPEAK)) {
            stopSpeak();
        }
        if (modeSet.contains(MODE_RECORDING)) {
            stopRecord(null);
        }
        modeSet.clear();
    }

    /**
     * The mode constant is used as the event code, with the on or off value under
     * "mode_value_key".
     */
    private void postModeValue(int mode, boolean value) {
        Bundle bundle = ILBundlePool.obtain();
        bundle.putBoolean("mode_value_key", value);
        dispatchPlayerEvent(mode, bundle);
    }

    private boolean isPlaybackMode() {
        // Both the MODE_PLAYBACK flag and an av mode of type 902 are needed, so setting only one
        // of them keeps the player in live behaviour.
        return getMode().contains(MODE_PLAYBACK) && avMode != null && avMode.getAvType() == 902;
    }

    private void sendPlaybackMode(int startTime, int offsetTime, int endTime) {
        Bundle bundle = ILBundlePool.obtain();
        int offsetTimeSend = offsetTime;
        // Positive offsets are in milliseconds and are sent as whole seconds: 45000 becomes 45 and
        // 999 becomes 0. Zero or negative values are sent as they are.
        if (offsetTime > 0) {
            offsetTimeSend = offsetTime / 1000;
        }
        bundle.putSerializable("bundle_key_av_mode", buildPlaybackMode(startTime, offsetTimeSend, endTime));
        client.putBundle(bundle);
    }

    private void setPlaybackMode(boolean value) {
        // Swaps MODE_LIVE and MODE_PLAYBACK so that only the requested one of the two remains.
        if (value) {
            getMode().remove(MODE_LIVE);
            getMode().add(MODE_PLAYBACK);
        } else {
            getMode().remove(MODE_PLAYBACK);
            getMode().add(MODE_LIVE);
        }
    }

    public ILAVMode buildPlaybackMode(int startTime, int offsetTime, int endTime) {
        // The JSON builder takes its arguments in the order start, end, offset, not the order this
        // method receives them.
        JSON json = ILLocalAVAPIs.createStartPlayBackJson(startTime, endTime, offsetTime);
        return new ILAVMode(902, json.toString());
    }

    public ILAVMode createStartPlayMode() {
        JSON json = ILLocalAVAPIs.createStartPlayJson();
        return new ILAVMode(901, json.toString());
    }

    private void addTransferredBytes(int size) {
        bytesCounter.set(bytesCounter.get() + size);
        totalBytes.set(totalBytes.get() + size);
        sessionBytes.set(sessionBytes.get() + size);
    }

    /**
     * The running sum of writeVideoData's return value times five, which the record timer reads as
     * milliseconds.
     */
    private int recordPositionMs = 0;

    /**
     * Locked on this object, like stopRecord's block, so a write never overlaps the recorder being
     * stopped.
     */
    public synchronized void handleAudioData(int codecId, byte[] audioData) {
        if (recorder == null) {
            return;
        }
        // Codec 1027 audio is G.711-decoded and re-encoded to AAC. Other codecs are written
        // unchanged.
        if (codecId == 1027) {
            if (decodeBuffer == null) {
                decodeBuffer = new byte[1024 * 10];
            }
            int decodeLenght = G711.decode(audioData, 0, audioData.length, decodeBuffer);
            // The encoder and its 1024-byte input block are created once, on the first 1027
            // packet, using mRecordRate, mAVChannel and mBit.
            if (aacEncoder == null) {
                aacEncoder = new AACEncode();
                aacEncoder.initial(mRecordRate, mAVChannel, mBit);
                aacInputBuffer = new byte[1024];
                pcmBuffer.clear();
            }
            byte[] byteArrayTmp = new byte[decodeLenght];
            System.arraycopy(decodeBuffer, 0, byteArrayTmp, 0, decodeLenght);
            pcmBuffer.put(byteArrayTmp);
            // Encodes 1024-byte blocks taken from the PCM buffer until take returns false, and
            // writes each encoded block to the recorder.
            while (pcmBuffer.take(aacInputBuffer)) {
                byte[] dest = aacEncoder.encode(aacInputBuffer, 0, aacInputBuffer.length);
                recorder.writeAudioData(dest);
            }
        } else {
            Log.d("countTest", "handleReceivedAudioData: audioCount " + audioCount++);
            recorder.writeAudioData(audioData);
        }
    }

    private synchronized void handleVideoFrame(ILAVFrame frame) {
        if (recorder != null) {
            long timeStamp = frame.getTimeStamp();
            Log.d(TAG, "handleReceivedVideoData: videoCount " + videoCount++ + " timestamp " + timeStamp);
            // The frame timestamp is cast to int before it reaches the recorder.
            recordPositionMs += recorder.writeVideoData(frame.frmData, frame.isIFrame(), (int) timeStamp) * 5;
        }
    }

}
