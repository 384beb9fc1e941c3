/*
 * Carries a device description, an optional tag name and extra text between Android components as
 * a Parcelable. Its id is built from the device id and the creation time in milliseconds. An
 * instance is made from a DeviceInfo directly, from a model name through createLoad, or rebuilt
 * from a Parcel. The Parcel constructor must read the fields in the same order that writeToParcel
 * writes them.
 */
package com.veldevan.rn.core.updatekit.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.veldevan.common.model.DeviceInfo;

public class RNBundle implements Parcelable {

    public static final String KEY_NAME = "key_rnbundle";

    private String bundleTagName;
    private final DeviceInfo deviceInfo;
    /**
     * Creation time in milliseconds, set once at construction and passed through a Parcel
     * unchanged, so a rebuilt copy gives the same getId as the original.
     */
    private final long mID;
    private String extraInfo;

    public static final Creator<RNBundle> CREATOR = new Creator<RNBundle>() {
        @Override
        public RNBundle createFromParcel(Parcel in) {
            return new RNBundle(in);
        }

        @Override
        public RNBundle[] newArray(int size) {
            return new RNBundle[size];
        }
    };

    public RNBundle(DeviceInfo device) {
        this.deviceInfo = device;
        mID = System.currentTimeMillis();
    }

    public RNBundle(String name, DeviceInfo device) {
        this.bundleTagName = name;
        this.deviceInfo = device;
        mID = System.currentTimeMillis();
    }

    /**
     * Reads the tag name, device, time and extra text in the order writeToParcel writes them; if
     * one order changes without the other, every later field is read wrongly.
     */
    public RNBundle(Parcel in) {
        bundleTagName = in.readString();
        deviceInfo = in.readParcelable(DeviceInfo.class.getClassLoader());
        mID = in.readLong();
        extraInfo = in.readString();
    }

    /**
     * The model string is used both as the device model and as the bundle tag name.
     */
    public static RNBundle createLoad(String model, boolean isCheckFirmware) {
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setIsCheckFirmware(isCheckFirmware);
        deviceInfo.setModel(model);
        return new RNBundle(model, deviceInfo);
    }

    public String getBundleTagName() {
        return bundleTagName;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public String getExtraInfo() {
        // Returns an empty string in place of null, so callers never get null here.
        return extraInfo == null ? "" : extraInfo;
    }

    /**
     * Joins the device id and mID as strings, for example device id "abc" and mID 42 give "abc42".
     */
    public String getId() {
        return deviceInfo.getDeviceId() + mID;
    }

    public void setBundleTagName(String bundleTagName) {
        this.bundleTagName = bundleTagName;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    @Override
    public int describeContents() {

        return 0;
    }

    /**
     * Prints the tag name, device and time but not extraInfo.
     */
    @Override
    public String toString() {
        return "RNBundle{" +
                "bundleTagName='" + bundleTagName + '\'' +
                ", deviceInfo=" + deviceInfo +
                ", mID=" + mID +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bundleTagName);
        dest.writeParcelable(deviceInfo, flags);
        dest.writeLong(mID);
        dest.writeString(extraInfo);
    }
}
