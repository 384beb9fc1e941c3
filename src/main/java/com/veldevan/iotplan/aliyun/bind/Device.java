/*
 * Plain holder of public fields with no checks; every field is null until assigned. toString
 * prints all of them, including the bind token, so its output carries that token wherever it is
 * logged.
 */
package com.veldevan.iotplan.aliyun.bind;

import com.veldevan.iotplan.aliyun.iot.ICommLinkManger;

/**
 * A device to be bound: product key, device name, the bind token it reported and how it was
 * linked.
 */
public class Device {
    public String pk;
    public String dn;
    public String token;
    public String netType;
    public ICommLinkManger.LinkType linkType;

    @Override
    public String toString() {
        return "Device{" +
                "pk='" + pk + '\'' +
                ", dn='" + dn + '\'' +
                ", token='" + token + '\'' +
                ", netType='" + netType + '\'' +
                ", linkType=" + linkType +
                '}';
    }
}
