package com.veldevan.wearable.core.bl.listener;

import com.veldevan.wearable.core.bl.bean.WDReqMessage;

/**
 * Receives each whole message the device sends on a subscribed channel.
 */
public interface WDMsgListener {
    void onLoad(WDReqMessage message);
}
