/*
 * Holds the network and SIM operator codes and their country ISO strings as a Parcelable value
 * with field-based equality. equals and hashCode cover the same four fields, so two instances
 * holding equal strings match each other in hash-based collections. The Parcel constructor reads
 * the four strings in the order writeToParcel writes them.
 */
package com.veldevan.independent.iot.api.req.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class SimInfo implements Parcelable {

    private String networkOperator;
    private String networkCountryIso;
    private String simOperator;
    private String simCountryIso;

    public SimInfo(String networkOperator, String networkCountryIso, String simOperator, String simCountryIso) {
        this.networkOperator = networkOperator;
        this.networkCountryIso = networkCountryIso;
        this.simOperator = simOperator;
        this.simCountryIso = simCountryIso;
    }

    @Override
    public boolean equals(Object obj) {
        // A reference match returns at once. The getClass comparison means an instance of a
        // subclass never equals a plain SimInfo.
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        // The negated OR below is the same as requiring all four fields to be equal; a single
        // differing field makes the result false.
        SimInfo simInfo = (SimInfo) obj;
        // Uses Objects.equals, which accepts null fields. hashCode uses Objects.hash, which
        // also accepts nulls, so the two methods agree on null input.
        return !(!Objects.equals(this.networkOperator, simInfo.networkOperator) ||
                !Objects.equals(this.networkCountryIso, simInfo.networkCountryIso) ||
                !Objects.equals(this.simOperator, simInfo.simOperator) ||
                !Objects.equals(this.simCountryIso, simInfo.simCountryIso));
    }

    public String getNetworkCountryIso() {
        return networkCountryIso;
    }

    public String getNetworkOperator() {
        return networkOperator;
    }

    public String getSimCountryIso() {
        return simCountryIso;
    }

    public String getSimOperator() {
        return simOperator;
    }

    @Override
    public int hashCode() {
        // For example, two instances built from the same four strings, or with the same fields
        // null, produce the same hash, as equals requires.
        return Objects.hash(networkOperator, networkCountryIso, simOperator, simCountryIso);
    }

    /**
     * The setters change fields used by equals and hashCode. Changing one while the instance is a
     * HashMap key or a HashSet member leaves it filed under its old hash.
     */
    public void setNetworkCountryIso(String networkCountryIso) {
        this.networkCountryIso = networkCountryIso;
    }

    public void setNetworkOperator(String networkOperator) {
        this.networkOperator = networkOperator;
    }

    public void setSimCountryIso(String simCountryIso) {
        this.simCountryIso = simCountryIso;
    }

    public void setSimOperator(String simOperator) {
        this.simOperator = simOperator;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order is networkOperator, networkCountryIso, simOperator, simCountryIso; the
        // Parcel constructor reads them back in this same order.
        dest.writeString(this.networkOperator);
        dest.writeString(this.networkCountryIso);
        dest.writeString(this.simOperator);
        dest.writeString(this.simCountryIso);
    }

    protected SimInfo(Parcel in) {
        this.networkOperator = in.readString();
        this.networkCountryIso = in.readString();
        this.simOperator = in.readString();
        this.simCountryIso = in.readString();
    }

    /**
     * Parcelable requires this static CREATOR. It rebuilds instances through the protected Parcel
     * constructor.
     */
    public static final Creator<SimInfo> CREATOR = new Creator<SimInfo>() {
        @Override
        public SimInfo createFromParcel(Parcel source) {
            return new SimInfo(source);
        }

        @Override
        public SimInfo[] newArray(int size) {
            return new SimInfo[size];
        }
    };
}
