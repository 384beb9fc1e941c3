/*
 * Holds the status byte of a device acknowledgement and an optional raw data array; subclasses add
 * parsed fields and rely on isSuccess to test the status.
 */
package com.veldevan.wearable.core.bl.impl.telvelia.auth.message.bean;

import java.util.Arrays;

public class BaseAck {
    public final static byte SUCCESS= 0x0;
    public final static byte NOT_OWN_MSG= 0x60;
    /** 响应状态码 */
    private byte state = 0 ;

    /**
     * Null when the one-argument constructor is used.
     */
    private byte[] data;

    public BaseAck(byte state){
        this.state = state;
    }

    public BaseAck(byte state,byte[] data){
        this.state = state;
        this.data = data;
    }

    /**
     * True only when the status equals SUCCESS (0x0); any other code, NOT_OWN_MSG included, counts
     * as failure.
     */
    public boolean isSuccess(){
        return this.state == SUCCESS;
    }

    public byte getState() {
        return state;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public String toString() {
        return "BaseAck{" +
                "state=" + state +
                ", data=" + Arrays.toString(data) +
                '}';
    }
}
