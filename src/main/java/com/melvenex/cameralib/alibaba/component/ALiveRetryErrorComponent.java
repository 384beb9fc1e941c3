/*
 * Registers a camera view cover under the name al_live_error_cover; it ignores error events.
 */
package com.melvenex.cameralib.alibaba.component;

import android.os.Bundle;

import com.veldevan.media.player.component.CameraViewComponent;

/**
 * 使用直播地址播放报错 提示
 */
public class ALiveRetryErrorComponent extends CameraViewComponent {
    public static final String AL_LIVE_ERROR_COVER = "al_live_error_cover";
    private String TAG = "ALiveRetryErrorComponent";

    @Override
    public String getName() {
        return AL_LIVE_ERROR_COVER;
    }

    @Override
    public void onErrorEvent(int eventCode, Bundle bundle) {
    }

    /**
     * States 5 and 0 call start(); every other state calls resume().
     */
    private void startPlayer() {
        if (mICameraPlayer.getState() == 5 || mICameraPlayer.getState() == 0) {
            mICameraPlayer.start();
        } else {
            mICameraPlayer.resume();
        }
    }
}
