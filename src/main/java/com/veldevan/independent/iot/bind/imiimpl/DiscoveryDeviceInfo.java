/*
 * Device record from a discovery pass, tagged with the discovery type that produced it and carried
 * across Parcel after the DeviceInfo fields.
 */
package com.veldevan.independent.iot.bind.imiimpl;

import android.os.Parcel;
import android.os.Parcelable;

import com.veldevan.comm.bean.DeviceInfo;
import com.veldevan.independent.iot.bind.IMIDiscoveryType;

public class DiscoveryDeviceInfo extends DeviceInfo {

    private final IMIDiscoveryType imiDiscoveryType;

    public DiscoveryDeviceInfo(Parcel source) {
        super(source);
        // -1 marks a null type. Any other value indexes values(), so the enum's declaration order
        // must be the same for the writer and the reader.
        int anInt = source.readInt();
        imiDiscoveryType = anInt == -1 ? null : IMIDiscoveryType.values()[anInt];
    }

    /**
     * Reads only the DeviceInfo part; the type comes from the argument, not from the parcel.
     */
    public DiscoveryDeviceInfo(Parcel source, IMIDiscoveryType imiDiscoveryType) {
        super(source);
        this.imiDiscoveryType = imiDiscoveryType;
    }

    public DiscoveryDeviceInfo(IMIDiscoveryType imiDiscoveryType) {
        this.imiDiscoveryType = imiDiscoveryType;
    }

    public IMIDiscoveryType getImiDiscoveryType() {
        return imiDiscoveryType;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Stores the ordinal: the third declared constant writes 2, and null writes -1.
        dest.writeInt(imiDiscoveryType == null ? -1 : imiDiscoveryType.ordinal());
    }

    public static final Parcelable.Creator<DeviceInfo> CREATOR = new Parcelable.Creator<DeviceInfo>() {
        @Override
        public DiscoveryDeviceInfo createFromParcel(Parcel source) {
            return new DiscoveryDeviceInfo(source);
        }

        @Override
        public DiscoveryDeviceInfo[] newArray(int size) {
            return new DiscoveryDeviceInfo[size];
        }
    };
}
