/*
 * Holds one attachment slot of the feedback editor and carries it between screens as a Parcelable.
 * The Parcel constructor reads the four fields in exactly the order writeToParcel writes them, so
 * a new field must be added at the same place in both, or every later field shifts.
 */
package com.veldevan.imifeedbackmodule.net.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One attachment of a feedback (the name is historical: images and videos alike). mAudioType:
 * 0 = "add image" tile, 1 = "add video" tile, 2 = image, 3 = video. path is the local file,
 * uploadUri the address the file is PUT to, uploadPath the server path sent with the feedback.
 */
public class AudioBean implements Parcelable {

    public String path;
    public String uploadUri;
    public String uploadPath;
    public int mAudioType;

    public AudioBean() {
    }

    /**
     * Leaves uploadPath null until setUploadPath is called.
     */
    public AudioBean(String path, String uploadUri, int audioType) {
        this.path = path;
        this.uploadUri = uploadUri;
        this.mAudioType = audioType;
    }

    protected AudioBean(Parcel in) {
        path = in.readString();
        uploadUri = in.readString();
        uploadPath = in.readString();
        mAudioType = in.readInt();
    }

    /**
     * Android looks up a public static CREATOR field by this name to rebuild the object from a
     * Parcel.
     */
    public static final Creator<AudioBean> CREATOR = new Creator<AudioBean>() {
        @Override
        public AudioBean createFromParcel(Parcel in) {
            return new AudioBean(in);
        }

        @Override
        public AudioBean[] newArray(int size) {
            return new AudioBean[size];
        }
    };

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUploadUri() {
        return uploadUri;
    }

    public void setUploadUri(String uploadUri) {
        this.uploadUri = uploadUri;
    }

    public String getUploadPath() {
        return uploadPath;
    }

    public void setUploadPath(String uploadPath) {
        this.uploadPath = uploadPath;
    }

    /**
     * Only type 3 counts as video. The add-video tile (type 1) returns false here, so code that
     * tells tiles apart must test mAudioType directly.
     */
    public boolean isVideo() {
        return mAudioType == 3;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor: path, uploadUri, uploadPath, then the int type.
        dest.writeString(path);
        dest.writeString(uploadUri);
        dest.writeString(uploadPath);
        dest.writeInt(mAudioType);
    }

    @Override
    public String toString() {
        return "AudioBean{" +
                "path='" + path + '\'' +
                ", uploadUri='" + uploadUri + '\'' +
                ", uploadPath='" + uploadPath + '\'' +
                ", mAudioType=" + mAudioType +
                '}';
    }
}
