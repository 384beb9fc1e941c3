/*
 * Player video view that ties BaseVideoView to an IPlayer and a PlayerViewGroup. setPlayProxy
 * installs the player, registers the view's event and error listeners on it and attaches this view
 * to mViewGroup. Completion events reach the view only when the installed player is an
 * IMIBsePlayer.
 */
package com.veldevan.media.player.videoview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.veldevan.media.player.IMIBsePlayer;
import com.veldevan.media.player.IPlayer;
import com.veldevan.media.player.listener.OnCompletionListener;
import com.fentaria.loglib.Ilog;
import com.fentaria.media.PlayerViewGroup;

public class BasePlayerVideoView extends BaseVideoView<IPlayer, PlayerViewGroup> {
    public static final String TAG = "BasePlayerVideoView";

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
    public PlayerViewGroup getViewGroup() {
        return new PlayerViewGroup();
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener onCompletionListener) {
        // The superclass stores the listener first. When mPlayer is not an IMIBsePlayer, including
        // when no player is set yet, only an error is logged and the player is not wired.
        super.setOnCompletionListener(onCompletionListener);
        if (!(mPlayer instanceof IMIBsePlayer)) {
            Ilog.e(TAG, "mPlayer must be ext by IMIBsePlayer ");
            return;
        }
        IMIBsePlayer iimiPlayer = (IMIBsePlayer) mPlayer;

        // Routes the player's completion through notifyOnCompletion. This method must therefore
        // run after setPlayProxy, or the wiring above is skipped.
        iimiPlayer.setOnCompletionListener(this::notifyOnCompletion);
    }

    public void setPlayProxy(IPlayer playProxy) {
        mPlayer = playProxy;
        mPlayer.registerOnPlayerEventListener(onPlayerEventListener);
        mPlayer.registerOnErrorEventListener(onErrorEventListener);
        mViewGroup.attach(this);
    }

    /**
     * Left empty, so this view draws no first frame ahead of playback.
     */
    @Override
    public void drawFirstBitmap(Bitmap bitmap) {

    }

}
