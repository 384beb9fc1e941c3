/*
 * Holds one firmware record as plain fields with getters and setters, and prints all of them in
 * toString; nothing is checked or derived, so each value is exactly what the last setter stored.
 */
package com.veldevan.iotplan.aliyun.iot.bean;

/**
 * A device's firmware: the version it runs, the newest version and what changed.
 */
public class AlFwInfoBean {
    /**
     * The class never compares this with version; both are opaque text, and any ordering between
     * them is left to the caller.
     */
    private String currentVersion;
    private String version;
    private String desc;
    private String url;
    /**
     * size and upgradeStatus are primitives, so an unset value reads 0 rather than null.
     */
    private long size;
    private String md5;
    private int upgradeStatus;

    public String getCurrentVersion() {
        return currentVersion;
    }

    public void setCurrentVersion(String currentVersion) {
        this.currentVersion = currentVersion;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public int getUpgradeStatus() {
        return upgradeStatus;
    }

    public void setUpgradeStatus(int upgradeStatus) {
        this.upgradeStatus = upgradeStatus;
    }

    @Override
    public String toString() {
        // String fields are quoted and numbers are not; a null field prints as null inside the
        // quotes, e.g. version='null', so it looks the same as the text null.
        return "AlFwInfoBean{" +
            "currentVersion='" + currentVersion + '\'' +
            ", version='" + version + '\'' +
            ", desc='" + desc + '\'' +
            ", url='" + url + '\'' +
            ", size=" + size +
            ", md5='" + md5 + '\'' +
            ", upgradeStatus=" + upgradeStatus +
            '}';
    }
}
