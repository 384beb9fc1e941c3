package com.veldevan.iotplan.aliyun.iot.bean;

/**
 * Progress of a firmware upgrade: its status, the step reached (percent) and whether the user must
 * confirm it first.
 */
public class AlUpgradeInfoBean {
    private int upgradeStatus;
    private int step;
    private boolean needConfirm;
    private String desc;
    private String iotId;

    public int getUpgradeStatus() {
        return upgradeStatus;
    }

    public void setUpgradeStatus(int upgradeStatus) {
        this.upgradeStatus = upgradeStatus;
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
        return "AlUpgradeInfoBean{" +
            "upgradeStatus=" + upgradeStatus +
            ", step=" + step +
            ", needConfirm=" + needConfirm +
            ", desc='" + desc + '\'' +
            ", iotId='" + iotId + '\'' +
            '}';
    }
}
