/*
 * Narrows the shared player to ICameraPlayer by overriding getShareData with a covariant return
 * type.
 */
package com.melvenex.cameralib.player.component.handle;

import com.melvenex.cameralib.player.ICameraPlayer;

public interface IShareCameraData extends IShareVideoData {
    ICameraPlayer getShareData();
}
