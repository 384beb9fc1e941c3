/*
 * Adapts a plain IPlayer to the BaseVideoView machinery, following the camera variant but without
 * the camera features. setPlayProxy stores the player, routes its events and errors into the
 * inherited handlers and gives this view to a VideoViewGroup. Drawing a first frame does nothing
 * here, and the completion and player-event overrides defer entirely to the base class.
 */
package com.melvenex.cameralib.player.videoview;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melvenex.cameralib.player.IPlayer;
import com.melvenex.cameralib.player.listener.OnCompletionListener;
import com.melvenex.cameralib.player.viewgroup.VideoViewGroup;

public abstract class BasePlayerVideoView extends BaseVideoView<IPlayer, VideoViewGroup> implements IPlayer {

    public static final String TAG = "CameraVideoView";

    public BasePlayerVideoView(@NonNull Context context) {
        super(context);
    }

    public BasePlayerVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BasePlayerVideoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public VideoViewGroup getViewGroup() {
        // A new VideoViewGroup is created on each call.
        return new VideoViewGroup();
    }

    public void setPlayProxy(IPlayer player) {
        // Must be set before anything relies on player, since the base handlers and the view group
        // are wired here.
        this.player = player;
        this.player.registerOnPlayerEventListener(this.playerEventHandler);
        this.player.registerOnErrorEventListener(this.errorEventHandler);
        // The group receives this view, so its player calls go through this class.
        this.mViewGroup.setPlayer(this);
    }

    /**
     * Ignores the bitmap; the camera view draws a first frame, but this one does not.
     */
    @Override
    public void drawFirstBitmap(Bitmap bitmap) {

    }

    /**
     * 播放完成监听
     */
    @Override
    public void setOnCompletionListener(OnCompletionListener onCompletionListener) {
        // Forwards unchanged to the base class implementation.
        super.setOnCompletionListener(onCompletionListener);
    }

    @Override
    protected void handlePlayerEvent(int code, Bundle data) {
        super.handlePlayerEvent(code, data);
    }
}
