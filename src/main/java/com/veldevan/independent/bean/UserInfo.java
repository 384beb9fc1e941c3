/*
 * Subclass of the platform UserInfo that adds nothing but its own parcel creator.
 */
package com.veldevan.independent.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The account as the account pages and plugins of the independent module see it; the fields and
 * their parcel form are those of the platform's UserInfo, so one can be handed where the other is
 * expected.
 */
public class UserInfo extends com.veldevan.common.iot.model.UserInfo {

    public UserInfo() {
        super();
    }

    protected UserInfo(Parcel in) {
        super(in);
    }

    /**
     * Unparceling through this creator yields this class rather than the platform one. The fields
     * are read by the parent's parcel constructor.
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
