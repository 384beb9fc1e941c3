// Stand-in for the Aliyun LinkVisual media SDK, older listener-style player API; not served by any
// registry. Written from the app's calls; the players run on the LV players of this stand-in.
package com.aliyun.iotx.linkvisual.media.video.player;

import android.content.Context;

import com.aliyun.iotx.linkvisual.media.player.LVVodPlayer;

/**
 * Playback of a camera's recording, by file name or by time range (seconds), with pause, seek and
 * speed.
 */
public class VodPlayer extends BaseVideoPlayer {

    public VodPlayer(Context context) {
        super(new LVVodPlayer(context));
    }

    protected LVVodPlayer vod() {
        return (LVVodPlayer) player;
    }

    public void setDataSourceByIPCRecordFileName(String iotId, String fileName, boolean encrypted, int seekToPositionMs) {
        sourceSet = vod().setDataSourceByCloudRecordFileName(iotId, fileName, seekToPositionMs);
    }

    public void setDataSourceByIPCRecordTime(String iotId, int beginTimeS, int endTimeS, boolean encrypted, int priority, int seekToPositionS) {
        sourceSet = vod().setDataSourceByLocalRecordTime(iotId, beginTimeS, endTimeS, seekToPositionS, priority);
    }

    @Override
    public void start() {
        if (vod().getPlayerState() != com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerState.STATE_IDLE) {
            vod().resume();
        } else {
            vod().start();
        }
    }

    @Override
    public void stop() {
        vod().stop();
    }

    public void pause() {
        vod().pause();
    }

    public void seekTo(long positionMs) {
        vod().seekTo((int) positionMs);
    }

    public void setPlaybackSpeed(float speed) {
        vod().setPlaybackSpeed(speed);
    }

    public long getDuration() {
        return vod().getDurationMs();
    }

    public long getCurrentPosition() {
        return vod().getCurrentPositionMs();
    }
}
