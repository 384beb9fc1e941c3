/*
 * Holds SD card capacity figures and a status code, and can be passed between Android components
 * as a Parcelable; the "other" size is derived on construction rather than stored or sent.
 */
package com.melvenex.cameralib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SDCardInfo implements Parcelable {

    public long mTotalSize = 0;
    public long mFreeSize = 0;
    public long mVideoSize = 0;
    public long mOtherSize = 0;
    /**
     * -1 is the default until a status is given.
     */
    public int mStatus = -1;

    public SDCardInfo(int status) {
        this.mStatus = status;
    }

    /**
     * Arguments come in total, video, free order, unlike the parcel's total, free, video order.
     */
    public SDCardInfo(long totalSize, long videoSize, long freeSize, int status) {
        this.mTotalSize = totalSize;
        this.mVideoSize = videoSize;
        this.mFreeSize = freeSize;
        this.mStatus = status;
        // Whatever is neither free nor video counts as other: total 1000, free 400 and video 500
        // give 100.
        mOtherSize = mTotalSize - mFreeSize - mVideoSize;
    }


    public static final Creator<SDCardInfo> CREATOR = new Creator<SDCardInfo>() {
        @Override
        public SDCardInfo createFromParcel(Parcel in) {
            return new SDCardInfo(in);
        }

        @Override
        public SDCardInfo[] newArray(int size) {
            return new SDCardInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the private Parcel constructor's read order; mOtherSize is
        // left out and rebuilt on read.
        dest.writeLong(mTotalSize);
        dest.writeLong(mFreeSize);
        dest.writeLong(mVideoSize);
        dest.writeInt(mStatus);
    }


    private SDCardInfo(Parcel in) {
        this.mTotalSize = in.readLong();
        this.mFreeSize = in.readLong();
        this.mVideoSize = in.readLong();
        this.mStatus = in.readInt();
        mOtherSize = mTotalSize - mFreeSize - mVideoSize;
    }

}
