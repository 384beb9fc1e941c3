/*
 * Plays one camera's stream, either live or playback. Audio and video arrive from a P2P client
 * through the listener callbacks; video goes to a GL texture view, and audio goes to an
 * AudioEngine and, while recording, also to an MP4 recorder. The usual order is setDataSource,
 * then prepare (which fetches the client), then start (which connects and registers this object as
 * listener), then pause, resume or stop, and finally reset or destroy. The mode set mCurrentMode
 * drives behaviour: 102 marks playback and 101 its opposite, 104 recording and 105 talkback. Live
 * and playback requests are sent to the client as AVMode bundles, and setPlayTime chooses which
 * one.
 */
package com.melvenex.cameralib.player;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.veldevan.comm.bean.DeviceInfo;
import com.veldevan.comm.util.BundlePool;
import com.veldevan.comm.util.SystemUtil;
import com.veldevan.decoder.videoview.VideoGLTextureView;
import com.veldevan.mp4.IRecord;
import com.veldevan.mp4.IRecordListener;
import com.veldevan.mp4.RecordInfo;
import com.veldevan.mp4.VideoRecord;
import com.veldevan.vrlib.GLTextureView;
import com.fentaria.p2p.AVMode;
import com.fentaria.p2p.IP2PCommClient;
import com.fentaria.p2p.IP2PImiClient;
import com.fentaria.p2p.IP2PImiClientListener;
import com.fentaria.p2p.bean.PwdKey;
import com.fentaria.p2p.tutk.utils.log.SDKLog;
import com.melvenex.cameralib.manager.CameraManagerSDK;
import com.melvenex.cameralib.player.listener.IPlayerModeListener;
import com.melvenex.cameralib.player.listener.IRecordTimeListener;
import com.melvenex.cameralib.player.listener.ISnapCallback;
import com.veldevan.media.player.listener.OnErrorEventListener;
import com.melvenex.cameralib.player.listener.OnPlayerEventListener;
import com.tutk.IOTC.AVFrame;
import com.xiaomi.aaccodec.AACEncode;
import com.xiaomi.aaccodec.G711;
import com.xiaomi.audioprocess.AudioEngine;
import com.xiaomi.audioprocess.ByteDataBuffer;
import com.xiaomi.audioprocess.IAudioSender;
import com.xiaomi.fastvideo.VideoFrame;

import java.nio.charset.Charset;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class CameraClientPlayer implements IP2PImiClientListener, ICameraPlayer {

    public static final String TAG = "CameraClientPlayer";
    private volatile boolean mFirstFrame;
    private volatile int mFps; // 每秒帧
    private volatile int mFrameWidth;
    private volatile int mFrameHeight;
    /**
     * Player state read by getState: 0 after construction or reset, 1 after prepare, 3 while
     * playing, 4 paused, 5 stopped.
     */
    private int mCurrentState = 0;
    /**
     * Mode codes currently active; isPlayback, isRecording and isSpeaking test this set, and
     * resetMode empties it.
     */
    private Set<Integer> mCurrentMode = new HashSet<>();
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private IP2PImiClient mCameraClient;
    private volatile int mTotalFps = 0;
    /**
     * Bytes counted by receiveData since the last two-second report; the timer task zeroes it,
     * while mBits and mTotalBps keep growing.
     */
    private volatile long mBps;
    private volatile long mTotalBps = 0;
    private volatile long mBits;
    private volatile long mVideoStartTime = 0;
    private int mBackSpeed = 1;
    private float mVolume = 0;
    private AVMode mAVMode;
    private int mPlaybackStartTime;
    private int mPlaybackEndTime;
    private AVInfo mAVInfo = new AVInfo();
    private int audioCount = 0;
    private int videoCount = 0;
    private PwdKey mPwdKey;
    /**
     * One bundle reused for every progress event, so each onProgress overwrites the value
     * listeners saw before.
     */
    private Bundle mProgressBundle = BundlePool.obtain();
    private Timer mTimer;
    private TimerTask mTimerTask = new TimerTask() {
        @Override
        public void run() {
            updatePlayInfo();
        }

        // mBps holds bytes gathered over the two-second period, so dividing by 2048 gives units of
        // 1024 bytes per second; 409600 bytes reports 200.
        private void updatePlayInfo() {
            Bundle bundle = BundlePool.obtain();
            bundle.putInt("bundle_bps", (int) (mBps / 2048));
            notifyAllOnPlayerEvent(10013, bundle);
            Log.d(TAG, " VideoInfo:  FPS_20 / 2 " + mFps / 2 + " (int) (mBits / 1024) " +
                    (int) (mBits / 1024) + " (int) (mBps / 2048)  " + (int) (mBps / 2048));
            mFps = 0;
            mBps = 0;
        }
    };
    private Context mContext;
    private AudioEngine mAudioEngine;
    private VideoGLTextureView mVideoGLTextureView;
    private Set<OnErrorEventListener> mErrorListenerSet = new HashSet<>();
    private Set<OnPlayerEventListener> mPlayerListenerSet = new HashSet<>();
    /**
     * Scratch buffers for G711 decoding and fixed 1024-byte AAC input, allocated on first use in
     * recordAudioData.
     */
    private byte[] audioPlayerBuffer = null;
    private byte[] audiBuffer = null;
    private ByteDataBuffer byteDataBuffer = new ByteDataBuffer();
    private volatile IRecord mMP4Recording;
    private AACEncode mAACEncode;
    private RecordInfo mRecordInfo;
    /**
     * Sum of writeVideoData results for the current recording; the record timer reports it and
     * cancelRecordTimesTimer zeroes it.
     */
    private int mRecordTimes = 0;
    private volatile IRecordTimeListener mIRecodeTimeListener;
    private Timer mRecordTimesTimer;
    /**
     * Session id sent with speed changes; setPlayTime sets it to the playback start time and reset
     * puts it back to -1.
     */
    private int mLastID = -1;
    /**
     * Real timestamp of the latest video frame; getLastTimeStamp scales it and it drives position
     * and resume offset.
     */
    private long mLastTimeStamp;
    private static final int STATIC_TIME_PERIOD = 2 * 1000;
    /**
     * Playback flag of the previous frame, so a switch between live and playback frames is
     * detected once.
     */
    private volatile boolean mLastPlayback;
    private String mDid;
    private DeviceInfo mDeviceInfo;
    private final String mAndroidId;

    public CameraClientPlayer(DeviceInfo deviceInfo) {
        mDid = deviceInfo.mDeviceId;
        mDeviceInfo = deviceInfo;
        mTimer = new Timer();
        // Rate reporting starts at construction and runs every 2 seconds until destroy;
        // reset does not cancel it.
        mTimer.schedule(mTimerTask, 0, STATIC_TIME_PERIOD);
        mAndroidId = SystemUtil.getAndrodId();
    }

    @Override
    public void setDataSource(Bundle bundle) {
        // Only the key and the mode are read here; the connection uses mPwdKey later in
        // setClientInit.
        mPwdKey = (PwdKey) bundle.getSerializable("bundle_key_pwd");
        mAVMode = (AVMode) bundle.getSerializable("bundle_key_av_mode");
        Log.d(TAG, "setDataSource");
    }

    /**
     * 发送消息
     *
     * @param command 控制指令
     * @param param   参数
     */
    @Override
    public void option(int command, Bundle param) {
        // Only command 200 is handled, forwarding the bundle straight to the client; any other
        // command is ignored.
        switch (command) {
            case 200:
                mCameraClient.putBundle(param);
                break;
        }
    }

    public void setVolume(float volume) {
        mVolume = volume;
    }

    public boolean isMute() {
        // Exact comparison: only a volume of exactly 0 mutes, and audio received while muted is
        // neither played nor counted in the rate.
        return mVolume == 0;
    }


    public void setSpeed(int speed) {
        Log.d(TAG, "setSpeed: speed " + speed);
        // If building the JSON fails, the command is still sent with an empty payload. The
        // sessionid matches the value setPlayTime put in the playback request, and the stored
        // speed is reused by later playback requests.
        String jsonData = "";
        JSONObject jo = new JSONObject();
        try {
            jo.put("speed", speed);
            jo.put("sessionid", mLastID);
            jsonData = jo.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mCameraClient.sendCommIOMessage(61443, jsonData.getBytes(Charset.forName("UTF-8")));
        mBackSpeed = speed;
    }

    public int getSpeed() {
        return mBackSpeed;
    }


    public boolean isPlaying() {
        return getState() == 3;
    }

    public AVInfo getAVInfo() {
        return mAVInfo;
    }

    public int getVideoWidth() {
        return mFrameWidth;
    }


    public int getVideoHeight() {
        return mFrameHeight;
    }


    public int getState() {
        return mCurrentState;
    }


    public void prepare(Context context) {
        mContext = context;
        // State becomes 1 even for an empty device id. That path returns before the client is
        // created, so unAvailable then makes start, pause, resume and stop do nothing.
        mCurrentState = 1;
        if (TextUtils.isEmpty(mDid)) {
            return;
        }
        newAudioEngine();
        doOnClientInit();
    }

    /**
     * 获取通道
     */
    private void doOnClientInit() {
        mCameraClient = CameraManagerSDK.getClient(mDeviceInfo);
    }

    private void setClientInit() {
        // Connects only when not already connected; the listener is added on every call, and reset
        // removes it.
        if (null != mCameraClient && !mCameraClient.isConnected()) {
            Log.d(TAG, "doOnClientInit:mDid  " + mDid);
            mCameraClient.connect(mPwdKey);
        }
        if (null != mCameraClient) {
            mCameraClient.addClientListener(this);
        }
    }

    private synchronized void newAudioEngine() {
        if (mAudioEngine == null) {
            // Created once per player with the context and two 8000 arguments; later prepare calls
            // reuse it.
            mAudioEngine = new AudioEngine(mContext, 8000, 8000);
        }
    }


    public void start() {
        // Requires prepare to have obtained a client; a second start while already playing is
        // ignored.
        if (unAvailable() || getState() == 3) {
            return;
        }
        clearAVQueue();
        resetLastTimeStamp();
        // State is set to playing before the listener is added and the client started, so data
        // that arrives at once passes the isPlaying checks in the callbacks.
        mCurrentState = 3;
        setClientInit();
        startStateChoose();
        mCameraClient.start();
        mAudioEngine.startPlay();
    }


    public void pause() {
        if (unAvailable() || getState() == 4) {
            return;
        }
        // Recording is stopped before pausing. Clearing mFirstFrame makes the view wait for a new
        // I-frame after resume.
        if (getMode().contains(104)) {
            stopRecord(null);
        }
        mCurrentState = 4;
        notifyAllOnPlayerEvent(99005, BundlePool.obtain());
        mFirstFrame = false;
        mCameraClient.pause();
        clearAVQueue();
    }


    public void resume() {
        // Not allowed from state 0, so after reset or before prepare only start can begin
        // playback.
        if (unAvailable() || getState() == 3 || getState() == 0) {
            return;
        }
        setClientInit();
        clearAVQueue();
        // Re-sends the live request, or the playback request at the last shown position, before
        // the client resumes. State becomes playing only after that.
        resumeStateChoose();
        resetFirstFrame();
        mCameraClient.resume();
        mAudioEngine.startPlay();
        mCurrentState = 3;
    }


    public void stop() {
        if (unAvailable() || getState() == 5) {
            return;
        }
        // Talk and recording modes are left as they are here; reset or resetMode stops them.
        mCurrentState = 5;
        notifyAllOnPlayerEvent(99007, BundlePool.obtain());
        mAudioEngine.stop();
        mCameraClient.stop();
        clearAVQueue();
    }


    private void clearAVQueue() {
        mAudioEngine.clearQueue();
        // The display may not be set yet, in which case only the audio queue is cleared.
        if (mVideoGLTextureView == null) {
            return;
        }
        mVideoGLTextureView.clearQueue();
    }


    public void reset() {
        mCurrentState = 0;
        mBackSpeed = 1;
        mLastID = -1;
        mFirstFrame = false;
        // Stops talkback and recording before the mode set is cleared, so their timers and
        // recorder are released.
        resetMode();
        resetLastTimeStamp();
        if (null != mCameraClient) {
            // Removes this player as a client listener; start and resume register it again.
            mCameraClient.removeClientListener(this);
        }
    }

    private void resetMode() {
        if (mCurrentMode.contains(102)) {
        }
        if (mCurrentMode.contains(105)) {
            stopSpeak();
        }
        if (mCurrentMode.contains(104)) {
            stopRecord(null);
        }
        mCurrentMode.clear();
    }

    public void resetLastTimeStamp() {
        mLastTimeStamp = 0;
    }


    public void destroy() {
        // The rate timer is cancelled only here; a cancelled Timer cannot be rescheduled, so the
        // player is not reusable after destroy.
        reset();
        mTimer.cancel();
    }


    public boolean isRecording() {
        return getMode().contains(104);
    }


    public void setDisplay(Object displayWhat) {
        // Anything that is not a GLTextureView throws IllegalArgumentException.
        if (displayWhat instanceof GLTextureView) {
            mVideoGLTextureView = (VideoGLTextureView) displayWhat;
            return;
        }
        throw new IllegalArgumentException(" must be GLTextureView ");
    }

    @Override
    public void registerOnPlayerEventListener(OnPlayerEventListener onPlayerEventListener) {
        // Listeners are kept in hash sets, so registering one twice has no effect, and
        // notification order is not fixed.
        mPlayerListenerSet.add(onPlayerEventListener);
    }

    @Override
    public void registerOnErrorEventListener(OnErrorEventListener onErrorEventListener) {
        mErrorListenerSet.add(onErrorEventListener);
    }


    @Override
    public void unRegisterOnPlayerEventListener(OnPlayerEventListener onPlayerEventListener) {
        mPlayerListenerSet.remove(onPlayerEventListener);
    }

    @Override
    public void unRegisterOnErrorEventListener(OnErrorEventListener onErrorEventListener) {
        mErrorListenerSet.remove(onErrorEventListener);
    }

    @Deprecated
    @Override
    public void screenshot(ISnapCallback callback) {
    }

    @Override
    public void setModeListener(IPlayerModeListener listener) {
    }

    @Override
    public void setOnPreparedListener(IPlayer.OnPreparedListener listener) {
        // The listener is called at once, with this player and 300, instead of waiting for a later
        // event.
        listener.onPrepare(this, 300);

    }

    /**
     * 收到接收数据
     *
     * @param rfr rfr
     * @param obj obj
     */
    @Override
    public void onReceivedMessageData(int rfr, byte[] obj) {
        Log.d(TAG, "onReceivedMessageData: " + rfr);
        Bundle bundle = BundlePool.obtain();
        bundle.putByteArray("arg1", obj);
        // The message code itself is used as the player event code, with the raw bytes under
        // "arg1".
        notifyAllOnPlayerEvent(rfr, bundle);
    }

    /**
     * 收到音频数据全部会走这里回显，进行压缩
     *
     * @param pcmBuffer pcmBuffer
     * @param length    length
     * @param codecId   codecId
     */
    @Override
    public void onReceivedAudioData(byte[] pcmBuffer, long length, int codecId) {
        // Audio is dropped unless the player is in state 3.
        if (null == pcmBuffer || pcmBuffer.length == 0 || !isPlaying()) {
            return;
        }
        // Recording happens before the mute check, so a muted player still records audio.
        if (isRecording()) {
            recordAudioData(codecId, pcmBuffer);
        }
        //音频播放
        if (isMute()) {
            return;
        }
        receiveData(pcmBuffer.length);
        mAudioEngine.playAudio(pcmBuffer, length, codecId);
    }


    /**
     * 收到视频数据
     *
     * @param frame avframe
     */

    @Override
    public void onReceivedVideoData(final AVFrame frame) {
        if (null == frame || frame.frmData.length == 0 || !isPlaying()) {
            return;
        }
        // On a live/playback switch the mode set is updated on this thread, and the 102 or 101
        // event is posted to the main looper.
        if (mLastPlayback != frame.isPlayback()) {
            setPlaybackState(frame.isPlayback());
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyAllOnPlayerEvent(frame.isPlayback() ? 102 : 101, new Bundle());

                }
            });
        }
        // The first I-frame after a reset marks playback as started and posts event 10011 once.
        if (!mFirstFrame && frame.isIFrame()) {
            mFirstFrame = true;
            mVideoStartTime = System.currentTimeMillis();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Bundle bundle = new Bundle();
                    notifyAllOnPlayerEvent(10011, bundle);
                }
            });
        }
        // Frames before the first I-frame are still counted, sized and, while recording, written;
        // only the display step below skips them.
        receiveData(frame.frmData.length);
        mLastPlayback = frame.isPlayback();
        mFrameWidth = frame.getVideoWidth();
        mFrameHeight = frame.getVideoHeight();
        if (isRecording()) {
            doRecordingVideo(frame);
        }
        try {
            // The timestamp is updated even for frames that are not shown. The catch also absorbs
            // the failure when no display has been set.
            mLastTimeStamp = frame.getTimeStampReal();
            Log.d(TAG, "onReceivedVideoData: mLastTimeStamp " + mLastTimeStamp);
            if (!mFirstFrame && !frame.isIFrame()) {
                return;
            }
            mVideoGLTextureView.putVideoFrame(new VideoFrame(frame.frmData,
                    frame.getFrmNo(), frame.getFrmSize(), frame.getVideoWidth(), frame.getVideoHeight(),
                    frame.getTimeStamp(), frame.isIFrame(), frame.isWartTime(), frame.isPlayback(), frame.getCodecId()));
        } catch (Exception e) {
        }
    }

    @Override
    public void onVideoStartedChannel() {
        mFirstFrame = false;
    }

    @Override
    public void onErrorEvent(int handleID, String msg) {
        notifyAllOnErrorEvent(handleID, BundlePool.obtain());
    }

    @Override
    public void onProgress(int position) {
        mProgressBundle.putInt("bundle_progress", position);
        // Runs on the calling thread and hands every listener the shared mProgressBundle.
        notifyAllOnPlayerEvent(99010, mProgressBundle);
    }

    @Override
    public void onClientEvent(int event) {
        notifyAllOnPlayerEvent(event, BundlePool.obtain());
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

    private void notifyAllOnErrorEvent(int eventCode, Bundle bundle) {
        for (OnErrorEventListener l : mErrorListenerSet) {
            l.onErrorEvent(eventCode, bundle);
        }
    }

    /**
     * Runs on whatever thread calls it; only the events sent through mHandler reach listeners on
     * the main looper.
     */
    private void notifyAllOnPlayerEvent(int eventCode, Bundle bundle) {
        for (OnPlayerEventListener l : mPlayerListenerSet) {
            l.onPlayerEvent(eventCode, bundle);
        }
    }


    private void receiveData(int length) {
        mBps += length;
        mBits += length;
        mTotalBps += length;
    }

    @Override
    public Set<Integer> getMode() {
        return mCurrentMode;
    }

    @Override
    public void setRecordTimeListener(IRecordTimeListener IRecordListener) {
        mIRecodeTimeListener = IRecordListener;
    }

    @Override
    public boolean isSpeaking() {
        return getMode().contains(105);
    }

    /**
     * 开始对讲
     */
    @Override
    public void startSpeak() {
        // Needs a connected client; calling it before prepare leaves mCameraClient null. A second
        // call while talking is ignored.
        if (!mCameraClient.isConnected()) { //P设备没连接
            return;
        }
        if (mCurrentMode.contains(105)) {
            return;
        }
        mCurrentMode.add(105);
        mAudioEngine.startPlayAnSpeak();
        // Each chunk the engine produces is counted into the byte rate and sent to the device as
        // AUDIO data.
        mAudioEngine.setAudioSender(new IAudioSender() {
            @Override
            public void onSendAudio(byte[] sendData, int length) {
                receiveData(sendData.length);
                mCameraClient.doSendAData(IP2PCommClient.SendData.AUDIO, sendData, length);
            }
        });
    }


    public void stopSpeak() {
        if (!mCurrentMode.contains(105)) {
            return;
        }
        mCurrentMode.remove(105);
        // Stops the whole engine, then drops the sender, so no more talk audio is forwarded.
        mAudioEngine.stop();
        mAudioEngine.setAudioSender(null);
    }

    /**
     * 录屏结束
     *
     * @param callback 回调
     */
    @Override
    public void stopRecord(IRecordListener callback) {
        // The mode is removed before checking the recorder, so a missing recorder still clears
        // recording and reports -1 to the callback.
        if (!mCurrentMode.contains(104)) {
            return;
        }
        mCurrentMode.remove(104);
        if (mMP4Recording == null) {
            if (null != callback) {
                callback.onFailed(-1, "");
            }
            return;
        }
        // Listeners get 104 with false, posted to the main looper; the record timer is cancelled
        // last, which also zeroes mRecordTimes.
        setBoolPlayerEvent(104, false);
        mMP4Recording.stopRecord(callback);
        mMP4Recording = null;
        cancelRecordTimesTimer();
    }

    /**
     * 开启录屏
     *
     * @param target 录屏地址
     */
    @Override
    public void startRecord(String target) {
        // Refused when already recording by either sign, the mode code or an existing recorder.
        if (mCurrentMode.contains(104)) {
            return;
        }
        if (null != mMP4Recording) { //正在录屏
            return;
        }
        setBoolPlayerEvent(104, true);
        mCurrentMode.add(104);
        mMP4Recording = new VideoRecord();
        // Record size comes from the last frame dimensions when each recording starts.
        mMP4Recording.setRecordInfo(getRecordInfo());
        mMP4Recording.startRecord(target);
        startRecordTimesTimer();
    }

    private void setBoolPlayerEvent(final int event, final boolean value) {
        // Posted to the main looper with the flag under "mode_value_key" and the mode code as the
        // event code.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = BundlePool.obtain();
                bundle.putBoolean("mode_value_key", value);
                notifyAllOnPlayerEvent(event, bundle);
            }
        });
    }

    @Override
    public void setPlayTime(int startTime, int seekTime, int endTime) {
        mPlaybackStartTime = startTime;
        mPlaybackEndTime = endTime;
        // A start time of 0 or less requests live data; a positive one requests playback from
        // seekTime to endTime. The start time also becomes the session id used by setSpeed.
        mLastID = startTime;
        if (startTime <= 0) {
            startLiveData();
        } else {
            startPlaybackData(startTime, seekTime, endTime);
        }
        // Called after the new mode bundle has been put on the client. Clearing the first frame
        // and timestamp makes position and display restart from the next I-frame.
        mCameraClient.notifyBundle();
        // Playback mode is set only for a positive start, matching the choice above.
        setPlaybackState(startTime > 0);
        resetFirstFrame();
        resetLastTimeStamp();
        SDKLog.f("CameraPlay", " setPlayTime  " + startTime + "   offsetTime " + seekTime + " endTime  " + endTime);
    }

    @Override
    public long getLastTimeStamp() {
        // The timestamp scale is chosen by digit count: a value with 13 or more digits is returned
        // as is, and a shorter one is multiplied by 1000, so 4567 becomes 4567000.
        String temp = Long.valueOf(mLastTimeStamp).toString();
        if (temp.length() >= 13) {
            return mLastTimeStamp;
        }
        return mLastTimeStamp * 1000;
    }

    @Override
    public int getSpeakVolume() {
        return 0;
    }

    @Override
    public void onReceivedCommandMessage(int what, byte[] obj) {
    }

    private void startStateChoose() {
        // Start only sends a request for live mode; while in playback the existing request stays
        // in place.
        if (!getMode().contains(102)) { //直播
            startLiveData();
        }
    }



    private void resumeStateChoose() {
        if (!getMode().contains(102)) { //直播
            startLiveData();
        } else { //回放
            // The offset is the last shown time minus the playback start. For example, start 5000
            // and stored 5030 give 5030000/1000 - 5000 = 30. It falls back to 0 when no frame has
            // been seen or the result is negative.
            long sub = getLastTimeStamp() / 1000 - mPlaybackStartTime;
            if (getLastTimeStamp() == 0 || sub < 0) {
                sub = 0;
            }
            Log.d(TAG, "resume: offset " + sub);
            startPlaybackData(mPlaybackStartTime, (int) sub, mPlaybackEndTime);
        }
    }

    /**
     * 写入音频数据
     *
     * @param codecId
     * @param buffer
     */
    protected void recordAudioData(int codecId, byte[] buffer) {
        if (mMP4Recording == null) {
            return;
        }
        //判断如果是g711acc编码，需要先解码
        if (codecId == 138) {
            if (audioPlayerBuffer == null) {
                audioPlayerBuffer = new byte[1024 * 10];
            }
            int outC = G711.decode(buffer, 0, buffer.length, audioPlayerBuffer);
            if (mAACEncode == null) {
                // Initialised once with 8000 and 1, matching the sample rate and channel count in
                // getRecordInfo.
                mAACEncode = new AACEncode();
                mAACEncode.initial(8000, 1, 16000);
                audiBuffer = new byte[1024];
                byteDataBuffer.clear();
            }
            byte[] toBuffer = new byte[outC];
            System.arraycopy(audioPlayerBuffer, 0, toBuffer, 0, outC);
            byteDataBuffer.put(toBuffer);
            // Decoded bytes pile up in byteDataBuffer, and each successful take yields one
            // 1024-byte block for encoding.
            while (byteDataBuffer.take(audiBuffer)) {
                //可以encode
                byte[] compressData = mAACEncode.encode(audiBuffer, 0, audiBuffer.length);
                Log.d("countTest", "handleReceivedAudioData: audioCount " + (audioCount++));
                mMP4Recording.writeAudioData(compressData);
            }
        } else {
            mMP4Recording.writeAudioData(buffer);
        }
    }

    private void doRecordingVideo(AVFrame frame) {
        if (mMP4Recording != null) {
            Log.d("countTest", "handleReceivedVideoData: videoCount " + (videoCount++));
            int frameTime;
            // The frame time is built from the decimal digits of the real timestamp. For
            // 9876543210, substring(7) is "210", so a timestamp of 1500 gives 210*1000 + 500 =
            // 210500. At 1000 or below, digits from index 5 ("43210") are used and the whole
            // timestamp is added.
            if (frame.getTimeStamp() > 1000) {
                frameTime = Integer.parseInt(String.valueOf(frame.getTimeStampReal()).substring(7).trim()) * 1000 + frame.getTimeStamp() % 1000;
            } else {
                frameTime = Integer.parseInt(String.valueOf(frame.getTimeStampReal()).substring(5).trim()) * 1000 + frame.getTimeStamp();
            }
            mRecordTimes += mMP4Recording.writeVideoData(frame.frmData, frame.isIFrame(), frameTime);
        }
    }

    private void setPlaybackState(boolean playState) {
        if (playState) {
            // Keeps 101 and 102 mutually exclusive in the mode set.
            getMode().remove(101);
            getMode().add(102);
        } else {
            getMode().remove(102);
            getMode().add(101);
        }
    }

    protected RecordInfo getRecordInfo() {
        // The fixed codec, container, fps and audio fields are set once. Width and height are
        // refreshed on every call and stay 0 if no frame has arrived yet.
        if (mRecordInfo == null) {
            mRecordInfo = new RecordInfo();
            mRecordInfo.videoCodecID = 1;
            mRecordInfo.container = 0;
            mRecordInfo.vFps = 20;
            mRecordInfo.aSampleRate = 8000;
            mRecordInfo.aChannel = 1;
        }
        mRecordInfo.vWidth = mFrameWidth;
        mRecordInfo.vHeight = mFrameHeight;
        return mRecordInfo;
    }


    private void startRecordTimesTimer() {
        // Any earlier timer is cancelled first, so only one record timer reports at a time.
        if (mRecordTimesTimer != null) {
            mRecordTimesTimer.cancel();
            mRecordTimesTimer = null;
        }
        mRecordTimesTimer = new Timer();
        mRecordTimesTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (mIRecodeTimeListener != null) {
                    // Reported every 500 ms after a 100 ms delay, rounded down to whole thousands:
                    // 2750 reports 2000.
                    mIRecodeTimeListener.upDateTime((mRecordTimes / 1000) * 1000);
                }
            }
        }, 100, 500);
    }

    private void cancelRecordTimesTimer() {
        mRecordTimes = 0;
        if (mRecordTimesTimer != null) {
            mRecordTimesTimer.cancel();
            mRecordTimesTimer = null;
        }
    }

    private void startLiveData() {
        Bundle bundle = BundlePool.obtain();
        bundle.putSerializable("bundle_key_av_mode", createLiveMode());
        mCameraClient.putBundle(bundle);
    }

    private void startPlaybackData(int startTime, int offsetTime, int endTime) {
        Bundle bundle = BundlePool.obtain();
        bundle.putSerializable("bundle_key_av_mode", createPlaybackMode(startTime, offsetTime, endTime));
        mCameraClient.putBundle(bundle);
    }

    protected AVMode createLiveMode() {
        Log.d(TAG, "createLiveJson: mAndroidId " + mAndroidId);
        // Video quality is read from the device's local settings on each request; the live mode
        // uses code 901.
        int videoQuality = CameraManagerSDK.getCameraLocalSettings(mDeviceInfo).getVideoQuality();

        JSONObject jo = new JSONObject();
        try {
            jo.put("videoquality", videoQuality);
            jo.put("enableaudio", 1);
            jo.put("imei", mAndroidId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new AVMode(901, jo.toString());
    }

    protected AVMode createPlaybackMode(int endStartTiem, int endTime, int endTiem2) {
        JSONObject jo = null;
        int endTimeO = 0;
        // Auto-switch to live is 1 only when the third argument is 0. The first argument fills
        // both sessionid and starttime, the second the offset, and the speed comes from the last
        // setSpeed.
        if (endTiem2 == 0) {
            endTimeO = 1;
        }
        try {
            jo = new JSONObject();
            jo.put("sessionid", endStartTiem);
            jo.put("starttime", endStartTiem);
            jo.put("endtime", endTiem2);
            jo.put("autoswitchtolive", endTimeO);
            jo.put("offset", endTime);
            jo.put("speed", mBackSpeed);
            jo.put("avchannelmerge", 1);
            SDKLog.f("CameraPlay", "set play time ");
        } catch (JSONException e) {
            SDKLog.f("CameraPlay", "JSONException", e);
        }
        return new AVMode(902, jo.toString());
    }

    private boolean unAvailable() {
        return mCameraClient == null;
    }

    public void resetFirstFrame() {
        mFirstFrame = false;
        mLastTimeStamp = 0;
        // Also zeroes the timestamp and notifies listeners with 10012 on the calling thread.
        notifyAllOnPlayerEvent(10012, BundlePool.obtain());
    }

    /**
     * 获取播放位置
     */
    @Override
    public int getCurrentPosition() {
        // Returns 0 outside playback and until the first I-frame is shown.
        if (!isPlayback()) {
            return 0;
        }
        if (!mFirstFrame) {
            return 0;
        }
        int total = getDuration();
        // The elapsed time is the last timestamp in thousands minus the start. For example, start
        // 5000, end 5600 and stored 5120 give 5120 - 5000 = 120. Values below 0 or above the
        // duration return 0.
        float past = getLastTimeStamp() / 1000 - mPlaybackStartTime;
        int progress = (int) ((past / total) * total);
        Log.d(TAG, "getCurrentPosition: total " + total + " past " + past + "progress " + progress + "getLastTimeStamp() " + getLastTimeStamp() + " mPlaybackStartTime " + mPlaybackStartTime);
        return (progress > total || progress < 0) ? 0 : progress;
    }

    /**
     * 获取总时长
     */
    @Override
    public int getDuration() {
        if (!isPlayback()) {
            return 0;
        }
        // The difference of the end and start passed to setPlayTime, in the units the caller used.
        return mPlaybackEndTime - mPlaybackStartTime;
    }

    /**
     * 想要拖拽视频进度条时调用
     */
    @Override
    public void seekTo(int time) {
        // Seeking only works while playing back in state 3; it re-issues setPlayTime with the same
        // range and the new offset.
        if (!isPlayback()) {
            return;
        }
        if (!isPlaying()) {
            return;
        }
        setPlayTime(mPlaybackStartTime, time, mPlaybackEndTime);
    }

    private boolean isPlayback() {
        return getMode().contains(102);
    }
}
