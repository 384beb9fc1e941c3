package com.veldevan.imihome.bean;

/**
 * A red point of the message page, kept in the local database (BaseDao, table HomeMsgRedPoint):
 * msgType names the list it marks ("system", "share"), count how many new messages it stands for.
 * A push adds one; opening the list removes it.
 */
public class HomeMsgRedPoint {

    private String msgType;
    private int count;

    public HomeMsgRedPoint() {
    }

    /**
     * A where bean: matches the red points of this list.
     */
    public HomeMsgRedPoint(String msgType) {
        this.msgType = msgType;
    }

    public HomeMsgRedPoint(String msgType, int count) {
        this.msgType = msgType;
        this.count = count;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public String toString() {
        return "HomeMsgRedPoint{" +
                "msgType='" + msgType + '\'' +
                ", count=" + count +
                '}';
    }
}
