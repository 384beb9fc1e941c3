/*
 * Keeps one playback state and a set of active modes for a player, and broadcasts each change to
 * registered listeners. start, pause, resume and stop first check the abstract unAvailable() hook
 * and the current state, then update mCurrentState and queue an event. startRecord and stopRecord
 * toggle the recording mode in the same way. Every listener callback is posted to the main-thread
 * handler, so it runs later and in posting order, not inside the caller. destroy() resets the
 * state and modes, then clears the event listener sets and the completion and mode listeners.
 */
package com.veldevan.media.player;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceView;

import androidx.annotation.UiThread;

import com.melvenex.cameralib.player.AVInfo;
import com.veldevan.common.utils.ILBundlePool;
import com.veldevan.common.utils.ILThreadPool;
import com.melvenex.cameralib.player.listener.IPlayerModeListener;
import com.melvenex.cameralib.player.listener.IRecordTimeListener;
import com.veldevan.media.player.listener.OnCompletionListener;
import com.veldevan.media.player.listener.OnErrorEventListener;
import com.veldevan.media.player.listener.OnPlayerEventListener;
import com.veldevan.mp4.IRecordListener;

import java.util.HashSet;
import java.util.Set;

/**
 * <p>
 * App服务：播放器 封装基类
 * </p>
 */
public abstract class  IMIBsePlayer implements IPlayer {
    public static final int DEFAULT_TIME = 0;
    public static final int DELAY_TIME = 1000;
    public static final String BUNDLE_KEY_FILE_NAME = "bundle_key_fileName";
    public static final String BUNDLE_KEY_START_TIME = "bundle_key_start_time";
    public static final String BUNDLE_KEY_END_TIME = "bundle_key_end_time";
    public static final String BUNDLE_KEY_OFFSET_TIME = "bundle_key_offset_time";
    /**
     * 日志Tag
     */
    public static final String TAG = "IMIBsePlayer";
    /**
     * 错误监听
     */
    private final Set<OnErrorEventListener> mErrorListenerSet = new HashSet<>();
    /**
     * 播放监听
     */
    private final Set<OnPlayerEventListener> mPlayerListenerSet = new HashSet<>();
    /**
     * 播放器当前的状态
     */
    public int mCurrentState = STATE_IDLE;
    /**
     * 当前的播放模式
     */
    public Set<Integer> mCurrentMode = new HashSet<>();
    /**
     * 播放媒体信息
     */
    private AVInfo mAVInfo = new AVInfo();
    /**
     * Single completion callback; setOnCompletionListener replaces any earlier one, and
     * notifyOnCompletion reads it only when its posted task runs.
     */
    private OnCompletionListener mOnCompletionListener;
    private IPlayerModeListener mIPlayerModeListener;
    /**
     * Kept across destroy(), which clears only the completion and mode listeners;
     * setOnPreparedListener(null) removes it.
     */
    private OnPreparedListener mOnPreparedListener;

    /**
     * Clears every mode, MODE_RECORDING included, so isRecording() is false afterwards; reset()
     * relies on this.
     */
    private void resetMode() {
        mCurrentMode.clear();
    }

    @Override
    public void destroy() {
        Log.i(TAG, "destroy ");
        // reset() sets STATE_IDLE, clears the modes and queues PLAYER_EVENT_ON_RESET. That event
        // is delivered later on the main thread to whichever player listeners are registered when
        // it runs, which is after the clearing below.
        reset();
        mPlayerListenerSet.clear();
        mErrorListenerSet.clear();
        mOnCompletionListener = null;
        mIPlayerModeListener = null;
    }

    @Override
    public AVInfo getAVInfo() {
        // Returns the same AVInfo instance created with the player, so all callers share any
        // changes made to it.
        return mAVInfo;
    }

    @Override
    public Set<Integer> getMode() {
        // Returns the live mode set; isRecording() reads it through this method, and a caller that
        // changes it changes the player's own modes.
        return mCurrentMode;
    }

    @Override
    public int getState() {
        Log.d(TAG, "getState mCurrentState -> " + mCurrentState);
        return mCurrentState;
    }

    @Override
    public boolean isPlaying() {
        Log.d(TAG, "isPlaying ");
        // Only STATE_STARTED counts as playing; prepared, paused and stopped all give false.
        return getState() == STATE_STARTED;
    }

    @Override
    public boolean isRecording() {
        return getMode().contains(MODE_RECORDING);
    }

    @Override
    public boolean isStopped() {
        Log.d(TAG, "isStopped ");
        return getState() == STATE_STOPPED;
    }

    /**
     * Queues delivery to every error listener on the main thread. The code and bundle pass through
     * unchanged, and all listeners receive the same bundle.
     */
    public void notifyAllOnErrorEvent(int code, Bundle bundle) {
        Log.d(TAG, "notifyAllOnErrorEvent eventCode -> " + code);
        ILThreadPool.MainThreadHandler.getInstance().post(
                () -> {
                    for (OnErrorEventListener errorEventListener : mErrorListenerSet) {
                        if (errorEventListener != null) {
                            errorEventListener.onErrorEvent(code, bundle);
                        }
                    }
                });
    }

    public void notifyAllOnPlayerEvent(int eventCode, Bundle bundle) {
        Log.d(TAG, "notifyAllOnPlayerEvent: eventCode --> " + eventCode);
        ILThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Iterates a snapshot copy, so a listener can register or unregister listeners
                // inside onPlayerEvent without a ConcurrentModificationException on the live set.
                for (OnPlayerEventListener playerEventListener : new HashSet<OnPlayerEventListener>(mPlayerListenerSet)) {
                    // Needed because registerOnPlayerEventListener accepts null into the set.
                    if (playerEventListener != null) {
                        playerEventListener.onPlayerEvent(eventCode, bundle);
                    }
                }
            }
        });

    }

    @UiThread
    public void notifyOnCompletion(IPlayer mp) {
        ILThreadPool.MainThreadHandler.getInstance().post(() -> {
            Log.d(TAG, "notifyOnCompletion IPlayer mp ->" + mp);
            // Copied to a local first, so a setOnCompletionListener(null) between the check and
            // the call cannot cause a NullPointerException.
            OnCompletionListener onCompletionListener = mOnCompletionListener;
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(mp);
            }
        });
    }

    /**
     * Queues the prepared callback with this player and the given state code; nothing happens if
     * no prepared listener is set when the task runs.
     */
    public void notifyPrepared(int state) {
        ILThreadPool.MainThreadHandler.getInstance().post(() -> {
            Log.d(TAG, "notifyPrepared code -> " + state);
            OnPreparedListener onPreparedListener = mOnPreparedListener;
            if (onPreparedListener != null) {
                onPreparedListener.onPrepare(IMIBsePlayer.this, state);
            }
        });
    }

    @Override
    public void option(int key, Bundle bundle) {
        // Base implementation only logs the key and ignores the bundle.
        Log.d(TAG, "option code  -> " + key);
    }

    @Override
    public void pause() {
        Log.i(TAG, "pause this.getState()  -> " + getState() + "  this.getState() == STATE_PAUSED -> " + (getState() == STATE_PAUSED));
        // Returns with no change or event when the player is unavailable, already paused or still
        // idle. Any other state, stopped included, becomes STATE_PAUSED.
        if (unAvailable()) {
            return;
        }
        if (getState() == STATE_PAUSED) {
            return;
        }
        //播放器初始化状态
        if (getState() == STATE_IDLE) {
            return;
        }
        Log.d(TAG, "pause: ");
        mCurrentState = STATE_PAUSED;
        notifyAllOnPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_PAUSE, ILBundlePool.obtain());
    }

    @Override
    public void prepare(Context context) {
        // Sets STATE_PREPARE without sending any event or prepared callback; notifyPrepared is a
        // separate call.
        mCurrentState = STATE_PREPARE;
        Log.i(TAG, "prepare mCurrentState -> " + mCurrentState);
    }

    @Override
    public void registerOnErrorEventListener(OnErrorEventListener onErrorEventListener) {
        Log.d(TAG, "registerOnErrorEventListener onErrorEventListener -> " + onErrorEventListener);
        // Null is skipped here, so the error set never holds null.
        if (onErrorEventListener != null) {
            mErrorListenerSet.add(onErrorEventListener);
        }
    }

    @Override
    public void registerOnPlayerEventListener(OnPlayerEventListener onPlayerEventListener) {
        Log.d(TAG, "registerOnPlayerEventListener onPlayerEventListener -> " + onPlayerEventListener);
        mPlayerListenerSet.add(onPlayerEventListener);
    }

    @Override
    public void reset() {
        Log.i(TAG, "reset mCurrentState -> " + mCurrentState);
        // Unconditional: any state returns to STATE_IDLE, all modes are dropped, and
        // PLAYER_EVENT_ON_RESET is queued even if the player was already idle.
        mCurrentState = STATE_IDLE;
        resetMode();
        notifyAllOnPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_RESET, ILBundlePool.obtain());
    }

    @Override
    public void resume() {
        Log.i(TAG, "resume this.getState()  -> " + getState() + "  this.getState() == STATE_STARTED -> " + (getState() == STATE_STARTED));
        // Same guards as pause(): unavailable, already started or idle ends here, so resume cannot
        // leave STATE_IDLE; only start() can.
        if (unAvailable()) {
            return;
        }
        if (getState() == STATE_STARTED) {
            return;
        }
        //播放器初始化状态
        if (getState() == STATE_IDLE) {
            return;
        }
        Log.d(TAG, "resume: ");
        mCurrentState = STATE_STARTED;
        notifyAllOnPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_RESUME, ILBundlePool.obtain());
    }

    /**
     * 设置 推送的Boolean 值
     * @param key 事件码
     * @param bool True  or  False
     **/
    public void setBoolPlayerEvent(int key, boolean bool) {
        // Two hops: this task runs on the main thread, then notifyAllOnPlayerEvent posts again, so
        // listeners get the event one message later. The flag is stored under mode_value_key in a
        // pooled bundle.
        ILThreadPool.MainThreadHandler.getInstance().post(() -> {
            Log.d(TAG, "setBoolPlayerEvent mode -> " + key + " bool -> " + bool);
            Bundle bundle = ILBundlePool.obtain();
            bundle.putBoolean("mode_value_key", bool);
            notifyAllOnPlayerEvent(key, bundle);
        });
    }

    @Override
    public void setDataSource(Bundle dataSource) {
        Log.d(TAG, "setDataSource ->  ");
    }

    @Override
    public void setDisplay(Object surfaceHolder) {
        Log.d(TAG, "setDisplay surfaceHolder  -> " + surfaceHolder);
        // GLSurfaceView extends SurfaceView, so both pass. Anything else, null included, throws
        // IllegalArgumentException, and an accepted view is not stored here.
        if (surfaceHolder instanceof SurfaceView) {
        } else {
            throw new IllegalArgumentException(" must be SurfaceView / GLSurfaceView ");
        }
    }

    @Override
    public void setModeListener(IPlayerModeListener mIPlayerModeListener) {
        Log.d(TAG, "setModeListener IPlayerModeListener -> " + mIPlayerModeListener);
        this.mIPlayerModeListener = mIPlayerModeListener;
    }

    /**
     * 设置 播放完成回调监听
     */
    public void setOnCompletionListener(OnCompletionListener onCompletionListener) {
        Log.d(TAG, "setOnCompletionListener OnCompletionListener  ->" + onCompletionListener);
        this.mOnCompletionListener = onCompletionListener;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener onPreparedListener) {
        // Replaces any earlier listener; passing null removes it.
        this.mOnPreparedListener = onPreparedListener;
    }

    @Override
    public void setRecordTimeListener(IRecordTimeListener iRecordTimeListener) {
        // Only logs; the listener is not kept.
        Log.d(TAG, "setRecordTimeListener iRecordTimeListener -> " + iRecordTimeListener);
    }

    @Override
    public void start() {
        Log.i(TAG, "start this.getState()  -> " + getState() + "  this.getState() == STATE_STARTED -> " + (getState() == STATE_STARTED));
        if (unAvailable()) {
            return;
        }
        // Unlike pause, resume and stop, there is no idle check, so start can move STATE_IDLE or
        // STATE_PREPARE straight to STATE_STARTED.
        if (getState() == STATE_STARTED) {
            return;
        }
        mCurrentState = STATE_STARTED;
        // The start event carries a null bundle, while pause, resume, stop and reset pass a pooled
        // one, so listeners must allow null here.
        notifyAllOnPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_START, null);
    }

    @Override
    public void startRecord(String path) {
        Log.d(TAG, "startRecord path -> " + path);
        // A second call while recording returns here, so no second true event is sent.
        if (mCurrentMode.contains(MODE_RECORDING)) {
            return;
        }
        // The event is only posted, so MODE_RECORDING is added below before any listener runs, and
        // isRecording() is already true inside the callback.
        setBoolPlayerEvent(MODE_RECORDING, true);
        mCurrentMode.add(MODE_RECORDING);
    }

    @Override
    public void stop() {
        Log.i(TAG, "stop this.getState()  -> " + getState() + "  this.getState() == STATE_STOPPED -> " + (getState() == STATE_STOPPED));
        if (unAvailable()) {
            return;
        }

        // Returns when the player is unavailable, already stopped or idle; a prepared, started or
        // paused player becomes STATE_STOPPED.
        if (getState() == STATE_STOPPED) {
            return;
        }
        if (getState() == STATE_IDLE) {
            return;
        }
        Log.d(TAG, "stop: ");
        mCurrentState = STATE_STOPPED;
        notifyAllOnPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_STOP, ILBundlePool.obtain());
    }

    /**
     * 结束录制
     */
    @Override
    public void stopRecord(IRecordListener iRecordListener) {
        Log.d(TAG, "stopRecord iRecordListener -> " + iRecordListener);
        // Without an active recording it returns with no event; the listener is only logged in
        // this implementation.
        if (!mCurrentMode.contains(MODE_RECORDING)) {
            return;
        }
        // The mode is removed before the false event is posted, so isRecording() is already false
        // when listeners receive it.
        mCurrentMode.remove(MODE_RECORDING);
        setBoolPlayerEvent(MODE_RECORDING, false);
    }

    @Override
    public void unRegisterOnErrorEventListener(OnErrorEventListener onErrorEventListener) {
        Log.d(TAG, "unRegisterOnErrorEventListener onErrorEventListener -> " + onErrorEventListener);
        mErrorListenerSet.remove(onErrorEventListener);
    }

    @Override
    public void unRegisterOnPlayerEventListener(OnPlayerEventListener onPlayerEventListener) {
        Log.d(TAG, "unRegisterOnPlayerEventListener onPlayerEventListener -> " + onPlayerEventListener);
        if (onPlayerEventListener != null) {
            mPlayerListenerSet.remove(onPlayerEventListener);
        }
    }

    /**
     * Hook supplied by subclasses; returning true makes start, pause, resume and stop return
     * without changing the state or sending events.
     */
    public abstract boolean unAvailable();
}
