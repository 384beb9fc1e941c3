package com.veldevan.media.player.component.handle;

import com.veldevan.media.player.ICameraPlayer;
import com.veldevan.media.player.IPlayer;

/**
 * What a camera component reads from its group: the camera player it works on.
 */
public interface IShareCameraData extends IShareVideoData {

    ICameraPlayer getCameraPlayer();

    IPlayer getSharePlayer();
}
