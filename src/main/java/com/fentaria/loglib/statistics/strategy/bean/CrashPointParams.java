/*
 * Crash report payload sent by EventLogHelper.postRNCrashInfo, which tags it with ReportType.CRASH
 * and the RN crash key. It carries package info, model, SDK version, did, extra text, call stack
 * and uid, each read back through a getter that maps null to an empty string.
 */
package com.fentaria.loglib.statistics.strategy.bean;

/**
 * 崩溃上报
 */
public class CrashPointParams extends BasePointParams {
    private String packageInfo;
    private String model;
    private String sdkVersion;
    private String did;
    private String extra;
    private String callStack;

    private String uid;

    /**
     * Argument order matters: all seven are Strings, so swapped arguments compile without error.
     */
    public CrashPointParams(String packageInfo, String model, String sdkVersion, String did, String extra, String callStack, String uid) {
        super();
        this.packageInfo = packageInfo;
        this.model = model;
        this.sdkVersion = sdkVersion;
        this.did = did;
        this.extra = extra;
        this.callStack = callStack;
        this.uid = uid;
    }

    /**
     * Short form without packageInfo and extra; both stay null and read as empty strings.
     */
    public CrashPointParams(String model, String sdkVersion, String did, String callStack, String uid) {
        this.model = model;
        this.sdkVersion = sdkVersion;
        this.did = did;
        this.callStack = callStack;
        this.uid = uid;
    }

    public String getPackageInfo() {
        return packageInfo == null ? "" : packageInfo;
    }

    public String getModel() {
        return model == null ? "" : model;
    }

    public String getSdkVersion() {
        return sdkVersion == null ? "" : sdkVersion;
    }

    public String getDid() {
        return did == null ? "" : did;
    }

    public String getExtra() {
        return extra == null ? "" : extra;
    }

    public String getCallStack() {
        return callStack == null ? "" : callStack;
    }

    public String getUid() {
        return uid == null ? "" : uid;
    }


}
