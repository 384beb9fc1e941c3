/*
 * Plays back recordings stored on a camera through the LinkVisual VodPlayer and exposes them
 * through the app's IMIBsePlayer base class. A recording is chosen either by file name or by a
 * start and end time. setDataSource reads a Bundle, prepare and start pass through to the
 * VodPlayer, and the VodPlayer's state, error, prepared and completion callbacks are turned into
 * the base class's notify calls. With external rendering, a frame-update callback asks a
 * PhotoGLTextureView to redraw, and the view then pulls YUV frames from the player; those frames
 * also set the width and height that screenshots use. Two Timers work in the background: one
 * reports playback position while playing, and the other reports recording duration while
 * recording.
 */
package com.melvenex.cameralib.alibaba.playerImpl;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.TextureView;

import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.aliyun.iotx.linkvisual.media.video.beans.Yuv420pFrame;
import com.aliyun.iotx.linkvisual.media.video.listener.OnErrorListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnExternalRenderListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPlayerStateChangedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnRenderedFirstFrameListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnVideoSizeChangedListener;
import com.aliyun.iotx.linkvisual.media.video.player.VodPlayer;
import com.veldevan.comm.bean.DeviceInfo;
import com.veldevan.comm.util.BundlePool;
import com.veldevan.decoder.videoview.IPhotoView;
import com.veldevan.decoder.videoview.IYuvFrameProvider;
import com.veldevan.decoder.videoview.PhotoGLTextureView;
import com.veldevan.mp4.IRecordListener;
import com.veldevan.vrlib.texture.yuv.YUVRenderFrame;
import com.veldevan.vrlib.texture.yuv.YUVRenderResolve;
import com.fentaria.loglib.Ilog;
import com.melvenex.cameralib.player.IMIBsePlayer;
import com.melvenex.cameralib.player.IPlayer;
import com.melvenex.cameralib.player.listener.IRecordTimeListener;
import com.melvenex.cameralib.player.listener.ISnapCallback;
import com.melvenex.cameralib.player.listener.OnCompletionListener;
import com.veldevan.media.player.listener.OnErrorEventListener;
import com.melvenex.cameralib.player.listener.OnPlayerEventListener;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 阿里回放播放的实现
 */
public class ALVodPlayerImpl extends IMIBsePlayer {
    public final String TAG = "ALVodPlayerImpl";

    /**
     * Bundle keys read by setDataSource. A file name selects a single recorded file. Otherwise the
     * start and end times select a time range, and the offset is passed as the starting position
     * within that range.
     */
    public static final String BUNDLE_KEY_FILE_NAME = "bundle_key_fileName";
    public static final String BUNDLE_KEY_START_TIME = "bundle_key_start_time";
    public static final String BUNDLE_KEY_END_TIME = "bundle_key_end_time";
    public static final String BUNDLE_KEY_OFFSET_TIME = "bundle_key_offset_time";
    /**
     * 事件码   : 文件名
     */
    public static final int EVENT_CODE_FILE_NAME = 820;
    /**
     * Created once in the constructor from the application context, so it does not keep an
     * Activity alive. Every playback, recording and snapshot call is delegated to it.
     */
    private final VodPlayer mVodPlayer;
    private String iotId;
    /**
     * Copied from the last YUV frame pulled by the frame provider. It stays 0 until a frame has
     * been drawn, and screenshot returns null while it is 0.
     */
    private int mVideoFrameWidth;
    private int mVideoFrameHeight;
    private String mFileName;
    /**
     * Stays -1 only until setDataSource runs, because Bundle.getInt returns 0 for a missing key.
     * prepare reports -88000 while a bound is still negative and no file name is set.
     */
    private int mCurrentVideoStartTime = -1;
    private int mCurrentVideoEndTime = -1;
    /**
     * Every code takes the default branch. The branch clears the modes, which ends a running
     * recording, puts the exception text under "arg1" and forwards the player's error code. It is
     * attached to the VodPlayer only by registerOnErrorEventListener.
     */
    private final OnErrorListener mOnErrorListener = new OnErrorListener() {
        @Override
        public void onError(PlayerException e) {
            switch (e.getCode()) {
                default:
                    clearMode();
                    Bundle bundle = BundlePool.obtain();
                    bundle.putString("arg1", e.toString());
                    notifyAllOnErrorEvent(e.getCode(), bundle);
                    Ilog.e(TAG, "onError PlayerException -> code : " + e.getCode() + " subCode: " + e.getSubCode());
                    break;
            }
        }
    };
    /**
     * Maps VodPlayer states to base-class events. State 2 sends 10012. State 3 sends 10011 and
     * starts the progress timer. State 4 cancels that timer, and other states are ignored. It is
     * attached only by registerOnPlayerEventListener, so without a registered player listener no
     * progress events are sent.
     */
    OnPlayerStateChangedListener playerStateListener = new OnPlayerStateChangedListener() {
        @Override
        public void onPlayerStateChange(int playerState) {
            Log.d(TAG, "onPlayerStateChange playerState- > " + playerState);
            switch (playerState) {
                case 2: {
                    notifyAllOnPlayerEvent(10012, BundlePool.obtain());
                }
                break;
                case 3: {
                    notifyAllOnPlayerEvent(10011, BundlePool.obtain());
                    startProgressTimesTimer();
                }
                break;
                case 4: {
                    cancelProgressTimesTimer();
                }
                default:
                    break;
            }
        }
    };
    private String tempRecordPath;
    private IPhotoView mRenderPhotoView;
    private YUVRenderResolve mYUVRenderResolve;
    /**
     * 最短录制时长
     */
    private final int MIN_RECORD_TIME = 1000;

    private long mStartTime = 0L;
    /**
     * Volatile because the record timer calls it on the Timer thread, while setRecordTimeListener
     * may replace it from another thread.
     */
    private volatile IRecordTimeListener mIRecodeTimeListener;
    private Timer mRecordTimesTimer;
    private Timer mProgressTimesTimer;
    /**
     * A single Bundle reused for every progress tick, so a listener that keeps it will see the
     * value overwritten on the next tick.
     */
    private final Bundle mProgressBundle = BundlePool.obtain();
    private boolean isUseExternal = true;

    public ALVodPlayerImpl(DeviceInfo deviceInfo, Context context) {
        this.iotId = deviceInfo.getDeviceId();
        mVodPlayer = new VodPlayer(context.getApplicationContext());
        // Registers the render callbacks at construction with the default external-render setting.
        // setUseExternal changes only the flag that screenshot reads.
        setUseExternalRender(isUseExternal);
    }

    @Override
    public void setDataSource(Bundle obj) {
        // Reads the start time with no default, so a missing key gives 0. A start of 0 does not
        // select the time-range branch below.
        mCurrentVideoStartTime = obj.getInt(BUNDLE_KEY_START_TIME);
        mCurrentVideoEndTime = obj.getInt(BUNDLE_KEY_END_TIME, 0);
        int currentPosition = obj.getInt(BUNDLE_KEY_OFFSET_TIME, 0);
        mFileName = obj.getString(BUNDLE_KEY_FILE_NAME);
        Log.d(TAG, "VodPlayer setDataSource: StartTime :" + mCurrentVideoStartTime + " EndTime : " + mCurrentVideoEndTime + " this " + this + " file " + mFileName);

        // A non-empty file name takes priority over a time range. For example, with an empty file
        // name and a start of 0, neither source is set and only an error is logged.
        if (!TextUtils.isEmpty(mFileName)) {
            mVodPlayer.setDataSourceByIPCRecordFileName(iotId, mFileName, true, 0);
        } else if (mCurrentVideoStartTime > 0) {
            // currentPosition comes from the offset key, so playback of the range can begin
            // partway in.
            mVodPlayer.setDataSourceByIPCRecordTime(iotId, mCurrentVideoStartTime, mCurrentVideoEndTime, true, 0, currentPosition);
        } else {
            Log.e(TAG, "VodPlayer setDataSource:  StartTime " + mCurrentVideoStartTime);
        }
    }

    @Override
    public void prepare(Context context) {
        super.prepare(context);
        Ilog.d(TAG, "prepare getPlayState-> : " + mVodPlayer.getPlayState() + "this " + this);
        mVodPlayer.prepare();
        Ilog.d(TAG, "prepare mCurrentVideoStartTime-> : " + mCurrentVideoStartTime + " mCurrentVideoEndTime " + mCurrentVideoEndTime);
        // An immediate -88000 is sent only if setDataSource never stored the times and no file
        // name exists. Otherwise the result arrives through the VodPlayer's prepared callback.
        if (mCurrentVideoStartTime < 0 || mCurrentVideoEndTime < 0) {
            if (TextUtils.isEmpty(mFileName)) {
                notifyPrepared(-88000);
            }
        }
    }

    @Override
    public void start() {
        super.start();
        Log.d(TAG, " start getPlayState-> : " + mVodPlayer.getPlayState());
        mVodPlayer.start();
    }

    @Override
    public void setDisplay(Object object) {
        // A view is bound only once. Later calls are ignored until destroy clears
        // mRenderPhotoView.
        if (mRenderPhotoView != null) {
            return;
        }
        Log.d(TAG, "setDisplay: mExoHlsPlayer " + object);
        // The object must be a TextureView and is also cast to IPhotoView, so a TextureView that
        // does not implement IPhotoView fails with ClassCastException.
        if (!(object instanceof TextureView)) {
            throw new IllegalArgumentException(" must be TextureView  ");
        }
        mRenderPhotoView = (IPhotoView) object;
        // Only a PhotoGLTextureView gets a frame provider. Its renderer calls poolYuvFrame after
        // each requestRender made from the external-render callback.
        if (object instanceof PhotoGLTextureView) {
            ((PhotoGLTextureView) mRenderPhotoView).setYuvFrameProvider(new IYuvFrameProvider() {
                @Override
                public YUVRenderFrame poolYuvFrame() {
                    if (mVodPlayer == null) {
                        return null;
                    }
                    // Returns null when the player has no frame ready, so the view has nothing to
                    // draw for that pass.
                    Yuv420pFrame yuv20PFrame = mVodPlayer.getYuvFrame();
                    if (yuv20PFrame == null) {
                        return null;
                    }
                    // Created on first use and reused for every frame. destroy drops it, so the
                    // next bound view builds a new one.
                    if (mYUVRenderResolve == null) {
                        mYUVRenderResolve = new YUVRenderResolve();
                    }
                    // The width and height are recorded here for getVideoWidth and getVideoHeight,
                    // which screenshot uses.
                    mVideoFrameWidth = yuv20PFrame.width;
                    mVideoFrameHeight = yuv20PFrame.height;
                    return mYUVRenderResolve.createFrame(yuv20PFrame.width, yuv20PFrame.height, yuv20PFrame.getDirectBuffer());
                }
            });
        }
    }

    @Override
    public void reset() {
        super.reset();
        // Ends any recording before the player is reset. The VodPlayer listeners are then
        // detached, so the register and set methods must be called again to get callbacks after a
        // reset.
        clearMode();
        mVodPlayer.setOnPreparedListener(null);
        mVodPlayer.setOnCompletionListener(null);
        mVodPlayer.setOnErrorListener(null);
        mVodPlayer.reset();
    }

    @Override
    public void destroy() {
        super.destroy();
        // Cancels the progress timer before release, so its task stops polling the position of a
        // released player.
        cancelProgressTimesTimer();
        mVodPlayer.reset();
        mVodPlayer.release();
        // Clearing the view lets a later setDisplay bind a new one.
        mRenderPhotoView = null;
        mVodPlayer.setOnPreparedListener(null);
        mVodPlayer.setOnCompletionListener(null);
        mVodPlayer.setOnErrorListener(null);
        mVodPlayer.setOnVideoSizeChangedListener(null);
        mYUVRenderResolve = null;
    }

    @Override
    public void resume() {
        super.resume();
        mVodPlayer.start();
    }

    @Override
    public void stop() {
        super.stop();
        Ilog.d(TAG, "mVodPlayer  stop");
        mVodPlayer.stop();
    }

    @Override
    public void pause() {
        super.pause();
        // Mode 104 is the one that clearMode also ends with stopRecord. The recording is stopped
        // first, with no listener notified, and then playback pauses.
        if (getMode().contains(104)) {
            stopRecord(null);
        }
        mVodPlayer.pause();
    }

    @Override
    public boolean unAvailable() {
        return mVodPlayer == null;
    }

    @Override
    public void setVolume(float left) {
        mVodPlayer.setVolume(left);
    }

    @Override
    public boolean isMute() {
        // Only a volume of exactly 0.0 counts as muted.
        return mVodPlayer.getVolume() == 0.0f;
    }

    @Override
    public void setSpeed(int speed) {
        Ilog.i(TAG, " setSpeed()# " + speed);
        mVodPlayer.setPlaybackSpeed(speed);
    }

    @Override
    public int getVideoWidth() {
        return mVideoFrameWidth;
    }

    @Override
    public int getVideoHeight() {
        return mVideoFrameHeight;
    }

    @Override
    public void registerOnErrorEventListener(OnErrorEventListener onErrorEventListener) {
        super.registerOnErrorEventListener(onErrorEventListener);
        // The shared error listener is attached on each registration, which also restores it after
        // reset cleared it.
        mVodPlayer.setOnErrorListener(mOnErrorListener);
    }

    @Override
    public void registerOnPlayerEventListener(OnPlayerEventListener onPlayerEventListener) {
        super.registerOnPlayerEventListener(onPlayerEventListener);
        mVodPlayer.setOnPlayerStateChangedListener(playerStateListener);
    }

    @Override
    public void unRegisterOnErrorEventListener(OnErrorEventListener onErrorEventListener) {
        super.unRegisterOnErrorEventListener(onErrorEventListener);
    }

    @Override
    public void unRegisterOnPlayerEventListener(OnPlayerEventListener onPlayerEventListener) {
        super.unRegisterOnPlayerEventListener(onPlayerEventListener);
    }

    @Override
    public void setOnPreparedListener(IPlayer.OnPreparedListener onPreparedListener) {
        super.setOnPreparedListener(onPreparedListener);
        mVodPlayer.setOnPreparedListener(new com.aliyun.iotx.linkvisual.media.video.listener.OnPreparedListener() {
            @Override
            public void onPrepared() {
                // Each prepared callback from the VodPlayer is reported as code 300.
                notifyPrepared(300);
            }
        });
    }

    protected void clearMode() {
        // stopRecord(null) finalises or deletes the file without telling any caller, and then
        // every mode is removed.
        if (mCurrentMode.contains(104)) {
            stopRecord(null);
        }
        mCurrentMode.clear();
    }

    @Override
    public int getCurrentPosition() {
        Log.d(TAG, "getCurrentPosition: " + mVodPlayer.getCurrentPosition());
        // The player's long position is truncated to int, and the progress timer reports the same
        // value.
        return (int) mVodPlayer.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return (int) mVodPlayer.getDuration();
    }

    @Override
    public void seekTo(int time) {
        Log.d(TAG, "seekTo: position" + time);
        mVodPlayer.seekTo(time);
    }

    @Override
    public int getSpeed() {
        return 0;
    }

    @Override
    public void setRecordTimeListener(IRecordTimeListener iRecordTimeListener) {
        mIRecodeTimeListener = iRecordTimeListener;
    }

    public void setUseExternal(boolean useExternal) {
        isUseExternal = useExternal;
    }

    @Override
    public void startRecord(String path) {
        super.startRecord(path);
        // The duration timer starts before recording begins. If startRecordingContent throws
        // IOException, the error is only logged and the caller is not told.
        startRecordTimesTimer();
        tempRecordPath = path;
        try {
            mVodPlayer.startRecordingContent(new File(path));
        } catch (IOException e) {
            Ilog.e(TAG, "startRecord()# IOException:" + e.toString());
            e.printStackTrace();
        }

    }

    @Override
    public void stopRecord(IRecordListener recordListener) {
        super.stopRecord(recordListener);
        cancelRecordTimesTimer();
        // The duration is read before stopping, because it decides the outcome. Below
        // MIN_RECORD_TIME the file at tempRecordPath is deleted and -102 is reported. Otherwise
        // the result of stopRecordingContent chooses onSuccess or -101.
        long recordDuration = mVodPlayer.getCurrentRecordingContentDuration();
        if (recordDuration < MIN_RECORD_TIME) {
            mVodPlayer.stopRecordingContent();
            if (recordListener != null) {
                recordListener.onFailed(-102, "record  time short ");
            }
            new File(tempRecordPath).delete();
            return;
        }
        Log.d(TAG, "run:stopRecord  recordDuration " + recordDuration);
        boolean isStop = mVodPlayer.stopRecordingContent();
        // With no listener the recording is still stopped, but the result is not reported.
        if (recordListener == null) {
            return;
        }
        if (isStop) {
            recordListener.onSuccess(tempRecordPath);
        } else {
            recordListener.onFailed(-101, " save failed ");
        }
    }

    @Override
    public void screenshot(ISnapCallback callback) {
        // External rendering reads a bitmap from the GL view at the decoded frame size. Internal
        // rendering asks the VodPlayer for its own snapshot. The callback gets null when no view
        // is bound, no frame has been drawn, or the view is not a PhotoGLTextureView.
        if (isUseExternal) {
            if (mRenderPhotoView == null || getVideoWidth() == 0 || getVideoHeight() == 0) {
                callback.onSnap(null);
                return;
            }
            if (mRenderPhotoView instanceof PhotoGLTextureView) {
                Bitmap bitmap = ((PhotoGLTextureView) mRenderPhotoView).getBitmap(getVideoWidth(), getVideoHeight());
                callback.onSnap(bitmap);
                return;
            } else {
                callback.onSnap(null);
            }
        } else {
            callback.onSnap(mVodPlayer.snapShot());
        }
    }

    /**
     * 开启录制定时器
     */
    private void startRecordTimesTimer() {
        // Cancels any earlier timer so only one record timer runs at a time.
        if (mRecordTimesTimer != null) {
            mRecordTimesTimer.cancel();
            mRecordTimesTimer = null;
        }
        mRecordTimesTimer = new Timer();
        // Runs on the Timer thread, first after 1000 ms and then every 800 ms, so upDateTime is
        // called off the main thread.
        mRecordTimesTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The task cancels its own timer once the base class no longer reports recording.
                if (!isRecording()) {
                    cancelRecordTimesTimer();
                    return;
                }
                long recordDuration = mVodPlayer.getCurrentRecordingContentDuration();
                Log.d(TAG, "run: recordDuration " + recordDuration);
                int time = (int) recordDuration;
                if (mIRecodeTimeListener != null) {
                    mIRecodeTimeListener.upDateTime(time);
                }
            }
        }, 1000, 800);
    }

    /**
     * 取消录制定时器
     */
    private void cancelRecordTimesTimer() {
        mStartTime = 0;
        if (mRecordTimesTimer != null) {
            mRecordTimesTimer.cancel();
            mRecordTimesTimer = null;
        }
    }

    /**
     * 开启播放定时器
     */
    private void startProgressTimesTimer() {
        if (mProgressTimesTimer != null) {
            mProgressTimesTimer.cancel();
            mProgressTimesTimer = null;
        }
        mProgressTimesTimer = new Timer();
        // Runs first after 1000 ms and then every 500 ms. Ticks while not playing are skipped, but
        // the timer keeps running until state 4 or destroy cancels it.
        mProgressTimesTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!isPlaying()) {
                    return;
                }
                long recordDuration = getCurrentPosition();
                Log.d(TAG, "run: recordDuration " + recordDuration);
                // Sends the current position under "currentTime" with event 10014 from the Timer
                // thread.
                mProgressBundle.putLong("currentTime", recordDuration);
                notifyAllOnPlayerEvent(10014, mProgressBundle);
            }
        }, 1000, 500);
    }

    /**
     * 取消播放定时器
     */
    private void cancelProgressTimesTimer() {
        if (mProgressTimesTimer != null) {
            mProgressTimesTimer.cancel();
            mProgressTimesTimer = null;
        }
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener onCompletionListener) {
        super.setOnCompletionListener(onCompletionListener);
        mVodPlayer.setOnCompletionListener(new com.aliyun.iotx.linkvisual.media.video.listener.OnCompletionListener() {
            @Override
            public void onCompletion() {
                // Completion is forwarded with this player as the source.
                notifyOnCompletion(ALVodPlayerImpl.this);
            }
        });
    }

    /**
     * 是否使用外部渲染
     */
    public void setUseExternalRender(boolean useExternalRender) {
        mVodPlayer.setUseExternalRender(useExternalRender);

        // Each decoded-frame notification only asks the bound GL view to redraw, and the actual
        // pixels are pulled later through poolYuvFrame. Nothing happens when the bound view is not
        // a PhotoGLTextureView.
        mVodPlayer.setOnExternalRenderListener(new OnExternalRenderListener() {
            @Override
            public void onVideoFrameUpdate(int videoWidth, int videoHeight, long timeStamp) {
                if (!(mRenderPhotoView instanceof PhotoGLTextureView)) {
                    return;
                }
                ((PhotoGLTextureView) mRenderPhotoView).requestRender();
            }
        });

        // The first-frame and size-change callbacks only log. The video size used elsewhere comes
        // from the pulled frames instead.
        mVodPlayer.setOnRenderedFirstFrameListener(new OnRenderedFirstFrameListener() {
            @Override
            public void onRenderedFirstFrame() {
                Log.i(TAG, "first frame!");
            }
        });
        mVodPlayer.setOnVideoSizeChangedListener(new OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(int width, int height) {
                Log.i(TAG, "onVideoSizeChanged: width: " + width + " height: " + height);
            }
        });
    }


}
