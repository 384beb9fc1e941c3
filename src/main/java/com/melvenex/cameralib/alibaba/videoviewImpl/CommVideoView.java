/*
 * A generic player view that passes its data source, start calls and listener registrations to the
 * inherited player. When no player is set, data source and start calls are skipped. Completion
 * events are routed back through the view's notifyCompletion, not given straight to the player.
 * The prepared listener is registered on both the view and the player.
 */
package com.melvenex.cameralib.alibaba.videoviewImpl;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melvenex.cameralib.player.IMIBsePlayer;
import com.melvenex.cameralib.player.IPlayer;
import com.melvenex.cameralib.player.listener.OnCompletionListener;
import com.melvenex.cameralib.player.videoview.BasePlayerVideoView;

public class CommVideoView extends BasePlayerVideoView {
    public static final String BUNDLE_KEY_DEVICE_INFO = "bundle_key_device_info";

    public CommVideoView(@NonNull Context context) {
        super(context);
    }

    public CommVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CommVideoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * 准备播放器
     */
    @Override
    public void prepare(Context context) {
        super.prepare(context);
    }


    @Override
    public void setOnCompletionListener(OnCompletionListener onCompletionListener) {
        super.setOnCompletionListener(onCompletionListener);
        ((IMIBsePlayer)player).setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion(IPlayer iPlayer) {
                notifyCompletion(iPlayer);
            }
        });
    }

    @Override
    public void setOnPreparedListener(IPlayer.OnPreparedListener onPreparedListener) {
        super.setOnPreparedListener(onPreparedListener);
        player.setOnPreparedListener(onPreparedListener);
    }

    @Override
    public void setDataSource(Bundle bundle) {
        // With no player, the exception is created and caught only to print a stack trace, and the
        // call then returns without effect.
        if (isPlayerNull()) {
            try {
                throw new IllegalAccessException(" Player not be set");
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            return;
        }
        player.setDataSource(bundle);
    }

    @Override
    public void start() {
        if (isPlayerNull()) {
            return;
        }
        // onResume runs just before player.start, and both are skipped when no player is set.
        onResume();
        player.start();
    }

}
