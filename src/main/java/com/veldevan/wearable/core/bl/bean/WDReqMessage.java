/*
 * Mutable request message: an integer code, an opaque callback context and an optional byte
 * payload, all public fields, with the payload null until assigned.
 */
package com.veldevan.wearable.core.bl.bean;

import java.util.Arrays;

/**
 * 请求消息
 */
public class WDReqMessage {

    public int code;
    public Object cbContext = null;
    public byte[] payload = null;

    public WDReqMessage() {
    }

    public WDReqMessage(int msgID) {
        this.code = msgID;
    }

    @Override
    public String toString() {
        return "WDReqMessage{" +
                "code=" + code +
                ", cbContext=" + cbContext +
                ", payload=" + Arrays.toString(payload) +
                '}';
    }
}
