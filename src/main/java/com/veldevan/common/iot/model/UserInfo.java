/*
 * Holds one user account's profile and login details as a mutable bean that can be passed between
 * Android components as a Parcel. Setters store values unchanged, while a few getters substitute
 * an empty string or a fresh empty list for null so callers need not check. writeToParcel, the
 * Parcel constructor and readFromParcel, which refills an existing object, must handle the fields
 * in exactly the same order and types, because a Parcel carries no field names. The login type
 * travels as its enum ordinal, and the third-party user list and OAuth results are not parcelled
 * at all.
 */
package com.veldevan.common.iot.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.veldevan.common.iot.protocol.IUserManager;
import com.veldevan.common.model.BaseBean;

import java.util.ArrayList;
import java.util.List;

public class UserInfo extends BaseBean implements Parcelable {
    /**
     * Package-private and reached through getType and setType; null means no login type, which the
     * parcel encodes as -1.
     */
    IUserManager.LoginType loginType;
    private String nickName;
    private String Code;
    private String mobile;
    private String mobileOrEmail;
    private String zoneNunmber;
    private String mail;
    private String uniqueId;
    private String sdkName;
    /**
     * Public, so callers may assign it directly, including null; getDomainAbbreviation and
     * getAbbreviation turn null into an empty string.
     */
    public String domainAbbreviation;
    public String abbreviation;

    private String countryCode;
    private String userName;
    private String userID;
    private String iconUrl;
    private String mValidateCode;
    /**
     * Not written to the parcel, so an instance rebuilt from a Parcel has this null until
     * setThirdUserInfos is called.
     */
    private List<ThirdUserInfo> thirdUserInfos;
    /**
     * Also left out of the parcel, so it is null after unparcelling.
     */
    private ILOAuthResults mOAuthResults;
    private boolean password;
    private boolean whitelist;
    private int state;


    public String getAbbreviation() {
        if (abbreviation == null) {
            return "";
        }
        return abbreviation;
    }

    public String getCode() {
        return Code;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getDomainAbbreviation() {
        if (domainAbbreviation == null) {
            return "";
        }
        return domainAbbreviation;
    }

    public String getEmail() {
        if (mail == null) {
            return "";
        }
        return mail;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public ILOAuthResults getImiOAuthResults() {
        return mOAuthResults;
    }

    public String getMobile() {
        return mobile;
    }

    public String getMobileOrEmail() {
        return mobileOrEmail;
    }

    public String getNickName() {
        return nickName;
    }

    public String getSdkName() {
        return sdkName;
    }

    public int getState() {
        return state;
    }

    /**
     * On null this returns a new empty list that is not stored, so items added to it are lost; a
     * list set through the setter is returned itself, so changes to it show in this object.
     */
    public List<ThirdUserInfo> getThirdUserInfos() {
        if (thirdUserInfos == null) {
            return new ArrayList<>();
        }
        return thirdUserInfos;
    }

    public IUserManager.LoginType getType() {
        return loginType;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public String getUserID() {
        return userID;
    }

    public String getUserName() {
        return userName;
    }

    public String getValidateCode() {
        if (mValidateCode == null) {
            return "";
        }
        return mValidateCode;
    }

    public String getZoneNunmber() {
        return zoneNunmber;
    }

    public boolean isPassword() {
        return password;
    }

    public boolean isWhitelist() {
        return whitelist;
    }

    /**
     * Refills this existing object in the same order the Parcel constructor reads; thirdUserInfos
     * and mOAuthResults keep their current values because the parcel does not carry them.
     */
    public void readFromParcel(Parcel in) {
        int tmpMType = in.readInt();
        // Example: a stored 1 maps to Email and -1 gives null; an int outside the enum's range
        // throws ArrayIndexOutOfBoundsException.
        this.loginType = tmpMType == -1 ? null : IUserManager.LoginType.values()[tmpMType];
        this.nickName = in.readString();
        this.Code = in.readString();
        this.mobile = in.readString();
        this.mobileOrEmail = in.readString();
        this.zoneNunmber = in.readString();
        this.mail = in.readString();
        this.uniqueId = in.readString();
        this.sdkName = in.readString();
        this.domainAbbreviation = in.readString();
        this.abbreviation = in.readString();
        this.state = in.readInt();
        this.countryCode = in.readString();
        this.userName = in.readString();
        this.userID = in.readString();
        this.iconUrl = in.readString();
        this.mValidateCode = in.readString();
        // Booleans travel as one byte each, and any non-zero byte reads as true.
        this.password = in.readByte() != 0;
        this.whitelist = in.readByte() != 0;
    }

    @Override
    public void transformBeanInfo(Object bean) {

    }

    public void setAbbreviation(String abbreviation) {
        this.abbreviation = abbreviation;
    }

    public void setCode(String code) {
        Code = code;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setDomainAbbreviation(String domainAbbreviation) {
        this.domainAbbreviation = domainAbbreviation;
    }

    public void setEmail(String mail) {
        this.mail = mail;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setImiOAuthResults(ILOAuthResults mOAuthResults) {
        this.mOAuthResults = mOAuthResults;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setMobileOrEmail(String mobileOrEmail) {
        this.mobileOrEmail = mobileOrEmail;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setPassword(boolean password) {
        this.password = password;
    }

    public void setSdkName(String sdkName) {
        this.sdkName = sdkName;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setThirdUserInfos(List<ThirdUserInfo> thirdUserInfos) {
        this.thirdUserInfos = thirdUserInfos;
    }

    public void setType(IUserManager.LoginType type) {
        this.loginType = type;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setValidateCode(String mValidateCode) {
        this.mValidateCode = mValidateCode;
    }

    public void setWhitelist(boolean whitelist) {
        this.whitelist = whitelist;
    }

    public void setZoneNunmber(String zoneNunmber) {
        this.zoneNunmber = zoneNunmber;
    }

    /**
     * Covers the list and OAuth results that the parcel leaves out, but omits domainAbbreviation,
     * abbreviation and state.
     */
    @Override
    public String toString() {
        return "UserInfo{" +
                "mType=" + loginType +
                ", nickName='" + nickName + '\'' +
                ", Code='" + Code + '\'' +
                ", mobile='" + mobile + '\'' +
                ", mobileOrEmail='" + mobileOrEmail + '\'' +
                ", zoneNunmber='" + zoneNunmber + '\'' +
                ", mail='" + mail + '\'' +
                ", uniqueId='" + uniqueId + '\'' +
                ", sdkName='" + sdkName + '\'' +
                ", countryCode='" + countryCode + '\'' +
                ", userName='" + userName + '\'' +
                ", userID='" + userID + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", mValidateCode='" + mValidateCode + '\'' +
                ", password=" + password +
                ", whitelist=" + whitelist +
                ", thirdUserInfos=" + thirdUserInfos +
                ", imiOAuthResults=" + mOAuthResults +
                '}';
    }


    /**
     * Returns 0 because the parcel holds no file descriptors or other special objects.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the ordinal, so reordering or inserting LoginType constants changes what a
        // written value decodes to: an Email user written as 1 reads back as whatever constant
        // then sits at index 1.
        dest.writeInt(this.loginType == null ? -1 : this.loginType.ordinal());
        dest.writeString(this.nickName);
        dest.writeString(this.Code);
        dest.writeString(this.mobile);
        dest.writeString(this.mobileOrEmail);
        dest.writeString(this.zoneNunmber);
        dest.writeString(this.mail);
        dest.writeString(this.uniqueId);
        dest.writeString(this.sdkName);
        dest.writeString(this.domainAbbreviation);
        dest.writeString(this.abbreviation);
        // state is an int placed between string fields, so every reader must take it at this exact
        // position, after abbreviation and before countryCode.
        dest.writeInt(this.state);
        dest.writeString(this.countryCode);
        dest.writeString(this.userName);
        dest.writeString(this.userID);
        dest.writeString(this.iconUrl);
        dest.writeString(this.mValidateCode);
        dest.writeByte(this.password ? (byte) 1 : (byte) 0);
        dest.writeByte(this.whitelist ? (byte) 1 : (byte) 0);
    }

    /**
     * Leaves every field at its default: null references, false flags and state 0.
     */
    public UserInfo() {
    }

    /**
     * Used by CREATOR and reads the same sequence as readFromParcel, so a change to the field
     * order has to be made here, there and in writeToParcel together.
     */
    protected UserInfo(Parcel in) {
        int tmpMType = in.readInt();
        this.loginType = tmpMType == -1 ? null : IUserManager.LoginType.values()[tmpMType];
        this.nickName = in.readString();
        this.Code = in.readString();
        this.mobile = in.readString();
        this.mobileOrEmail = in.readString();
        this.zoneNunmber = in.readString();
        this.mail = in.readString();
        this.uniqueId = in.readString();
        this.sdkName = in.readString();
        this.domainAbbreviation = in.readString();
        this.abbreviation = in.readString();
        this.state = in.readInt();
        this.countryCode = in.readString();
        this.userName = in.readString();
        this.userID = in.readString();
        this.iconUrl = in.readString();
        this.mValidateCode = in.readString();
        this.password = in.readByte() != 0;
        this.whitelist = in.readByte() != 0;
    }

    /**
     * Android looks up this static field by name to rebuild UserInfo objects from a Parcel;
     * newArray only allocates an array of nulls.
     */
    public static final Parcelable.Creator<UserInfo> CREATOR = new Parcelable.Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel source) {
            return new UserInfo(source);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };
}
