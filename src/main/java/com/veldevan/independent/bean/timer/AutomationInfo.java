/*
 * Carries one device timer between Android components as a Parcelable: its id, device iotId, name,
 * on/off flag, crontab start and end times, and action JSON. A Parcel keeps no field names, so the
 * parcel constructor must read the fields in exactly the order writeToParcel writes them. CREATOR
 * is what Android calls to rebuild an instance or an array from a parcel.
 */
package com.veldevan.independent.bean.timer;

import android.os.Parcel;
import android.os.Parcelable;

import com.veldevan.independent.utils.CorntabUtils;

/**
 * A timer of a device: when it starts and ends (crontab times with their weekdays), whether it is
 * on, and what it does.
 */
public class AutomationInfo implements Parcelable {

    private int autoId;
    private String iotId;
    private String name;
    /**
     * A new timer is switched on unless a setter or the parcel says otherwise.
     */
    private boolean enable = true;
    /**
     * Either time may be null. writeParcelable and readParcelable carry a null through unchanged.
     */
    private CorntabUtils.CorntabParam startTime;
    private CorntabUtils.CorntabParam endTime;
    /** the properties the timer sets, as JSON */
    private String action;

    public AutomationInfo() {
    }

    /**
     * Reads back in writeToParcel's order: an int, two strings, a byte, two CorntabParam parcels,
     * then a string. CorntabParam's class loader is passed so its Parcelable class can be found.
     */
    protected AutomationInfo(Parcel in) {
        autoId = in.readInt();
        iotId = in.readString();
        name = in.readString();
        // The boolean travels as one byte, 1 for true and 0 for false. Any non-zero byte reads as
        // true.
        enable = in.readByte() != 0;
        startTime = in.readParcelable(CorntabUtils.CorntabParam.class.getClassLoader());
        endTime = in.readParcelable(CorntabUtils.CorntabParam.class.getClassLoader());
        action = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(autoId);
        dest.writeString(iotId);
        dest.writeString(name);
        dest.writeByte((byte) (enable ? 1 : 0));
        dest.writeParcelable(startTime, flags);
        dest.writeParcelable(endTime, flags);
        dest.writeString(action);
    }

    @Override
    public int describeContents() {
        // None of the fields holds a file descriptor, so no special content flags are needed.
        return 0;
    }

    public static final Creator<AutomationInfo> CREATOR = new Creator<AutomationInfo>() {
        @Override
        public AutomationInfo createFromParcel(Parcel in) {
            return new AutomationInfo(in);
        }

        @Override
        public AutomationInfo[] newArray(int size) {
            return new AutomationInfo[size];
        }
    };

    public int getAutoId() {
        return autoId;
    }

    public void setAutoId(int autoId) {
        this.autoId = autoId;
    }

    public String getIotId() {
        return iotId;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public CorntabUtils.CorntabParam getStartTime() {
        return startTime;
    }

    public void setStartTime(CorntabUtils.CorntabParam startTime) {
        this.startTime = startTime;
    }

    public CorntabUtils.CorntabParam getEndTime() {
        return endTime;
    }

    public void setEndTime(CorntabUtils.CorntabParam endTime) {
        this.endTime = endTime;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    @Override
    public String toString() {
        // The action JSON is left out.
        return "AutomationInfo{autoId=" + autoId + ", iotId='" + iotId + "', name='" + name + "', enable=" + enable
                + ", startTime=" + startTime + ", endTime=" + endTime + '}';
    }
}
