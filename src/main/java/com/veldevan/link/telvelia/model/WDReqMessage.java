package com.veldevan.link.telvelia.model;

import java.util.Arrays;

/**
 * One message to or from the device: its id or result code, the raw bytes, and a context the
 * caller carries along (a parsed ack on replies).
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
