/*
 * An immutable, serializable pair of stream type and start-command JSON, so it can travel inside a
 * Bundle and be read back unchanged.
 */
package com.fentaria.p2p;

import java.io.Serializable;

/**
 * What a P2P camera session should stream, passed in a bundle under "bundle_key_av_mode": the
 * type (901 live view, 902 playback) and the JSON parameters sent with the start command (for
 * playback the time range).
 */
public class AVMode implements Serializable {
    /**
     * Read through getAvType; the class itself does not check that the value is 901 or 902.
     */
    private final int avType;
    private final String dataJson;

    public AVMode(int avType, String dataJson) {
        this.avType = avType;
        this.dataJson = dataJson;
    }

    public int getAvType() {
        return avType;
    }

    public String getDataJson() {
        return dataJson;
    }

    @Override
    public String toString() {
        return "AVMode{avType=" + avType + ", dataJson=" + dataJson + '}';
    }
}
