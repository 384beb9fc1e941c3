package com.veldevan.link.telvelia.callback;

import com.veldevan.link.telvelia.model.WDReqMessage;

/**
 * Receives each whole message the device sends on a subscribed channel.
 */
public interface WDMsgListener {
    void onLoad(WDReqMessage message);
}
