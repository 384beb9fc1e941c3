package com.veldevan.media.player.component.handle;

import android.os.Bundle;

/**
 * Receives player events and player errors as a numeric code with an optional Bundle payload.
 */
public interface IReceiver {
    /**
     * 播放器事件监听
     */
    void onPlayerEvent(int code, Bundle data);

    /**
     * 播放器错误事件监听
     */
    void onErrorEvent(int code, Bundle data);
}
