/*
 * Plain get/set holder for one entry of a feedback conversation: the user's text, the reply and a
 * creation time.
 */
package com.veldevan.independent.iot.api.req.bean;

/**
 * One feedback the user sent, with its text and when.
 */
public class FeedbackDialogResult {

    private long id;
    private String content;
    /**
     * Stays null until set, which is how an entry without a reply looks.
     */
    private String reply;
    /**
     * A long timestamp kept as given; this class does no unit conversion.
     */
    private long createTime;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getReply() {
        return reply;
    }

    public void setReply(String reply) {
        this.reply = reply;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    @Override
    public String toString() {
        return "FeedbackDialogResult{" + "id=" + id + ", content=" + content + ", reply=" + reply + ", createTime=" + createTime + "}";
    }
}
