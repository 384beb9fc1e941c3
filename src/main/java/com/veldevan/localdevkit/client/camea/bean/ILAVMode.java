package com.veldevan.localdevkit.client.camea.bean;

import java.io.Serializable;

/**
 * What to stream: 901 live, 902 playback, with the request's JSON.
 */
public class ILAVMode implements Serializable {
    private final int avType;
    private final String dataJson;

    public ILAVMode(int avType, String dataJson) {
        this.avType = avType;
        this.dataJson = dataJson;
    }

    public int getAvType() {
        return avType;
    }

    public String getDataJson() {
        return dataJson == null ? "" : dataJson;
    }

    @Override
    public String toString() {
        return "ILAVMode{avType=" + avType + ", dataJson='" + dataJson + "'}";
    }
}
