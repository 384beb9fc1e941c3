package com.veldevan.media.player.component.handle;

import android.os.Bundle;

/**
 * Sends a code and a Bundle to the receivers registered under the given key.
 */
public interface IShareDataSender {

    /***
     * 通过key分发共享数据
     */
    void sendEvent(String key,int code, Bundle data);


}
