/*
 * Holds one device's selection state, identity, names, model and its online, RN-use and sharing
 * flags, and moves them across Android Parcels. writeToParcel, the Parcel constructor used by
 * CREATOR, and readFromParcel each handle the fields in one fixed order, so a field added or moved
 * must change all three alike. The check flag goes into the parcel twice, as a byte first and as
 * an int last.
 */
package com.veldevan.event.model;

import android.os.Parcel;
import android.os.Parcelable;

public class EventDevice implements Parcelable {

    /**
     * Selection flag; when read back, the trailing int overwrites the value taken from the leading
     * byte, though both hold the same bit.
     */
    private boolean isCheck;//是否选中
    private String deviceId;//设备id
    private String deviceName;//设备名称
    private String nickName;
    private String model;
    private boolean isOnline = false;
    private boolean isUseRn = false;
    //设备是否有分享关系
    private boolean isShare = false;

    public EventDevice() {
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getModel() {
        return model;
    }

    public String getNickName() {
        return nickName;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public boolean isShare() {
        return isShare;
    }

    public boolean isUseRn() {
        return isUseRn;
    }

    /**
     * Refills this existing instance in exactly the order writeToParcel wrote it; a parcel with
     * another layout or read from the wrong position gives misaligned fields.
     */
    public void readFromParcel(Parcel source) {
        isCheck = source.readByte() != 0;
        deviceId = source.readString();
        deviceName = source.readString();
        nickName = source.readString();
        model = source.readString();
        this.isOnline = source.readInt() == 1;
        this.isUseRn = source.readInt() == 1;
        this.isShare = source.readInt() == 1;
        // This int is the second copy of the check flag, so it decides the final value of isCheck.
        this.isCheck = source.readInt() == 1;

    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setOnline(boolean online) {
        isOnline = online;
    }

    public void setShare(boolean share) {
        isShare = share;
    }

    public void setUseRn(boolean useRn) {
        isUseRn = useRn;
    }

    @Override
    public String toString() {
        // Only the ids, names, model and online flag appear; the check, RN-use and share flags are
        // left out.
        return "EventDevice{"
                + "deviceId='" + deviceId + '\''
                + ", deviceName='" + deviceName + '\''
                + ", nickName='" + nickName + '\''
                + ", model='" + model + '\''
                + ",isOnline=" + isOnline
                + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Layout is a check byte, then four strings, then four ints ending with the check flag
        // again; a checked, online, non-RN, unshared device writes 1, four strings, then 1, 0, 0,
        // 1.
        dest.writeByte(this.isCheck ? (byte) 1 : (byte) 0);
        dest.writeString(this.deviceId);
        dest.writeString(this.deviceName);
        dest.writeString(this.nickName);
        dest.writeString(this.model);
        dest.writeInt(this.isOnline ? 1 : 0);
        dest.writeInt(this.isUseRn ? 1 : 0);
        dest.writeInt(this.isShare ? 1 : 0);
        dest.writeInt(this.isCheck ? 1 : 0);
    }

    /**
     * Used by CREATOR; reads in the same order as writeToParcel, with any nonzero byte but only an
     * int of 1 counting as true.
     */
    protected EventDevice(Parcel in) {
        this.isCheck = in.readByte() != 0;
        this.deviceId = in.readString();
        this.deviceName = in.readString();
        this.nickName = in.readString();
        this.model = in.readString();
        this.isOnline = in.readInt() == 1;
        this.isUseRn = in.readInt() == 1;
        this.isShare = in.readInt() == 1;
        this.isCheck = in.readInt() == 1;

    }

    public static final Creator<EventDevice> CREATOR = new Creator<EventDevice>() {
        @Override
        public EventDevice createFromParcel(Parcel source) {
            return new EventDevice(source);
        }

        @Override
        public EventDevice[] newArray(int size) {
            return new EventDevice[size];
        }
    };
}
