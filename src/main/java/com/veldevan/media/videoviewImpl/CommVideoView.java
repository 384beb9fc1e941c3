/*
 * Player-backed video view whose pause, resume and setDataSource first check unAvailable() and do
 * nothing with the player when it reports true. pause and resume run the base-class step before
 * forwarding to mPlayer.
 */
package com.veldevan.media.videoviewImpl;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.veldevan.media.player.videoview.BasePlayerVideoView;

public class CommVideoView extends BasePlayerVideoView {
    public CommVideoView(@NonNull Context context) {
        super(context);
    }

    public CommVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CommVideoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void pause() {
        if (unAvailable()){
            return;
        }

        // The base class step runs first, then the call is passed on to mPlayer itself.
        super.pause();
        //基于那个player
        mPlayer.pause();
    }

    @Override
    public void resume() {
        if (unAvailable()){
            return;
        }
        super.resume();
        mPlayer.resume();
    }



    @Override
    public void setDataSource(Bundle bundle) {
        // When unavailable, the exception is thrown and caught within this method, so it only
        // prints a stack trace and the bundle is not passed to any player.
        if (unAvailable()){
            try {
                throw new IllegalAccessException(" Player not be set");
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }else{
            mPlayer.setDataSource(bundle);
        }
    }
}
