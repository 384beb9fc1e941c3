/*
 * Wraps a player of type T in a GL video view and a component group of type K, and forwards
 * playback, recording, snapshot and mode calls to that player while keeping the view and the
 * components in step. Player events pass through playerEventHandler to an outside listener, then
 * the subclass hook, then the component group. Errors reach the hook at once and reach the outside
 * listener and the group later, on the main thread. The player field is never assigned here, so it
 * must be set before the methods that use it without a null check run. Volume and OSD watermark
 * values are kept in fields so they can be applied again after start or initial.
 */
package com.melvenex.cameralib.player.videoview;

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

import com.veldevan.comm.threadpool.ThreadPool;
import com.veldevan.decoder.bean.DecoderType;
import com.veldevan.decoder.bean.RenderType;
import com.veldevan.decoder.videoview.VideoViewGl;
import com.veldevan.mp4.IRecordListener;
import com.veldevan.vrlib.filters.GlFilter;
import com.veldevan.vrlib.filters.PlaneViewOSDFilter;
import com.fentaria.loglib.Ilog;
import com.melvenex.cameralib.player.AVInfo;
import com.melvenex.cameralib.player.IPlayer;
import com.melvenex.cameralib.player.component.BaseComponent;
import com.melvenex.cameralib.player.component.handle.IReceiverEventListener;
import com.melvenex.cameralib.player.listener.IPlayerModeListener;
import com.melvenex.cameralib.player.listener.IRecordTimeListener;
import com.melvenex.cameralib.player.listener.ISnapCallback;
import com.melvenex.cameralib.player.listener.OnCompletionListener;
import com.veldevan.media.player.listener.OnErrorEventListener;
import com.melvenex.cameralib.player.listener.OnPlayerEventListener;
import com.melvenex.cameralib.player.viewgroup.BaseViewGroup;

import java.util.Set;

/**
 * gl渲染module
 */
public abstract class BaseVideoView<T extends IPlayer, K extends BaseViewGroup> extends VideoViewGl implements IPlayer {

    public static final String TAG = "BaseVideoView";
    /**
     * Filled by getViewGroup in each constructor; the methods here use it without a null check.
     */
    public K mViewGroup;
    protected Context applicationContext;
    protected T player;
    protected OnErrorEventListener errorEventListener;
    protected float volume;
    /**
     * A value of -1 means no volume is waiting. setVolume always stores its argument here, and
     * start applies it once and then resets it to -1.
     */
    private float startVolume = -1;
    /**
     * Sent to the player on registration, so one fixed handler fans out each event even when the
     * outside listener changes.
     */
    protected OnPlayerEventListener playerEventHandler = new OnPlayerEventListener() {
        @Override
        public void onPlayerEvent(int eventCode, Bundle bundle) {
            // The outside listener sees each event before handlePlayerEvent and before the
            // component group.
            if (null != mDispatchPlayerEventListener) {
                mDispatchPlayerEventListener.onPlayerEvent(eventCode, bundle);
            }
            handlePlayerEvent(eventCode, bundle);
            mViewGroup.dispatchPlayerEvent(eventCode, bundle);
        }
    };
    protected OnErrorEventListener errorEventHandler = new OnErrorEventListener() {
        @Override
        public void onErrorEvent(int eventCode, Bundle bundle) {
            handleErrorEvent(eventCode, bundle);
            // The subclass hook runs on the calling thread; outside listeners get the event later,
            // through the main-thread post.
            postErrorEvent(eventCode, bundle);
        }
    };
    private IPlayer.OnPreparedListener mOnPreparedListener;
    private OnCompletionListener mOnCompletionListener;
    private OnPlayerEventListener mDispatchPlayerEventListener;
    private IReceiverEventListener mIReceiverEventListener;

    //osd显示到图片上的参数，保存起来在initial时重新设置
    private float osdX = 0f;
    private float osdY = 0f;
    private float osdR = 0f;


    public BaseVideoView(@NonNull Context context) {
        super(context);
        // getViewGroup runs while the object is still being constructed, so implementations must
        // not depend on subclass fields that are initialized later.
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


    @Override
    public void initial(RenderType renderType, int displayType, DecoderType viewContainerType) {
        // The superclass must be initialized first so that getDisplayView has a view for
        // bindDisplay to hand to the player. Components are committed only after that.
        super.initial(renderType, displayType, viewContainerType);
        bindDisplay();
        commitComponent();
        Ilog.d(TAG, "initial " + " updateOSDWaterXY osdX " + osdX + " osdY " + " " + osdY + getPhotoGLTextureView());
        // Reapplies OSD values that were saved before the texture view existed. For example,
        // osdX=0.5, osdY=0.3 and osdR=0 take the two-argument path, which applies r=1.1 and also
        // stores it, so a later initial takes the first branch.
        if (osdX != 0 && osdY != 0 && osdR != 0) {
            updateOSDWaterXY(osdX, osdY,osdR);
        } else if (osdX != 0 && osdY != 0) {
            updateOSDWaterXY(osdX, osdY);
        }
    }

    /**
     * 获取viewgroup
     */
    protected abstract K getViewGroup();

    /**
     * 获取viewgroup
     */
    public K getBaseViewGroup() {

        return mViewGroup;
    }

    @Override
    public void option(int key, Bundle bundle) {

    }

    @Override
    public void setDataSource(Bundle bundle) {

    }

    /**
     * 获取播放器
     */
    public T getPlayer() {

        return player;
    }


    /**
     * 向component发送事件
     */
    public void sendEventToComponent(String keyCode, int actionCode, Bundle bundle) {
        mViewGroup.sendEvent(keyCode, actionCode, bundle);
    }

    /**
     * 向component发送事件
     */
    public void sendEventToComponent(String keyCode, int actionCode) {
        sendEventToComponent(keyCode, actionCode, null);
    }

    /**
     * 向所有component发送事件
     */
    public void sendEventToComponent(int actionCode, Bundle bundle) {
        // "key_all" is passed as the key so the event goes to every component instead of one keyed
        // component.
        mViewGroup.sendEvent("key_all", actionCode, bundle);
    }

    /**
     * 添加组件
     */
    public BaseVideoView addCameraViewComponent(String keyCode, BaseComponent component) {
        mViewGroup.addViewCover(keyCode, component);
        return this;
    }

    /**
     * 移除所有组件
     */
    public void removeALlComponent() {
        mViewGroup.doForeach(new BaseViewGroup.IComponentCallback() {
            @Override
            public void onComponent(BaseComponent baseComponent) {
                // Only components with cover type 101 had their views added by commitComponent, so
                // only those are removed here.
                if (baseComponent.getCoverType() == 101) {
                    View view = baseComponent.getView();
                    if (view == null) {
                        return;
                    }
                    removeView(view);
                }
            }
        });
        // Called after the views are detached, so components are destroyed once they are off
        // screen.
        mViewGroup.onDestroy();
    }

    /**
     * 组提交注册
     */
    public void commitComponent() {
        commitComponent(getContext());
    }

    /**
     * 初始化并启动所有组件，需要显示的组件添加到视图中
     */
    public void commitComponent(Context context) {
        // For each component: init, attach the current receiver listener, start, then add its view
        // if it has one. The listener is in place before onStart runs.
        mViewGroup.doForeach(new BaseViewGroup.IComponentCallback() {
            @Override
            public void onComponent(BaseComponent baseComponent) {
                baseComponent.initComponent(context);
                baseComponent.setReceiverEventListener(mIReceiverEventListener);
                baseComponent.onStart();
                if (baseComponent.getCoverType() == 101) {
                    ViewGroup.LayoutParams layoutParams = baseComponent.getLayoutParams();
                    View view = baseComponent.getView();
                    if (view == null) {
                        // This return skips only this component's view; the loop goes on to the
                        // rest.
                        return;
                    }
                    if (layoutParams == null) {
                        addView(view);
                    } else {
                        addView(view, layoutParams);
                    }
                }
            }
        });
    }

    /**
     * 设置播放器监听
     */
    @Override
    public void setOnPreparedListener(IPlayer.OnPreparedListener preparedListener) {
        this.mOnPreparedListener = preparedListener;
    }

    protected void notifyPrepared(int mode) {
        if (this.mOnPreparedListener != null)
            this.mOnPreparedListener.onPrepare(this, mode);

    }

    @UiThread
    protected void notifyCompletion(final IPlayer player) {
        //在线程池中回调完成事件
        ThreadPool.DefaultThreadPool.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                if (null != mOnCompletionListener) {
                    mOnCompletionListener.onCompletion(player);
                }
            }
        });
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        this.mOnCompletionListener = listener;
    }

    /**
     * 设置事件回调，并同步给已添加的组件
     */
    public void setViewEventHandler(IReceiverEventListener eventHandler) {
        this.mIReceiverEventListener = eventHandler;
        // Components added later get the handler from commitComponent, which reads the same field.
        mViewGroup.doForeach(new BaseViewGroup.IComponentCallback() {
            @Override
            public void onComponent(BaseComponent baseComponent) {
                baseComponent.setReceiverEventListener(mIReceiverEventListener);
            }
        });
    }

    /**
     * 取消监听
     */
    public void unViewEventHandler() {
        // Only the field is cleared. Components that already hold the handler keep it until
        // setViewEventHandler or commitComponent runs again.
        this.mIReceiverEventListener = null;
    }

    protected boolean isPlayerNull() {
        return player == null;
    }

    @Override
    public void setDisplay(Object display) {
        this.player.setDisplay(display);
    }

    @Override
    public void setVolume(float volume) {
        // Stored even without a player, so the next start applies it.
        startVolume = volume;
        if (isPlayerNull()) {
            return;
        }
        this.volume = volume;
        this.player.setVolume(volume);
    }

    @Override
    public boolean isMute() {

        // Reflects only volume that has been applied. A value still waiting in startVolume does
        // not count until start.
        return volume == 0;
    }

    @Override
    public void setSpeed(int speed) {
        player.setSpeed(speed);
    }

    @Override
    public int getSpeed() {

        return player.getSpeed();
    }

    @Override
    public void registerOnPlayerEventListener(final OnPlayerEventListener listener) {
        // Holds a single outside listener; registering again replaces the previous one.
        this.mDispatchPlayerEventListener = listener;
        this.player.registerOnPlayerEventListener(playerEventHandler);
    }

    @Override
    public void unRegisterOnPlayerEventListener(OnPlayerEventListener listener) {
        // The argument is ignored; the one stored listener is cleared regardless.
        this.player.unRegisterOnPlayerEventListener(playerEventHandler);
        this.mDispatchPlayerEventListener = null;
    }

    @Override
    public void registerOnErrorEventListener(OnErrorEventListener listener) {
        this.errorEventListener = listener;
        this.player.registerOnErrorEventListener(errorEventHandler);
    }

    @Override
    public void unRegisterOnErrorEventListener(OnErrorEventListener listener) {
        this.player.unRegisterOnErrorEventListener(errorEventHandler);
        this.errorEventListener = null;
    }

    @Override
    public boolean isPlaying() {
        if (isPlayerNull()) {
            return false;
        }

        return player.isPlaying();
    }

    @Override
    public int getVideoWidth() {
        return this.player.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return this.player.getVideoHeight();
    }

    @Override
    public int getState() {

        return player.getState();
    }


    @Override
    public void prepare(Context context) {
        Log.d(TAG, "prepare: ");
        // A null context does nothing. Otherwise only the application context is kept and passed
        // on.
        if (context != null) {
            this.applicationContext = context.getApplicationContext();
            player.prepare(applicationContext);
        }
    }

    @Override
    public void start() {
        if (isPlayerNull()) {
            return;
        }
        // The GL view resumes before the player starts.
        onResume();
        player.start();
        // Applies a volume set before start, or through resume's setVolume call, exactly once.
        if (startVolume >= 0) {
            this.volume = startVolume;
            player.setVolume(startVolume);
            //待设置的音量只在start时应用一次
            startVolume = -1;
        }
    }

    @Override
    public void pause() {
        if (isPlayerNull()) return;
        // In state 4, pause returns without pausing the view, the group or the player.
        if (getState() == 4) {
            return;
        }
        Log.d(TAG, "pause: " + getState());
        onPause();
        mViewGroup.onPause();
        player.pause();
    }

    @Override
    public void resume() {
        Log.d(TAG, "resume: " + this);
        if (isPlayerNull()) return;
        // State 5 is treated as start never having been called, and resuming then throws.
        if (getState() == 5) {
            throw new IllegalStateException(" The start function has not been called yet. ");
        }
        // States 3 and 1, which the log names started and prepare, make resume do nothing.
        if (getState() == 3 || getState() == 1) {
            Log.i(TAG, "resume: getState() == (STATE_STARTED | STATE_PREPARE) ");
            return;
        }
        onResume();
        // Besides reapplying the volume, this sets startVolume, so the next start applies the same
        // volume again.
        setVolume(volume);
        mViewGroup.onResume();
        player.resume();
    }

    @Override
    public void stop() {
        // The state is read only when a player exists, because getState dereferences it.
        Ilog.d(TAG, "stop()#: " + (isPlayerNull() ? "" : getState()));
        if (isPlayerNull()) return;
        onPause();
        mViewGroup.onStop();
        player.stop();
    }

    @Override
    public void reset() {
        if (isPlayerNull()) return;
        // Queued work is cleared before the player resets.
        clearQueue();
        player.reset();
    }

    @Override
    public void destroy() {
        Ilog.d(TAG, "destroy: " + this);

        // Runs release, stop, reset, group destroy and then player destroy in that order. stop and
        // reset already return early when there is no player.
        release();
        stop();
        reset();
        mViewGroup.onDestroy();
        if (!isPlayerNull()) {
            player.destroy();
        }
        // Listener references are dropped. The player field itself is left as it is.
        applicationContext = null;
        errorEventListener = null;
        mDispatchPlayerEventListener = null;
    }

    @Override
    public boolean isRecording() {

        return player.isRecording();
    }

    @Override
    public int getCurrentPosition() {

        return player.getCurrentPosition();
    }

    @Override
    public int getDuration() {

        return player.getDuration();
    }

    @Override
    public void seekTo(int msec) {
        player.seekTo(msec);
    }


    protected void bindDisplay() {
        setDisplay(getDisplayView());
    }

    /**
     * 播放器事件处理
     */
    protected void handlePlayerEvent(int eventCode, Bundle bundle) {
    }

    /**
     * 播放器解析库错误处理
     */
    protected void handleErrorEvent(int eventCode, Bundle bundle) {
    }

    /**
     * 向外部分发错误事件
     */
    @UiThread
    protected void postErrorEvent(final int eventCode, final Bundle bundle) {
        // Delivery is moved to the main thread. errorEventListener is read when the task runs, so
        // unregistering before then suppresses the call.
        ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (null != errorEventListener) {
                    errorEventListener.onErrorEvent(eventCode, bundle);
                }
                // The component group gets the error even when no outside listener is registered.
                mViewGroup.dispatchErrorEvent(eventCode, bundle);
            }
        });
    }

    @Override
    public void setRecordTimeListener(IRecordTimeListener listener) {
        this.player.setRecordTimeListener(listener);
    }

    @Override
    public void stopRecord(IRecordListener listener) {
        this.player.stopRecord(listener);
    }

    @Override
    public void startRecord(String recordFilePath) {
        this.player.startRecord(recordFilePath);
    }

    @Override
    public void screenshot(ISnapCallback callback) {
        this.player.screenshot(callback);
    }

    @Override
    public void setModeListener(IPlayerModeListener listener) {
        this.player.setModeListener(listener);
    }

    @Override
    public Set<Integer> getMode() {
        return this.player.getMode();
    }


    @Override
    public AVInfo getAVInfo() {
        return player.getAVInfo();
    }

    @Override
    public abstract void drawFirstBitmap(Bitmap bitmap);

    /**
     * 更新osd水印到图片坐标
     */
    public void updateOSDWaterXY(final float x, final float y, final float r) {
        // Saved before the texture-view check so that initial can apply the values once the view
        // exists.
        osdX = x;
        osdY = y;
        osdR = r;

        Ilog.d(TAG, " " + " updateOSDWaterXY osdX " + x + " osdY " + " " + y + getPhotoGLTextureView());
        if (getPhotoGLTextureView() == null) {
            return;
        }
        // The update is queued on the texture view rather than applied directly to the filter.
        getPhotoGLTextureView().queue(new Runnable() {
            @Override
            public void run() {
                GlFilter glFilter = getPhotoGLTextureView().getGlRender().getGlFilter();
                // Filters other than PlaneViewOSDFilter ignore the update, though the values stay
                // saved.
                if (!(glFilter instanceof PlaneViewOSDFilter)) {
                    return;
                }
                ((PlaneViewOSDFilter) glFilter).updateOSDXY(x, y, r);
            }
        });

    }

    public void updateOSDWaterXY(final float x, final float y) {
        // Uses 1.1 as the default third value.
        updateOSDWaterXY(x, y, 1.1f);
    }

}
