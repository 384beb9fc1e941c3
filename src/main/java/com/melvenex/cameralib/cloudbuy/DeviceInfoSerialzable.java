/*
 * Holds a Serializable copy of a device's details, with the same fields as DeviceInfo. It is
 * filled through the all-argument constructor, through the setters, or by toSerialzable, which
 * merges values from a DeviceInfo into this object. The merge copies reference fields only when
 * the source value is non-null, so repeated merges keep earlier values that a later source leaves
 * null. The online, active, share, time, rssi and pin-code values are always overwritten.
 */
package com.melvenex.cameralib.cloudbuy;

import com.veldevan.common.model.BaseBean;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.common.model.enums.DeviceType;

import java.io.Serializable;

public class DeviceInfoSerialzable  extends BaseBean implements Serializable {

    /**
     * token has no getter or setter here; it is read and written directly or filled by
     * toSerialzable.
     */
    public String token; //设备token

    public String mModel;//设备model

    public String mDeviceName;//设备名称

    public String mDeviceId;//deviceId

    public String icon;

    public String iconUrl;



    /**
     * 是否在 线
     */
    public Boolean isOnline;

    /**
     * 是否 认证
     */
    public Boolean isActive;

    /**
     * 是否 分享
     */
    public Boolean isShare;
    /**
     * 设备名称
     */
    public String name;
    /**
     * 设备别名
     */
    public String nickName;


    /**
     * 固件版本
     */
    public String verSw;

    /**
     * 设备地址
     */
    public  String address;


    /**
     * 所属的设备类型
     */
    public DeviceType deviceType;

    /**
     * 设备信息更新的时间戳
     */
    public long time;


    /**
     * 设备信号强度
     */
    public int rssi;

    /**
     * 扩展字段
     */
    public String extrainfo;

    /**
     * 是否设置的设备锁
     */
    private boolean isSetPinCode;

    private String userId;




    /**
     * The parameter order differs from the field order: userId comes after deviceType and before
     * time, so positional callers must follow this list, not the declarations. The three boolean
     * arguments are boxed into the Boolean fields.
     */
    public DeviceInfoSerialzable(String token, String mModel, String mDeviceName, String mDeviceId, String icon, String iconUrl, boolean isOnline, boolean isActive, boolean isShare, String name, String nickName, String verSw, String address, DeviceType deviceType, String userId, long time, int rssi, String extrainfo, boolean isSetPinCode) {
        this.token = token;
        this.mModel = mModel;
        this.mDeviceName = mDeviceName;
        this.mDeviceId = mDeviceId;
        this.icon = icon;
        this.iconUrl = iconUrl;
        this.isOnline = isOnline;
        this.isActive = isActive;
        this.isShare = isShare;
        this.name = name;
        this.nickName = nickName;
        this.verSw = verSw;
        this.address = address;
        this.deviceType = deviceType;
        this.userId = userId;
        this.time = time;
        this.rssi = rssi;
        this.extrainfo = extrainfo;
        this.isSetPinCode = isSetPinCode;
    }

    /**
     * Leaves the Boolean fields null, so getActive, getOnline and getShare return null until set;
     * time and rssi start at 0 and isSetPinCode starts false.
     */
    public DeviceInfoSerialzable() {
    }



    /**
     * Returns the wrapper, which is null on an object made with the no-argument constructor and
     * never set.
     */
    public Boolean getActive() {
        return isActive;
    }

    public String getAddress() {
        return address;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public String getIcon() {
        return icon;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getModel() {
        return mModel;
    }

    public String getName() {
        return name;
    }

    /**
     * Never returns null: a missing nickname reads as "", while getName can return null.
     */
    public String getNickName() {
        if (nickName == null) {
            return "";
        }
        return nickName;
    }

    public Boolean getOnline() {
        return isOnline;
    }

    public Boolean getShare() {
        return isShare;
    }

    public long getTime() {
        return time;
    }


    public String getUserId() {
        return userId;
    }

    public String getVerSw() {
        return verSw;
    }

    public boolean isSetPinCode() {
        return isSetPinCode;
    }

    public void setActive(Boolean active) {
        isActive = active;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setDeviceId(String deviceId) {
        this.mDeviceId = deviceId;
    }

    public void setDeviceType(DeviceType deviceType) {
        this.deviceType = deviceType;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setModel(String model) {
        this.mModel = model;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setOnline(Boolean online) {
        isOnline = online;
    }

    public void setSetPinCode(boolean setPinCode) {
        isSetPinCode = setPinCode;
    }

    public void setShare(Boolean share) {
        isShare = share;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setVerSw(String verSw) {
        this.verSw = verSw;
    }

    public void setmDeviceName(String mDeviceName) {
        this.mDeviceName = mDeviceName;
    }

    @Override
    public void transformBeanInfo(Object o) {

    }

    /**
     * Merges rather than replaces. A null source returns with nothing changed, and each reference
     * field is copied only when the source value is non-null. For example, if this object holds
     * name "A" and info.name is null, name stays "A".
     */
    public void toSerialzable(DeviceInfo info){
        if (info == null){
            return;
        }
        if (info.token != null){
            this.token = info.token;
        }
        if (info.mModel != null){
            this.mModel = info.mModel;
        }
        if (info.mDeviceName != null){
            this.mDeviceName = info.mDeviceName;
        }
        if (info.mDeviceId != null){
            this.mDeviceId = info.mDeviceId;
        }
        if (info.icon != null){
            this.icon = info.icon;
        }
        if (info.iconUrl != null){
            // The null test reads the field, but the stored value comes from getIconUrl.
            this.iconUrl = info.getIconUrl();
        }
        // These three are copied without a null check, so they always take the source's values.
        this.isOnline = info.isOnline;
        this.isActive = info.isActive;
        this.isShare = info.isShare;
        if (info.name != null){
            this.name = info.name;
        }
        if (info.nickName != null){
            this.nickName = info.nickName;
        }
        if (info.verSw != null){
            this.verSw = info.verSw;
        }
        if (info.address != null){
            this.address = info.address;
        }
        if (info.deviceType != null){
            this.deviceType = info.deviceType;
        }
        if (info.getUserId() != null){
            this.userId = info.getUserId();
        }
        // time and rssi are always overwritten, so a source holding 0 replaces any earlier
        // reading.
        this.time = info.time;
        this.rssi = info.rssi;
        if (info.extrainfo != null){
            this.extrainfo = info.extrainfo;
        }
        // The pin-code flag is always taken from the source's isSetPinCode.
        this.isSetPinCode = info.isSetPinCode();
    }
}
