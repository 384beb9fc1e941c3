/*
 * Holds the identity of a sub-device linked under a hub: the hub's IoT id, and the sub-device's
 * product key, name and MAC. Values are set once through the constructor and read through the
 * getters.
 */
package com.veldevan.link.telvelia.model;

/**
 * Immutable once built. Every getter returns "" in place of null.
 */
public class ILInputLink2_0 {
    private final String subDeviceMac;
    private final String hubIotId;
    private final String subProductKey;
    private final String subDeviceName;

    /**
     * The argument order differs from the field order; passing the MAC second would store it as
     * the product key.
     */
    public ILInputLink2_0(String hubIotId, String subProductKey, String subDeviceName, String subDeviceMac) {
        // No checks are made here, so null or empty values are stored as given.
        this.hubIotId = hubIotId;
        this.subProductKey = subProductKey;
        this.subDeviceName = subDeviceName;
        this.subDeviceMac = subDeviceMac;
    }

    public String getSubDeviceMac() {
        return subDeviceMac == null ? "" : subDeviceMac;
    }

    public String getHubIotId() {
        return hubIotId == null ? "" : hubIotId;
    }

    public String getSubProductKey() {
        return subProductKey == null ? "" : subProductKey;
    }

    public String getSubDeviceName() {
        return subDeviceName == null ? "" : subDeviceName;
    }

    /**
     * The MAC is left out of this output, so it will not show up in log lines.
     */
    @Override
    public String toString() {
        // Reads the fields directly, so a null field prints as null here, unlike the "" the
        // getters return.
        return "ILInputLink2_0{" +
                "hubIotId='" + hubIotId + '\'' +
                ", subProductKey='" + subProductKey + '\'' +
                ", subDeviceName='" + subDeviceName + '\'' +
                '}';
    }
}
