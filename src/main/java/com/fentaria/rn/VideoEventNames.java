/*
 * Declares the video view's event names as string constants inside a source-retention annotation
 * type, and gathers all ten into one array. The annotation itself is dropped after compilation, so
 * only the constants and the array reach runtime.
 */
package com.fentaria.rn;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class VideoEventNames {

    /**
     * Fields of an annotation type are implicitly public static final, so any class can read each
     * name as a VideoEventName constant.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface VideoEventName {
        /**
         * 视频播放器准备完成时回调
         */
        String preparedEvent = "onPrepared";
        /**
         * 通信回调
         */
        String commCallbackEvent = "onCommCallback";
        /**
         * 视频错误回调
         */
        String errorChangeEvent = "onErrorChange";
        /**
         * 播放器事件回调
         */
        String eventChangeEvent = "onEventChange";
        /**
         * 播放器模式改变的回调
         */
        String modeChangeEvent = "onModeChange";
        /**
         * 录制时间变更的回调
         */
        String recordTimeChangeEvent = "onRecordTimeChange";
        /**
         * 录制状态改变的回调
         */
        String recordStateEvent = "onIRecordState";
        /**
         * 播放结束回调
         */
        String playCompletionEvent = "onPlayCompletion";
        /**
         * 点击此窗口时的回调
         */
        String videoViewClickEvent = "onVideoViewClick";
        /**
         * 视频缩放比例改变时的回调
         */
        String videoZoomScaleEvent = "onVideoZoomScale";
    }

    /**
     * Holds each of the ten names in declaration order. A new constant must also be added here to
     * appear in the array.
     */
    public static final String[] eventNames = {
            VideoEventName.preparedEvent, VideoEventName.commCallbackEvent, VideoEventName.errorChangeEvent,
            VideoEventName.eventChangeEvent, VideoEventName.modeChangeEvent, VideoEventName.recordTimeChangeEvent,
            VideoEventName.recordStateEvent, VideoEventName.playCompletionEvent, VideoEventName.videoViewClickEvent,
            VideoEventName.videoZoomScaleEvent
    };
}
