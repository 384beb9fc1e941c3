/*
 * Camera video view that ties BaseVideoView to an ICameraPlayer and a CameraViewGroup, and itself
 * implements ICameraPlayer by handing talk, timestamp, volume and voice-change calls to the
 * installed player. setCameraPlayProxy must run before any of those delegating methods, because
 * each one dereferences mPlayer without a check. That setter also registers the view's event and
 * error listeners on the player and attaches this view to mViewGroup.
 */
package com.veldevan.media.player.videoview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.veldevan.media.player.ICameraPlayer;
import com.fentaria.media.CameraViewGroup;

public class BaseCameraVideoView extends BaseVideoView<ICameraPlayer, CameraViewGroup> implements ICameraPlayer {
    public static final String TAG = "BaseCameraVideoView";
    public volatile long mPlaybackStartTime;

    public BaseCameraVideoView(@NonNull Context context) {
        super(context);
    }

    public BaseCameraVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseCameraVideoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public CameraViewGroup getViewGroup() {
        return new CameraViewGroup();
    }

    /**
     * Playback mode is recognized by 102 being among the values that getMode returns.
     */
    public boolean isPlayback() {
        return  getMode().contains(102);
    }

    @Override
    public void setPlayTime(int mode, int start, int end) {
        mPlaybackStartTime = mode;
        mPlayer.setPlayTime(mode, start, end);
    }

    /*
     *设置提前绘制视图
     */
    @Override
    public void drawFirstBitmap(Bitmap bitmap) {
        // Nothing is drawn when there is no photo texture view or when the bitmap is null.
        if (getPhotoGLTextureView() == null){
            return;
        }
        if (bitmap != null) {
            getPhotoGLTextureView().drawFirstBitmap(bitmap);
        }
    }

    public void setCameraPlayProxy(ICameraPlayer playProxy) {
        mPlayer = playProxy;
        // Installing another player registers these listeners on it as well, but nothing here
        // unregisters them from the previous player.
        mPlayer.registerOnPlayerEventListener(onPlayerEventListener);
        mPlayer.registerOnErrorEventListener(onErrorEventListener);
        mViewGroup.attach(this);
    }


    @Override
    public boolean isSpeaking() {
        return mPlayer.isSpeaking();
    }

    @Override
    public void startSpeak() {
        mPlayer.startSpeak();
    }

    @Override
    public void stopSpeak() {
        mPlayer.stopSpeak();
    }

    @Override
    public long getLastTimeStamp() {
        return mPlayer.getLastTimeStamp();
    }

    @Override
    public int getSpeakVolume() {
        return mPlayer.getSpeakVolume();
    }

    @Override
    public void setVoiceChangeType(int type) {
        mPlayer.setVoiceChangeType(type);

    }
}
