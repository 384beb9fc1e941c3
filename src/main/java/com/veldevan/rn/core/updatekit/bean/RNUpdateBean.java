/*
 * Describes one published update entry, with fields for identity, version, file location, signing,
 * dependencies, publishing and update behaviour. Every field has a plain getter and setter, and no
 * value is checked against any other. Four string getters replace null with an empty string; the
 * other string getters return null as it is.
 */
package com.veldevan.rn.core.updatekit.bean;

public class RNUpdateBean {

    /**
     * Until they are set, the int and long fields are 0 and the booleans are false, so an unset
     * value looks the same as a real 0 or false.
     */
    private int id;
    private int moduleId;
    private String tag;
    private int rnCode;
    /**
     * Typed as Object, so any value can be stored here; callers must check its type before using
     * it as a number or a string.
     */
    private Object rnVersion;
    private String path;
    /**
     * The size is kept as text, and no number is parsed from it in this class.
     */
    private String size;
    private String descVersion;
    private int env;

    private int publishType;
    private int signVersion;
    private String signKey;
    /**
     * A long value, unlike the expiry, which is kept as a String in expireTimeStamp.
     */
    private long publishTime;
    private int dependAndroidV;
    private int dependIosV;
    private String dependFirmwareRegular;
    private String rnUrl;
    private String encryptFile;
    private String pwd;
    private boolean silent;
    private boolean signKeyPs;
    private boolean wifiSilent;
    private boolean forcedUpdating;
    private String expireTimeStamp;
    private String extraInfo;
    private String productKey;
    private String androidFileMd5;


    /**
     * One of the four getters, together with getExpireTimeStamp, getExtraInfo and getProductKey,
     * that returns an empty string when the field is null.
     */
    public String getAndroidFileMd5() {
        return androidFileMd5 == null ? "" : androidFileMd5;
    }

    public int getDependAndroidV() {
        return dependAndroidV;
    }

    public String getDependFirmwareRegular() {
        return dependFirmwareRegular;
    }

    public int getDependIosV() {
        return dependIosV;
    }

    public String getDescVersion() {
        return descVersion;
    }

    public String getEncryptFile() {
        return encryptFile;
    }

    public int getEnv() {
        return env;
    }

    /**
     * An expiry that was never set comes back as an empty string, not null.
     */
    public String getExpireTimeStamp() {
        return expireTimeStamp == null ? "" : expireTimeStamp;
    }

    public String getExtraInfo() {
        return extraInfo == null ? "" : extraInfo;
    }

    public int getId() {
        return id;
    }

    public int getModuleId() {
        return moduleId;
    }

    /**
     * Returns null as it is when the path was never set, unlike the four getters that replace null
     * with an empty string.
     */
    public String getPath() {
        return path;
    }

    public String getProductKey() {
        return productKey == null ? "" : productKey;
    }

    public long getPublishTime() {
        return publishTime;
    }

    public int getPublishType() {
        return publishType;
    }

    public String getPwd() {
        return pwd;
    }

    public int getRnCode() {
        return rnCode;
    }

    public String getRnUrl() {
        return rnUrl;
    }

    /**
     * Returns exactly the object given to setRnVersion, with no conversion.
     */
    public Object getRnVersion() {
        return rnVersion;
    }

    public String getSignKey() {
        return signKey;
    }

    public int getSignVersion() {
        return signVersion;
    }

    public String getSize() {
        return size;
    }

    public String getTag() {
        return tag;
    }

    /**
     * Is false until setForcedUpdating(true) is called; the same holds for isSignKeyPs, isSilent
     * and isWifiSilent.
     */
    public boolean isForcedUpdating() {
        return forcedUpdating;
    }

    public boolean isSignKeyPs() {
        return signKeyPs;
    }

    public boolean isSilent() {
        return silent;
    }

    public boolean isWifiSilent() {
        return wifiSilent;
    }

    public void setAndroidFileMd5(String androidFileMd5) {
        this.androidFileMd5 = androidFileMd5;
    }

    public void setDependAndroidV(int dependAndroidV) {
        this.dependAndroidV = dependAndroidV;
    }

    public void setDependFirmwareRegular(String dependFirmwareRegular) {
        this.dependFirmwareRegular = dependFirmwareRegular;
    }

    public void setDependIosV(int dependIosV) {
        this.dependIosV = dependIosV;
    }

    public void setDescVersion(String descVersion) {
        this.descVersion = descVersion;
    }

    public void setEncryptFile(String encryptFile) {
        this.encryptFile = encryptFile;
    }

    public void setEnv(int env) {
        this.env = env;
    }

    public void setExpireTimeStamp(String expireTimeStamp) {
        this.expireTimeStamp = expireTimeStamp;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setForcedUpdating(boolean forcedUpdating) {
        this.forcedUpdating = forcedUpdating;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setModuleId(int moduleId) {
        this.moduleId = moduleId;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public void setPublishTime(long publishTime) {
        this.publishTime = publishTime;
    }

    public void setPublishType(int publishType) {
        this.publishType = publishType;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public void setRnCode(int rnCode) {
        this.rnCode = rnCode;
    }

    public void setRnUrl(String rnUrl) {
        this.rnUrl = rnUrl;
    }

    /**
     * Takes any object, including null, and stores it without checking it.
     */
    public void setRnVersion(Object rnVersion) {
        this.rnVersion = rnVersion;
    }

    public void setSignKey(String signKey) {
        this.signKey = signKey;
    }

    public void setSignKeyPs(boolean signKeyPs) {
        this.signKeyPs = signKeyPs;
    }

    public void setSignVersion(int signVersion) {
        this.signVersion = signVersion;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setWifiSilent(boolean wifiSilent) {
        this.wifiSilent = wifiSilent;
    }

    /**
     * Prints all 27 fields in the order they are declared, using the raw field values. A null
     * string therefore prints as null, even where its getter would return an empty string.
     */
    @Override
    public String toString() {
        return "RNUpdateBean{" +
                "id=" + id +
                ", moduleId=" + moduleId +
                ", tag='" + tag + '\'' +
                ", rnCode=" + rnCode +
                ", rnVersion=" + rnVersion +
                ", path='" + path + '\'' +
                ", size='" + size + '\'' +
                ", descVersion='" + descVersion + '\'' +
                ", env=" + env +
                ", publishType=" + publishType +
                ", signVersion=" + signVersion +
                ", signKey='" + signKey + '\'' +
                ", publishTime=" + publishTime +
                ", dependAndroidV=" + dependAndroidV +
                ", dependIosV=" + dependIosV +
                ", dependFirmwareRegular='" + dependFirmwareRegular + '\'' +
                ", rnUrl='" + rnUrl + '\'' +
                ", encryptFile='" + encryptFile + '\'' +
                ", pwd='" + pwd + '\'' +
                ", silent=" + silent +
                ", signKeyPs=" + signKeyPs +
                ", wifiSilent=" + wifiSilent +
                ", forcedUpdating=" + forcedUpdating +
                ", expireTimeStamp='" + expireTimeStamp + '\'' +
                ", extraInfo='" + extraInfo + '\'' +
                ", productKey='" + productKey + '\'' +
                ", androidFileMd5='" + androidFileMd5 + '\'' +
                '}';
    }
}
