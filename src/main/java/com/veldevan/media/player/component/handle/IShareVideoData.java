package com.veldevan.media.player.component.handle;

import com.veldevan.media.player.IPlayer;

/**
 * Exposes the player instance that other components share.
 */
public interface IShareVideoData {
    IPlayer getShareData();
}
