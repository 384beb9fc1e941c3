/*
 * A plain data holder with public fields that can travel both as Serializable and as Parcelable.
 * Sorting uses startTime alone, while equality and hashing use startTime and endTime, so two items
 * can compare as 0 yet be unequal when their ends differ. The parcel constructor reads the fields
 * in exactly the order writeToParcel writes them.
 */
package com.melvenex.cameralib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One recording on a camera's SD card, in its cloud history or one alarm event: when it starts
 * and ends (milliseconds), how long it runs, the kind of recording (recordType, as the device
 * reports it), the device's file name and size, and for events the event / picture ids and the
 * thumbnail. Two items are the same recording when start and end match. Parcelable, so the
 * players can pass the selected item in a Bundle.
 */
public class TimeItem implements Serializable, Parcelable, Comparable<TimeItem> {

    public long startTime;
    public long endTime;
    public long duration;
    public int recordType;
    public String fileName;
    public long fileSize;
    public String eventId;
    public String eventPicId;
    public String thumbUrl;
    /** SD-card recordings: 1 when the camera was asked to keep it (not overwritten), else 0. */
    public int isSaveFile;

    public TimeItem() {
    }

    public TimeItem(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
        // duration is worked out once here: 1000 to 61000 gives 60000. Changing startTime or
        // endTime later does not update it.
        this.duration = endTime - startTime;
    }

    /**
     * Must read the same fields, in the same order and with the same types, as writeToParcel; a
     * new field has to be added to both.
     */
    protected TimeItem(Parcel in) {
        startTime = in.readLong();
        endTime = in.readLong();
        duration = in.readLong();
        recordType = in.readInt();
        fileName = in.readString();
        fileSize = in.readLong();
        eventId = in.readString();
        eventPicId = in.readString();
        thumbUrl = in.readString();
        isSaveFile = in.readInt();
    }

    public static final Creator<TimeItem> CREATOR = new Creator<TimeItem>() {
        @Override
        public TimeItem createFromParcel(Parcel in) {
            return new TimeItem(in);
        }

        @Override
        public TimeItem[] newArray(int size) {
            return new TimeItem[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeLong(duration);
        dest.writeInt(recordType);
        dest.writeString(fileName);
        dest.writeLong(fileSize);
        dest.writeString(eventId);
        dest.writeString(eventPicId);
        dest.writeString(thumbUrl);
        dest.writeInt(isSaveFile);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    /** Whether {@code time} (ms) falls within the recording, ends included. */
    public boolean contains(long time) {
        // Both ends count: for 1000 to 61000, both 1000 and 61000 are inside, 61001 is not.
        return time >= startTime && time <= endTime;
    }

    @Override
    public int compareTo(TimeItem other) {
        // Compares by start only, so a sorted list is in start order whatever the end times.
        return Long.compare(startTime, other.startTime);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TimeItem)) {
            return false;
        }
        TimeItem other = (TimeItem) o;
        // All other fields, file name and ids included, are ignored.
        return startTime == other.startTime && endTime == other.endTime;
    }

    @Override
    public int hashCode() {
        // Folds each long into an int the way Long.hashCode does and combines the two with 31, so
        // items equal by start and end get equal hashes, as equals requires.
        return (int) (startTime ^ (startTime >>> 32)) * 31 + (int) (endTime ^ (endTime >>> 32));
    }

    @Override
    public String toString() {
        return "TimeItem{" +
                "startTime=" + startTime +
                ", endTime=" + endTime +
                ", recordType=" + recordType +
                ", fileName='" + fileName + '\'' +
                ", eventId='" + eventId + '\'' +
                '}';
    }
}
