/*
 * Holds one detection rule as strings: a number, an on/off value, begin and end times split into
 * hours and minutes, a frequency and a rule name. parseFromJSONArray reads the bracketed,
 * space-separated form that toString and toStringArray write. toJSONArray instead puts each of the
 * six values in its own array element, with the times joined as hour:minute. Fields are public and
 * also have setters, the times are read back joined through getBeginTime and getEndTime, and
 * parcelling writes and reads all nine string fields in one shared order.
 */
package com.melvenex.cameralib.ui.alarm.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSONArray;

public class NobodyDetect implements Parcelable {
    public String number;
    public String onOff;
    public String beginHour;
    public String beginMin;
    public String endHour;
    public String endMin;
    public String frenquence;
    public String ruleName;

    /**
     * Not set by parsing and not part of the text or JSON forms; it only travels through setFrqStr
     * and the Parcel.
     */
    private String frqStr;

    /**
     * Leaves every field null; parseFromJSONArray fills them through the setters.
     */
    public NobodyDetect() {

    }

    /**
     * Returns null unless the text, after its first and last characters are dropped, splits on
     * single spaces into exactly six tokens. For example, "[2 1 22:00 06:30 x rule]" gives number
     * 2, onOff 1, begin 22 and 00, end 06 and 30, frequency x and rule name rule; a rule name
     * containing a space adds a token and so yields null.
     */
    public static NobodyDetect parseFromJSONArray(String taskInfo) {
        String taskInfoTrimed = taskInfo.substring(1, taskInfo.length() - 1);
        NobodyDetect mNobodyDetect = new NobodyDetect();
        String[] tempStr = taskInfoTrimed.split(" ");
        if (tempStr.length == 6) {
            mNobodyDetect.setNumber(tempStr[0]);
            mNobodyDetect.setOnOff(tempStr[1]);
            // Each time token must hold hour:minute, as both halves are read.
            String[] begintime = tempStr[2].split(":");
            if (null != begintime && begintime.length > 0) {
                mNobodyDetect.setBeginHour(begintime[0]);
                mNobodyDetect.setBeginMin(begintime[1]);
            }
            String[] endtime = tempStr[3].split(":");
            if (null != endtime && endtime.length > 0) {
                mNobodyDetect.setEndHour(endtime[0]);
                mNobodyDetect.setEndMin(endtime[1]);
            }
            mNobodyDetect.setFrenquence(tempStr[4]);
            mNobodyDetect.setRuleName(tempStr[5]);
        } else {
            mNobodyDetect = null;
        }
        return mNobodyDetect;
    }

    /**
     * Strips repeated copies of element from both ends until neither end holds it. Traced with
     * '*', "**x*" turns into "*x" in the first pass and then "x".
     */
    public static String trimFirstAndLastChar(String source, char element){
        boolean beginIndexFlag = true;
        boolean endIndexFlag = true;
        do{
            int beginIndex = source.indexOf(element) == 0 ? 1 : 0;
            int endIndex = source.lastIndexOf(element) + 1 == source.length() ? source.lastIndexOf(element) : source.length();
            // Math.max keeps the end from falling before the start: for a lone "*" beginIndex is 1
            // and endIndex 0, so the result is the empty string; for an empty input endIndex is -1
            // and the result stays empty.
            source = source.substring(beginIndex, Math.max(beginIndex, endIndex));
            beginIndexFlag = (source.indexOf(element) == 0);
            endIndexFlag = (source.length() > 0 && source.lastIndexOf(element) + 1 == source.length());
        }while(beginIndexFlag || endIndexFlag);
        return source;
    }

    @Override
    public boolean equals(Object obj) {
        if (null == obj || !(obj instanceof  NobodyDetect)) {
            return false;
        } else {
            NobodyDetect mBean = (NobodyDetect) obj;
            if ((this.number != mBean.number) || (this.onOff != mBean.onOff)
                    || ((this.beginHour + ":" + this.beginMin)
                    != ((mBean.beginHour + ":" + mBean.beginMin)))
                    || ((this.endHour + ":" + this.endMin)
                    != (mBean.endHour + ":" + mBean.endMin))) {
                return false;
            }
        }
        return false;
    }

    public String getBeginTime() {
        return beginHour + ":" + beginMin;
    }

    public String getEndTime() {
        return endHour + ":" + endMin;
    }

    public String getFrqStr() {
        return frqStr;
    }

    public void setBeginHour(String beginHour) {
        this.beginHour = beginHour;
    }

    public void setBeginMin(String beginMin) {
        this.beginMin = beginMin;
    }

    public void setEndHour(String endHour) {
        this.endHour = endHour;
    }

    public void setEndMin(String endMin) {
        this.endMin = endMin;
    }

    public void setFrenquence(String frenquence) {
        this.frenquence = frenquence;
    }

    public void setFrqStr(String frqStr) {
        this.frqStr = frqStr;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setOnOff(String onOff) {
        this.onOff = onOff;
    }

    public void setRuleName(String ruleName) {
        this.ruleName = ruleName;
    }

    /**
     * Unlike toStringArray, puts each value in its own element, six in all, with begin and end
     * joined as hour:minute; frqStr is left out.
     */
    public JSONArray toJSONArray() {
        JSONArray taskJSONArray = new JSONArray();
        taskJSONArray.add(number);
        taskJSONArray.add(onOff);
        taskJSONArray.add(beginHour + ":" + beginMin);
        taskJSONArray.add(endHour + ":" + endMin);
        taskJSONArray.add(frenquence);
        taskJSONArray.add(ruleName);
        return taskJSONArray;
    }

    @Override
    public String toString() {
        // Same bracketed layout parseFromJSONArray reads back, provided no field holds a space; a
        // null field shows as the text null.
        return "[" + number + " " + onOff + " "
                + beginHour + ":" + beginMin + " "
                + endHour + ":" + endMin + " "
                + frenquence + " " + ruleName + "]";
    }

    /**
     * Wraps the toString layout as the single element of a new JSONArray.
     */
    public JSONArray toStringArray() {
        JSONArray mStringArray = new JSONArray();
        mStringArray.add("[" + number + " " + onOff + " "
                + beginHour + ":" + beginMin + " "
                + endHour + ":" + endMin + " "
                + frenquence + " " + ruleName + "]");
        return mStringArray;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.number);
        dest.writeString(this.onOff);
        dest.writeString(this.beginHour);
        dest.writeString(this.beginMin);
        dest.writeString(this.endHour);
        dest.writeString(this.endMin);
        dest.writeString(this.frenquence);
        dest.writeString(this.ruleName);
        dest.writeString(this.frqStr);
    }

    protected NobodyDetect(Parcel in) {
        this.number = in.readString();
        this.onOff = in.readString();
        this.beginHour = in.readString();
        this.beginMin = in.readString();
        this.endHour = in.readString();
        this.endMin = in.readString();
        this.frenquence = in.readString();
        this.ruleName = in.readString();
        this.frqStr = in.readString();
    }

    /**
     * Used by Android to rebuild rules, and arrays of them, from a Parcel.
     */
    public static final Parcelable.Creator<NobodyDetect> CREATOR = new Parcelable.Creator<NobodyDetect>() {
        @Override
        public NobodyDetect createFromParcel(Parcel source) {
            return new NobodyDetect(source);
        }

        @Override
        public NobodyDetect[] newArray(int size) {
            return new NobodyDetect[size];
        }
    };
}
