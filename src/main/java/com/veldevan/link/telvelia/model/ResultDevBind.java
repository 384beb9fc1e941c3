package com.veldevan.link.telvelia.model;

/**
 * Sub-device binding result. The getters never return null and give "" for fields left unset.
 */
public class ResultDevBind {

    private String subProductKey;
    private String subDeviceName;
    private String network;

    public String getSubProductKey() {
        return subProductKey == null ? "" : subProductKey;
    }

    public void setSubProductKey(String subProductKey) {
        this.subProductKey = subProductKey;
    }

    public String getSubDeviceName() {
        return subDeviceName == null ? "" : subDeviceName;
    }

    public void setSubDeviceName(String subDeviceName) {
        this.subDeviceName = subDeviceName;
    }

    public String getNetwork() {
        return network == null ? "" : network;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    /**
     * This prints the raw fields, so unset values appear as "null" even though the getters give
     * "".
     */
    @Override
    public String toString() {
        return "ResultDevBind{" +
                "network='" + network + '\'' +
                ", subProductKey='" + subProductKey + '\'' +
                ", subDeviceName='" + subDeviceName + '\'' +
                '}';
    }
}
