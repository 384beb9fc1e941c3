/*
 * Collects the names of the events the native video player sends to React Native. PlayerEvents
 * holds each name as a string constant, and Events gathers all nine of them into one array.
 */
package com.veldevan.rn.core.avkit.event;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * RN发出去的事件
 */
public class VideoEventEmitter {

    /**
     * Holds each of the nine PlayerEvents names exactly once. A name added to PlayerEvents but not
     * listed here is left out of this array.
     */
    public static final String[] Events = {
            PlayerEvents.EVENT_ON_PREPARED,
            PlayerEvents.EVENT_I_COMM_CALLBACK,
            PlayerEvents.EVENT_ON_ERROR,
            PlayerEvents.EVENT_ON_EVENT,
            PlayerEvents.EVENT_ON_MODE,
            PlayerEvents.EVENT_ON_RECORD_TIME,
            PlayerEvents.EVENT_I_RECORD_STATE,
            PlayerEvents.EVENT_ON_PLAY_COMPLETION_CALLBACK,
            PlayerEvents.EVENT_ON_PLAY_VIDEO_VIEW_CLICK,
    };

    /**
     * SOURCE retention drops the annotation after compilation. Its String fields are compile-time
     * constants, so their values are copied into the code that uses them.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PlayerEvents {

        /**
         * 播放准备好
         */
        String EVENT_ON_PREPARED = "onPrepared";

        /**
         * sdk申请命令回调
         */
        String EVENT_I_COMM_CALLBACK = "onCommCallback";

        String EVENT_ON_ERROR = "onErrorChange"; // 错误回调

        String EVENT_ON_EVENT = "onEventChange";


        /**
         * 模式更改回调
         */
        String EVENT_ON_MODE = "onModeChange";
        /**
         * 录制视频时间更改
         */
        String EVENT_ON_RECORD_TIME = "onRecordTimeChange";

        /**
         * 录制结果回调
         */
        String EVENT_I_RECORD_STATE = "onIRecordState";

        /**
         * 播放完成之后回调的
         */
        String EVENT_ON_PLAY_COMPLETION_CALLBACK = "onPlayCompletion";


        /**
         * 视频view点击事件
         */
        String EVENT_ON_PLAY_VIDEO_VIEW_CLICK = "onVideoViewClick";


    }

}
