/*
 * Passes the finished player back, so one listener can serve several players.
 */
package com.veldevan.media.player.listener;

import com.veldevan.media.player.IPlayer;

/**
 * Called with the player instance that finished playing.
 */
public interface OnCompletionListener {
    void onCompletion(IPlayer player);
}
