package com.veldevan.localdevkit.client.bean;

import java.util.Arrays;

/**
 * One command to the camera: its id, its bytes and who hears the answer.
 */
public class ILClientMessage {
    public int commandId;
    public byte[] data;
    public ILResponse resp;

    public ILClientMessage(int commandId, byte[] data, ILResponse resp) {
        this.commandId = commandId;
        this.data = data;
        this.resp = resp;
    }

    public static ILClientMessage create(int commandId, byte[] data, ILResponse resp) {
        return new ILClientMessage(commandId, data, resp);
    }

    @Override
    public String toString() {
        return "ILClientMessage{commandId=" + commandId + ", data=" + (data == null ? "null" : data.length + " bytes")
                + ", resp=" + resp + '}';
    }

    public String dataString() {
        return data == null ? "" : Arrays.toString(data);
    }
}
