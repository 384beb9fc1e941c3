/*
 * Describes one request: a payload, a destination IP and port, a packer that frames the payload
 * and parses replies, and a callback for results. Each setter returns the same object, so a
 * request can be built in one chained expression. Nothing is validated or copied.
 */
package com.veldevan.link.lancomm.ptop;

/**
 * Comm交互命令，一个完整命令分为发送和返回
 */

public class Command {

    private byte[] data; /* 发送数据 */

    private String destIp;   /* 目标IP */

    private int desPort;     /* 目标端口 */

    private PackCommandProxy mPackCommandProxy; /* 数据包打包协议 */

    private Callback callback; /* 回调 */

    public Callback getCallback() {return callback;}
    public byte[] getData() {return data;}
    public int getDesPort() {return desPort;}
    public String getDestIp() {return destIp;}
    public PackCommandProxy getPackCommandProxy() {return mPackCommandProxy;}

    public Command setCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Keeps the caller's array reference, so later changes to that array show up in this command.
     */
    public Command setData(byte[] data) {
        this.data = data;
        return this;
    }

    public Command setDestIp(String destIp) {
        this.destIp = destIp;
        return this;
    }

    /**
     * Stores the port as given; there is no range check.
     */
    public Command setDestPort(int port) {
        this.desPort = port;
        return this;
    }

    /**
     * The packer adds the header before sending and judges the reply, so it is what decides
     * whether a response parses successfully.
     */
    public Command setPackCommandProxy(PackCommandProxy packer) {
        this.mPackCommandProxy = packer;
        return this;
    }

    /**
     * 内部使用，打包数据相关
     */
    public interface PackCommandProxy {

        /**
         * 数据发送前加包头
         *
         * @param data  数据
         * @return      加包头返回数据
         */
        byte[] packCommandData(byte[] data);

        /**
         * 解析命令返回数据
         *
         * @param data  返回数据
         * @return      是否解析成功
         */
        boolean parseCommandRspData(byte[] data);
    }

    /**
     * 回调
     */
    public interface Callback {

        void onReceived();

        void onSuccess();

        void onError(int code);
    }
}
