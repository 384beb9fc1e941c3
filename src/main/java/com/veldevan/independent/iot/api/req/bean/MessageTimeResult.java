/*
 * Plain holder of the newest-message time of each message kind plus one read flag shared by all
 * kinds; turning these into a red dot is not done in this class.
 */
package com.veldevan.independent.iot.api.req.bean;

/**
 * Time and read state of the newest message of each kind, for the message tab's red dot.
 */
public class MessageTimeResult {

    /**
     * Each time field reads 0 when never set, the value the feedback comment treats as none.
     */
    private long system;
    private long share;
    private long device;
    /**
     * One flag for all kinds, not one per kind.
     */
    private int isRead;
    /** Time of the latest feedback reply (0: none), like system / share / device. */
    private long feedback;

    public long getSystem() {
        return system;
    }

    public void setSystem(long system) {
        this.system = system;
    }

    public long getShare() {
        return share;
    }

    public void setShare(long share) {
        this.share = share;
    }

    public long getDevice() {
        return device;
    }

    public void setDevice(long device) {
        this.device = device;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    @Override
    public String toString() {
        // feedback is not printed here.
        return "MessageTimeResult{" + "system=" + system + ", share=" + share + ", device=" + device + ", isRead=" + isRead + "}";
    }

    public long getFeedback() {
        return feedback;
    }

    public void setFeedback(long feedback) {
        this.feedback = feedback;
    }
}
