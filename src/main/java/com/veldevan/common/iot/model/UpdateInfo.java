/*
 * Carries the firmware-check result and OTA progress for one device: the DeviceInfo it concerns,
 * whether an update is needed, three version strings and release notes, upgrade state, progress
 * and flag, and OTA timing and failure text. Each field is written on its own, through a setter
 * or, for ota_start_time, timeout_time and ota_failed_reason, directly as public fields, so
 * keeping them consistent is up to callers. The name getters delegate to the attached DeviceInfo
 * and need setDeviceInfo first.
 */
package com.veldevan.common.iot.model;

import com.veldevan.common.model.BaseBean;
import com.veldevan.common.model.DeviceInfo;

/**
 * 设备更新状态实体类
 */

public class UpdateInfo extends BaseBean {

    /**
     * OTA upgrade states; nothing in this class checks that state, progress and the upgrading flag
     * agree.
     */
    public enum UPGRADE_STATE {
        OTA_STATE_IDLE,
        OTA_STATE_DOWNLOADING,
        OTA_STATE_DOWNLOADED,
        OTA_STATE_WAIT_INSTALL,
        OTA_STATE_INSTALLING,
        OTA_STATE_INSTALLED,
        OTA_STATE_FAILED,
        OTA_STATE_BUSY,
        /**
         * The constants are declared in this order, so ordinal() and compareTo follow it. The
         * class only stores one of them and gives none a meaning.
         */
        OTA_STATE_UPGRADE_FAILED, OTA_STATE_UPGRADE_ERROR, OTA_STATE_UPGRADE_OPERATION_FAIL, OTA_STATE_DFU_FILE_DOWNLOAD_FAIL, OTA_STATE_DFU_FILE_CHECK_FAIL, OTA_STATE_DFU_FILE_WRITE_FAIL, OTA_STATE_NORMAL, OTA_STATE_UNKNOWN;
    }


    /**
     * Defaults to false, so an UpdateInfo nobody has filled reports that no update is needed.
     */
    private boolean isNeedUpdate;

    public long getOta_start_time() {
        return ota_start_time;
    }

    public void setOta_start_time(long ota_start_time) {
        this.ota_start_time = ota_start_time;
    }

    /**
     * Start time of the OTA run; its unit is set by callers.
     */
    public long ota_start_time;

    public long getTimeout_time() {
        return timeout_time;
    }

    public void setTimeout_time(long timeout_time) {
        this.timeout_time = timeout_time;
    }

    /**
     * Public like ota_start_time; it is 0 until set, and nothing here compares it with
     * ota_start_time.
     */
    public long timeout_time;
    /**
     * Because the field is public, a direct read can be null even though getOta_failed_reason
     * turns null into an empty string.
     */
    public String ota_failed_reason;

    public String getOta_failed_reason() {
        // Returning an empty string lets callers show or compare the reason without a null check;
        // an unset reason and a reason set to an empty string look the same.
        return ota_failed_reason == null ? "" : ota_failed_reason;
    }

    public void setOta_failed_reason(String ota_failed_reason) {
        this.ota_failed_reason = ota_failed_reason;
    }

    private String version;
    /**
     * mCurrentVersion and mNewVersion are exposed without the m prefix, as getCurrentVersion and
     * getNewVersion.
     */
    private String mCurrentVersion;
    private String mNewVersion;

    /**
     * 升级内容说明
     */
    private String mUpdateInfo;

    private boolean isUpgrading;

    /**
     * May be null until a state has been set.
     */
    private UPGRADE_STATE isUpgradeState;
    private int upgradeProgress;
    private DeviceInfo deviceInfo;

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    /**
     * Reads the name field directly, not getNickName(); throws NullPointerException if deviceInfo
     * has not been set.
     */
    public String getDeviceName() {
        return deviceInfo.name;
    }

    /**
     * Uses DeviceInfo's fallback to name when the nickname is empty; also needs deviceInfo to be
     * set.
     */
    public String getNickName() {
        return deviceInfo.getNickName();
    }

    /**
     * @return 升级进度多少
     */
    public int getUpgradeProgress() {
        // Stored as given, with no range check.
        return upgradeProgress;
    }

    /**
     * Its setter is named setIsUpgradeState, not setUpgradeState.
     */
    public UPGRADE_STATE getUpgradeState(){
        return isUpgradeState;
    }
    public void setIsUpgradeState(UPGRADE_STATE isUpgradeState) {
        this.isUpgradeState = isUpgradeState;
    }

    public void setUpgradeProgress(int upgradeProgress) {
        this.upgradeProgress = upgradeProgress;
    }

    /**
     * @return true：正在升级，false：未升级
     */
    public boolean isUpgrading() {
        return isUpgrading;
    }

    public void setUpgrading(boolean upgrading) {
        isUpgrading = upgrading;
    }

    /**
     * @return true：需要升级，false：不需要升级
     */
    public boolean isNeedUpdate() {
        return isNeedUpdate;
    }

    public void setNeedUpdate(boolean needUpdate) {
        isNeedUpdate = needUpdate;
    }

    public String getCurrentVersion() {
        return mCurrentVersion;
    }

    /**
     * Stored as given; nothing here compares the current and new versions to set isNeedUpdate.
     */
    public void setCurrentVersion(String currentVersion) {
        mCurrentVersion = currentVersion;
    }

    public String getNewVersion() {
        return mNewVersion;
    }

    public void setNewVersion(String newVersion) {
        mNewVersion = newVersion;
    }

    /**
     * Exposes mUpdateInfo under a different name, since getUpdateInfo would read like the class
     * itself.
     */
    public String getUpdateContent() {
        return mUpdateInfo;
    }

    public void setUpdateContent(String updateInfo) {
        this.mUpdateInfo = updateInfo;
    }


    /**
     * Separate from current and new version; the two are not kept in step with it.
     */
    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * The body is empty, so objInfo is never mapped into these fields; values come only from the
     * setters and the public fields.
     */
    @Override
    public void transformBeanInfo(Object obj) {

    }

    @Override
    public String toString() {
        // Embeds the whole DeviceInfo string, which includes the token.
        return "UpdateInfo{" +
                "deviceInfo=" + deviceInfo +
                ", isNeedUpdate=" + isNeedUpdate +
                ", version='" + version + '\'' +
                ", mCurrentVersion='" + mCurrentVersion + '\'' +
                ", mNewVersion='" + mNewVersion + '\'' +
                ", mUpdateInfo='" + mUpdateInfo + '\'' +
                ", isUpgrading=" + isUpgrading +
                ", isUpgradeState=" + isUpgradeState +
                ", upgradeProgress=" + upgradeProgress +
                ", ota_start_time=" + ota_start_time +
                ", timeout_time=" + timeout_time +
                ", ota_failed_reason='" + ota_failed_reason + '\'' +
                '}';
    }
}
