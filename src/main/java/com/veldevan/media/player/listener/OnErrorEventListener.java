/*
 * Has a single abstract method, so a lambda can implement it.
 */
package com.veldevan.media.player.listener;

import android.os.Bundle;

/**
 * Told of every error a player hits, with its code and details.
 */
public interface OnErrorEventListener {

    void onErrorEvent(int errorCode, Bundle bundle);
}
