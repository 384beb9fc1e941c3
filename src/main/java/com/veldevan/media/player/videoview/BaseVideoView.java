/*
 * Wraps a player of type T in a GL video view and a component group of type K. Playback,
 * recording, snapshot and listener calls are forwarded to the player, and lifecycle calls are
 * forwarded to the components. initial sets the display and commits the components, which adds
 * their preview views to this view. start, pause, resume and stop check the player state and pause
 * or resume the view and group before calling the player. Player and error events enter through
 * the two public listener fields and go to an outside listener, a subclass hook and the group;
 * error dispatch is posted to the main thread handler.
 */
package com.veldevan.media.player.videoview;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.veldevan.common.utils.ILThreadPool;
import com.veldevan.decoder.bean.DecoderType;
import com.veldevan.decoder.bean.RenderType;
import com.veldevan.decoder.videoview.VideoViewGl;
import com.melvenex.cameralib.player.AVInfo;
import com.veldevan.media.player.IPlayer;
import com.veldevan.media.player.component.BaseComponent;
import com.melvenex.cameralib.player.component.handle.IReceiverEventListener;
import com.melvenex.cameralib.player.listener.IPlayerModeListener;
import com.melvenex.cameralib.player.listener.IRecordTimeListener;
import com.veldevan.media.player.listener.ISnapCallback;
import com.veldevan.media.player.listener.OnCompletionListener;
import com.veldevan.media.player.listener.OnErrorEventListener;
import com.veldevan.media.player.listener.OnPlayerEventListener;
import com.veldevan.mp4.IRecordListener;
import com.fentaria.loglib.Ilog;
import com.fentaria.media.VideoViewGroup;

import java.util.Map;
import java.util.Set;

/**
 * T is the player that playback calls go to; K holds the components by id and receives lifecycle
 * calls and event dispatches.
 */
public abstract class BaseVideoView<T extends IPlayer, K extends VideoViewGroup> extends VideoViewGl implements IPlayer {

    public static final String TAG = "BaseVideoView";

    /**
     * Public and assigned outside the constructors; only methods that check unAvailable or null
     * return early when it is null.
     */
    public T mPlayer;

    /**
     * The outside error listener: registerOnErrorEventListener sets it, and programErrorDispatch
     * calls it before the group sees the error.
     */
    public OnErrorEventListener mDispatchErrorEventListener;
    private OnPlayerEventListener mDispatchPlayerEventListener;

    private OnCompletionListener mOnCompletionListener;

    private IPlayer.OnPreparedListener mOnPreparedListener;

    /**
     * Assigned in each constructor from getViewGroup; every component method in this class goes
     * through it.
     */
    public K mViewGroup;
    public Context mContext;
    /**
     * The last volume applied to a player; isMute compares it with zero and resume passes it again
     * to setVolume.
     */
    public float mVolume;

    public K getBaseViewGroup() {
        return mViewGroup;
    }

    /**
     * Returns this so calls can be chained; the component stays uninitialised until
     * commitComponent runs.
     */
    public BaseVideoView addCameraViewComponent(String nativeId, BaseComponent component) {
        mViewGroup.addComponent(nativeId, component);
        return this;
    }

    public void commitComponent() {
        commitComponent(getContext());
    }

    /**
     * Initialises and starts each component with the given context and the current receiver
     * listener, which may still be null. Only components of type PREVIEW_VIEW get their view added
     * here. A null view returns from the lambda, which skips only that component.
     */
    public void commitComponent(Context context) {
        mViewGroup.forEachComponent(component -> {
            component.initComponent(context);
            component.setReceiverEventListener(mIReceiverEventListener);
            component.onStart();

            // 判断 component 类型。显示在 UI 上的 View 添加到当前 View 上, 而不是由 VideoViewGroup 来添加。
            if (component.getCoverType() == BaseComponent.PREVIEW_VIEW) {
                final ViewGroup.LayoutParams layoutParams = component.getLayoutParams();
                final View view = component.getView();
                if(view == null){ return; }

                // 如果没有layoutParams, 还是直接使用 addView 方法，让系统自己来决定显示 View 的位置。
                if (layoutParams == null) {
                    addView(view);
                } else {
                    addView(view, layoutParams);
                }
            }
        });
    }

    @Override
    public abstract void drawFirstBitmap(Bitmap bitmap);

    public BaseVideoView(@NonNull Context context) {
        super(context);
        // getViewGroup is a subclass override called in the constructor, after super but before
        // the subclass's own field initialisers run.
        mViewGroup = getViewGroup();
    }

    public BaseVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mViewGroup = getViewGroup();
    }

    public BaseVideoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mViewGroup = getViewGroup();
    }

    public abstract K getViewGroup();

    @Override
    public void prepare(Context context) {
        Log.d(TAG, "prepare()# called.");
        if (context != null) {
            mContext = context.getApplicationContext();
            mPlayer.prepare(mContext);
        }

        if (null == mOnPreparedListener) {
            Ilog.e(TAG, "must be set OnPreparedListener ");
        }
    }

    public void sendEventToComponent(String coverType, int key) {
        sendEventToComponent(coverType, key, null);
    }

    public void sendEventToComponent(String coverType, int key, Bundle bundle) {
        mViewGroup.sendEvent(coverType, key, bundle);
    }

    /**
     * Same as the three-argument form with the fixed cover type key_all.
     */
    public void sendEventToComponent(int event, Bundle bundle) {
        mViewGroup.sendEvent("key_all", event, bundle);
    }

    public Map<String, BaseComponent> getCameraViewComponent() {
        return mViewGroup.getComponents();
    }

    /**
     * Removes preview views from this view in the same way commitComponent added them, then
     * destroys the group's components.
     */
    public void removeALlComponent() {
        mViewGroup.forEachComponent(component -> {
            if (component.getCoverType() == BaseComponent.PREVIEW_VIEW) {
                final View view = component.getView();
                if(view == null){ return; }
                removeView(view);
            }
        });
        mViewGroup.onDestroy();
    }

    @Override
    public void setDisplay(Object display) {
        mPlayer.setDisplay(display);
    }

    @Override
    public void screenshot(ISnapCallback callback) {
        mPlayer.screenshot(callback);
    }

    @Override
    public void screenshot(float width, float height, ISnapCallback callback) {
        mPlayer.screenshot(width, height, callback);
    }

    public void unViewEventHandler() {
        // Clears only the stored handler; components already keep the listener that
        // commitComponent or setViewEventHandler gave them.
        this.mIReceiverEventListener = null;
    }

    @Override
    public void setId(int i) {
        super.setId(i);
        Log.d(TAG, "setNativeId : nativeId: " + i);
    }

    @Override
    public void start() {
        Log.d(TAG, "start()# called. " + (unAvailable() ? "" : getState()));
        if (unAvailable() || isPlaying()) {
            return;
        }
        onResume();
        mPlayer.start();

        if (startVolume >= 0) {
            this.mVolume = startVolume;
            mPlayer.setVolume(startVolume);
            startVolume = -1;
        }
    }

    /**
     * -1 means no pending volume; any value of zero or more is applied on the next start.
     */
    private float startVolume = -1;

    @Override
    public void setVolume(float volume) {
        // Stored before the availability check so the value survives a missing player and is
        // applied by start; mVolume, which isMute reads, changes when a player applies it.
        startVolume = volume;
        if (unAvailable()) { return; }
        this.mVolume = volume;
        mPlayer.setVolume(volume);
    }

    @Override
    public boolean isPlaying() {
        if (unAvailable()) { return false; }
        return mPlayer.isPlaying();
    }

    @Override
    public boolean isStopped() {
        if (unAvailable()) { return false; }
        return mPlayer.isStopped();
    }

    @Override
    public boolean isMute() {
        // Exact float comparison: only 0 counts as mute. mVolume starts at 0, so the view reports
        // mute until a volume is applied.
        return mVolume == 0;
    }

    @Override
    public void seekTo(int i) {
        mPlayer.seekTo(i);
    }

    public boolean unAvailable() {
        // The guard used by the lifecycle and state queries; true while no player is assigned.
        return mPlayer == null;
    }

    @Override
    public String getStreamConnectType() {
        if (mPlayer != null) {
            return mPlayer.getStreamConnectType();
        }
        // An empty string stands for no player.
        return "";
    }

    @Override
    public int getDuration() {
        return mPlayer.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return mPlayer.getCurrentPosition();
    }

    @Override
    public void pause() {
        Log.d(TAG, "pause()# called. " + (unAvailable() ? "" : getState()));
        if (unAvailable()) { return; }
        if (getState() == STATE_PAUSED) { return; }

        Log.d(TAG, "pause: " + getState());
        onPause();
        mViewGroup.onPause();
        mPlayer.pause();
    }

    @Override
    public void resume() {
        Log.d(TAG, "resume: " + this);
        if (unAvailable()) { return; }

        if (getState() == STATE_STOPPED) {
            throw new IllegalStateException(" The start function has not been called yet. ");
        }

        if (getState() == STATE_STARTED || getState() == STATE_PREPARE) {
            Log.i(TAG, "resume: getState() == (STATE_STARTED | STATE_PREPARE) ");
            return;
        }

        onResume();
        setVolume(mVolume);
        mViewGroup.onResume();
        mPlayer.resume();
    }

    @Override
    public void stop() {
        Ilog.d(TAG, "stop()#: " + (unAvailable() ? "" : getState()));
        if (unAvailable() || isStopped()) { return; }
        onPause();
        mViewGroup.onStop();
        mPlayer.stop();
    }

    @Override
    public void destroy() {
        Ilog.d(TAG, "destroy: " + this);
        // Order matters: stop pauses the view and stops components before release and reset clear
        // the queue, then components and the player are destroyed, and listener fields are cleared
        // last; without a player, mPlayer.destroy is skipped.
        stop();
        release();
        reset();
        mViewGroup.onDestroy();
        if (!unAvailable()) {
            mPlayer.destroy();
        }
        mContext = null;
        mDispatchErrorEventListener = null;
        mDispatchPlayerEventListener = null;
    }

    @Override
    public void setRecordTimeListener(IRecordTimeListener iRecordTimeListener) {
        mPlayer.setRecordTimeListener(iRecordTimeListener);
    }

    @Override
    public void startRecord(String name) {
        mPlayer.startRecord(name);
    }

    @Override
    public void stopRecord(IRecordListener recordListener) {
        mPlayer.stopRecord(recordListener);
    }

    @Override
    public boolean isRecording() {
        return mPlayer.isRecording();
    }

    @Override
    public AVInfo getAVInfo() {
        return mPlayer.getAVInfo();
    }

    @Override
    public void setModeListener(IPlayerModeListener iPlayerModeListener) {
        mPlayer.setModeListener(iPlayerModeListener);
    }

    @Override
    public Set<Integer> getMode() {
        return mPlayer.getMode();
    }

    public void setOnCompletionListener(OnCompletionListener onCompletionListener) {
        this.mOnCompletionListener = onCompletionListener;
    }

    /**
     * Runs on the caller's thread and passes this view, not the player, as the source.
     */
    public void notifyOnPrepare(int duration) {
        if(this.mOnPreparedListener != null){
            this.mOnPreparedListener.onPrepare(this,duration);
        }
    }

    @UiThread
    public void notifyOnCompletion(IPlayer player) {
        ILThreadPool.DefaultThreadPool.getInstance().submit(() -> {
            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion(player);
            }
        });
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener onPreparedListener) {
        this.mOnPreparedListener = onPreparedListener;
        mPlayer.setOnPreparedListener(onPreparedListener);
    }

    @Override
    public void unRegisterOnErrorEventListener(OnErrorEventListener onErrorEventListener) {
        mPlayer.unRegisterOnErrorEventListener(onErrorEventListener);
        mDispatchErrorEventListener = null;
    }

    @Override
    public void unRegisterOnPlayerEventListener(OnPlayerEventListener onPlayerEventListener) {
        mPlayer.unRegisterOnPlayerEventListener(onPlayerEventListener);
        mDispatchPlayerEventListener = null;
    }

    @Override
    public void setDataSource(Bundle dataSource) {

    }

    /**
     * Hands the surface from getDisplayView to the player through setDisplay.
     */
    public void updateDisPlay() {
        setDisplay(getDisplayView());
    }

    @Override
    public void reset() {
        if (unAvailable()) { return; }
        clearQueue();
        mPlayer.reset();
    }

    @Override
    public void initial(RenderType renderType, int sourceId, DecoderType h264) {
        super.initial(renderType, sourceId, h264);
        updateDisPlay();
        commitComponent();

        Ilog.d(TAG, "initial  updateOSDWaterXY osdX " + osdX + " osdY  " + osdY + getPhotoGLTextureView());
        if (osdX != 0 && osdY != 0 && osdR != 0) {
            updateOSDWaterXY(osdX, osdY, osdR);
        } else if (osdX != 0 && osdY != 0) {
            updateOSDWaterXY(osdX, osdY);
        }
    }

    @Override
    public void option(int key, Bundle data) {
        if (mPlayer == null) { return; }
        mPlayer.option(key, data);
    }

    /**
     * A subclass hook that onErrorEventListener calls on the reporting thread, before the posted
     * dispatch.
     */
    public void doOnErrorEvent(int code, Bundle extra) {
    }

    /**
     * A subclass hook that onPlayerEventListener calls after the outside listener and before the
     * group.
     */
    public void doOnPlayerEvent(int eventCode, Bundle bundle) {
    }

    @Override
    public void setSpeed(int speed) {
        mPlayer.setSpeed(speed);
    }

    @Override
    public int getSpeed() {
        return mPlayer.getSpeed();
    }

    @UiThread
    public void programErrorDispatch(int errorCode, Bundle bundle) {
        ILThreadPool.MainThreadHandler.getInstance().post(
                () -> {
                    if (mDispatchErrorEventListener != null) {
                        mDispatchErrorEventListener.onErrorEvent(errorCode, bundle);
                    }
                    mViewGroup.dispatchErrorEvent(errorCode, bundle);
                });
    }

    /**
     * Entry point for player errors: the hook runs synchronously and the rest is posted.
     */
    public OnErrorEventListener onErrorEventListener = (code, extra) -> {
        doOnErrorEvent(code, extra);
        programErrorDispatch(code, extra);
    };

    /**
     * Kept so that commitComponent can give it to components committed later.
     */
    private IReceiverEventListener mIReceiverEventListener;

    /**
     * Updates both the stored handler and every component already in the group.
     */
    public void setViewEventHandler(IReceiverEventListener iReceiverEventListener) {
        this.mIReceiverEventListener = iReceiverEventListener;
        mViewGroup.forEachComponent(component -> component.setReceiverEventListener(mIReceiverEventListener));
    }

    public OnPlayerEventListener onPlayerEventListener = new OnPlayerEventListener() {
        // Unlike errors, player events are dispatched synchronously on the calling thread.
        @Override
        public void onPlayerEvent(int eventCode, Bundle bundle) {
            // 先通知外部监听, 然后自处理, 再交给 ViewGroup 分发
            if (mDispatchPlayerEventListener != null) {
                mDispatchPlayerEventListener.onPlayerEvent(eventCode, bundle);
            }
            doOnPlayerEvent(eventCode, bundle);
            mViewGroup.dispatchPlayerEvent(eventCode, bundle);
        }
    };

    public T getPlayer() {
        return mPlayer;
    }

    @Override
    public int getState() {
        return mPlayer.getState();
    }

    @Override
    public int getVideoWidth() {
        return mPlayer.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return mPlayer.getVideoHeight();
    }

    @Override
    public void registerOnErrorEventListener(OnErrorEventListener onErrorEventListener) {
        // Only one outside listener is kept; a later call replaces the stored one.
        mDispatchErrorEventListener = onErrorEventListener;
        mPlayer.registerOnErrorEventListener(onErrorEventListener);
    }

    @Override
    public void registerOnPlayerEventListener(OnPlayerEventListener onPlayerEventListener) {
        // Stores the outside listener that onPlayerEventListener calls first, replacing any
        // earlier one, and registers it with the player.
        mDispatchPlayerEventListener = onPlayerEventListener;
        mPlayer.registerOnPlayerEventListener(onPlayerEventListener);
    }

}
