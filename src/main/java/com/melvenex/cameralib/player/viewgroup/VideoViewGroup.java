/*
 * Lets video components reach the video player through this group, on top of the base group's
 * event and lifecycle forwarding.
 */
package com.melvenex.cameralib.player.viewgroup;

import com.melvenex.cameralib.player.IPlayer;
import com.melvenex.cameralib.player.component.VideoViewComponent;
import com.melvenex.cameralib.player.component.handle.IShareVideoData;

public class VideoViewGroup extends BaseViewGroup<VideoViewComponent> implements IShareVideoData {
    private IPlayer mPlayer;

    @Override
    public void addViewCover(String name, VideoViewComponent viewCover) {
        // Components keep this group rather than the player itself, so components added earlier
        // see a later setPlayer. Until that call, getShareData returns null.
        viewCover.setShareData(this);
        super.addViewCover(name, viewCover);
    }

    public void setPlayer(IPlayer player) {
        mPlayer = player;
    }

    @Override
    public IPlayer getShareData() {
        return mPlayer;
    }
}
