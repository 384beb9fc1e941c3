/*
 * Describes one recorded time span by its start, its end and an integer record type, with duration
 * derived as end minus start. Instances travel between Android components as a Parcelable, where
 * only start, end and type are written and duration is rebuilt on read.
 */
package com.melvenex.cameralib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 时间线
 */
public class TimeSegmentedItem implements Parcelable, Comparable<TimeSegmentedItem> {

    @Override
    public int compareTo(TimeSegmentedItem first) {
        return 0;
    }

    /**
     * 开始时间
     */
    public long startTime;

    /**
     * 结束时间
     */
    public long endTime;

    /**
     * Set from the times in both constructors, so start 1000 and end 4000 give 3000; it is not
     * refreshed if startTime or endTime change later.
     */
    public long duration;

    public int recordType;


    public TimeSegmentedItem(long startTime, long endTime, int recordType) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.recordType = recordType;
        this.duration = endTime - startTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // duration is left out of the text.
        return "TimeSegmentedItem{" + "startTime=" + startTime +",recordType=" + recordType + ", endTime=" + endTime + '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in start, end, type order, and the Parcel constructor below must read
        // them back in that same order.
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeInt(recordType);
    }


    protected TimeSegmentedItem(Parcel in) {
        this.startTime = in.readLong();
        this.endTime = in.readLong();
        // duration is not read from the parcel; it is recomputed from the times.
        this.recordType = in.readInt();
        this.duration = endTime - startTime;
    }

    public static final Creator<TimeSegmentedItem> CREATOR = new Creator<TimeSegmentedItem>() {
        @Override
        public TimeSegmentedItem createFromParcel(Parcel source) {
            return new TimeSegmentedItem(source);
        }

        @Override
        public TimeSegmentedItem[] newArray(int size) {
            return new TimeSegmentedItem[size];
        }
    };
}
