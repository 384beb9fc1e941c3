/*
 * Routes start and stop recording through a private Recorder adapter, so both player types share
 * one path. doStartVideoRecord ignores the call while a recording runs, remembers the path, asks
 * the player to start, then shows the elapsed-time toast and reports start success. A
 * RuntimeException from the player becomes a start-failed report instead. doStopVideoRecord
 * dismisses the toast first, then asks the player to stop and posts the player's answer onto the
 * main thread, where it uses the remembered path when the player gives none. onDestroy drops
 * pending posts and the helper, toast and listener, so later answers reach no one.
 */
package com.melvenex.cameralib.ui.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.veldevan.mp4.IRecordListener;
import com.melvenex.cameralib.view.ToastView;

/**
 * Local video recording of a live / playback player. Start asks the player to record into the
 * given path and shows a RECORD_TIME toast that counts the elapsed time; stop asks the player to finish the file. Results go to the record status listener:
 * start success / failure right away, stop success with the finished path, or stop failure with
 * the code the player gave (IRecordStatusListener.RECORD_STOP_FAILED_* ) .
 *
 * The player is either cameralib's IPlayer (SnapRecordComponent) or media's IPlayer
 * (ALSnapRecordComponent); both have the same record calls.
 */
public class CameraRecordHelperV2 implements ICameraRecordPhotoHelper {

    private static final String TAG = "CameraRecordHelperV2";

    /** The record calls the two player interfaces share. */
    private interface Recorder {
        boolean isRecording();

        void startRecord(String path);

        void stopRecord(IRecordListener listener);
    }

    private final Context mContext;
    private ICameraToastHelper<ToastView> mCameraToastHelper;
    /**
     * Chosen once in the constructor and used for every record call, so the rest of the class does
     * not depend on which player type was passed.
     */
    private final Recorder mRecorder;
    /**
     * Bound to the main looper so stop results, which the player may deliver on another thread,
     * reach the listener on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private com.melvenex.cameralib.player.listener.IRecordStatusListener mCameraListener;
    private ToastView mRecordToast;
    /**
     * Path of the last start request; it becomes the stop result when the player's success
     * callback hands back null.
     */
    private String mRecordPath;

    public CameraRecordHelperV2(Context context, ICameraToastHelper<ToastView> toastHelper,
                                final com.melvenex.cameralib.player.IPlayer player) {
        mContext = context;
        mCameraToastHelper = toastHelper;
        // Only isRecording checks the player for null, and it reports false for a null player;
        // start and stop go straight to the player.
        mRecorder = new Recorder() {
            @Override
            public boolean isRecording() {
                return player != null && player.isRecording();
            }

            @Override
            public void startRecord(String path) {
                player.startRecord(path);
            }

            @Override
            public void stopRecord(IRecordListener listener) {
                player.stopRecord(listener);
            }
        };
    }

    /**
     * Same adapter as the other constructor, over the other player interface, which exposes the
     * same record calls.
     */
    public CameraRecordHelperV2(Context context, ICameraToastHelper<ToastView> toastHelper,
                                final com.veldevan.media.player.IPlayer player) {
        mContext = context;
        mCameraToastHelper = toastHelper;
        mRecorder = new Recorder() {
            @Override
            public boolean isRecording() {
                return player != null && player.isRecording();
            }

            @Override
            public void startRecord(String path) {
                player.startRecord(path);
            }

            @Override
            public void stopRecord(IRecordListener listener) {
                player.stopRecord(listener);
            }
        };
    }

    @Override
    public void setIRecordStatusListener(com.melvenex.cameralib.player.listener.IRecordStatusListener listener) {
        mCameraListener = listener;
    }

    @Override
    public boolean isRecording() {
        return mRecorder.isRecording();
    }

    @Override
    public void doStartVideoRecord(String path) {
        // A second start while recording is ignored and gives the listener no report at all.
        if (mRecorder.isRecording()) {
            return;
        }
        // Stored before the start so a later stop can still report this path.
        mRecordPath = path;
        try {
            mRecorder.startRecord(path);
        } catch (RuntimeException e) {
            Log.e(TAG, "startRecord failed", e);
            notifyStartFailed(com.melvenex.cameralib.player.listener.IRecordStatusListener.RECORD_START_FAILED);
            return;
        }
        // The toast appears only after the player accepted the start, so a failed start leaves no
        // running timer.
        showRecordToast();
        if (mCameraListener != null) {
            mCameraListener.onStartSuccess(path);
        }
    }

    @Override
    public void doStopVideoRecord(Bitmap bitmap) {
        // Stopping when nothing is recording does nothing and calls neither onStopSuccess nor
        // onStopFailed.
        if (!mRecorder.isRecording()) {
            return;
        }
        // Dismissed before the stop request, so the timer disappears even when the player answers
        // late or fails.
        dismissRecordToast();
        mRecorder.stopRecord(new IRecordListener() {
            @Override
            public void onSuccess(final String path) {
                // Posted to the main handler. Posts still pending at onDestroy are dropped, and
                // any that run afterwards find mCameraListener null.
                mHandler.post(() -> {
                    // A non-null path from the player always wins. If the player reports null
                    // after a start into a given path, the listener gets that stored path.
                    String result = path == null ? mRecordPath : path;
                    if (mCameraListener != null) {
                        mCameraListener.onStopSuccess(result);
                    }
                });
            }

            @Override
            public void onFailed(final int code, String msg) {
                // The message is only logged; the listener receives just the code.
                Log.w(TAG, "stopRecord failed: " + code + " " + msg);
                mHandler.post(() -> {
                    if (mCameraListener != null) {
                        mCameraListener.onStopFailed(code);
                    }
                });
            }
        });
    }

    private void notifyStartFailed(int code) {
        if (mCameraListener != null) {
            mCameraListener.onStartFailed(code);
        }
    }

    private void showRecordToast() {
        // Without a toast helper, including after onDestroy, recording still runs but no timer is
        // shown.
        if (mCameraToastHelper == null) {
            return;
        }
        // Created with no tap action. A null result from the helper leaves mRecordToast null, and
        // the setup below is skipped.
        mRecordToast = mCameraToastHelper.createToast(ICameraToastHelper.ToastType.RECORD_TIME, null);
        if (mRecordToast != null) {
            // The toast counts the elapsed time itself from reset().
            mRecordToast.reset();
            mRecordToast.setMessage("");
            mRecordToast.setShowTime(true);
        }
    }

    private void dismissRecordToast() {
        if (mCameraToastHelper != null) {
            mCameraToastHelper.dismissToast(ICameraToastHelper.ToastType.RECORD_TIME);
        }
        // Cleared even when the helper is gone, so no toast reference outlives the recording.
        mRecordToast = null;
    }

    @Override
    public void init(View rootView) {
    }

    @Override
    public void onDestroy() {
        // Drops every queued stop result, so posts made before this call never reach a listener.
        mHandler.removeCallbacksAndMessages(null);
        mCameraToastHelper = null;
        mRecordToast = null;
        mCameraListener = null;
    }
}
