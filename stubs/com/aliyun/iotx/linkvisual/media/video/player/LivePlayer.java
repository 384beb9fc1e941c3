// Stand-in for the Aliyun LinkVisual media SDK, older listener-style player API; not served by any
// registry. Written from the app's calls; the players run on the LV players of this stand-in.
package com.aliyun.iotx.linkvisual.media.video.player;

import com.aliyun.iotx.linkvisual.media.player.LVLivePlayer;
import com.aliyun.iotx.linkvisual.media.player.bean.LVStreamType;

/**
 * Live view of a camera: setIPCLiveDataSource(iotId, streamType 0 main / 1 sub, buffer ms), then
 * prepare and start.
 */
public class LivePlayer extends BaseVideoPlayer {
    public static final int PLAYER_TYPE_LIVE = 1;

    private LVStreamType streamType = LVStreamType.LV_STREAM_TYPE_MAJOR;

    public LivePlayer() {
        super(new LVLivePlayer(null));
    }

    private LVLivePlayer live() {
        return (LVLivePlayer) player;
    }

    public void setIPCLiveDataSource(String iotId, int streamType, int bufferMs) {
        LVStreamType[] types = LVStreamType.values();
        this.streamType = streamType >= 0 && streamType < types.length ? types[streamType] : LVStreamType.LV_STREAM_TYPE_MAJOR;
        sourceSet = iotId != null && !iotId.isEmpty();
        live().setLiveDataSource(iotId, this.streamType, bufferMs);
    }

    public void setReconnectCount(int count) {
        player.setReconnectCount(count);
    }

    @Override
    public void start() {
        live().start();
    }

    @Override
    public void stop() {
        live().stop();
    }

    public int getPlayerType() {
        return PLAYER_TYPE_LIVE;
    }

    public LVStreamType getStreamType() {
        return streamType;
    }
}
