/*
 * Holds one device's identity, status and display fields and passes them between Android
 * components as a Parcelable. writeToParcel and the protected Parcel constructor must handle the
 * same fields in the same order, and CREATOR routes unmarshalling through that constructor.
 * Several getters turn null into an empty string, while getNickName and getIconUrl fall back to
 * other fields when theirs are empty. transformBeanInfo does nothing here, so fields are filled
 * only by setters, direct access to public fields, or the Parcel constructor.
 */
package com.veldevan.comm.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.text.MessageFormat;

public class DeviceInfo extends BaseBean implements Parcelable {

    /**
     * Parcelled first, as a 1/0 byte.
     */
    private boolean isSubset;
    public String token;
    public String mModel;
    public String mDeviceName;
    public String mDeviceId;
    public String mPrentDevID;
    public String icon;
    public String iconUrl;
    /**
     * Nullable three-state flag, as are isActive and isShare; the parcel keeps null apart from
     * false by using a separate byte code.
     */
    public Boolean isOnline;
    public Boolean isActive;
    public Boolean isShare;
    public String name;
    public String nickName;
    public String verSw;
    private String isCheckFirmware;

    /**
     * Returns "" instead of null, so callers can compare without a null check; the public linkType
     * field itself may still be null.
     */
    public String getLinkType() {
        return linkType == null ? "" : linkType;
    }

    public void setLinkType(String linkType) {
        this.linkType = linkType;
    }

    /**
     * Only this boolean starts true on a new DeviceInfo(); the Parcel constructor overwrites it
     * with the written value.
     */
    private boolean isAli = true;
    public String linkType;
    public String address;
    /**
     * Parcelled by ordinal, so if DeviceType constants are reordered or inserted between a write
     * and a read, the parcel decodes to a different constant.
     */
    public DeviceType deviceType;
    private String userId;
    public long time;

    public int rssi;
    public String extrainfo;

    public boolean isUseRn() {
        return useRn;
    }

    public void setUseRn(boolean useRn) {
        this.useRn = useRn;
    }

    private boolean useRn;

    public String getCategoryKey() {
        return categoryKey == null ? "" : categoryKey;
    }

    public void setCategoryKey(String categoryKey) {
        this.categoryKey = categoryKey;
    }

    private String categoryKey;

    /**
     * Parcelable factory: createFromParcel hands the Parcel to the protected constructor, and
     * newArray returns an array of nulls of the requested size.
     */
    public static final Creator<DeviceInfo> CREATOR = new Creator<DeviceInfo>() {
        public DeviceInfo createFromParcel(Parcel source) {
            return new DeviceInfo(source);
        }

        public DeviceInfo[] newArray(int size) {
            return new DeviceInfo[size];
        }
    };

    public String getToken() {
        return token == null ? "" : token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean isSetPinCode() {
        return isSetPinCode;
    }

    public void setSetPinCode(boolean setPinCode) {
        isSetPinCode = setPinCode;
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so either falls back to getName(), which can
     * itself return null.
     */
    public String getNickName() {
        return TextUtils.isEmpty(nickName) ? getName() : this.nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public DeviceType getDeviceType() {
        return this.deviceType;
    }

    public void setDeviceType(DeviceType deviceType) {
        this.deviceType = deviceType;
    }

    public String getAddress() {
        return this.address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getUserId() {
        return this.userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getModel() {
        return this.mModel;
    }

    public void setModel(String model) {
        this.mModel = model;
    }

    public String getDeviceName() {
        return this.mDeviceName;
    }

    public void setDeviceName(String deviceName) {
        this.mDeviceName = deviceName;
    }

    public String getDeviceId() {
        return this.mDeviceId;
    }

    /**
     * Normalises a null parent id to "", so callers can test emptiness directly.
     */
    public String getPrentDevID() {
        return this.mPrentDevID == null ? "" : this.mPrentDevID;
    }

    public void setPrentDevID(String parentId) {
        this.mPrentDevID = parentId;
    }

    public void setDeviceId(String deviceId) {
        this.mDeviceId = deviceId;
    }

    public String getIcon() {
        return this.icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIconUrl() {
        // Prefers iconUrl and uses icon only when iconUrl is null. Example: iconUrl=null,
        // icon="a.png" returns "a.png"; but iconUrl="" gives realUrl "" and goes to the default
        // even if icon is set.
        String realUrl = this.iconUrl == null ? this.icon : this.iconUrl;
        if (TextUtils.isEmpty(realUrl)) {
            // Fall back to the default product icon for this model
            return MessageFormat.format("https://cdn.example/product/living/{0}/icon.png", getModel());
        }
        return realUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public Boolean getOnline() {
        return this.isOnline;
    }

    public void setOnline(Boolean online) {
        this.isOnline = online;
    }

    public Boolean getActive() {
        return this.isActive;
    }

    public void setActive(Boolean active) {
        this.isActive = active;
    }

    public Boolean getShare() {
        return this.isShare;
    }

    public void setShare(Boolean share) {
        this.isShare = share;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVerSw() {
        return this.verSw;
    }

    public void setVerSw(String verSw) {
        this.verSw = verSw;
    }

    public long getTime() {
        return this.time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * Leaves every object field null and every boolean false except isAli.
     */
    public DeviceInfo() {
    }

    private boolean isSetPinCode;

    public String getIsCheckFirmware() {
        return isCheckFirmware == null ? "" : isCheckFirmware;
    }

    public void setIsCheckFirmware(String isCheckFirmware) {
        this.isCheckFirmware = isCheckFirmware;
    }


    /**
     * Reads fields in exactly the order writeToParcel writes them; a field added to one method
     * must be added at the same position in the other, or every later read is misaligned.
     */
    protected DeviceInfo(Parcel in) {
        this.isSubset = in.readByte() != 0;
        this.token = in.readString();
        this.mModel = in.readString();
        this.mDeviceName = in.readString();
        this.mDeviceId = in.readString();
        this.mPrentDevID = in.readString();
        this.isCheckFirmware = in.readString();
        this.icon = in.readString();
        this.iconUrl = in.readString();
        byte tmpIsOnline = in.readByte();
        // Byte 0 becomes null, 1 becomes true, and any other value (2 is what writeToParcel
        // writes) becomes false.
        this.isOnline = tmpIsOnline == 0 ? null : tmpIsOnline == 1;
        byte tmpIsActive = in.readByte();
        this.isActive = tmpIsActive == 0 ? null : tmpIsActive == 1;
        byte tmpIsShare = in.readByte();
        this.isShare = tmpIsShare == 0 ? null : tmpIsShare == 1;
        this.name = in.readString();
        this.nickName = in.readString();
        this.verSw = in.readString();
        this.address = in.readString();
        int tmpDeviceType = in.readInt();
        // -1 stands for a null type; any other value indexes DeviceType.values(), and an index
        // outside that range throws ArrayIndexOutOfBoundsException.
        this.deviceType = tmpDeviceType == -1 ? null : DeviceType.values()[tmpDeviceType];
        this.userId = in.readString();
        this.time = in.readLong();
        this.rssi = in.readInt();
        this.extrainfo = in.readString();
        this.useRn = in.readByte() != 0;
        this.categoryKey = in.readString();
        this.isAli = in.readByte() != 0;
        this.linkType = in.readString();
        this.isSetPinCode = in.readByte() != 0;
        this.clientId = in.readString();
        this.code = in.readString();
    }

    /**
     * Empty override, so objInfo is never converted into fields.
     */
    @Override
    public void transformBeanInfo(Object obj) { }

    /**
     * Describe the kinds of special objects contained in this Parcelable's
     * marshaled representation.
     *
     * @return a bitmask indicating the set of special object types marshaled
     * by the Parcelable.
     */
    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Flatten this object in to a Parcel.
     *
     * @param dest The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written.
     * May be 0 or {@link #PARCELABLE_WRITE_RETURN_VALUE}.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is the wire format shared with the Parcel constructor; keep both in step.
        dest.writeByte((byte) (this.isSubset ? 1 : 0));
        dest.writeString(this.token);
        dest.writeString(this.mModel);
        dest.writeString(this.mDeviceName);
        dest.writeString(this.mDeviceId);
        dest.writeString(this.mPrentDevID);
        dest.writeString(this.isCheckFirmware);
        dest.writeString(this.icon);
        dest.writeString(this.iconUrl);
        // Example: isOnline=false writes 2, which reads back as false because 2 != 1; null writes
        // 0 and reads back as null.
        dest.writeByte((byte) (this.isOnline == null ? 0 : this.isOnline ? 1 : 2));
        dest.writeByte((byte) (this.isActive == null ? 0 : this.isActive ? 1 : 2));
        dest.writeByte((byte) (this.isShare == null ? 0 : this.isShare ? 1 : 2));
        dest.writeString(this.name);
        dest.writeString(this.nickName);
        dest.writeString(this.verSw);
        dest.writeString(this.address);
        // Example: DOORBELL writes 4 and decodes through values()[4]; a null type writes -1.
        dest.writeInt(this.deviceType == null ? -1 : this.deviceType.ordinal());
        dest.writeString(this.userId);
        dest.writeLong(this.time);
        dest.writeInt(this.rssi);
        dest.writeString(this.extrainfo);
        dest.writeByte((byte) (this.useRn ? 1 : 0));
        dest.writeString(this.categoryKey);
        dest.writeByte((byte) (this.isAli ? 1 : 0));
        dest.writeString(this.linkType);
        dest.writeByte((byte) (this.isSetPinCode ? 1 : 0));
        // clientId and code come last in both write and read, although they are declared at the
        // end of the class.
        dest.writeString(this.clientId);
        dest.writeString(this.code);
    }

    public boolean isAli() {
        return isAli;
    }

    public void setAli(boolean ali) {
        isAli = ali;
    }

    public boolean isSubset() {
        return isSubset;
    }

    public void setSubset(boolean subset) {
        isSubset = subset;
    }

    @Override
    public String toString() {
        // Lists most fields but leaves out clientId, code and isCheckFirmware, so those values do
        // not appear in this text.
        return "DeviceInfo{" +
                "isSubset=" + isSubset +
                ", token='" + token + '\'' +
                ", mModel='" + mModel + '\'' +
                ", mDeviceName='" + mDeviceName + '\'' +
                ", mDeviceId='" + mDeviceId + '\'' +
                ", mPrentDevID='" + mPrentDevID + '\'' +
                ", icon='" + icon + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", isOnline=" + isOnline +
                ", isActive=" + isActive +
                ", isShare=" + isShare +
                ", name='" + name + '\'' +
                ", nickName='" + nickName + '\'' +
                ", verSw='" + verSw + '\'' +
                ", address='" + address + '\'' +
                ", deviceType=" + deviceType +
                ", userId='" + userId + '\'' +
                ", time=" + time +
                ", rssi=" + rssi +
                ", extrainfo='" + extrainfo + '\'' +
                ", useRn=" + useRn +
                ", categoryKey='" + categoryKey + '\'' +
                ", isAli=" + isAli +
                ", isSetPinCode=" + isSetPinCode +
                '}';
    }

    /**
     * Public like most fields, so it can be set without a setter; it is parcelled after
     * isSetPinCode.
     */
    public String clientId;
    public String code;
}
