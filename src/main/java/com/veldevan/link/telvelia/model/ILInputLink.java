/*
 * Mutable pair of hub id and sub-device MAC; setters accept null and store it as given.
 */
package com.veldevan.link.telvelia.model;

/**
 * Pairs a hub device with a sub-device MAC. Getters turn null into an empty string.
 */
public class ILInputLink {

    private String hubIotId;
    private String subDeviceMac;

    public ILInputLink(String hubIotId, String subDeviceMac) {
        this.hubIotId = hubIotId;
        this.subDeviceMac = subDeviceMac;
    }

    /**
     * toString shows the raw fields, so null prints as "null" there, unlike the getters.
     */
    @Override
    public String toString() {
        return "ILInputLink{" +
                "hubIotId='" + hubIotId + '\'' +
                ", subDeviceMac='" + subDeviceMac + '\'' +
                '}';
    }

    public String getHubIotId() {
        // Null becomes an empty string, so callers can use the result without a null check; an
        // empty stored value looks the same as an unset one.
        return hubIotId == null ? "" : hubIotId;
    }

    public void setHubIotId(String hubIotId) {
        this.hubIotId = hubIotId;
    }

    public String getSubDeviceMac() {
        // Same null-to-empty rule as getHubIotId.
        return subDeviceMac == null ? "" : subDeviceMac;
    }

    public void setSubDeviceMac(String subDeviceMac) {
        this.subDeviceMac = subDeviceMac;
    }
}
