/*
 * Contract the camera pages use to record video: set the status listener, start with a file path,
 * and stop later, checking isRecording in between. onDestroy ends the helper's use.
 */
package com.melvenex.cameralib.ui.helper;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Records the playing video to a local file and shows the running record time as a toast
 * (CameraRecordHelperV2). The record status goes to the listener SnapRecordComponent or
 * ALSnapRecordComponent sets.
 */
public interface ICameraRecordPhotoHelper {

    /** Starts recording into {@code path}. */
    void doStartVideoRecord(String path);

    /** Stops recording; {@code bitmap} is the last frame, shown with the finish toast. */
    void doStopVideoRecord(Bitmap bitmap);

    boolean isRecording();

    void setIRecordStatusListener(com.melvenex.cameralib.player.listener.IRecordStatusListener listener);

    /**
     * Hands over the page's root view; an implementation may ignore it.
     */
    void init(View rootView);

    void onDestroy();
}
