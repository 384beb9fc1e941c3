/*
 * A full-size view component that fetches the shared IPlayer in onStart from the IShareVideoData
 * given to setShareData.
 */
package com.melvenex.cameralib.player.component;

import com.melvenex.cameralib.player.IPlayer;
import com.melvenex.cameralib.player.component.handle.IShareVideoData;

/**
 * 对 播放器进行了封装
 */
public abstract class VideoViewComponent extends ViewComponent {

    protected IPlayer player;
    protected IShareVideoData shareVideoData;


    public void setShareData(IShareVideoData shareVideoData) {
        this.shareVideoData = shareVideoData;
    }


    @Override
    public void onStart() {
        // Requires setShareData first; the player is read once per start, so a later change in the
        // shared data is seen only on the next onStart.
        this.player = shareVideoData.getShareData();

    }

}
