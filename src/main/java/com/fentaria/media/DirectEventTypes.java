/*
 * Names the events a cloud video view may send, with the same strings CloudVideoView passes to
 * PlayerEventEmitter.emit.
 */
package com.fentaria.media;

/**
 * The events a cloud video view sends to its JavaScript side.
 */
public class DirectEventTypes {
    /**
     * A name sent to emit but missing here would not match this list.
     */
    public static final String[] eventNames = {
            "onPrepare",
            "onVideoLoadStart",
            "onVideoLoad",
            "onVideoError",
            "onVideoProgress",
            "onVideoSeek",
            "onVideoEnd",
            "onVideoPause",
            "onVideoResume",
            "onVideoBuffer",
            "onVideoFullscreenPlayerWillPresent",
            "onVideoFullscreenPlayerDidPresent",
            "onVideoFullscreenPlayerWillDismiss",
            "onVideoFullscreenPlayerDidDismiss",
            "onReadyForDisplay",
            "onPlaybackRateChange",
            "onVideoBandwidthUpdate"
    };
}
