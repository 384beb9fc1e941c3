/*
 * String keys used to identify each cover when covers are added.
 */
package com.melvenex.cameralib.player;

/**
 * 添加 Cover 时使用的 key
 */
public interface CoverKey {
    /**
     * ALL, "key_all", is distinct from every per-cover name below.
     */
    String ALL = "key_all";
    String CALL_COVER = "call_cover";
    String CONTROLLER_COVER = "controller_cover";
    String ERROR_COVER = "error_cover";
    String FULL_COVER = "full_cover";
    String LOADING_COVER = "loading_cover";
    String PANORAMA_COVER = "panorama_cover";
    String PLAY_COVER = "play_cover";
    String PROGRESS_COVER = "progress_cover";
    String QUALITY_COVER = "quality_cover";
    String SNAP_RECORD_COVER = "snap_record_cover";
    String TIME_PICK_COVER = "time_pick_cover";
    String VOICE_COVER = "voice_cover";
    String WAKEUP_COVER = "wakeup_cover";

}
