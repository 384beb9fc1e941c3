/*
 * Holds one feedback record as the server returns it and passes it between screens as a
 * Parcelable, conversation included. The Parcel constructor and writeToParcel must keep the same
 * field order. imList is written as a typed list, so each MessageBean's own parcel layout is
 * nested inside this one. isSelect is transient, so serializers that honour the modifier skip it,
 * but it is still parcelled.
 */
package com.veldevan.imifeedbackmodule.net.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * One feedback record (work order): what the user submitted (type, position, detail, media) and
 * its state on the server (isRead, isSolved, the conversation in imList). feedBackId and flag
 * identify it in every request. isSelect is local only: the record list's manage mode.
 */
public class FeedbackBean implements Parcelable {

    private int feedBackId;
    private int flag;
    private int type;
    private String position;
    private String detail;
    private String productName;
    private String email;
    private String logId;
    /**
     * A JSON string in the shape of FeedbackMediaBean, not a file path; it must be parsed before
     * its images or videos can be used.
     */
    private String media;
    private int isRead;
    private int isSolved;
    private long createAt;
    private long updateAt;
    /**
     * Starts as an empty list, so a bean built with the no-arg constructor never returns null from
     * getImList. setImList(null) or a Parcel holding a null list can still make it null.
     */
    private List<MessageBean> imList = new ArrayList<>();
    private transient boolean isSelect;

    public FeedbackBean() {
    }

    protected FeedbackBean(Parcel in) {
        feedBackId = in.readInt();
        flag = in.readInt();
        type = in.readInt();
        position = in.readString();
        detail = in.readString();
        productName = in.readString();
        email = in.readString();
        logId = in.readString();
        media = in.readString();
        isRead = in.readInt();
        isSolved = in.readInt();
        createAt = in.readLong();
        updateAt = in.readLong();
        // createTypedArrayList returns a fresh list, or null when a null list was written, so the
        // default empty list is replaced, not added to.
        imList = in.createTypedArrayList(MessageBean.CREATOR);
        // Read as one byte, 1 for true, matching the last write in writeToParcel.
        isSelect = in.readByte() != 0;
    }

    public static final Creator<FeedbackBean> CREATOR = new Creator<FeedbackBean>() {
        @Override
        public FeedbackBean createFromParcel(Parcel in) {
            return new FeedbackBean(in);
        }

        @Override
        public FeedbackBean[] newArray(int size) {
            return new FeedbackBean[size];
        }
    };

    public int getFeedBackId() {
        return feedBackId;
    }

    public void setFeedBackId(int feedBackId) {
        this.feedBackId = feedBackId;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getLogId() {
        return logId;
    }

    public void setLogId(String logId) {
        this.logId = logId;
    }

    public String getMedia() {
        return media;
    }

    public void setMedia(String media) {
        this.media = media;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public int getIsSolved() {
        return isSolved;
    }

    public void setIsSolved(int isSolved) {
        this.isSolved = isSolved;
    }

    public long getCreateAt() {
        return createAt;
    }

    public void setCreateAt(long createAt) {
        this.createAt = createAt;
    }

    public long getUpdateAt() {
        return updateAt;
    }

    public void setUpdateAt(long updateAt) {
        this.updateAt = updateAt;
    }

    public List<MessageBean> getImList() {
        return imList;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show up in this bean.
     */
    public void setImList(List<MessageBean> imList) {
        this.imList = imList;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(feedBackId);
        dest.writeInt(flag);
        dest.writeInt(type);
        dest.writeString(position);
        dest.writeString(detail);
        dest.writeString(productName);
        dest.writeString(email);
        dest.writeString(logId);
        dest.writeString(media);
        dest.writeInt(isRead);
        dest.writeInt(isSolved);
        dest.writeLong(createAt);
        dest.writeLong(updateAt);
        // Calls each MessageBean's writeToParcel in turn; the constructor reads them back with
        // MessageBean.CREATOR.
        dest.writeTypedList(imList);
        dest.writeByte((byte) (isSelect ? 1 : 0));
    }

    @Override
    public String toString() {
        // Leaves out type, media, the timestamps and imList.
        return "FeedbackBean{" +
                "feedBackId=" + feedBackId +
                ", flag=" + flag +
                ", position='" + position + '\'' +
                ", detail='" + detail + '\'' +
                ", isRead=" + isRead +
                ", isSolved=" + isSolved +
                '}';
    }
}
