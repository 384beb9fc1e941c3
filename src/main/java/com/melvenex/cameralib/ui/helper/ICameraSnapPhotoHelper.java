/*
 * Contract for saving player snapshots: the page calls init with its root view, doSnapPhoto for
 * each shot, and onDestroy when it closes.
 */
package com.melvenex.cameralib.ui.helper;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Saves a snapshot taken from the player (CameraSnapHelperV2: to the device's album folder and
 * the media store, then a thumbnail toast).
 */
public interface ICameraSnapPhotoHelper {

    /** Saves {@code bitmap} in the background; -1 for a null bitmap, 0 once the save is queued. */
    int doSnapPhoto(Bitmap bitmap);

    void init(View rootView);

    void onDestroy();
}
