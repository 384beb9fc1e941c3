/*
 * Wraps a live device stream player and a two-way audio intercom behind the camera player
 * interface, and tracks playback state and the record and speak modes around them. The constructor
 * builds the player, installs the external-render listeners and starts a one-second timer that
 * reports bit rate while playing. setDataSource binds the player to a device id, and setDisplay
 * attaches a GL view that pulls YUV frames from the player. prepare creates the intercom once, and
 * start or resume prepare the player and start it from the prepared callback. Player, mode and
 * error events reach registered listeners through posts to the main thread, and a player error
 * clears every mode and stops playback.
 */
package com.melvenex.cameralib.alibaba.playerImpl;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.aliyun.iotx.linkvisual.media.audio.LiveIntercomException;
import com.aliyun.iotx.linkvisual.media.audio.LiveIntercomV2;
import com.aliyun.iotx.linkvisual.media.audio.listener.LiveIntercomV2Listener;
import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.aliyun.iotx.linkvisual.media.video.beans.Yuv420pFrame;
import com.aliyun.iotx.linkvisual.media.video.listener.OnErrorListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnExternalRenderListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPlayerStateChangedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnRenderedFirstFrameListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnVideoSizeChangedListener;
import com.aliyun.iotx.linkvisual.media.video.player.LivePlayer;
import com.veldevan.audio.AudioParams;
import com.veldevan.comm.bean.DeviceInfo;
import com.veldevan.comm.threadpool.ThreadPool;
import com.veldevan.comm.util.BundlePool;
import com.veldevan.decoder.videoview.IPhotoView;
import com.veldevan.decoder.videoview.IYuvFrameProvider;
import com.veldevan.decoder.videoview.PhotoGLTextureView;
import com.veldevan.mp4.IRecordListener;
import com.veldevan.vrlib.GLTextureView;
import com.veldevan.vrlib.texture.yuv.YUVRenderFrame;
import com.veldevan.vrlib.texture.yuv.YUVRenderResolve;
import com.fentaria.loglib.Ilog;
import com.fentaria.loglib.statistics.EventLogHelper;
import com.fentaria.loglib.statistics.EventOption;
import com.melvenex.cameralib.player.AVInfo;
import com.melvenex.cameralib.player.ICameraPlayer;
import com.melvenex.cameralib.player.IPlayer;
import com.melvenex.cameralib.player.listener.IPlayerModeListener;
import com.melvenex.cameralib.player.listener.IRecordTimeListener;
import com.melvenex.cameralib.player.listener.ISnapCallback;
import com.veldevan.media.player.listener.OnErrorEventListener;
import com.melvenex.cameralib.player.listener.OnPlayerEventListener;
import com.xiaomi.audioprocess.ByteDataBuffer;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class ALLivePlayerImpl implements ICameraPlayer {

    private final String TAG = "ALLivePlayerImpl";
    // 0 initialized, 1 prepare, 3 start, 4 pause, 5 stop
    private int mCurrentState = 0;
    // 104 record, 105 speak
    private final Set<Integer> mCurrentMode = new HashSet<>();

    /**
     * Read from the data source bundle with a default of true; in the shown code it is only
     * written to the setVolume log line.
     */
    private boolean mIsSpecialCallChannel = true;

    /**
     * Chooses the screenshot path: when true, frames are read back from the GL view; otherwise the
     * player's own snapshot is used.
     */
    private boolean isUseExternal = true;

    /**
     * Recordings whose player-reported duration is under this many milliseconds are discarded by
     * stopRecord with code -102.
     */
    private final int MIN_RECORD_TIME = 1000;

    /**
     * Set from each YUV frame pulled by the provider installed in setDisplay; both stay 0 until
     * the first frame, and screenshot returns null while either is 0.
     */
    private int mVideoFrameWidth;
    private int mVideoFrameHeight;

    /**
     * Set by the constructor and replaced by setDataSource; its device id feeds both the live data
     * source and the intercom.
     */
    private DeviceInfo mDeviceInfo;
    private final LivePlayer mLivePlayer;


    /**
     * Exists only while a recording is running; a new Timer, and with it a new thread, is made for
     * each recording.
     */
    private Timer mRecordTimesTimer;
    /**
     * Path given to the last startRecord, handed to the record listener when the save succeeds.
     */
    private String tempRecordPath;
    /**
     * Event-log tags built from the constructor's device info; setDataSource does not rebuild
     * them.
     */
    private EventOption mDevOption;

    /**
     * Holds the first view passed to setDisplay; later setDisplay calls only resume this view.
     */
    private IPhotoView mRenderPhotoView;
    /**
     * Created lazily by the first frame pull and reused for every later frame.
     */
    private YUVRenderResolve mYUVRenderResolve;

    /**
     * Instance field initializers, including mTimerTask, run before this body, so the task already
     * exists when it is scheduled. deviceInfo must not be null, since its model and id are read at
     * once.
     */
    public ALLivePlayerImpl(DeviceInfo deviceInfo) {

        this.mDeviceInfo = deviceInfo;
        mDevOption = EventOption.getDevOption(mDeviceInfo.getModel(), mDeviceInfo.getDeviceId());
        mLivePlayer = new LivePlayer();
        android.util.Log.d(TAG, "ALLivePlayerImpl mLivePlayer : " + mLivePlayer);

        mLivePlayer.setReconnectCount(2);


        // The stats timer fires immediately, then every 1000 ms, until destroy cancels it; each
        // tick does nothing unless the state is 3.
        mTimer = new Timer();
        mTimer.schedule(mTimerTask, 0, STATIC_TIME_PERIOD);
        setUseExternalRender(isUseExternal);
    }

    /**
     * The player is told whether it draws frames itself. In external mode, each frame update asks
     * the GL view to render, and the view then pulls the frame back through the provider set in
     * setDisplay.
     */
    public void setUseExternalRender(boolean useExternalRender) {

        mLivePlayer.setUseExternalRender(useExternalRender);
        mLivePlayer.setOnExternalRenderListener(new OnExternalRenderListener() {
            @Override
            public void onVideoFrameUpdate(int width, int height, long pts) {
                // Only a PhotoGLTextureView is asked to redraw; any other view gets no render
                // request.
                if (mRenderPhotoView instanceof PhotoGLTextureView) {
                    ((PhotoGLTextureView) mRenderPhotoView).requestRender();
                }
            }
        });


        mLivePlayer.setOnRenderedFirstFrameListener(new OnRenderedFirstFrameListener() {
            @Override
            public void onRenderedFirstFrame() {
                Log.i(TAG, "first frame!");
                // Measured from the time recorded by the last start(); for example, a first frame
                // 1500 ms after start() logs and reports "1500". resume does not reset that start
                // time.
                long connectTotalTime = System.currentTimeMillis() - mConnectTotalTimeStart;
                Ilog.i(TAG, " onRenderedFirstFrame mConnectTotalTime " + connectTotalTime);
                EventLogHelper.event("Live_ConnectTotalTime", connectTotalTime + "", mDevOption);
            }
        });

        // Size changes are only logged; the width and height that are reported come from the
        // pulled frames.
        mLivePlayer.setOnVideoSizeChangedListener(new OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(int width, int height) {
                Log.i(TAG, "onVideoSizeChanged: width: " + width + " height: " + height);
            }
        });

    }

    private static final int STATIC_TIME_PERIOD = 1000;

    /**
     * Runs on the Timer's own thread, not the main thread; listeners still get the event on the
     * main thread through the post in notifyAllOnPlayerEvent.
     */
    private final TimerTask mTimerTask = new TimerTask() {
        @Override
        public void run() {
            updatePlayInfo();
        }

        private void updatePlayInfo() {
            if (!isPlaying()) {
                return;
            }
            // bit rate reported in KB/s
            Bundle data = BundlePool.obtain();
            // Integer division. For example, a bitRate of 2,000,000 gives 2,000,000 / 1024 = 1953,
            // then 1953 / 8 = 244.
            data.putInt("bps", mLivePlayer.getCurrentPlayInfo().bitRate / 1024 / 8);
            notifyAllOnPlayerEvent(10013, data);
        }
    };


    /**
     * Returns the live set itself, so callers see later mode changes and any change they make
     * alters this player's modes.
     */
    @Override
    public Set<Integer> getMode() {
        return mCurrentMode;
    }


    /**
     * Volatile because the record timer's thread reads it while setRecordTimeListener may be
     * called from another thread.
     */
    private volatile IRecordTimeListener mIRecodeTimeListener;

    @Override
    public void setRecordTimeListener(IRecordTimeListener iRecordTimeListener) {
        mIRecodeTimeListener = iRecordTimeListener;
    }

    @Override
    public void startRecord(String tempRecordPath) {
        // Mode 104 is marked before the player call and is cleared again if startRecordingContent
        // fails or throws. Listeners get false in that case.
        if (mCurrentMode.contains(104)) {
            return;
        }
        mCurrentMode.add(104);
        if (mIRecodeTimeListener != null) {
            // The listener sees 0 before the player is asked to record, so after a failed start it
            // is left showing 0.
            mIRecodeTimeListener.upDateTime(0);
        }

        this.tempRecordPath = tempRecordPath;
        // Stays false when startRecordingContent throws, which sends control into the failure
        // branch below.
        boolean started = false;
        try {

            started = mLivePlayer.startRecordingContent(new File(tempRecordPath));
            setBoolPlayerEvent(104, started);
        } catch (IOException e) {
            Ilog.e(TAG, "startRecord()# IOException:" + e.toString());
            setBoolPlayerEvent(104, false);
            e.printStackTrace();
        }
        if (!started) {
            mCurrentMode.remove(104);
            return;
        }
        // The time timer starts only once recording began. Its first tick comes after 1000
        // ms, then one every 800 ms, each passing the player's recording duration.
        startRecordTimesTimer();
    }

    /**
     * The callback is invoked on the calling thread before this method returns. In external mode
     * the view must be a PhotoGLTextureView and a frame must have been pulled; otherwise the
     * callback receives null.
     */
    @Override
    public void screenshot(ISnapCallback snapCallback) {
        if (isUseExternal) {
            if (mRenderPhotoView == null || getVideoWidth() == 0 || getVideoHeight() == 0) {
                snapCallback.onSnap(null);
                return;
            } else if (mRenderPhotoView instanceof PhotoGLTextureView) {
                // The bitmap is requested at the last pulled frame size; for example, a 1280x720
                // frame gives a 1280x720 read-back.
                Bitmap bitmap = ((PhotoGLTextureView) mRenderPhotoView).getBitmap(getVideoWidth(), getVideoHeight());
                snapCallback.onSnap(bitmap);
                return;
            }
            snapCallback.onSnap(null);
        } else {
            snapCallback.onSnap(mLivePlayer.snapShot());
        }
    }

    /**
     * Only acts while mode 104 is set. The mode is cleared and the false event is posted before
     * the outcome is known, so listeners learn that recording ended even when the save then fails.
     */
    @Override
    public void stopRecord(IRecordListener recordListener) {
        if (!mCurrentMode.contains(104)) {
            return;
        }

        mCurrentMode.remove(104);
        setBoolPlayerEvent(104, false);
        cancelRecordTimesTimer();
        // The duration is read before stopping, while the player still holds the recording.
        long recordDuration = mLivePlayer.getCurrentRecordingContentDuration();
        // For example, 800 ms is under 1000, so the recording is stopped, its save result is
        // ignored, and -102 is reported.
        if (recordDuration < MIN_RECORD_TIME) {
            mLivePlayer.stopRecordingContent();
            if (recordListener != null) {
                recordListener.onFailed(-102, "record  time short ");
            }
            return;
        }

        Log.d(TAG, "run:stopRecord  recordDuration " + recordDuration);
        boolean isSaved = mLivePlayer.stopRecordingContent();
        // pause and resetMode pass null here, so the outcome of those stops is not reported to
        // anyone.
        if (recordListener == null) {
            return;
        }
        if (isSaved) {
            recordListener.onSuccess(tempRecordPath);
        } else {
            recordListener.onFailed(-101, " save failed ");
        }
    }

    @Override
    public boolean isSpeaking() {
        return getMode().contains(105);
    }

    /**
     * Clears mode 105, stops the intercom, puts the voice type back to the default and posts a
     * false 105 event; it does nothing when not speaking.
     */
    @Override
    public void stopSpeak() {
        if (!mCurrentMode.contains(105)) {
            return;
        }
        mCurrentMode.remove(105);
        // Mode 105 is only set by startSpeak, which needs the intercom, so mLiveIntercom exists
        // whenever this line runs.
        mLiveIntercom.stop();
        mCurrentVoiceChangeType = VOICE_TYPE_JOKER;
        setBoolPlayerEvent(105, false);
    }


    public static final int VOICE_TYPE_ORIGINAL = 0;
    public static final int VOICE_TYPE_JOKER = 1;
    public static final int VOICE_TYPE_YANGER = 2;
    public static final int VOICE_TYPE_UNCLE = 3;
    /**
     * Starts as JOKER and is reset to JOKER by both startSpeak and stopSpeak, so a type chosen
     * earlier lasts only until the next start or stop.
     */
    private int mCurrentVoiceChangeType = VOICE_TYPE_JOKER;

    /**
     * Ignored until prepare has created the intercom; after that it only stores the type.
     */
    @Override
    public void setVoiceChangeType(int type) {
        Ilog.i(TAG, " onChangeVoice callback.type:" + type + " mLiveIntercom " + mLiveIntercom);
        if (mLiveIntercom == null) {
            return;
        }
        mCurrentVoiceChangeType = type;
    }

    /**
     * Always returns null in this player.
     */
    @Override
    public AVInfo getAVInfo() {
        return null;
    }

    /**
     * Reads the device info and the call-channel flag from the given keys; the flag defaults to
     * true when the key is absent.
     */
    @Override
    public void setDataSource(Bundle dataSource) {
        mDeviceInfo = dataSource.getParcelable("bundle_key_device_info");
        mIsSpecialCallChannel = dataSource.getBoolean("bundle_key_call_channal_is_special", true);
        if (mDeviceInfo != null) {
            mLivePlayer.setIPCLiveDataSource(mDeviceInfo.getDeviceId(), 0, 2000);
        } else {
            // When the bundle has no device info, the exception is created, caught and printed;
            // the method returns normally, mDeviceInfo is left null and no data source is set.
            try {
                throw new IllegalAccessException(" DeviceInfo cannot be empty ");
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Set by option 999 and read only by initLiveIntercom, so it must be supplied before prepare
     * to affect the intercom.
     */
    private AudioParams mAudioParams;

    /**
     * Option 999 supplies audio params and option 100 the intercom mode. Because the intercom is
     * built only once, in prepare, both must come before it. A mode string other than "SingleTalk"
     * leaves the current mode unchanged (DoubleTalk by default).
     */
    @Override
    public void option(int optionId, Bundle bundle) {
        if (optionId == 999) {
            mAudioParams = (AudioParams) bundle.getSerializable("audio_params");
        }
        if (optionId == 100) {
            String mode = bundle.getString("intercom_mode_params");
            if (TextUtils.equals(mode, "SingleTalk")) {
                mLiveIntercomMode = LiveIntercomV2.LiveIntercomMode.SingleTalk;
            }
        }
    }

    /**
     * Only the first call stores a view; every later call resumes the stored view and ignores its
     * argument. The argument must be a GLTextureView, or IllegalArgumentException is thrown, and
     * it must also implement IPhotoView for the cast to succeed.
     */
    @Override
    public void setDisplay(Object display) {
        if (mRenderPhotoView != null) {
            mRenderPhotoView.onResume();
            return;
        }
        Ilog.d(TAG, "setDisplay " + display);
        if (display instanceof GLTextureView) {
            mRenderPhotoView = (IPhotoView) display;
            if (display instanceof PhotoGLTextureView) {
                ((PhotoGLTextureView) display).setYuvFrameProvider(new IYuvFrameProvider() {
                    @Override
                    public YUVRenderFrame poolYuvFrame() {
                        if (mLivePlayer == null) return null;
                        Yuv420pFrame video = mLivePlayer.getYuvFrame();
                        if (video == null) return null;
                        if (mYUVRenderResolve == null) {
                            mYUVRenderResolve = new YUVRenderResolve();
                        }
                        mVideoFrameWidth = video.width;
                        mVideoFrameHeight = video.height;
                        return mYUVRenderResolve.createFrame(video.width, video.height, video.getDirectBuffer());
                    }
                });
            }
            Log.d(TAG, "setDisplay: mLivePlayer " + display);
        } else {
            throw new IllegalArgumentException(" must be GLSurfaceView ");
        }
    }

    /**
     * Starts at 1; isMute reports mute only when this is exactly 0.
     */
    private float mVolume = 1;

    @Override
    public void setVolume(float volume) {
        mVolume = volume;
        Ilog.i(TAG, "setVolume()# volume " + volume + " mIsSpecialCallChannel " + mIsSpecialCallChannel + " volume == 0 " + (mVolume == 0)
                + "contains(MODE_SPEAK) " + mCurrentMode.contains(105) + "  mLivePlayer.getVolume()  " + mLivePlayer.getVolume());
        mLivePlayer.setVolume(volume);
    }

    /**
     * Reflects only the last value given to setVolume and does not ask the player.
     */
    @Override
    public boolean isMute() {
        if (mVolume == 0) {
            return true;
        }
        return false;
    }

    /**
     * HashSets, so adding the same listener twice keeps one entry; the sets are iterated inside
     * the main-thread runnables.
     */
    private final Set<OnPlayerEventListener> mPlayerListenerSet = new HashSet<>();
    private final Set<OnErrorEventListener> mErrorListenerSet = new HashSet<>();

    /**
     * The player-level state listener is only installed here, so no player state events arrive
     * until the first listener is registered.
     */
    @Override
    public void registerOnPlayerEventListener(OnPlayerEventListener onPlayerEventListener) {
        mPlayerListenerSet.add(onPlayerEventListener);
        mLivePlayer.setOnPlayerStateChangedListener(mOnPlayerStateChangedListener);
    }

    /**
     * reset detaches the player's error listener, so after a reset, player errors are dropped
     * until a listener is registered again.
     */
    @Override
    public void registerOnErrorEventListener(OnErrorEventListener onErrorEventListener) {
        mErrorListenerSet.add(onErrorEventListener);
        mLivePlayer.setOnErrorListener(mOnErrorListener);
    }

    /**
     * Only removes the entry from the set; the player-level listener stays installed even when the
     * set becomes empty.
     */
    @Override
    public void unRegisterOnPlayerEventListener(OnPlayerEventListener onPlayerEventListener) {
        mPlayerListenerSet.remove(onPlayerEventListener);
    }

    @Override
    public void unRegisterOnErrorEventListener(OnErrorEventListener onErrorEventListener) {
        mErrorListenerSet.remove(onErrorEventListener);
    }

    /**
     * On a player error, modes are reset first, which stops speaking and recording while the
     * player is still running. Then stop sets state 5 and posts 99007, and finally the error is
     * posted with the sub-code as the event id and the exception text under "arg1".
     */
    private final OnErrorListener mOnErrorListener = new OnErrorListener() {
        @Override
        public void onError(PlayerException e) {
            EventLogHelper.event("Live_PlayerErrorCode", e.getCode() + "", mDevOption);
            Ilog.e(TAG, "onError PlayerException -> code : " + e.getCode() + " subCode: " + e.getSubCode());
            resetMode();
            stop();
            Bundle bundle = BundlePool.obtain();
            bundle.putString("arg1", e.toString());
            notifyAllOnErrorEvent(e.getSubCode(), bundle);
        }
    };
    /**
     * Maps player states to events: 2 posts 10012 and 3 posts 10011; 1 and 4 are only logged.
     */
    private final OnPlayerStateChangedListener mOnPlayerStateChangedListener = new OnPlayerStateChangedListener() {
        @Override
        public void onPlayerStateChange(int state) {
            switch (state) {
                case 1:
                    Ilog.i(TAG, " STATE_IDLE ");
                    break;
                case 2:
                    notifyAllOnPlayerEvent(10012, BundlePool.obtain());
                    break;
                case 3:
                    // A ready report is dropped unless start or resume set state 3, for example
                    // when it arrives after pause or stop.
                    if (!isPlaying()) {
                        return;
                    }
                    Ilog.i(TAG, " STATE_READY ");
                    notifyAllOnPlayerEvent(10011, BundlePool.obtain());
                    Ilog.i(TAG, "  getPlayerType  " + mLivePlayer.getPlayerType() + " getStreamConnectType() " + mLivePlayer.getStreamConnectType() + " getStreamType "
                            + mLivePlayer.getStreamType());
                    EventLogHelper.event("Live_ConnectType", mLivePlayer.getStreamConnectType() + "", mDevOption);
                    break;

                case 4:
                    Ilog.i(TAG, " STATE_ENDED ");
                    break;
                default:
                    break;
            }
        }
    };

    // listeners are notified on the main thread
    private void notifyAllOnErrorEvent(final int errorEvent, final Bundle bundle) {
        // Every listener receives the same bundle instance, and the log line below is written
        // before any listener runs.
        ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                Iterator<OnErrorEventListener> iterator = mErrorListenerSet.iterator();
                while (iterator.hasNext()) {
                    OnErrorEventListener next = iterator.next();
                    next.onErrorEvent(errorEvent, bundle);
                }
            }
        });
        Ilog.e(TAG, " onErrorEvent errorCode : " + errorEvent);
    }

    /**
     * The set is read when the runnable runs, so a listener registered between the post and the
     * run also receives the event.
     */
    private void notifyAllOnPlayerEvent(final int event, final Bundle bundle) {
        ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                Iterator<OnPlayerEventListener> iterator = mPlayerListenerSet.iterator();
                while (iterator.hasNext()) {
                    OnPlayerEventListener next = iterator.next();
                    next.onPlayerEvent(event, bundle);
                }
            }
        });
    }

    /**
     * Builds the bundle inside a main-thread runnable and then posts again through
     * notifyAllOnPlayerEvent, so these mode events take two posts to reach listeners.
     */
    private void setBoolPlayerEvent(final int event, final boolean isStart) {
        ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = BundlePool.obtain();
                bundle.putBoolean("mode_value_key", isStart);
                notifyAllOnPlayerEvent(event, bundle);
            }
        });
    }

    /**
     * The position, duration, timestamp and speed methods below return fixed zeros, and seekTo and
     * setSpeed do nothing.
     */
    @Deprecated
    @Override
    public int getCurrentPosition() {
        return 0;
    }

    @Deprecated
    @Override
    public int getDuration() {
        return 0;
    }

    @Deprecated
    @Override
    public void seekTo(int seekPosition) {
    }

    @Deprecated
    @Override
    public long getLastTimeStamp() {
        return 0;
    }

    @Override
    public int getSpeed() {
        return 0;
    }

    @Override
    public void setSpeed(int speed) {

    }

    /**
     * Width of the last frame pulled through the provider; 0 until setDisplay's provider has
     * pulled one.
     */
    @Override
    public int getVideoWidth() {
        return mVideoFrameWidth;
    }

    @Override
    public int getVideoHeight() {
        return mVideoFrameHeight;
    }

    @Override
    public int getState() {
        return mCurrentState;
    }

    /**
     * Created once by prepare and released and nulled by destroy.
     */
    private LiveIntercomV2 mLiveIntercom;
    private LiveIntercomV2.LiveIntercomMode mLiveIntercomMode = LiveIntercomV2.LiveIntercomMode.DoubleTalk;
    /**
     * Cleared each time the intercom reports that talk is ready.
     */
    private final ByteDataBuffer mByteDataBuffer = new ByteDataBuffer();

    /**
     * getSpeakVolume always returns 0, and the two methods after it do nothing.
     */
    @Override
    public int getSpeakVolume() {
        return 0;
    }

    @Override
    public void setModeListener(IPlayerModeListener iPlayerModeListener) {
    }

    @Override
    public void setPlayTime(int positionX, int positionY, int positionZ) {

    }

    /**
     * Sets state 1 and builds the intercom from the application context. A device info must be
     * present by now, and a second prepare keeps the existing intercom.
     */
    @Override
    public void prepare(Context context) {
        mCurrentState = 1;
        android.util.Log.d(TAG, "prepare#(): ");
        initLiveIntercom(context.getApplicationContext());
    }

    /**
     * Uses 16 kHz G.711A unless option 999 supplied the 8 kHz G.711A params, in which case the
     * intercom's 8 kHz variant is chosen. The intercom is created muted.
     */
    private void initLiveIntercom(Context context) {

        if (mLiveIntercom != null) {
            return;
        }
        com.aliyun.iotx.linkvisual.media.audio.AudioParams intercomV2AudioParams = com.aliyun.iotx.linkvisual.media.audio.AudioParams.AUDIOPARAM_MONO_16K_G711A;
        if (mAudioParams != null && mAudioParams == AudioParams.AUDIO_PARAM_MONO_8K_G711A) {
            intercomV2AudioParams = com.aliyun.iotx.linkvisual.media.audio.AudioParams.AUDIOPARAM_MONO_8K_G711A;
        }
        mLiveIntercom = new LiveIntercomV2(context, mDeviceInfo.getDeviceId(), mLiveIntercomMode, intercomV2AudioParams);
        mLiveIntercom.setMute(true);
        Ilog.i(TAG, " intercomV2AudioParams " + intercomV2AudioParams.toString());

        // Of these callbacks, only onTalkReady and onError do more than log.
        mLiveIntercom.setLiveIntercomV2Listener(new LiveIntercomV2Listener() {
            @Override
            public void onRecordStart() {
            }

            @Override
            public void onRecordEnd() {
                Ilog.d(TAG, "onRecordEnd: ");
            }

            @Override
            public void onTalkReady() {
                mByteDataBuffer.clear();
                Ilog.d(TAG, "onTalkReady: ");

            }

            @Override
            public void onRecordBufferReceived(byte[] bytes, int i, int i1) {

            }

            @Override
            public void onError(LiveIntercomException error) {
                Ilog.e(TAG, "LiveIntercom onError: " + error.getMessage() + "  error.getCode() " + error.getCode());
                handleLiveIntercomError(error.getMessage(), error.getCode());
            }
        });
    }

    /**
     * Reports intercom failures as error event -88002, with 105 under "arg1", the message under
     * "arg2" and the code under "arg3". Mode 105 stays set, so stopSpeak still has to be called to
     * leave speak mode.
     */
    private void handleLiveIntercomError(String errorMsg, int errorCode) {
        Bundle bundle = BundlePool.obtain();
        bundle.putInt("arg1", 105);
        bundle.putString("arg2", errorMsg);
        bundle.putInt("arg3", errorCode);
        notifyAllOnErrorEvent(-88002, bundle);
    }

    // periodically reports play info
    private Timer mTimer;

    /**
     * Calls back at once, on the calling thread and regardless of state, passing 300.
     */
    @Override
    public void setOnPreparedListener(IPlayer.OnPreparedListener onPreparedListener) {
        onPreparedListener.onPrepare(this, 300);
    }

    private long mConnectTotalTimeStart;

    /**
     * Does nothing when already in state 3. State 3 is set before the stream connects, so
     * isPlaying is true while connecting. The player is started only from its prepared callback,
     * which is installed before prepare is called.
     */
    @Override
    public void start() {
        if (unAvailable()) {
            return;
        }
        if (getState() == 3) {
            return;
        }
        mConnectTotalTimeStart = System.currentTimeMillis();
        Ilog.d(TAG, " star#()");
        mCurrentState = 3;
        mLivePlayer.setOnPreparedListener(new com.aliyun.iotx.linkvisual.media.video.listener.OnPreparedListener() {
            @Override
            public void onPrepared() {
                mLivePlayer.start();
            }
        });
        mLivePlayer.prepare();
    }

    /**
     * Ends an active recording first, while the player still runs, and discards its result. It
     * then sets state 4, posts 99005 and stops the player fully, so resume has to prepare it
     * again.
     */
    @Override
    public void pause() {
        if (unAvailable()) {
            return;
        }
        if (getState() == 4) {
            return;
        }
        Ilog.d(TAG, " pause#()");

        if (getMode().contains(104)) {
            stopRecord(null);
        }
        mCurrentState = 4;
        notifyAllOnPlayerEvent(99005, BundlePool.obtain());
        mLivePlayer.stop();
    }

    /**
     * Returns in state 3 or 0, so it works only after prepare, pause or stop. From state 1 it
     * starts playback like start but leaves the connect timer unchanged.
     */
    @Override
    public void resume() {
        if (unAvailable()) {
            return;
        }
        if (getState() == 3 || getState() == 0) {
            return;
        }
        Ilog.d(TAG, " resume#()");
        mCurrentState = 3;
        mLivePlayer.setOnPreparedListener(new com.aliyun.iotx.linkvisual.media.video.listener.OnPreparedListener() {
            @Override
            public void onPrepared() {
                mLivePlayer.start();
            }
        });
        mLivePlayer.prepare();
    }

    /**
     * Unlike pause, it leaves the record and speak modes alone; the error path calls resetMode
     * before calling this.
     */
    @Override
    public void stop() {
        if (unAvailable()) {
            return;
        }
        if (getState() == 5) {
            return;
        }
        Ilog.d(TAG, " stop#()");
        mCurrentState = 5;
        notifyAllOnPlayerEvent(99007, BundlePool.obtain());
        mLivePlayer.stop();
    }

    /**
     * Returns to state 0 and clears all modes. The prepared and error listeners are detached, so
     * resume refuses to run until start is used again, and error listeners must be registered
     * again.
     */
    @Override
    public void reset() {
        Ilog.d(TAG, " reset#()");
        mCurrentState = 0;
        resetMode();
        mLivePlayer.setOnPreparedListener(null);
        mLivePlayer.setOnErrorListener(null);
        mLivePlayer.reset();
    }


    /**
     * Stops speaking before recording, then clears the set so that mode 102 and any other value
     * are removed as well.
     */
    private void resetMode() {
        Ilog.d(TAG, " resetMode#()");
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

    /**
     * reset runs before release so that recording and speaking are ended on a live player. The
     * stats timer and record timer are then cancelled and the view references dropped.
     */
    @Override
    public void destroy() {
        Ilog.d(TAG, " destroy#()");
        reset();
        mLivePlayer.release();
        if (mLiveIntercom != null) {
            mLiveIntercom.release();
            mLiveIntercom = null;
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        cancelRecordTimesTimer();
        mRenderPhotoView = null;
        mYUVRenderResolve = null;
        mLivePlayer.setOnPreparedListener(null);
        mLivePlayer.setOnErrorListener(null);
        mLivePlayer.setOnVideoSizeChangedListener(null);
    }

    @Override
    public boolean isRecording() {
        return getMode().contains(104);
    }

    /**
     * True from the moment start or resume is called, including while the stream is still
     * connecting.
     */
    @Override
    public boolean isPlaying() {
        return getState() == 3;
    }

    private boolean unAvailable() {
        return mLivePlayer == null;
    }


    /**
     * Also called from the record timer's own task; a Timer cancelled from inside its task runs no
     * further ticks.
     */
    private void cancelRecordTimesTimer() {

        if (mRecordTimesTimer != null) {
            mRecordTimesTimer.cancel();
            mRecordTimesTimer = null;
        }

    }

    /**
     * Any earlier record timer is cancelled first. Ticks come at 1000, 1800, 2600 ms and so on
     * after the recording starts.
     */
    private void startRecordTimesTimer() {
        if (mRecordTimesTimer != null) {
            mRecordTimesTimer.cancel();
            mRecordTimesTimer = null;
        }
        mRecordTimesTimer = new Timer();
        mRecordTimesTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The timer stops itself once mode 104 is gone, which covers stops made by
                // stopRecord, pause, resetMode or reset.
                if (!isRecording()) {
                    cancelRecordTimesTimer();
                    return;
                }
                long recordDuration = mLivePlayer.getCurrentRecordingContentDuration();
                Ilog.i(TAG, " startRecordTimesTimer recordDuration : " + recordDuration);
                // The millisecond duration is cast to int, which holds values up to about 24.8
                // days.
                int time = (int) recordDuration;
                if (mIRecodeTimeListener != null) {
                    mIRecodeTimeListener.upDateTime(time);
                }
            }
        }, 1000, 800);
    }


    /**
     * prepare must have run so the intercom exists. The mode is marked before the intercom is
     * started, and the true event is posted afterwards.
     */
    @Override
    public void startSpeak() {
        if (mCurrentMode.contains(105)) {
            return;
        }
        mCurrentVoiceChangeType = VOICE_TYPE_JOKER;
        mCurrentMode.add(105);

        mLiveIntercom.start();

        Ilog.i(TAG, " startSpeak()# log.getVolume " + mLivePlayer.getVolume());
        setBoolPlayerEvent(105, true);
    }

}
