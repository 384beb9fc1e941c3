/*
 * Holds the server's system announcement list as plain data: data is the list, and each DataBean
 * carries one message's id, title, body, read flag and creation time. The getters return exactly
 * what the setters stored, with no checks or copies.
 */
package com.veldevan.iotplan.telvelia.iot.bean;

import java.util.List;

/**
 * The app server's list of system announcements (newest first).
 */
public class ALSystemMessageBean {

    /**
     * Null until setData is called, and getData hands back that same list object, so changes to it
     * are seen by everyone holding it.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {
        private String id;
        private String title;
        private String content;
        /**
         * Kept as the raw int; this class gives no meaning to its values, and a missing value
         * reads as 0.
         */
        private int isRead;
        private long gmtCreate;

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

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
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
    }
}
