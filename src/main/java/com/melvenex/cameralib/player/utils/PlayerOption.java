/*
 * Groups option constants into nested interfaces that share the empty BaseCodeOption marker: one
 * holds the live intercom mode key and its two values, and the other holds format parameter keys.
 */
package com.melvenex.cameralib.player.utils;

/**
 * 播放选项
 *
 */
public class PlayerOption {

    /**
     * An empty marker that lets each option group be treated as one supertype.
     */
    public interface BaseCodeOption {

    }

    /**
     * 直播对讲模式
     *
     */
    public interface LiveIntercomModeOption extends BaseCodeOption {
        int OPT_LIVE_INTERCOM_MODE_KEY = 100;
        String INTERCOM_MODE_PARAMS = "intercom_mode_params";
        String SingleTalk = "SingleTalk"; // 单向
        String DoubleTalk = "DoubleTalk";// 双向
    }

    public interface FormatOption extends BaseCodeOption {
        String VIDEO_PARAMS = "video_params";
        String AUDIO_PARAMS = "audio_params";
    }

}
