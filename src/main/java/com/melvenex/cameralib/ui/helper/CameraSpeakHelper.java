/*
 * Push-to-talk control over the camera player. startSpeak arms a message 300 ms ahead that starts
 * speaking and shows the speak toast, then polls volume every 100 ms, mapping it to one of eight
 * icon levels. stopSpeak cancels all pending messages, dismisses both speak toasts, shows the
 * long-press hint for a very short press and stops speaking. A static handler reaches the helper
 * only through a weak reference.
 */
package com.melvenex.cameralib.ui.helper;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.veldevan.media.player.ICameraPlayer;
import com.melvenex.cameralib.R;
import com.melvenex.cameralib.view.ToastView;

import java.lang.ref.WeakReference;

public class CameraSpeakHelper implements ICameraSpeakHelper {

    private static final int TIME = 100;
    private static final int MSG_TOUCH_DOWN = 1;
    private static final int MSG_VOLUME = 2011;
    private final NotLeakHandler mHandler = new NotLeakHandler(this);
    private ICameraToastHelper<ToastView> mCameraToastHelper;
    private ICameraPlayer mCameraController;
    private Activity mContext;
    private long mStartTime;

    public CameraSpeakHelper(Activity context, final ICameraToastHelper<ToastView> cameraToastHelper, ICameraPlayer cameraController) {
        mContext = context;
        mCameraToastHelper = cameraToastHelper;
        mCameraController = cameraController;

    }

    @Override
    public void initView(View rootView) {
    }

    /**
     * Returns -1 when there is no controller or it is not speaking; the handler reads -1 as the
     * signal to stop polling.
     */
    public int getSpeakVolume() {
        if (mCameraController != null && mCameraController.isSpeaking()) {
            return mCameraController.getSpeakVolume();
        } else return -1;
    }

    @Override
    public void startSpeak() {
        // A second press while already speaking is ignored; when playback is not running a failure
        // toast is shown and nothing is scheduled.
        if (mCameraController.isSpeaking()) {
            return;
        }
        if (!mCameraController.isPlaying()) {
            ToastView toastView = mCameraToastHelper.createToast(ICameraToastHelper.ToastType.DEFAULT, null);
            toastView.setMessage(R.string.camera_speak_failed_paused);
            return;
        }
        // The press time feeds stopSpeak's short-press check.
        mStartTime = System.currentTimeMillis();
        // Clearing any earlier pending start keeps repeated presses from stacking; each restarts
        // the 300 ms wait.
        mHandler.removeMessages(MSG_TOUCH_DOWN);
        mHandler.sendEmptyMessageDelayed(MSG_TOUCH_DOWN, 300);
    }

    @Override
    public void stopSpeak() {
        mHandler.removeCallbacksAndMessages(null);
        mCameraToastHelper.dismissToast(ICameraToastHelper.ToastType.SPEAK);
        mCameraToastHelper.dismissToast(ICameraToastHelper.ToastType.SPEAK_HINT);
        // A release within 100 ms of the press shows the hint. A release between 100 and 300 ms
        // shows no hint, and speaking never starts because the pending start was removed above.
        if (System.currentTimeMillis() - mStartTime < 100) {
            mCameraToastHelper.createToast(ICameraToastHelper.ToastType.SPEAK_HINT, null);
        }
        // Only calls stopSpeak on the controller when it reports speaking.
        if (mCameraController.isSpeaking()) {
            mCameraController.stopSpeak();
        }
    }

    /**
     * Maps volume to icon levels 0 to 7, with bands narrowing above 20: for example 5 gives 0, 25
     * gives 2, 28 gives 3 and 40 gives 7.
     */
    private int getVolIcon(int vol) {
        int icon;
        if (vol < 10) {
            icon = 0;
        } else if (vol < 20) {
            icon = 1;
        } else if (vol < 27) {
            icon = 2;
        } else if (vol < 29) {
            icon = 3;
        } else if (vol < 31) {
            icon = 4;
        } else if (vol < 33) {
            icon = 5;
        } else if (vol < 35) {
            icon = 6;
        } else {
            icon = 7;
        }
        return icon;
    }

    @Override
    public void onDestroy() {
    }

    /**
     * Static with a weak reference so queued messages do not keep the helper alive. mLastStatus
     * remembers the last icon level shown.
     */
    private static class NotLeakHandler extends Handler {

        private WeakReference<CameraSpeakHelper> mWeakReference;
        private int mLastStatus = 0;

        private int[] VOLUME_SIGNAL_IMAGE = new int[]{
                R.drawable.state_voice_00, R.drawable.state_voice_01,
                R.drawable.state_voice_02, R.drawable.state_voice_03,
                R.drawable.state_voice_04, R.drawable.state_voice_05,
                R.drawable.state_voice_06, R.drawable.state_voice_07};

        public NotLeakHandler(CameraSpeakHelper helper) {
            mWeakReference = new WeakReference<>(helper);
        }

        @Override
        public void handleMessage(Message msg) {

            // The helper has been collected, so the message is dropped.
            final CameraSpeakHelper speakHelper = mWeakReference.get();
            if (speakHelper == null) {
                return;
            }

            switch (msg.what) {

                case MSG_TOUCH_DOWN://长按说话状态
                    // Enqueued before speaking starts, so the first volume poll runs after this
                    // message finishes.
                    sendEmptyMessage(MSG_VOLUME);

                    speakHelper.mCameraController.startSpeak();

                    speakHelper.mCameraToastHelper.createToast(ICameraToastHelper.ToastType.SPEAK, null);
                    break;
                case MSG_VOLUME:
                    int vol = speakHelper.getSpeakVolume();
                    // Not speaking any more, so polling stops without rescheduling.
                    if (vol == -1) {
                        return;
                    }
                    final int data = speakHelper.getVolIcon(vol);
                    int time = 0;
                    // Icons are stepped only when the level rises: from 2 to 5 it shows levels 2,
                    // 3, 4 and 5 at 0, 50, 100 and 150 ms. A drop only records the new level.
                    // These runnables are posted to this handler, so stopSpeak's
                    // removeCallbacksAndMessages cancels any still pending.
                    if (mLastStatus != data) {//说话音量发生变化
                        for (int i = mLastStatus; i <= data && mLastStatus < data; i++) {
                            final int finalIndex = i;
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    ToastView toastString = speakHelper.mCameraToastHelper.createToast(ICameraToastHelper.ToastType.SPEAK_HINT, null);
                                    toastString.setIconRes(VOLUME_SIGNAL_IMAGE[finalIndex]);
                                }
                            }, time);
                            time += 50;
                        }
                        mLastStatus = data;
                    }
                    // Polls again in 100 ms while speaking continues.
                    sendEmptyMessageDelayed(MSG_VOLUME, 100);
                    break;
            }
        }
    }

}
