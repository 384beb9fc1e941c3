// Stand-in for the Aliyun LinkVisual media SDK (camera live/recorded players and talk); not served by
// any registry. Written from the app's calls: the players pull frames from a stream stand-in
// registered in LVStreamHub, keep the newest picture for the app's own renderer and report state,
// size, first frame, end and errors the way the app expects.
package com.aliyun.iotx.linkvisual.media.player;

import android.content.Context;

import com.aliyun.iotx.linkvisual.media.LVStreamHub;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerCode;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerStoppedDrawingMode;
import com.aliyun.iotx.linkvisual.media.player.listener.ILVVodPlayerCompletionListener;

/**
 * Plays a camera's recording: a cloud recording by file name, or the device's own recording of
 * a time range ("local:start-end").
 */
public class LVVodPlayer extends LVBasePlayer {

    private String iotId;
    private String recordName;
    private ILVVodPlayerCompletionListener completionListener;
    private long durationMs;

    public LVVodPlayer(Context context) {
        super(context);
    }

    @Override
    protected boolean isLive() {
        return false;
    }

    public boolean setDataSourceByCloudRecordFileName(String iotId, String fileName, int seekToPositionInMs) {
        if (iotId == null || fileName == null) return false;
        this.iotId = iotId;
        this.recordName = fileName;
        this.positionMs = Math.max(0, seekToPositionInMs);
        return true;
    }

    public boolean setDataSourceByLocalRecordTime(String iotId, int beginTimeInS, int endTimeInS, int seekToPositionInS, int priority) {
        if (iotId == null || endTimeInS < beginTimeInS) return false;
        this.iotId = iotId;
        this.recordName = "local:" + beginTimeInS + "-" + endTimeInS;
        this.positionMs = Math.max(0, seekToPositionInS) * 1000L;
        return true;
    }

    @Override
    protected LVStreamHub.StreamSource openSource() {
        LVStreamHub.StreamSource s = LVStreamHub.open(iotId, recordName);
        durationMs = s == null ? 0 : s.durationMs();
        return s;
    }

    @Override
    protected void onStreamEnded() {
        ILVVodPlayerCompletionListener l = completionListener;
        if (l != null) l.onCompletion();
    }

    public void setVodCompletionListener(ILVVodPlayerCompletionListener listener) {
        this.completionListener = listener;
    }

    public void setPlayerStoppedDrawingMode(LVPlayerStoppedDrawingMode mode) {
    }

    /** Starts playing the recording; true once playing. */
    public boolean start() {
        return startPlayback();
    }

    /** Stops playing the recording; true when done. */
    public boolean stop() {
        return stopPlayback();
    }

    public boolean pause() {
        paused = true;
        return true;
    }

    public boolean resume() {
        paused = false;
        return true;
    }

    public boolean seekTo(int positionMs) {
        if (positionMs < 0 || (durationMs > 0 && positionMs > durationMs)) return false;
        this.positionMs = positionMs;
        LVStreamHub.StreamSource s = source;
        if (s != null) s.seekTo(positionMs);
        return true;
    }

    public LVPlayerCode setPlaybackSpeed(float speed) {
        if (speed <= 0) return LVPlayerCode.LV_PLAYER_ERROR_INVALID_PARAM;
        this.speed = speed;
        return LVPlayerCode.LV_PLAYER_SUCCESS;
    }

    public long getDurationMs() {
        return durationMs;
    }

    public long getCurrentPositionMs() {
        return positionMs;
    }
}
