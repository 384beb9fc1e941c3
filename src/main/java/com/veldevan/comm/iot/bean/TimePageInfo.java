package com.veldevan.comm.iot.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Timer page settings holding the on and off method names with their params, plus display text.
 */
public class TimePageInfo implements Parcelable {

    private String mONMethod;
    private String mONParams;
    private String mOFFMethod;
    private String mOFFParams;
    private String mDisPlayName;
    private String mTimerTitle;

    public TimePageInfo(String mONMethod, String mONParams, String mOFFMethod, String mOFFParams, String mDisPlayName, String mTimerTitle) {
        this.mONMethod = mONMethod;
        this.mONParams = mONParams;
        this.mOFFMethod = mOFFMethod;
        this.mOFFParams = mOFFParams;
        this.mDisPlayName = mDisPlayName;
        this.mTimerTitle = mTimerTitle;
    }

    /**
     * Each getter returns "" for a null field, so callers never see null even though the
     * constructor and parcel accept null.
     */
    public String getmONMethod() {
        return mONMethod == null ? "" : mONMethod;
    }

    public String getmONParams() {
        return mONParams == null ? "" : mONParams;
    }

    public String getmOFFMethod() {
        return mOFFMethod == null ? "" : mOFFMethod;
    }

    public String getmOFFParams() {
        return mOFFParams == null ? "" : mOFFParams;
    }

    public String getmDisPlayName() {
        return mDisPlayName == null ? "" : mDisPlayName;
    }

    public String getmTimerTitle() {
        return mTimerTitle == null ? "" : mTimerTitle;
    }

    /**
     * Flatten this object in to a Parcel.
     *
     * @param dest  The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written.
     *              May be 0 or {@link #PARCELABLE_WRITE_RETURN_VALUE}.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {


        // All six strings are written in constructor order; the Parcel constructor must read them
        // back in the same order.
        dest.writeString(this.mONMethod);
        dest.writeString(this.mONParams);
        dest.writeString(this.mOFFMethod);
        dest.writeString(this.mOFFParams);
        dest.writeString(this.mDisPlayName);
        dest.writeString(this.mTimerTitle);
    }

    /**
     * Describe the kinds of special objects contained in this Parcelable's
     * marshaled representation.
     *
     * @return a bitmask indicating the set of special object types marshaled
     * by the Parcelable.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Mirrors writeToParcel; the order must match it field for field.
     */
    protected TimePageInfo(Parcel in) {

        this.mONMethod = in.readString();
        this.mONParams = in.readString();
        this.mOFFMethod = in.readString();
        this.mOFFParams = in.readString();
        this.mDisPlayName = in.readString();
        this.mTimerTitle = in.readString();
    }

    public static final Creator<TimePageInfo> CREATOR = new Creator<TimePageInfo>() {
        public TimePageInfo createFromParcel(Parcel source) {
            return new TimePageInfo(source);
        }

        public TimePageInfo[] newArray(int size) {
            return new TimePageInfo[size];
        }
    };
}
