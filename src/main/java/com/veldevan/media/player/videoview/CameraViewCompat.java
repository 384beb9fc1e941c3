/*
 * Hides the concrete view class: callers get a BaseCameraVideoView, and each call builds a new
 * CommCameraVideoView.
 */
package com.veldevan.media.player.videoview;

import android.content.Context;

import com.veldevan.media.videoviewImpl.CommCameraVideoView;

/**
 * Creates the camera video view the app uses for every device.
 */
public class CameraViewCompat {
    public static BaseCameraVideoView create(Context context) {
        return new CommCameraVideoView(context);
    }
}
