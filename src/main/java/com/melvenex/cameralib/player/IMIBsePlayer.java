/*
 * An abstract base player that keeps the playback state, the set of active modes and the listener
 * registrations shared by concrete players, which supply unAvailable(). start, pause, resume, stop
 * and reset each check unAvailable() and the current state, change mCurrentState, then post a
 * numeric event to every registered player listener on the main thread. startRecord and stopRecord
 * toggle MODE_RECORDING in the mode set and announce the change as a player event whose code is
 * that mode. Error, completion and mode-flag events also reach listeners through main-thread
 * posts, while prepared callbacks run on the caller's thread.
 */
package com.melvenex.cameralib.player;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceView;

import androidx.annotation.UiThread;

import com.veldevan.comm.threadpool.ThreadPool;
import com.veldevan.comm.util.BundlePool;
import com.veldevan.mp4.IRecordListener;
import com.melvenex.cameralib.player.listener.IPlayerModeListener;
import com.melvenex.cameralib.player.listener.IRecordTimeListener;
import com.melvenex.cameralib.player.listener.OnCompletionListener;
import com.veldevan.media.player.listener.OnErrorEventListener;
import com.melvenex.cameralib.player.listener.OnPlayerEventListener;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public abstract class IMIBsePlayer implements IPlayer {

    public static final String TAG = "IMIBsePlayer";

    private Set<OnErrorEventListener> mErrorListenerSet = new HashSet<>();

    /**
     * A copy-on-write set lets a listener register or unregister other listeners while the posted
     * loop is iterating it; adding the same listener twice has no effect.
     */
    private Set<OnPlayerEventListener> mPlayerListenerSet = new CopyOnWriteArraySet<>();

    /**
     * Holds one of the IPlayer STATE_* values; it starts at STATE_IDLE and returns there on reset.
     */
    public int mCurrentState = STATE_IDLE;
    /**
     * Active MODE_* flags; only MODE_RECORDING is added or removed in this class, and reset clears
     * all of them.
     */
    public Set<Integer> mCurrentMode = new HashSet<>();
    private OnCompletionListener mOnCompletionListener;
    private IPlayerModeListener mIPlayerModeListener;
    private OnPreparedListener mOnPreparedListener;

    /**
     * A single instance created with the player; getAVInfo returns this same object on every call.
     */
    private AVInfo mAVInfo = new AVInfo();


    @Override
    public void setDataSource(Bundle videoInfo) {
        Log.d(TAG, "setDataSource ->  ");
    }

    @Override
    public void option(int code, Bundle data) {
        Log.d(TAG, "option code  -> " + code);
    }

    @Override
    public void setDisplay(Object surfaceHolder) {
        Log.d(TAG, "setDisplay surfaceHolder  -> " + surfaceHolder);
        // instanceof is false for null, so a null display throws as well; a GLSurfaceView passes
        // because it is a SurfaceView subclass.
        if (!(surfaceHolder instanceof SurfaceView)) {
            throw new IllegalArgumentException(" must be SurfaceView / GLSurfaceView ");
        }
    }

    @Override
    public void registerOnPlayerEventListener(OnPlayerEventListener onPlayerEventListener) {
        Log.d(TAG, "registerOnPlayerEventListener onPlayerEventListener -> " + onPlayerEventListener);
        mPlayerListenerSet.add(onPlayerEventListener);
    }

    @Override
    public void registerOnErrorEventListener(OnErrorEventListener onErrorEventListener) {
        Log.d(TAG, "registerOnErrorEventListener onErrorEventListener -> " + onErrorEventListener);
        mErrorListenerSet.add(onErrorEventListener);
    }

    @Override
    public void unRegisterOnPlayerEventListener(OnPlayerEventListener onPlayerEventListener) {
        Log.d(TAG, "unRegisterOnPlayerEventListener onPlayerEventListener -> "
                + onPlayerEventListener);
        mPlayerListenerSet.remove(onPlayerEventListener);
    }

    @Override
    public void unRegisterOnErrorEventListener(OnErrorEventListener onErrorEventListener) {
        Log.d(TAG, "unRegisterOnErrorEventListener onErrorEventListener -> "
                + onErrorEventListener);
        mErrorListenerSet.remove(onErrorEventListener);
    }

    @Override
    public boolean isPlaying() {
        Log.d(TAG, "isPlaying ");
        // Only STATE_STARTED (3) counts as playing; prepared, buffering, paused and stopped all
        // return false.
        return getState() == STATE_STARTED;
    }

    @Override
    public int getState() {
        Log.d(TAG, "getState mCurrentState -> " + mCurrentState);
        return mCurrentState;
    }

    @Override
    public void prepare(Context context) {
        mCurrentState = STATE_PREPARE;
        Log.i(TAG, "prepare mCurrentState -> " + mCurrentState);
    }


    @Override
    public void start() {
        Log.i(TAG, "start this.getState()  -> " + getState()
                + "  this.getState() == STATE_STARTED -> " + (getState() == STATE_STARTED));
        // From any state other than STARTED, including IDLE, PAUSED and STOPPED, start moves to
        // STARTED. For example, from PREPARE (1) the state becomes 3 and event 99004 is posted
        // with a null bundle.
        if (unAvailable() || getState() == STATE_STARTED) {
            return;
        }
        mCurrentState = STATE_STARTED;
        notifyAllOnPlayerEvent(99004, null);
    }

    public abstract boolean unAvailable();

    @Override
    public void pause() {
        Log.i(TAG, "pause this.getState()  -> " + getState()
                + "  this.getState() == STATE_PAUSED -> " + (getState() == STATE_PAUSED));
        // A pause while IDLE or already PAUSED is ignored; after start (3) the state becomes 4 and
        // event 99005 is posted.
        if (unAvailable() || getState() == STATE_PAUSED || getState() == STATE_IDLE) {
            return;
        }
        Log.d(TAG, "pause: ");
        mCurrentState = STATE_PAUSED;
        notifyAllOnPlayerEvent(99005, BundlePool.obtain());
    }

    @Override
    public void resume() {
        Log.i(TAG, "resume this.getState()  -> " + getState()
                + "  this.getState() == STATE_STARTED -> " + (getState() == STATE_STARTED));
        // Resume is refused when IDLE, so a player that was reset must go through start again;
        // from PAUSED (4) the state returns to 3.
        if (unAvailable() || getState() == STATE_STARTED || getState() == STATE_IDLE) {
            return;
        }
        Log.d(TAG, "resume: ");
        mCurrentState = STATE_STARTED;
        notifyAllOnPlayerEvent(99006, BundlePool.obtain());
    }

    @Override
    public void stop() {
        Log.i(TAG, "stop this.getState()  -> " + getState()
                + "  this.getState() == STATE_STOPPED -> " + (getState() == STATE_STOPPED));
        if (unAvailable() || getState() == STATE_STOPPED || getState() == STATE_IDLE) {
            return;
        }
        Log.d(TAG, "stop: ");

        mCurrentState = STATE_STOPPED;
        notifyAllOnPlayerEvent(99007, BundlePool.obtain());

    }

    @Override
    public void reset() {
        Log.i(TAG, "reset mCurrentState -> " + mCurrentState);
        // reset does not check unAvailable(), so it always returns the player to IDLE, empties the
        // modes and posts event 99008.
        mCurrentState = STATE_IDLE;
        resetMode();
        notifyAllOnPlayerEvent(99008, BundlePool.obtain());
    }

    private void resetMode() {
        mCurrentMode.clear();
    }

    @Override
    public void destroy() {
        Log.i(TAG, "destroy ");
        reset();
        mPlayerListenerSet.clear();
        mErrorListenerSet.clear();
        mOnCompletionListener = null;
        mIPlayerModeListener = null;
    }

    @Override
    public Set<Integer> getMode() {
        // Returns the live set rather than a copy, so a caller that changes it changes the
        // player's mode state.
        return mCurrentMode;
    }


    @Override
    public boolean isRecording() {
        return getMode().contains(MODE_RECORDING);
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener mOnPreparedListener) {
        this.mOnPreparedListener = mOnPreparedListener;
    }

    public void notifyPrepared(int code) {
        Log.d(TAG, "notifyPrepared code -> " + code);

        // Copied to a local so the null check and the call see the same listener. This callback
        // runs on the calling thread, unlike the posted notifications.
        OnPreparedListener listener = this.mOnPreparedListener;
        if (listener != null) {
            listener.onPrepare(this, code);
        }
    }

    protected void notifyAllOnErrorEvent(final int eventCode, final Bundle bundle) {
        Log.d(TAG, "notifyAllOnErrorEvent eventCode -> " + eventCode);
        // The loop runs later on the main thread, so it sees the set of listeners registered at
        // run time, not at the time of posting.
        ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                for (OnErrorEventListener listener : mErrorListenerSet) {
                    listener.onErrorEvent(eventCode, bundle);
                }
            }
        });
    }

    protected void notifyAllOnPlayerEvent(final int eventCode, final Bundle bundle) {
        Log.d(TAG, "notifyAllOnPlayerEvent: eventCode --> " + eventCode);
        ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                for (OnPlayerEventListener listener : mPlayerListenerSet) {
                    listener.onPlayerEvent(eventCode, bundle);
                }
            }
        });
    }

    @Override
    public void setRecordTimeListener(IRecordTimeListener iRecordTimeListener) {
        Log.d(TAG, "setRecordTimeListener iRecordTimeListener -> " + iRecordTimeListener);

    }

    @Override
    public void stopRecord(IRecordListener iRecordListener) {
        Log.d(TAG, "stopRecord iRecordListener -> " + iRecordListener);
        // A second stop while not recording returns without posting, so listeners get only one
        // "false" event per recording.
        if (!mCurrentMode.contains(MODE_RECORDING)) {
            return;
        }
        // The flag is cleared before the event is posted, so isRecording() already reports false
        // when listeners receive it.
        mCurrentMode.remove(MODE_RECORDING);
        setBoolPlayerEvent(MODE_RECORDING, false);
    }

    @Override
    public void startRecord(String path) {
        Log.d(TAG, "startRecord path -> " + path);
        // Repeated startRecord calls while recording do nothing. The event is posted before the
        // flag is added; when called on the main thread, the posted runnable runs after the add,
        // so listeners see isRecording() true.
        if (mCurrentMode.contains(MODE_RECORDING)) {
            return;
        }
        setBoolPlayerEvent(MODE_RECORDING, true);
        mCurrentMode.add(MODE_RECORDING);
    }

    @Override
    public void setModeListener(IPlayerModeListener IPlayerModeListener) {
        Log.d(TAG, "setModeListener IPlayerModeListener -> " + IPlayerModeListener);
        this.mIPlayerModeListener = IPlayerModeListener;
    }

    protected void setBoolPlayerEvent(final int mode, final boolean value) {
        Log.d(TAG, "setBoolPlayerEvent mode -> " + mode + " bool -> " + value);
        // The event reaches listeners after two main-thread posts: this one builds the bundle, and
        // notifyAllOnPlayerEvent posts again to loop over them. The event code is the mode itself,
        // for example 104 with MODE_VALUE_KEY set to true.
        ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = BundlePool.obtain();
                bundle.putBoolean(MODE_VALUE_KEY, value);
                notifyAllOnPlayerEvent(mode, bundle);
            }
        });
    }


    @UiThread
    protected void notifyOnCompletion(final IPlayer mp) {
        Log.d(TAG, "notifyOnCompletion IPlayer mp ->" + mp);
        // Even on the UI thread the callback is deferred to a later main-loop turn; the listener
        // field is read when the post runs, so clearing it first drops the call.
        ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (mOnCompletionListener != null) {
                    mOnCompletionListener.onCompletion(mp);
                }
            }
        });

    }

    @Override
    public AVInfo getAVInfo() {
        return mAVInfo;
    }

    public void setOnCompletionListener(OnCompletionListener onCompletionListener) {
        Log.d(TAG, "setOnCompletionListener OnCompletionListener  ->" + onCompletionListener);

        this.mOnCompletionListener = onCompletionListener;
    }


}
