/*
 * Holds one page of announcements as total, pageNo and pageSize counters plus a list of DataBean
 * items. The setters copy the counters and the list in with no cross-check, so data may hold fewer
 * items than pageSize, and nothing here orders the items. toString prints every item through
 * DataBean's toString.
 */
package com.veldevan.iotplan.aliyun.iot.bean;

import java.util.List;

/**
 * A page of system announcements, newest first.
 */
public class ALSystemMessageBean {
    /**
     * Stored as given; nothing here derives it from data or computes a page count from it.
     */
    private int total;
    private int pageNo;
    private int pageSize;
    /**
     * Null, not empty, when unset.
     */
    private List<DataBean> data;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "ALSystemMessageBean{" +
            "total=" + total +
            ", pageNo=" + pageNo +
            ", pageSize=" + pageSize +
            ", data=" + data +
            '}';
    }

    /**
     * Has the same item fields as ALNewSystemMessageBean.DataBean but no messageType or extData;
     * the two classes are separate, so a change to one does not reach the other.
     */
    public static class DataBean {
        private long id;
        private String title;
        private String body;
        /**
         * Raw long, with no unit conversion here.
         */
        private long gmtCreate;
        /**
         * An int kept as received; nothing here maps its values.
         */
        private int isRead;
        private String type;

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

        public long getGmtCreate() {
            return gmtCreate;
        }

        public void setGmtCreate(long gmtCreate) {
            this.gmtCreate = gmtCreate;
        }

        public int getIsRead() {
            return isRead;
        }

        public void setIsRead(int isRead) {
            this.isRead = isRead;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        @Override
        public String toString() {
            return "DataBean{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", body='" + body + '\'' +
                ", gmtCreate=" + gmtCreate +
                ", isRead=" + isRead +
                ", type='" + type + '\'' +
                '}';
        }
    }
}
