/*
 * Holds one parsed reply: a state byte plus either raw bytes or a JSON result, with command and id
 * set later by the parser.
 */
package com.veldevan.localdevkit.client.bean;

import java.util.Arrays;

import org.json.JSONObject;

public class BaseTcpAck {

    /**
     * 发送错误
     */
    public static final byte FAIL = -99;

    /**
     * 不是自己发送的回复命令
     */
    public static final byte NOT_OWN_MSG = 96;

    /**
     * 回复出错
     */
    public static final byte RESP_ERROR = 97;

    /**
     * 成功
     */
    public static final byte SUCCESS = 0x00;

    /**
     * Either one of the constants above or a negative reply code narrowed to a byte.
     */
    private byte state;

    private byte[] data;

    private int id;
    private int cmd;
    private JSONObject dataJson;

    /**
     * Each constructor fills only one of data and dataJson, so the other stays null.
     */
    public BaseTcpAck(byte state, byte[] data) {
        this.state = state;
        this.data = data;
    }

    public BaseTcpAck(byte state,JSONObject dataJson){
        this.state = state;
        this.dataJson = dataJson;
    }

    public BaseTcpAck(byte state) {
        this.state = state;
    }

    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public void setDataJson(JSONObject dataJson) {
        this.dataJson = dataJson;
    }

    public byte[] getData() {
        return data;
    }

    public JSONObject getDataJson() {
        return dataJson;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public byte getState() {
        return state;
    }

    /**
     * Exact match only, so FAIL, RESP_ERROR, NOT_OWN_MSG and negative reply codes all read as
     * failure.
     */
    public boolean isSuccess() {
        return SUCCESS == state;
    }

    @Override
    public String toString() {
        return "BaseTcpAck{" +
                "state=" + state +
                ", data=" + Arrays.toString(data) +
                ", id=" + id +
                ", cmd=" + cmd +
                ", dataJson=" + dataJson +
                '}';
    }
}
