/*
 * Notified with the player whose playback has finished.
 */
package com.melvenex.cameralib.player.listener;

import com.melvenex.cameralib.player.IPlayer;

public interface OnCompletionListener {
    void onCompletion(IPlayer player);
}
