/*
 * Extends the IoT SDK's country type with snake_case copies of its fields plus a locale and an
 * English name, and parcels both sets. The getters for code, area name, domain abbreviation and
 * ISO code return the inherited camelCase value when it is non-null and otherwise fall back to the
 * matching snake_case field. As a result, readers get a value whichever set was filled.
 */
package com.veldevan.third_base.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.aliyun.iot.aep.sdk.IoTSmart;

import java.util.Locale;

public class ILIotCountry extends IoTSmart.Country implements Parcelable {

    private String iso_code;
    public Locale locale;

    public String area_name;
    public String area_code;
    public String domain_abbreviation;
    public String en_name;

    public ILIotCountry() {

    }


    public String getCode() {
        return code == null ? area_code : code;
    }

    /**
     * Writes area_code, not the inherited code, so getCode returns this value only while code is
     * null: with code null, setCode("x") makes getCode return "x", but with code "y" it still
     * returns "y".
     */
    public void setCode(String code) {
        this.area_code = code;
    }

    public String getAreaName() {
        return areaName == null ? area_name : areaName;
    }

    public String getDomainAbbreviation() {
        return domainAbbreviation == null ? domain_abbreviation : domainAbbreviation;
    }

    public String getIsoCode() {
        return isoCode == null ? iso_code : isoCode;
    }

    /**
     * Unlike the getters above, this one has no snake_case fallback and turns null into "".
     */
    public String getPinyin() {
        return pinyin == null ? "" : pinyin;
    }

    public Locale getLocale() {
        return locale;
    }

    @Override
    public String toString() {
        return "AppCountry{" +
                "areaName='" + areaName + '\'' +
                ", code='" + code + '\'' +
                ", domainAbbreviation='" + domainAbbreviation + '\'' +
                ", isoCode='" + isoCode + '\'' +
                ", pinyin='" + pinyin + '\'' +
                ", locale=" + locale +
                ", area_name='" + area_name + '\'' +
                ", area_code='" + area_code + '\'' +
                ", iso_code='" + iso_code + '\'' +
                ", domain_abbreviation='" + domain_abbreviation + '\'' +
                ", en_name='" + en_name + '\'' +
                '}';
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the five inherited fields, then locale as a Serializable, then the five snake_case
     * fields; the Parcel constructor must read these eleven values in exactly this order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.areaName);
        dest.writeString(this.code);
        dest.writeString(this.domainAbbreviation);
        dest.writeString(this.isoCode);
        dest.writeString(this.pinyin);
        dest.writeSerializable(this.locale);
        dest.writeString(this.area_name);
        dest.writeString(this.area_code);
        dest.writeString(this.iso_code);
        dest.writeString(this.domain_abbreviation);
        dest.writeString(this.en_name);
    }

    public ILIotCountry(Parcel in) {
        this.areaName = in.readString();
        this.code = in.readString();
        this.domainAbbreviation = in.readString();
        this.isoCode = in.readString();
        this.pinyin = in.readString();
        // readSerializable returns a Serializable, so this cast relies on a Locale or null having
        // been written at this position.
        this.locale = (Locale) in.readSerializable();
        this.area_name = in.readString();
        this.area_code = in.readString();
        this.iso_code = in.readString();
        this.domain_abbreviation = in.readString();
        this.en_name = in.readString();
    }

    /**
     * Android finds this field by name to rebuild instances through the Parcel constructor.
     */
    public static final Parcelable.Creator<ILIotCountry> CREATOR = new Parcelable.Creator<ILIotCountry>() {
        @Override
        public ILIotCountry createFromParcel(Parcel source) {
            return new ILIotCountry(source);
        }

        @Override
        public ILIotCountry[] newArray(int size) {
            return new ILIotCountry[size];
        }
    };
}
