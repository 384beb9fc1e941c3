package com.veldevan.imihome.bean;

/**
 * A message that came by push (a share answer), kept in the local database (BaseDao, table
 * HomeMsgDetails) as it came: its title and text, its kind (msgType) and whether it is still
 * unread (1) or read (0).
 */
public class HomeMsgDetails {

    private String title;
    private String description;
    private int msgType;
    private int unread;
    private long time;

    public HomeMsgDetails() {
    }

    public HomeMsgDetails(String title, String description, int msgType, int unread) {
        this.title = title;
        this.description = description;
        this.msgType = msgType;
        this.unread = unread;
        this.time = System.currentTimeMillis();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public int getUnread() {
        return unread;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public String toString() {
        return "HomeMsgDetails{" +
                "title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", msgType=" + msgType +
                ", unread=" + unread +
                '}';
    }
}
