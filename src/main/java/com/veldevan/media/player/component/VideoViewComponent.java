/*
 * On start, takes its player from the shared video data. So setShareData must be called before
 * onStart, which dereferences mShareData.
 */
package com.veldevan.media.player.component;

import com.veldevan.media.player.IPlayer;
import com.veldevan.media.player.component.handle.IShareVideoData;

public abstract class VideoViewComponent extends ViewComponent {

    public IPlayer mPlayer;

    public IShareVideoData mShareData;

    @Override
    public void onStart() {
        this.mPlayer = mShareData.getShareData();
    }

    public void setShareData(IShareVideoData shareData) {
        this.mShareData = shareData;
    }
}
