/*
 * Receives player events as an event ID with a Bundle, and names the IDs for lifecycle changes,
 * progress, preview, buffering, video info and video size changes.
 */
package com.melvenex.cameralib.player.listener;

import android.os.Bundle;

/**
 * 播放事件监听
 *
 */
public interface OnPlayerEventListener {

    /**
     * 视频画面 Start
     */
    int PLAYER_EVENT_ON_START = 99004;
    int PLAYER_EVENT_ON_PAUSE = 99005;
    int PLAYER_EVENT_ON_RESUME = 99006;
    int PLAYER_EVENT_ON_STOP = 99007;
    int PLAYER_EVENT_ON_RESET = 99008;
    int PLAYER_EVENT_ON_DESTROY = 99009;
    int PLAYER_EVENT_ON_PROGRESS = 99010;
    /**
     * This ID and the buffering, info and progress-change IDs below use the 10011 to 10014 range
     * rather than the 990xx sequence above.
     */
    int PLAYER_EVENT_ON_PREVIEW = 10011;
    int PLAYER_EVENT_ON_VIDEO_SIZE_CHANGE = -99017;
    /**
     * 视频画面 End
     */


    int PLAYER_EVENT_ON_BUFFERING = 10012;//视频缓冲
    int PLAYER_EVENT_ON_VIDEO_INFO = 10013;//视频信息
    int PLAYER_EVENT_ON_PROGRESS_CHANGE = 10014;//视频进度变更


    /**
     * 播放信息
     * @param eventId 事件ID
     * @param data  播放携带的数据
     */
    void onPlayerEvent(int eventId, Bundle data);
}
