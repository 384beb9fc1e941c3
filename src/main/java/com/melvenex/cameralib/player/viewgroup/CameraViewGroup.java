/*
 * Lets camera components reach the camera player through this group, on top of the base group's
 * event and lifecycle forwarding.
 */
package com.melvenex.cameralib.player.viewgroup;

import com.melvenex.cameralib.player.ICameraPlayer;
import com.melvenex.cameralib.player.component.CameraViewComponent;
import com.melvenex.cameralib.player.component.handle.IShareCameraData;

public class CameraViewGroup extends BaseViewGroup<CameraViewComponent> implements IShareCameraData {
    private ICameraPlayer mCameraPlayer;

    @Override
    public void addViewCover(String name, CameraViewComponent viewCover) {
        // Components keep this group rather than the player itself, so components added earlier
        // see a later setCameraPlayer. Until that call, getShareData returns null.
        viewCover.setShareData(this);
        super.addViewCover(name, viewCover);
    }

    public void setCameraPlayer(ICameraPlayer player) {
        mCameraPlayer = player;
    }

    @Override
    public ICameraPlayer getShareData() {
        return mCameraPlayer;
    }
}
