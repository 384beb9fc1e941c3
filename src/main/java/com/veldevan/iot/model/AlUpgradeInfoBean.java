/*
 * Holds one device's firmware upgrade state as plain fields with getters and setters. status takes
 * the OTA_ constants, while upgradeStatus keeps a separate numeric state.
 */
package com.veldevan.iot.model;

/**
 * Progress of a firmware upgrade: its status, the step reached (percent) and whether the user must
 * confirm it first.
 */
public class AlUpgradeInfoBean {
    /** Values of {@link #getStatus()}: the upgrade's state as the IoT platform reports it. */
    public static final String OTA_TO_BE_UPGRADED = "TO_BE_UPGRADED";
    public static final String OTA_UPGRADING = "UPGRADING";
    public static final String OTA_FAILED = "FAILED";
    public static final String OTA_SUCCEEDED = "SUCCEEDED";

    /**
     * A numeric state kept apart from the string status; nothing here ties the two together.
     */
    private int upgradeStatus;
    private String status;
    /** How the upgrade starts, e.g. "CONFIRM" when the user must confirm it. */
    private String otaType;
    /**
     * The progress reached, as a percentage per the class description; it is a plain int with no
     * range check.
     */
    private int step;
    /**
     * Set independently of otaType; neither setter updates the other.
     */
    private boolean needConfirm;
    private String desc;
    private String iotId;

    public int getUpgradeStatus() {
        return upgradeStatus;
    }

    public void setUpgradeStatus(int upgradeStatus) {
        this.upgradeStatus = upgradeStatus;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getOtaType() {
        return otaType;
    }

    public void setOtaType(String otaType) {
        this.otaType = otaType;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public boolean isNeedConfirm() {
        return needConfirm;
    }

    public void setNeedConfirm(boolean needConfirm) {
        this.needConfirm = needConfirm;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getIotId() {
        return iotId;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    @Override
    public String toString() {
        // status and otaType are left out of this text, so two beans that differ only there print
        // the same.
        return "AlUpgradeInfoBean{" +
            "upgradeStatus=" + upgradeStatus +
            ", step=" + step +
            ", needConfirm=" + needConfirm +
            ", desc='" + desc + '\'' +
            ", iotId='" + iotId + '\'' +
            '}';
    }
}
