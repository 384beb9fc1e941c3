package com.veldevan.media.player.component.handle;

import android.os.Bundle;

/**
 * 共享数据接收器
 */
public interface IShareDataReceiver {

    /**
     * Receives shared data that a sender routed by its key.
     */
    void onReceiverData(int code, Bundle data);
}
