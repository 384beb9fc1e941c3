/*
 * Plain get/set holder for one row of the feedback list: an id, the device model, a title, the
 * text, a creation time and a status code.
 */
package com.veldevan.independent.iot.api.req.bean;

/**
 * One feedback the user sent, as the feedback list shows it.
 */
public class FeedbackModelResult {

    private long id;
    private String model;
    private String title;
    private String content;
    /**
     * A long timestamp kept as given; no unit conversion is done here.
     */
    private long createTime;
    /**
     * A raw int status, 0 when never set; this class gives its values no meaning.
     */
    private int status;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        // Prints all six fields, content included, so logging it writes the user's text.
        return "FeedbackModelResult{" + "id=" + id + ", model=" + model + ", title=" + title + ", content=" + content + ", createTime=" + createTime + ", status=" + status + "}";
    }
}
