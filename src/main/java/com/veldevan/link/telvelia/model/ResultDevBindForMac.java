package com.veldevan.link.telvelia.model;

/**
 * Unlike the other beans, these getters pass null through, so callers must check it themselves.
 */
public class ResultDevBindForMac {

    private String subDeviceName;
    private String hubIotId;
    private String subProductKey;

    public String getSubDeviceName() {
        return subDeviceName;
    }

    public void setSubDeviceName(String subDeviceName) {
        this.subDeviceName = subDeviceName;
    }

    public String getHubIotId() {
        return hubIotId;
    }

    public void setHubIotId(String hubIotId) {
        this.hubIotId = hubIotId;
    }

    public String getSubProductKey() {
        return subProductKey;
    }

    public void setSubProductKey(String subProductKey) {
        this.subProductKey = subProductKey;
    }
}
