/*
 * Holds one cruise entry as strings: a number, an on/off value, an hour and minute, a frequency
 * and a time. It converts the entry to and from a bracketed, space-separated text form, and
 * parseFromJSONArray reads the same layout that toString and toStringArray write, so a bean
 * survives a round trip through that text. The bean is Parcelable, with writeToParcel and the
 * Parcel constructor sharing one field order. A static context set by the Context constructor is
 * handed to each bean that parseFromJSONArray creates.
 */
package com.melvenex.cameralib.ui.alarm.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;

public class CuriseBean implements Parcelable {
    /**
     * Static, so every bean shares the context last passed to the Context constructor; parsing
     * reuses it, and it stays null until that constructor has run once.
     */
    private static Context mContext = null;
    private String number;
    private String onOff;
    private String cruiseHour;
    private String cruiseMin;
    private String frenquence;
    private String time;

    private String frqStr;

    private String[] mFreqList = {"0","*","1,2,3,4,5","6,7"};



    public CuriseBean(Context context) {
        mContext = context;
    }

    /**
     * Expects text shaped like toString output: one enclosing character on each side and at least
     * five space-separated tokens, the third being hour:minute. For example, "[3 1 08:30 x 60]"
     * becomes number 3, onOff 1, hour 08, minute 30, frequency x and time 60. Tokens past the
     * fifth are ignored.
     */
    public static CuriseBean parseFromJSONArray(String cruiseInfo) {
        // Drops the first and last character whatever they are, so the brackets go without being
        // checked.
        String cruiseInfoTrimed = cruiseInfo.substring(1, cruiseInfo.length() - 1);
        CuriseBean mCuriseBean = new CuriseBean(mContext);
        String[] tempStr = cruiseInfoTrimed.split(" ");
        mCuriseBean.setNumber(tempStr[0]);
        mCuriseBean.setOnOff(tempStr[1]);
        String[] cruisetime = tempStr[2].split(":");
        if (null != cruisetime && cruisetime.length >  0) {
            mCuriseBean.setCruiseHour(cruisetime[0]);
            mCuriseBean.setCruiseMin(cruisetime[1]);
        }
        mCuriseBean.setFrenquence(tempStr[3]);
        mCuriseBean.setTime(tempStr[4]);
        return mCuriseBean;
    }

    /**
     * Strips every repeated copy of element from both ends, looping until neither end holds it,
     * while characters inside are kept. Traced with '#': "##ab#" becomes "#ab" in the first pass,
     * then "ab"; a lone "#" becomes "", and an empty string comes back empty.
     */
    public static String trimFirstAndLastChar(String source, char element){
        boolean beginIndexFlag = true;
        boolean endIndexFlag = true;
        do{
            int beginIndex = source.indexOf(element) == 0 ? 1 : 0;
            // When only one character remains and beginIndex is already 1, the length test keeps
            // endIndex at the length instead of letting it fall before beginIndex.
            int endIndex = source.length() > beginIndex && source.lastIndexOf(element) + 1 == source.length() ? source.lastIndexOf(element) : source.length();
            source = source.substring(beginIndex, endIndex);
            beginIndexFlag = (source.indexOf(element) == 0);
            endIndexFlag = source.length() > 0 && (source.lastIndexOf(element) + 1 == source.length());
        }while(beginIndexFlag || endIndexFlag);
        return source;
    }

    @Override
    public boolean equals(Object obj) {
        if (null == obj || !(obj instanceof  CuriseBean)) {
            return false;
        } else {
            CuriseBean mBean = (CuriseBean) obj;
            if (!TextUtils.equals(this.number, mBean.number) || !TextUtils.equals(this.onOff, mBean.onOff)
                || (!TextUtils.equals(this.cruiseHour + ":" + this.cruiseMin,
                (mBean.cruiseHour + ":" + mBean.cruiseMin)))) {
                return false;
            }
        }
        return true;
    }

    public String getCruiseHour() {
        return cruiseHour;
    }

    public String getCruiseMin() {
        return cruiseMin;
    }

    public String getCruiseTime() {
        return cruiseHour + ":" + cruiseMin;
    }

    public String getFrenquence() {
        return frenquence;
    }

    public String getFrqStr() {
        return frqStr;
    }

    public String getNumber() {
        return number;
    }

    public String getOnOff() {
        return onOff;
    }

    public String getTime() {
        return time;
    }

    public void setCruiseHour(String cruiseHour) {
        this.cruiseHour = cruiseHour;
    }

    public void setCruiseMin(String cruiseMin) {
        this.cruiseMin = cruiseMin;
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

    public void setTime(String time) {
        this.time = time;
    }

    @Override
    public String toString() {
        // Same layout parseFromJSONArray reads back; a null field appears as the text null.
        return "[" + number + " " + onOff + " "
                + cruiseHour + ":" + cruiseMin + " " + frenquence + " " +time + "]";
    }

    /**
     * Wraps the toString layout as the single element of a new JSONArray rather than giving each
     * field its own element.
     */
    public JSONArray toStringArray() {
        JSONArray mStringArray = new JSONArray();
            mStringArray.add("[" + number + " " + onOff + " "
                    + cruiseHour + ":" + cruiseMin + " " + frenquence + " " + time + "]");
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
        dest.writeString(this.cruiseHour);
        dest.writeString(this.cruiseMin);
        dest.writeString(this.frenquence);
        dest.writeString(this.time);
        dest.writeString(this.frqStr);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them, and leaves the static context
     * untouched.
     */
    protected CuriseBean(Parcel in) {
        this.number = in.readString();
        this.onOff = in.readString();
        this.cruiseHour = in.readString();
        this.cruiseMin = in.readString();
        this.frenquence = in.readString();
        this.time = in.readString();
        this.frqStr = in.readString();
    }

    /**
     * Used by Android to rebuild beans, and arrays of them, from a Parcel.
     */
    public static final Parcelable.Creator<CuriseBean> CREATOR = new Parcelable.Creator<CuriseBean>() {
        @Override
        public CuriseBean createFromParcel(Parcel source) {
            return new CuriseBean(source);
        }

        @Override
        public CuriseBean[] newArray(int size) {
            return new CuriseBean[size];
        }
    };
}
