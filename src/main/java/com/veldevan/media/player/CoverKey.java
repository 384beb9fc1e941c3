/*
 * String keys that name the cover layers drawn over a player view, such as controller, loading,
 * error, call, snapshot and record, voice, panorama, time pick and wake-up layers. Each value is
 * the lower-case form of its constant's name.
 */
package com.veldevan.media.player;

public interface CoverKey {
    /**
     * ALL is the one key whose value, "key_all", does not follow the name pattern of the layer
     * keys.
     */
    String ALL = "key_all";
    /**
     * 控制层
     */
    String CONTROLLER_COVER = "controller_cover";
    /**
     * 视频封面、视频loading封面、播放前暂停
     */
    String PLAY_COVER = "play_cover";
    /**
     * 全屏播放
     */
    String FULL_COVER = "full_cover";
    /**
     * 预览
     */
    String PREVIEW_COVER = "preview_cover";
    /**
     * 播放进度
     */
    String PROGRESS_COVER = "progress_cover";
    /**
     * 流畅、高清、标清、超清
     */
    String QUALITY_COVER = "quality_cover";
    /**
     * 视频loading
     */
    String LOADING_COVER = "loading_cover";
    /**
     * 错误层
     */
    String ERROR_COVER = "error_cover";
    /**
     * 通话层
     */
    String CALL_COVER = "call_cover";
    /**
     * 拍照、录像
     */
    String SNAP_RECORD_COVER = "snap_record_cover";
    /**
     * 语音对讲动画层
     */
    String VOICE_COVER = "voice_cover";
    /**
     * 全景
     */
    String PANORAMA_COVER = "panorama_cover";

    /**
     * 时间戳
     */
    String TIME_PICK_COVER = "time_pick_cover";
    /**
     * 唤醒
     */
    String WAKEUP_COVER = "wakeup_cover";
}
