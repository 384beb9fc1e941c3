/*
 * Exposes the player instance that components share, typed as IPlayer.
 */
package com.melvenex.cameralib.player.component.handle;

import com.melvenex.cameralib.player.IPlayer;

public interface IShareVideoData {
    IPlayer getShareData();
}
