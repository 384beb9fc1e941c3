package com.melvenex.cameralib.player.listener;

import android.os.Bundle;

/**
 * Same as com.veldevan.media.player.listener.OnErrorEventListener, for the cameralib player copy.
 * Told of every error a player hits, with its code and details.
 */
public interface OnErrorEventListener {

    void onErrorEvent(int errorCode, Bundle bundle);
}
