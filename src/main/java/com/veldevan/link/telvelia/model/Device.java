/*
 * Mutable holder with public fields and no validation; toString prints every field, including the
 * token.
 */
package com.veldevan.link.telvelia.model;

import com.veldevan.common.iot.model.enums.ILLinkType;

/**
 * A device to be bound: product key, device name, the bind token it reported, how it was
 * linked and the home it joins.
 */
public class Device {
    /**
     * pk, dn and token stay as named; every field is null until set.
     */
    public String pk;
    public String dn;
    public String token;
    public String netType;
    /**
     * How the device reached the network; netType is kept separately as a string.
     */
    public ILLinkType linkType;
    public String homeId;

    @Override
    public String toString() {
        return "Device{" +
                "pk='" + pk + '\'' +
                ", dn='" + dn + '\'' +
                ", token='" + token + '\'' +
                ", netType='" + netType + '\'' +
                ", linkType=" + linkType +
                ", homeId='" + homeId + '\'' +
                '}';
    }
}
