/*
 * Holds the one-byte state of a device reply and any reply bytes that came with it. A state equal
 * to SUCCESS (zero) counts as success, and any other value is treated as a failure code.
 */
package com.veldevan.link.telvelia.auth.message.bean;

import java.util.Arrays;

public class BaseAck {


    /**
     * 设置状态码
     */
    public static final byte SUCCESS = 0x00;

    /**
     * 非自己请求的的回复
     */
    public static final byte NOT_OWN_MSG = 0x60;


    /**
     * Leaves data null, so toString prints "null" for it.
     */
    public BaseAck(byte state) {
        this.state = state;
    }

    public BaseAck(byte state, byte[] data) {
        this.state = state;
        this.data = data;
    }

    private byte state;

    private byte[] data;

    /**
     * 相应数据
     */
    public byte[] getData() {
        return data;
    }

    public byte getState() {
        return state;
    }

    /**
     * 是否设置成功
     */
    public boolean isSuccess() {
        return state == SUCCESS;
    }


    @Override
    public String toString() {
        return "BaseAck{" +
                "state=" + state +
                ", data=" + Arrays.toString(data) +
                '}';
    }
}
