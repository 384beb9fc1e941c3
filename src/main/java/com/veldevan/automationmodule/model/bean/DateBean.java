/*
 * Holds one schedule split into text parts (year, month, day, hour, minute), plus a cron type, an
 * optional full cron string and a list of week numbers. It implements Parcelable so it can be
 * passed between Android components. Only six string fields travel through a Parcel: writeToParcel
 * writes them and the protected constructor reads them back in the same order.
 */
package com.veldevan.automationmodule.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class DateBean implements Parcelable {
    /**
     * Reads must follow the exact order used by writeToParcel. Swapping two lines would silently
     * put, for example, the month value into day. cron and week are not read here, so an
     * unparcelled copy holds null for both.
     */
    protected DateBean(Parcel in) {
        cronType = in.readString();
        year = in.readString();
        month = in.readString();
        day = in.readString();
        hour = in.readString();
        minute = in.readString();
    }

    /**
     * Android calls CREATOR to rebuild single instances and arrays of DateBean when unmarshalling
     * a Parcel.
     */
    public static final Creator<DateBean> CREATOR = new Creator<DateBean>() {
        @Override
        public DateBean createFromParcel(Parcel in) {
            return new DateBean(in);
        }

        @Override
        public DateBean[] newArray(int size) {
            return new DateBean[size];
        }
    };

    public String getCron() {
        return cron;
    }

    private String cron;

    public String getCronType() {
        return cronType;
    }

    private String cronType;
    private String year;

    public String getDay() {
        return day;
    }

    public String getHour() {
        return hour;
    }

    public String getMinute() {
        return minute;
    }

    public String getMonth() {
        return month;
    }

    public List<Integer> getWeek() {
        return week;
    }

    public String getYear() {
        return year;
    }

    public void setCron(String cron) {
        this.cron = cron;
    }

    public void setCronType(String cronType) {
        this.cronType = cronType;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public void setMinute(String minute) {
        this.minute = minute;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public void setWeek(List<Integer> week) {
        this.week = week;
    }

    public void setYear(String year) {
        this.year = year;
    }

    private String month;
    private String day;
    private String hour;
    private String minute;
    private List<Integer> week;

    @Override
    public String toString() {
        return "DateBean{" +
                "cronType='" + cronType + '\'' +
                ", year='" + year + '\'' +
                ", month='" + month + '\'' +
                ", day='" + day + '\'' +
                ", hour='" + hour + '\'' +
                ", minute='" + minute + '\'' +
                ", week=" + week +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // This order is the wire format that the Parcel constructor reads back: cronType, year,
        // month, day, hour, minute. Parcel.writeString accepts null, and readString returns it as
        // null.
        parcel.writeString(cronType);
        parcel.writeString(year);
        parcel.writeString(month);
        parcel.writeString(day);
        parcel.writeString(hour);
        parcel.writeString(minute);
    }

    public DateBean() {
    }
}
