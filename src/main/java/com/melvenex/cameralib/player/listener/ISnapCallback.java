/*
 * Receives the Bitmap produced by a screenshot request.
 */
package com.melvenex.cameralib.player.listener;

import android.graphics.Bitmap;

public interface ISnapCallback {
    /**
     * 快照回调
     */
    void onSnap(Bitmap bitmap);
}
