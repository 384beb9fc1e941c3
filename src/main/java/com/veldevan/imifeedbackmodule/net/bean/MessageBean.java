/*
 * Holds one conversation entry and travels inside FeedbackBean's parcel. The Parcel constructor
 * and writeToParcel handle id, feedbackId, sender, message, media and createAt in the same order.
 * Changing only one side would shift every later field when FeedbackBean rebuilds its imList.
 */
package com.veldevan.imifeedbackmodule.net.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of a feedback's conversation (FeedbackBean.imList): a reply of the user or of the
 * service. sender 0 = the user, any other value = the service; media is the same JSON string as
 * FeedbackBean.media.
 */
public class MessageBean implements Parcelable {

    /**
     * The only sender value with a name; isFromUser compares against it.
     */
    public static final int SENDER_USER = 0;

    private int id;
    private int feedbackId;
    private int sender;
    private String message;
    private String media;
    private long createAt;

    public MessageBean() {
    }

    protected MessageBean(Parcel in) {
        id = in.readInt();
        feedbackId = in.readInt();
        sender = in.readInt();
        message = in.readString();
        media = in.readString();
        createAt = in.readLong();
    }

    /**
     * FeedbackBean's Parcel constructor passes this to createTypedArrayList to rebuild imList.
     */
    public static final Creator<MessageBean> CREATOR = new Creator<MessageBean>() {
        @Override
        public MessageBean createFromParcel(Parcel in) {
            return new MessageBean(in);
        }

        @Override
        public MessageBean[] newArray(int size) {
            return new MessageBean[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getFeedbackId() {
        return feedbackId;
    }

    public void setFeedbackId(int feedbackId) {
        this.feedbackId = feedbackId;
    }

    public int getSender() {
        return sender;
    }

    public void setSender(int sender) {
        this.sender = sender;
    }

    /**
     * Any other value counts as the service, negative ones included. For example, sender 2 gives
     * false.
     */
    public boolean isFromUser() {
        return sender == SENDER_USER;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMedia() {
        return media;
    }

    public void setMedia(String media) {
        this.media = media;
    }

    public long getCreateAt() {
        return createAt;
    }

    public void setCreateAt(long createAt) {
        this.createAt = createAt;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(feedbackId);
        dest.writeInt(sender);
        dest.writeString(message);
        dest.writeString(media);
        dest.writeLong(createAt);
    }
}
