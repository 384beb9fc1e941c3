/*
 * Shows a running call-duration text while the player reports that it is speaking, and hides it
 * otherwise. onStart installs a mode listener on the player, and each mode change checks
 * isSpeaking. It then either reveals the text view and starts a DiyTimer whose results are written
 * into it, or hides the view and cancels the timer. The timer field is the shared state: null
 * means no timer exists, so start, resume and stop all test it first.
 */
package com.melvenex.cameralib.player.component.function;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.veldevan.comm.util.DiyTimer;
import com.veldevan.media.player.component.CameraViewComponent;
import com.melvenex.cameralib.player.listener.IPlayerModeListener;

import java.util.Set;

public class CallPhotoComponent extends CameraViewComponent {

    private TextView mCallTime;
    private DiyTimer mDiyTimer;

    public CallPhotoComponent(TextView callTime) {
        mCallTime = callTime;
    }

    private void resumeRecordTimer() {
        if (mDiyTimer != null) {
            mDiyTimer.onResume();
        }
    }

    /**
     * The timer is created only while the field is null, so repeated mode changes during speaking
     * never start a second timer writing into the same view.
     */
    private void startRecordTimer() {
        if (mDiyTimer == null) {
            mDiyTimer = new DiyTimer();
            mDiyTimer.running(new DiyTimer.ITimerListener() {
                @Override
                public void onResult(String time) {
                    mCallTime.setText(time);
                }
            }, 1001);
        }
    }

    private void stopRecordTimer() {
        if (mDiyTimer != null) {
            mDiyTimer.cancel();
            // Clearing the field lets the next speaking state build a fresh timer through
            // startRecordTimer.
            mDiyTimer = null;
        }
    }

    @Override
    public String getName() {
        return "call_cover";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopRecordTimer();
    }

    @Override
    public void onReceiverData(int code, Bundle extra) {

    }

    @Override
    public void onResume() {
        super.onResume();
        resumeRecordTimer();
    }

    @Override
    public void onStart() {
        super.onStart();
        mICameraPlayer.setModeListener(new IPlayerModeListener() {
            @Override
            public void onModeChange(Set<Integer> allState) {
                if (mICameraPlayer.isSpeaking()) {
                    mCallTime.setVisibility(View.VISIBLE);
                    startRecordTimer();
                } else {
                    mCallTime.setVisibility(View.GONE);
                    stopRecordTimer();

                }
            }
        });


    }


}
