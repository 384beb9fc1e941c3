/*
 * A DeviceInfo subtype that records how a device was discovered. Identity depends on the address
 * alone: equals requires the same runtime class and equal addresses, and hashCode hashes only the
 * address. In a Parcel, the superclass fields come first, then the discovery type's ordinal, or -1
 * for null.
 */
package com.veldevan.link.telvelia.scan.impl;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.veldevan.common.iot.model.enums.ILDiscoveryType;
import com.veldevan.common.model.DeviceInfo;

import java.util.Objects;

public class DiscoveryDeviceInfo extends DeviceInfo {

    /**
     * 设备发现方式
     */
    private final ILDiscoveryType discoveryType;

    /**
     * discoveryType may be null; writeToParcel then writes -1.
     */
    public DiscoveryDeviceInfo(ILDiscoveryType discoveryType) {
        this.discoveryType = discoveryType;
    }

    public DiscoveryDeviceInfo(Parcel in) {
        super(in);
        int tmpDiscoveryType = in.readInt();
        // The ordinal indexes values(), so both sides need the same enum order; for example, -1
        // reads back as null.
        this.discoveryType = tmpDiscoveryType == -1 ? null : ILDiscoveryType.values()[tmpDiscoveryType];
    }

    public DiscoveryDeviceInfo(Parcel in, ILDiscoveryType discoveryType) {
        // This constructor reads no trailing int after super, so it fits only parcels written
        // without one.
        super(in);
        this.discoveryType = discoveryType;
    }

    public ILDiscoveryType getDiscoveryType() {
        return discoveryType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because of the getClass check, a BleDiscoveryDeviceInfo never equals a
        // DiscoveryDeviceInfo with the same address.
        if (o == null || getClass() != o.getClass()) return false;
        DeviceInfo that = (DiscoveryDeviceInfo) o;
        // discoveryType is not compared, so the same address found in two ways counts as equal,
        // and two null addresses are equal too.
        return TextUtils.equals(this.address, that.address);
    }

    @Override
    public int hashCode() {
        // Hashes only the address, in line with equals.
        return Objects.hash(this.address);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the superclass data, so the Parcel constructor reads it last.
        dest.writeInt(this.discoveryType == null ? -1 : this.discoveryType.ordinal());
    }

    public static final Parcelable.Creator<DiscoveryDeviceInfo> CREATOR = new Parcelable.Creator<DiscoveryDeviceInfo>() {
        @Override
        public DiscoveryDeviceInfo createFromParcel(Parcel in) {
            return new DiscoveryDeviceInfo(in);
        }

        @Override
        public DiscoveryDeviceInfo[] newArray(int size) {
            return new DiscoveryDeviceInfo[size];
        }
    };
}
