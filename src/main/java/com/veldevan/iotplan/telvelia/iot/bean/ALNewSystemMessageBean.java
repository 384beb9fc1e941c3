/*
 * Maps one page of messages as a token plus a list of DataBean entries, each of which may carry an
 * ExtDataBean for its device; all three classes only store and return values, with no parsing or
 * checks.
 */
package com.veldevan.iotplan.telvelia.iot.bean;

import java.util.List;

/**
 * A page of the IoT platform's message centre (/message/center/record/query).
 */
public class ALNewSystemMessageBean {

    /**
     * An int that reads 0 when unset; nothing here uses it to fetch another page.
     */
    private int nextToken;
    /**
     * Null when no list was set, not an empty list, so callers must check before iterating.
     */
    private List<DataBean> data;

    public int getNextToken() {
        return nextToken;
    }

    public void setNextToken(int nextToken) {
        this.nextToken = nextToken;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * Static, so it can be created without a page object; holds one message's text, type fields,
     * read flag and times.
     */
    public static class DataBean {
        private long id;
        private String title;
        private String body;
        /**
         * messageType and type are two separate strings; nothing here relates them.
         */
        private String messageType;
        private String type;
        /**
         * An int rather than a boolean, so it carries whatever number was stored; 0 when unset.
         */
        private int isRead;
        /**
         * Both times are longs stored without unit conversion; 0 when unset.
         */
        private long gmtCreate;
        private long gmtModified;
        /**
         * Null when the message carries no device data, so the value from getExtData needs a null
         * check.
         */
        private ExtDataBean extData;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getBody() {
            return body;
        }

        public void setBody(String body) {
            this.body = body;
        }

        public String getMessageType() {
            return messageType;
        }

        public void setMessageType(String messageType) {
            this.messageType = messageType;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public int getIsRead() {
            return isRead;
        }

        public void setIsRead(int isRead) {
            this.isRead = isRead;
        }

        public long getGmtCreate() {
            return gmtCreate;
        }

        public void setGmtCreate(long gmtCreate) {
            this.gmtCreate = gmtCreate;
        }

        public long getGmtModified() {
            return gmtModified;
        }

        public void setGmtModified(long gmtModified) {
            this.gmtModified = gmtModified;
        }

        public ExtDataBean getExtData() {
            return extData;
        }

        public void setExtData(ExtDataBean extData) {
            this.extData = extData;
        }
    }

    /**
     * The device a message is about.
     */
    public static class ExtDataBean {
        /**
         * iotId and productKey use the same names as in DeviceInfoBean, so a message can be
         * matched to a listed device by comparing iotId.
         */
        private String iotId;
        private String productKey;
        private String productName;
        private String nickName;
        /**
         * icon is kept as plain text; it is not loaded or checked here.
         */
        private String icon;

        public String getIotId() {
            return iotId;
        }

        public void setIotId(String iotId) {
            this.iotId = iotId;
        }

        public String getProductKey() {
            return productKey;
        }

        public void setProductKey(String productKey) {
            this.productKey = productKey;
        }

        public String getProductName() {
            return productName;
        }

        public void setProductName(String productName) {
            this.productName = productName;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }
    }
}
