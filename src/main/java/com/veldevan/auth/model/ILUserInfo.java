/*
 * Mutable user profile that can be sent between Android components as a Parcelable. It holds a
 * nickname and an integer binding state for each linked account, along with country and domain
 * fields, contact details, and three boolean flags. The Parcel constructor and writeToParcel must
 * handle the same fields in the same order, because a Parcel is a flat stream read back strictly
 * in sequence. Everything else is plain getters and setters with no validation.
 */
package com.veldevan.auth.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Setters store values exactly as given; string fields may be null, which Parcel writeString and
 * readString carry through as null.
 */
public class ILUserInfo implements Parcelable {

    private String appleNickName;
    private String miNickName;
    private String taobaoNickName;
    private String wechatNickName;
    private String abbreviation;
    private String countryCode;
    private String domainAbbreviation;
    private String alipayNickName;
    private String nickName;
    private String uid;
    private String tel;
    private String avatarUrl;
    private String mail;
    private String tmgNickName;
    /**
     * These three booleans go into the parcel as one byte each, because the constructor and
     * writeToParcel convert them by hand.
     */
    private boolean whitelist;
    private boolean password;
    private boolean bind;
    /**
     * The binding states are ints rather than booleans and pass through unchanged; no set of
     * allowed values is defined here.
     */
    private int taobaoBind;
    private int miBind;
    private int appleBind;
    private int alipayBind;
    private int tmallGenieBind;
    private int state;
    private int wechatBind;
    private int googleBind;
    private String googleNickName;
    /**
     * Read through isShown(), which returns the int as stored, and written through setShown.
     */
    private int isShown;
    private int switched;


    /**
     * Reads 14 strings, then 3 bytes as booleans, then 8 ints, then googleNickName, mirroring
     * writeToParcel. Each read takes the next value from the stream, so moving or dropping one
     * read shifts every later field and can misread a string as an int.
     */
    public ILUserInfo(Parcel in) {
        appleNickName = in.readString();
        miNickName = in.readString();
        taobaoNickName = in.readString();
        wechatNickName = in.readString();
        abbreviation = in.readString();
        countryCode = in.readString();
        domainAbbreviation = in.readString();
        alipayNickName = in.readString();
        nickName = in.readString();
        uid = in.readString();
        tel = in.readString();
        avatarUrl = in.readString();
        mail = in.readString();
        tmgNickName = in.readString();
        // Any nonzero byte reads as true; writeToParcel only ever writes 1 or 0.
        whitelist = in.readByte() != 0;
        password = in.readByte() != 0;
        bind = in.readByte() != 0;
        taobaoBind = in.readInt();
        miBind = in.readInt();
        appleBind = in.readInt();
        alipayBind = in.readInt();
        tmallGenieBind = in.readInt();
        state = in.readInt();
        wechatBind = in.readInt();
        googleBind = in.readInt();
        // googleNickName is read last, after the ints, because writeToParcel writes it after
        // googleBind.
        googleNickName = in.readString();
    }

    /**
     * Android uses CREATOR to rebuild objects from a parcel: createFromParcel delegates to the
     * Parcel constructor, and newArray returns an array of the requested size with every slot
     * null.
     */
    public static final Creator<ILUserInfo> CREATOR = new Creator<ILUserInfo>() {
        @Override
        public ILUserInfo createFromParcel(Parcel in) {
            return new ILUserInfo(in);
        }

        @Override
        public ILUserInfo[] newArray(int size) {
            return new ILUserInfo[size];
        }
    };

    public String getAbbreviation() {
        return abbreviation;
    }

    public int getAlipayBind() {
        return alipayBind;
    }

    public String getAlipayNickName() {
        return alipayNickName;
    }

    public int getAppleBind() {
        return appleBind;
    }

    public String getAppleNickName() {
        return appleNickName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getDomainAbbreviation() {
        return domainAbbreviation;
    }

    public int getGoogleBind() {
        return googleBind;
    }

    public String getGoogleNickName() {
        return googleNickName;
    }

    public String getMail() {
        return mail;
    }

    public int getMiBind() {
        return miBind;
    }

    public String getMiNickName() {
        return miNickName;
    }

    public String getNickName() {
        return nickName;
    }

    public int getState() {
        return state;
    }

    public int getTaobaoBind() {
        return taobaoBind;
    }

    public String getTaobaoNickName() {
        return taobaoNickName;
    }

    public String getTel() {
        return tel;
    }

    public int getTmallGenieBind() {
        return tmallGenieBind;
    }

    public String getTmgNickName() {
        return tmgNickName;
    }

    public String getUid() {
        return uid;
    }

    public int getWechatBind() {
        return wechatBind;
    }

    public String getWechatNickName() {
        return wechatNickName;
    }

    public boolean isBind() {
        return bind;
    }

    public boolean isPassword() {
        return password;
    }

    /**
     * Returns the int field switched, not a boolean, despite the is prefix.
     */
    public int isSwitched() {
        return switched;
    }

    /**
     * Returns the int field isShown as stored, so 0 and any other value are passed back unchanged.
     */
    public int isShown() {
        return isShown;
    }

    public boolean isWhitelist() {
        return whitelist;
    }

    public void setAbbreviation(String abbreviation) {
        this.abbreviation = abbreviation;
    }

    public void setAlipayBind(int alipayBind) {
        this.alipayBind = alipayBind;
    }

    public void setAlipayNickName(String alipayNickName) {
        this.alipayNickName = alipayNickName;
    }

    public void setAppleBind(int appleBind) {
        this.appleBind = appleBind;
    }

    public void setAppleNickName(String appleNickName) {
        this.appleNickName = appleNickName;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setBind(boolean bind) {
        this.bind = bind;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setDomainAbbreviation(String domainAbbreviation) {
        this.domainAbbreviation = domainAbbreviation;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public void setMiBind(int miBind) {
        this.miBind = miBind;
    }

    public void setMiNickName(String miNickName) {
        this.miNickName = miNickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setPassword(boolean password) {
        this.password = password;
    }

    /**
     * Writes the isShown field; the setter drops the is prefix that the getter keeps.
     */
    public void setShown(int shown) {
        isShown = shown;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setSwitched(int switched) {
        this.switched = switched;
    }

    public void setTaobaoBind(int taobaoBind) {
        this.taobaoBind = taobaoBind;
    }

    public void setTaobaoNickName(String taobaoNickName) {
        this.taobaoNickName = taobaoNickName;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setTmallGenieBind(int tmallGenieBind) {
        this.tmallGenieBind = tmallGenieBind;
    }

    public void setTmgNickName(String tmgNickName) {
        this.tmgNickName = tmgNickName;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setWechatBind(int wechatBind) {
        this.wechatBind = wechatBind;
    }

    public void setWechatNickName(String wechatNickName) {
        this.wechatNickName = wechatNickName;
    }

    public void setWhitelist(boolean whitelist) {
        this.whitelist = whitelist;
    }

    @Override
    public String toString() {
        // Builds a debug string from all parcelled fields. String values appear in single quotes
        // except googleNickName, and a null field prints as null.
        return "ILUserInfo{" +
                "appleNickName='" + appleNickName + '\'' +
                ", miNickName='" + miNickName + '\'' +
                ", taobaoNickName='" + taobaoNickName + '\'' +
                ", wechatNickName='" + wechatNickName + '\'' +
                ", abbreviation='" + abbreviation + '\'' +
                ", countryCode='" + countryCode + '\'' +
                ", domainAbbreviation='" + domainAbbreviation + '\'' +
                ", alipayNickName='" + alipayNickName + '\'' +
                ", nickName='" + nickName + '\'' +
                ", uid='" + uid + '\'' +
                ", tel='" + tel + '\'' +
                ", avatarUrl='" + avatarUrl + '\'' +
                ", mail='" + mail + '\'' +
                ", tmgNickName='" + tmgNickName + '\'' +
                ", whitelist=" + whitelist +
                ", password=" + password +
                ", bind=" + bind +
                ", taobaoBind=" + taobaoBind +
                ", miBind=" + miBind +
                ", appleBind=" + appleBind +
                ", alipayBind=" + alipayBind +
                ", tmallGenieBind=" + tmallGenieBind +
                ", state=" + state +
                ", wechatBind=" + wechatBind +
                ", googleNickName=" + googleNickName +
                ", googleBind=" + googleBind +
                '}';
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor or any other special object.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is the contract with the Parcel constructor: 14 strings, 3 boolean bytes, 8
        // ints, then googleNickName. Any new field must be added at the same position in both
        // places.
        dest.writeString(appleNickName);
        dest.writeString(miNickName);
        dest.writeString(taobaoNickName);
        dest.writeString(wechatNickName);
        dest.writeString(abbreviation);
        dest.writeString(countryCode);
        dest.writeString(domainAbbreviation);
        dest.writeString(alipayNickName);
        dest.writeString(nickName);
        dest.writeString(uid);
        dest.writeString(tel);
        dest.writeString(avatarUrl);
        dest.writeString(mail);
        dest.writeString(tmgNickName);
        // Each boolean is written as 1 or 0; for example, whitelist true writes 1, which the
        // constructor reads back as true because 1 != 0.
        dest.writeByte((byte) (whitelist ? 1 : 0));
        dest.writeByte((byte) (password ? 1 : 0));
        dest.writeByte((byte) (bind ? 1 : 0));
        dest.writeInt(taobaoBind);
        dest.writeInt(miBind);
        dest.writeInt(appleBind);
        dest.writeInt(alipayBind);
        dest.writeInt(tmallGenieBind);
        dest.writeInt(state);
        dest.writeInt(wechatBind);
        dest.writeInt(googleBind);
        // Written after googleBind to match the constructor, which reads googleNickName last.
        dest.writeString(googleNickName);
    }
}
