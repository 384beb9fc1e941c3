// Stand-in for the Aliyun LinkVisual media SDK (camera live/recorded players and talk); not served by
// any registry. Written from the app's calls: the players pull frames from a stream stand-in
// registered in LVStreamHub, keep the newest picture for the app's own renderer and report state,
// size, first frame, end and errors the way the app expects.
package com.aliyun.iotx.linkvisual.media.player.listener;

import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerError;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerState;

/**
 * Player events.
 */
public interface ILVPlayerListener {
    void onPlayerStateChange(LVPlayerState state);

    void onError(LVPlayerError error);

    void onRenderedFirstFrame(int elapsedTimeInMs);

    void onVideoSizeChanged(int width, int height);

    void onSeiInfoUpdate(byte[] bytes, int length, long timestamp);

    void onStandardSeiInfoUpdate(byte[] bytes, int length, long timestamp);

    void onVideoJitterBufferEmpty();
}
