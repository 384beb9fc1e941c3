/*
 * Adapts an ICameraPlayer to the shared BaseVideoView machinery. setCameraPlayProxy stores the
 * player, routes its events and errors into the inherited handlers and hands this view to a
 * CameraViewGroup; after that, mode, recording, talk, playback-time and screenshot calls are
 * forwarded to the player. prepare keeps the application context and runs the base preparation. It
 * then queues a main-thread message that binds the display and afterwards posts notifyPrepared.
 * The player must be set before any forwarding method runs, because those methods call it without
 * a null check.
 */
package com.melvenex.cameralib.player.videoview;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.veldevan.mp4.IRecordListener;
import com.melvenex.cameralib.player.ICameraOption;
import com.melvenex.cameralib.player.ICameraPlayer;
import com.melvenex.cameralib.player.listener.IPlayerModeListener;
import com.melvenex.cameralib.player.listener.IRecordTimeListener;
import com.melvenex.cameralib.player.listener.ISnapCallback;
import com.melvenex.cameralib.player.viewgroup.CameraViewGroup;

import java.util.Set;

public abstract class BaseCameraVideoView extends BaseVideoView<ICameraPlayer, CameraViewGroup> implements ICameraOption, ICameraPlayer {

    public static final String TAG = "BaseCameraVideoView";
    public static final String BUNDLE_KEY_DEVICE_INFO = "bundle_key_device_info";


    public BaseCameraVideoView(@NonNull Context context) {
        super(context);
    }

    public BaseCameraVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseCameraVideoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Builds a fresh CameraViewGroup on every call.
     */
    @Override
    public CameraViewGroup getViewGroup() {
        return new CameraViewGroup();
    }

    /**
     * Reads the player's current mode set through getMode, so the player must be set first.
     */
    public boolean isPlayback() {
        // 102: 回放模式
        return getMode().contains(102);
    }

    @Override
    public void prepare(Context context) {
        // Keeps the application context rather than the caller's Context, and sets it before
        // super.prepare runs.
        this.applicationContext = context.getApplicationContext();
        super.prepare(context);
        // Runs last, so display binding is queued only after the base preparation has returned.
        doPerformanceStart();
    }


    /**
     * 设置播放器(内部)
     */
    public void setCameraPlayProxy(ICameraPlayer cameraPlayer) {
        // Every forwarding method below dereferences this field, so this setter must be called
        // before any of them.
        this.player = cameraPlayer;
        this.player.registerOnPlayerEventListener(this.playerEventHandler);
        this.player.registerOnErrorEventListener(this.errorEventHandler);
        // The group receives this view rather than the raw player, so its calls also pass through
        // this class.
        this.mViewGroup.setCameraPlayer(this);
    }


    /**
     * The message code mHandler reacts to by binding the display and then scheduling
     * notifyPrepared.
     */
    public static final int MSG_INIT_PLAYER = 0x65;

    /**
     * Bound to the main looper, so bindDisplay and notifyPrepared run on the UI thread even when
     * prepare is called from another thread.
     */
    public Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_INIT_PLAYER) {
                bindDisplay();
                // Posting, rather than calling directly, makes notifyPrepared run after messages
                // already queued on the main looper, with the fixed state 300.
                postUiTask(300);
            }
        }
    };

    /**
     * 统一处理准备前置地执行
     */
    private void doPerformanceStart() {
        mHandler.sendEmptyMessage(MSG_INIT_PLAYER);
    }

    @UiThread
    protected void postUiTask(final int state) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The qualified this is needed because a plain this here would refer to the
                // Runnable.
                BaseCameraVideoView.this.notifyPrepared(state);
            }
        });
    }

    @Override
    public Set<Integer> getMode() {
        return this.player.getMode();
    }

    @Override
    public void setModeListener(IPlayerModeListener modeListener) {
        this.player.setModeListener(modeListener);
    }

    @Override
    public void setRecordTimeListener(IRecordTimeListener requestRefresh) {
        this.player.setRecordTimeListener(requestRefresh);
    }

    @Override
    public void stopRecord(IRecordListener iRecordListener) {
        this.player.stopRecord(iRecordListener);
    }

    @Override
    public void startRecord(String outputFilePath) {
        this.player.startRecord(outputFilePath);
    }


    /**
     * 回放的url设置
     *
     * @param recordType 录像类型
     * @param startTime  开始时间
     * @param endTime    结束时间
     */
    @Override
    public void setPlayTime(int recordType, int startTime, int endTime) {
        playTime = recordType;
        this.player.setPlayTime(recordType, startTime, endTime);
    }

    /**
     * Written by setPlayTime; volatile makes that write visible to readers on other threads.
     */
    protected volatile long playTime;

    @Override
    public long getLastTimeStamp() {
        return this.player.getLastTimeStamp();
    }


    @Override
    public boolean isSpeaking() {
        return this.player.isSpeaking();
    }

    @Override
    public int getSpeakVolume() {
        return this.player.getSpeakVolume();
    }

    @Override
    public void startSpeak() {
        this.player.startSpeak();
    }

    @Override
    public void stopSpeak() {
        this.player.stopSpeak();
    }

    @Override
    public void setVoiceChangeType(int type) {
        this.player.setVoiceChangeType(type);
    }

    /**
     * 绘制第一帧画面
     */
    @Override
    public void drawFirstBitmap(Bitmap bitmap) {
        // Without a texture view there is nothing to draw on, so the call is dropped; a null
        // bitmap is also ignored.
        if (getPhotoGLTextureView() == null) {
            return;
        }
        if (bitmap != null) {
            getPhotoGLTextureView().drawFirstBitmap(bitmap);
        }
    }

    @Override
    public void screenshot(final ISnapCallback callback) {
        // The wrapper passes the player's bitmap straight to the caller's callback, so callback
        // must not be null when a snapshot arrives.
        this.player.screenshot(new ISnapCallback() {
            @Override
            public void onSnap(Bitmap bitmap) {
                callback.onSnap(bitmap);
            }
        });
    }
}
