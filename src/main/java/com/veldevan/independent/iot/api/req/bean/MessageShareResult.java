/*
 * Plain get/set holder for one share message: a string id, title, body, send time and read flag.
 */
package com.veldevan.independent.iot.api.req.bean;

/**
 * One share message of the message centre.
 */
public class MessageShareResult {

    private String id;
    private String title;
    private String message;
    /**
     * A long send time kept as given; no unit conversion happens here.
     */
    private long sendTimestamp;
    /**
     * An int flag rather than a boolean, 0 when never set; this class gives other values no
     * meaning.
     */
    private int isRead;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getSendTimestamp() {
        return sendTimestamp;
    }

    public void setSendTimestamp(long sendTimestamp) {
        this.sendTimestamp = sendTimestamp;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    @Override
    public String toString() {
        // Prints all five fields on one line, the message body included.
        return "MessageShareResult{" + "id=" + id + ", title=" + title + ", message=" + message + ", sendTimestamp=" + sendTimestamp + ", isRead=" + isRead + "}";
    }
}
