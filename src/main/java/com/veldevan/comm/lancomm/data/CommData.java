package com.veldevan.comm.lancomm.data;

/**
 * 数据实体
 */

public class CommData {
    private Device device;
    private byte[] data;

    public byte[] getData() {return data;}
    public Device getDevice() {return device;}

    /**
     * Keeps the array reference as given, so later changes by the caller show through here.
     */
    public void setData(byte[] data) {this.data = data;}
    public void setDevice(Device device) {this.device = device;}
}
