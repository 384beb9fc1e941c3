/*
 * Holds one device's shared fields for UI and connection code, and carries them between Android
 * components as a Parcelable. Most fields are public and also have getters and setters; several
 * getters swap null for an empty string or a fallback value, so reading a field directly can give
 * a different result than calling its getter. writeToParcel and the protected Parcel constructor
 * are a pair that must write and read the same fields in the same order. CREATOR is the entry
 * point Android uses to call that constructor.
 */
package com.veldevan.common.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.veldevan.common.model.enums.DeviceType;

import java.text.MessageFormat;

/**
 * 设备对象（通用类，原则：只存通用字段）
 */
public class DeviceInfo extends BaseBean implements Parcelable {
    /**
     * 子设备属性
     */
    private boolean isSubset;
    /**
     * token
     */
    public String token;
    /**
     * 型号
     */
    public String mModel;
    /**
     * 设备名字
     */
    public String mDeviceName;
    /**
     * 设备id
     */
    public String mDeviceId;
    /**
     * 父级设备
     */
    public String mPrentDevID;
    /**
     * 是否检查固件
     */
    private boolean isCheckFirmware;

    /**
     * 设备ICON(本地资源名称）
     */
    public String icon;
    /**
     * 服务端获取到的ICon
     */
    public String iconUrl;
    /**
     * 是否在线
     */
    public boolean isOnline;
    /**
     * 是否已激活
     */
    public boolean isActive;
    /**
     * 是否为被分享的设备
     */
    public boolean isShare;
    /**
     * 名字
     */
    public String name;
    /**
     * 昵称
     */
    public String nickName;
    /**
     * 固件版本
     */
    public String verSw;
    /**
     * ip地址（局域网直连）
     */
    public String address;
    /**
     * 无线ap名字
     */
    public String apSsid;
    /**
     * 设备类型（设备列表UI统一放在一起）
     */
    public DeviceType deviceType;
    /**
     * 设备类型（UI展示分离处理）
     */
    private DisplayType display;

    /**
     * Sent through a Parcel by ordinal, so LIVE travels as 0 and Other as 1. Adding or reordering
     * constants changes what an ordinal already written decodes to.
     */
    public enum DisplayType {
        LIVE,
        Other
    }

    ///////////////////////// 动态属性 BEGIN /////////////////////////

    private String userId;
    public long time;
    public int rssi;
    public String extrainfo;
    private boolean useRn;

    /**
     * 设备分类
     */
    private String categoryKey;
    /**
     * 是否是阿里智能设备
     */
    private boolean isAli = true;
    /**
     * 设备连接类型 WIFI/BLE
     */
    public String linkType;

    /**
     * deviceModel, isNewBind, isLocalUpload and mac appear in toString but are not written by
     * writeToParcel. A copy rebuilt from a Parcel therefore holds null or false for them.
     */
    public String deviceModel;
    public boolean isNewBind;
    public boolean isLocalUpload;
    public String mac;

    /**
     * 是否支持二维码 0否 1是；默认0
     */
    private int isSupportQrCode;
    /**
     * 是否使用局域网连接sdk 默认false
     */
    private boolean useLocalConnect;
    /**
     * 插件标识
     */
    private String pluginTag;

    /**
     * 是否设置pinCode
     */
    private boolean isSetPinCode;

    /**
     * clientId
     */
    public String clientId;
    public String code;

    ///////////////////////// 动态属性 END /////////////////////////

    public DeviceInfo() {
    }

    public boolean isSubset() {
        return isSubset;
    }

    public void setSubset(boolean subset) {
        isSubset = subset;
    }

    /**
     * Returns "" in place of null. Code that reads the public token field directly can still see
     * null.
     */
    public String getToken() {
        return token == null ? "" : token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getModel() {
        return mModel;
    }

    public void setModel(String mModel) {
        this.mModel = mModel;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public void setDeviceName(String mDeviceName) {
        this.mDeviceName = mDeviceName;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public void setDeviceId(String mDeviceId) {
        this.mDeviceId = mDeviceId;
    }

    /**
     * A device with no parent id reads as "" here, while the public field stays null.
     */
    public String getPrentDevID() {
        return mPrentDevID == null ? "" : mPrentDevID;
    }

    public void setPrentDevID(String mPrentDevID) {
        this.mPrentDevID = mPrentDevID;
    }

    /**
     * Parceled as an int rather than a byte, and read back as true only when that int equals 1.
     */
    public boolean getIsCheckFirmware() {
        return isCheckFirmware;
    }

    public void setIsCheckFirmware(boolean isCheckFirmware) {
        this.isCheckFirmware = isCheckFirmware;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * Picks iconUrl when it is non-null, otherwise the local icon name, and builds a CDN URL from
     * getModel() only when the pick is null or empty. For example, iconUrl null and icon "lamp"
     * returns "lamp". With iconUrl "" the local icon is never consulted, and the result is the
     * model-based URL.
     */
    public String getIconUrl() {
        String urlIcon = iconUrl == null ? icon : iconUrl;
        if (TextUtils.isEmpty(urlIcon)) {
            return MessageFormat.format("https://cdn.devices.example/product/living/{0}/icon.png", getModel());
        }
        return urlIcon;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    /**
     * Boxes the primitive field. getActive and getShare work the same way.
     */
    public Boolean getOnline() {
        return isOnline;
    }

    /**
     * Unboxes the argument, so passing null throws NullPointerException. setActive and setShare
     * behave the same way.
     */
    public void setOnline(Boolean online) {
        isOnline = online;
    }

    public Boolean getActive() {
        return isActive;
    }

    public void setActive(Boolean active) {
        isActive = active;
    }

    public Boolean getShare() {
        return isShare;
    }

    public void setShare(Boolean share) {
        isShare = share;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Falls back to getName() when nickName is null or empty. For example, nickName "" with name
     * "Lamp" returns "Lamp". If both are null, the result is null.
     */
    public String getNickName() {
        return TextUtils.isEmpty(nickName) ? getName() : nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getVerSw() {
        return verSw;
    }

    public void setVerSw(String verSw) {
        this.verSw = verSw;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Returns "" in place of null. The public apSsid field keeps whatever was set.
     */
    public String getApSsid() {
        return apSsid == null ? "" : apSsid;
    }

    public void setApSsid(String apSsid) {
        this.apSsid = apSsid;
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(DeviceType deviceType) {
        this.deviceType = deviceType;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public boolean isUseRn() {
        return useRn;
    }

    public void setUseRn(boolean useRn) {
        this.useRn = useRn;
    }

    /**
     * Returns "" in place of null, both for unset keys and for keys explicitly set to null.
     */
    public String getCategoryKey() {
        return categoryKey == null ? "" : categoryKey;
    }

    public void setCategoryKey(String categoryKey) {
        this.categoryKey = categoryKey;
    }

    public boolean isAli() {
        return isAli;
    }

    public void setAli(boolean ali) {
        isAli = ali;
    }

    /**
     * Returns "" in place of null, so callers comparing against a link type name never see null.
     */
    public String getLinkType() {
        return linkType == null ? "" : linkType;
    }

    public void setLinkType(String linkType) {
        this.linkType = linkType;
    }

    public DisplayType getDisplay() {
        return display;
    }

    public void setDisplay(DisplayType display) {
        this.display = display;
    }

    /**
     * By the field's own comment this is 0 or 1, with 0 as the default. It is stored as a plain
     * int, so any other value passes through unchanged, including through a Parcel.
     */
    public int getIsSupportQrCode() {
        return isSupportQrCode;
    }

    public void setIsSupportQrCode(int isSupportQrCode) {
        this.isSupportQrCode = isSupportQrCode;
    }

    public String getPluginTag() {
        return pluginTag;
    }

    public void setPluginTag(String pluginTag) {
        this.pluginTag = pluginTag;
    }

    /**
     * The name differs from the field it reads, which is useLocalConnect. setIsLocalConnect writes
     * that same field.
     */
    public boolean getIsLocalConnect() {
        return useLocalConnect;
    }

    public void setIsLocalConnect(boolean useLocalConnect) {
        this.useLocalConnect = useLocalConnect;
    }

    public boolean isSetPinCode() {
        return isSetPinCode;
    }

    public void setSetPinCode(boolean setPinCode) {
        isSetPinCode = setPinCode;
    }

    /**
     * Reads every field, including the room and home fields declared further down and the
     * inherited objInfo. A null string prints as 'null' inside quotes.
     */
    @Override
    public String toString() {
        return "DeviceInfo{" +
                "isSubset=" + isSubset +
                ", token='" + token + '\'' +
                ", mModel='" + mModel + '\'' +
                ", mDeviceName='" + mDeviceName + '\'' +
                ", mDeviceId='" + mDeviceId + '\'' +
                ", mPrentDevID='" + mPrentDevID + '\'' +
                ", isCheckFirmware=" + isCheckFirmware +
                ", icon='" + icon + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", isOnline=" + isOnline +
                ", isActive=" + isActive +
                ", isShare=" + isShare +
                ", name='" + name + '\'' +
                ", nickName='" + nickName + '\'' +
                ", verSw='" + verSw + '\'' +
                ", address='" + address + '\'' +
                ", apSsid='" + apSsid + '\'' +
                ", deviceType=" + deviceType +
                ", display=" + display +
                ", userId='" + userId + '\'' +
                ", time=" + time +
                ", rssi=" + rssi +
                ", extrainfo='" + extrainfo + '\'' +
                ", useRn=" + useRn +
                ", categoryKey='" + categoryKey + '\'' +
                ", isAli=" + isAli +
                ", linkType='" + linkType + '\'' +
                ", roomId='" + roomId + '\'' +
                ", roomName='" + roomName + '\'' +
                ", homeId='" + homeId + '\'' +
                ", homeName='" + homeName + '\'' +
                ", deviceModel='" + deviceModel + '\'' +
                ", isNewBind=" + isNewBind +
                ", isLocalUpload=" + isLocalUpload +
                ", mac='" + mac + '\'' +
                ", isSupportQrCode=" + isSupportQrCode +
                ", useLocalConnect=" + useLocalConnect +
                ", pluginTag=" + pluginTag +
                ", isSetPinCode=" + isSetPinCode +
                ", clientId='" + clientId + '\'' +
                ", code='" + code + '\'' +
                ", objInfo=" + objInfo +
                '}';
    }

    /**
     * Declared after toString but parceled between code and isSupportQrCode. Changing that
     * position requires editing the writer and the reader together.
     */
    private String roomId;
    private String roomName;
    private String homeId;
    private String homeName;

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getHomeId() {
        return homeId;
    }

    public void setHomeId(String homeId) {
        this.homeId = homeId;
    }

    public String getHomeName() {
        return homeName;
    }

    public void setHomeName(String homeName) {
        this.homeName = homeName;
    }

    /**
     * 0 tells Android the parcel contents carry no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here is the wire format the Parcel constructor reads back. Most booleans go
        // out as one byte, 1 for true and 0 for false.
        dest.writeByte(this.isSubset ? (byte) 1 : (byte) 0);
        dest.writeString(this.token);
        dest.writeString(this.mModel);
        dest.writeString(this.mDeviceName);
        dest.writeString(this.mDeviceId);
        dest.writeString(this.mPrentDevID);
        dest.writeInt(this.isCheckFirmware ? 1 : 0);
        dest.writeString(this.icon);
        dest.writeString(this.iconUrl);
        dest.writeByte(this.isOnline ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isActive ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isShare ? (byte) 1 : (byte) 0);
        dest.writeString(this.name);
        dest.writeString(this.nickName);
        dest.writeString(this.verSw);
        dest.writeString(this.address);
        dest.writeString(this.apSsid);
        // Enums are written by ordinal, with -1 standing for null. The reader must use the same
        // enum definitions for an ordinal to map back to the same constant.
        dest.writeInt(this.deviceType == null ? -1 : this.deviceType.ordinal());
        dest.writeInt(this.display == null ? -1 : this.display.ordinal());
        dest.writeString(this.userId);
        dest.writeLong(this.time);
        dest.writeInt(this.rssi);
        dest.writeString(this.extrainfo);
        dest.writeByte(this.useRn ? (byte) 1 : (byte) 0);
        dest.writeString(this.categoryKey);
        dest.writeByte(this.isAli ? (byte) 1 : (byte) 0);
        dest.writeString(this.linkType);
        dest.writeByte(this.isSetPinCode ? (byte) 1 : (byte) 0);
        dest.writeString(this.clientId);
        dest.writeString(this.code);
        dest.writeString(this.roomId);
        dest.writeString(this.roomName);
        dest.writeString(this.homeId);
        dest.writeString(this.homeName);
        dest.writeInt(this.isSupportQrCode);
        dest.writeByte(this.useLocalConnect ? (byte) 1 : (byte) 0);
        // pluginTag is the last value written, so any new field appended here must also be read
        // after pluginTag in the constructor.
        dest.writeString(this.pluginTag);
    }

    /**
     * Reads values back in exactly the order writeToParcel wrote them. Reading one value out of
     * order shifts every later read onto the wrong field or type.
     */
    protected DeviceInfo(Parcel in) {
        this.isSubset = in.readByte() != 0;
        this.token = in.readString();
        this.mModel = in.readString();
        this.mDeviceName = in.readString();
        this.mDeviceId = in.readString();
        this.mPrentDevID = in.readString();
        // Reads an int to match the writeInt used for this flag. Reading a byte here would
        // misalign every later field.
        this.isCheckFirmware = in.readInt() == 1;
        this.icon = in.readString();
        this.iconUrl = in.readString();
        this.isOnline = in.readByte() != 0;
        this.isActive = in.readByte() != 0;
        this.isShare = in.readByte() != 0;
        this.name = in.readString();
        this.nickName = in.readString();
        this.verSw = in.readString();
        this.address = in.readString();
        this.apSsid = in.readString();
        int tmpDeviceType = in.readInt();
        // An ordinal of -1 restores null. Any other value indexes values(), so a number outside
        // the array's range throws ArrayIndexOutOfBoundsException.
        this.deviceType = tmpDeviceType == -1 ? null : DeviceType.values()[tmpDeviceType];
        int tmpDisplay = in.readInt();
        this.display = tmpDisplay == -1 ? null : DisplayType.values()[tmpDisplay];
        this.userId = in.readString();
        this.time = in.readLong();
        this.rssi = in.readInt();
        this.extrainfo = in.readString();
        this.useRn = in.readByte() != 0;
        this.categoryKey = in.readString();
        // Overwritten from the parcel, so the field's true default only holds for objects built
        // with the no-argument constructor.
        this.isAli = in.readByte() != 0;
        this.linkType = in.readString();
        this.isSetPinCode = in.readByte() != 0;
        this.clientId = in.readString();
        this.code = in.readString();
        this.roomId = in.readString();
        this.roomName = in.readString();
        this.homeId = in.readString();
        this.homeName = in.readString();
        // Read as a raw int, mirroring writeInt, so values other than 0 and 1 survive the round
        // trip.
        this.isSupportQrCode = in.readInt();
        this.useLocalConnect = in.readByte() != 0;
        this.pluginTag = in.readString();
    }

    /**
     * Android finds this static field by name to rebuild DeviceInfo objects from a Parcel.
     * newArray supplies typed arrays of the requested size for bulk reads.
     */
    public static final Creator<DeviceInfo> CREATOR = new Creator<DeviceInfo>() {
        @Override
        public DeviceInfo createFromParcel(Parcel source) {
            return new DeviceInfo(source);
        }

        @Override
        public DeviceInfo[] newArray(int size) {
            return new DeviceInfo[size];
        }
    };

    /**
     * Overrides the parent hook with an empty body, so calling it leaves this object unchanged.
     */
    @Override
    public void transformBeanInfo(Object obj) {

    }

}
