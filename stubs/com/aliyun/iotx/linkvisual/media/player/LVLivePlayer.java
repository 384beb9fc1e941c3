// Stand-in for the Aliyun LinkVisual media SDK (camera live/recorded players and talk); not served by
// any registry. Written from the app's calls: the players pull frames from a stream stand-in
// registered in LVStreamHub, keep the newest picture for the app's own renderer and report state,
// size, first frame, end and errors the way the app expects.
package com.aliyun.iotx.linkvisual.media.player;

import android.content.Context;

import com.aliyun.iotx.linkvisual.media.LVStreamHub;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerCode;
import com.aliyun.iotx.linkvisual.media.player.bean.LVStreamType;

/**
 * Plays a camera's live stream.
 */
public class LVLivePlayer extends LVBasePlayer {

    private String iotId;
    private LVStreamType streamType = LVStreamType.LV_STREAM_TYPE_MAJOR;

    public LVLivePlayer(Context context) {
        super(context);
    }

    public LVPlayerCode setLiveDataSource(String iotId, LVStreamType streamType, int bufferMs) {
        if (iotId == null || iotId.isEmpty()) return LVPlayerCode.LV_PLAYER_ERROR_INVALID_PARAM;
        this.iotId = iotId;
        this.streamType = streamType;
        return LVPlayerCode.LV_PLAYER_SUCCESS;
    }

    /** Starts the live stream. */
    public LVPlayerCode start() {
        return startPlayback() ? LVPlayerCode.LV_PLAYER_SUCCESS : LVPlayerCode.LV_PLAYER_ERROR_INVALID_STATE;
    }

    /** Stops the live stream. */
    public LVPlayerCode stop() {
        return stopPlayback() ? LVPlayerCode.LV_PLAYER_SUCCESS : LVPlayerCode.LV_PLAYER_ERROR_INVALID_STATE;
    }

    @Override
    protected LVStreamHub.StreamSource openSource() {
        return LVStreamHub.open(iotId, null);
    }
}
