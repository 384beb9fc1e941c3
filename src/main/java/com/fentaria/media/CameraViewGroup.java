/*
 * Adds camera data sharing to the video component group: attach also keeps the player as an
 * ICameraPlayer when it is one, and camera components get this group as their source of camera
 * data before the base class wires them like any other component.
 */
package com.fentaria.media;

import com.veldevan.media.player.ICameraPlayer;
import com.veldevan.media.player.IPlayer;
import com.veldevan.media.player.component.BaseComponent;
import com.veldevan.media.player.component.CameraViewComponent;
import com.veldevan.media.player.component.handle.IShareCameraData;

/**
 * The components of a camera view; camera components read the camera player from it.
 */
public class CameraViewGroup extends VideoViewGroup implements IShareCameraData {

    private ICameraPlayer cameraPlayer;

    @Override
    public void attach(IPlayer player) {
        super.attach(player);
        if (player instanceof ICameraPlayer) {
            // Set only for a camera player; it stays null until such a player is attached.
            cameraPlayer = (ICameraPlayer) player;
        }
    }

    @Override
    public void addComponent(String nativeId, BaseComponent component) {
        // Camera wiring comes first; super then sets the data sender and, for video components,
        // the video data source.
        if (component instanceof CameraViewComponent) {
            ((CameraViewComponent) component).setShareData(this);
        }
        super.addComponent(nativeId, component);
    }

    @Override
    public ICameraPlayer getCameraPlayer() {
        return cameraPlayer;
    }

    @Override
    public IPlayer getSharePlayer() {
        return player;
    }
}
