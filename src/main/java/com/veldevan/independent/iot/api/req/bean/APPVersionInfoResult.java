/*
 * Carries the reply of an app update check as plain fields, with getters and setters and no logic
 * of its own.
 */
package com.veldevan.independent.iot.api.req.bean;

/**
 * APP检查更新 返回结果
 */
public class APPVersionInfoResult {

    private String apkPath;
    /**
     * appId and appType have no getter or setter in this class.
     */
    private String appId;
    private boolean coerce;
    private String appType;
    private String appVersion;
    /**
     * Has a getter but no setter here, unlike the other fields that have accessors.
     */
    private int appVersionCode;
    private String issueLog;
    /**
     * Stored as an int; no unit is defined in this class.
     */
    private int issueTime;
    private boolean production;
    private boolean reminder;

    public String getApkPath() {
        return apkPath;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public int getAppVersionCode() {
        return appVersionCode;
    }

    public String getIssueLog() {
        return issueLog;
    }

    public int getIssueTime() {
        return issueTime;
    }

    public boolean isCoerce() {
        return coerce;
    }

    public boolean isProduction() {
        return production;
    }

    public boolean isReminder() {
        return reminder;
    }

    public void setApkPath(String apkPath) {
        this.apkPath = apkPath;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setCoerce(boolean coerce) {
        this.coerce = coerce;
    }

    public void setIssueLog(String issueLog) {
        this.issueLog = issueLog;
    }

    public void setIssueTime(int issueTime) {
        this.issueTime = issueTime;
    }

    public void setProduction(boolean production) {
        this.production = production;
    }

    public void setReminder(boolean reminder) {
        this.reminder = reminder;
    }
}
