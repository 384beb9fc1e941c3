/*
 * Maps a reply listing devices that can be picked for automations. code and message are the
 * reply's status, DataBeanX holds the paging numbers plus the device list, and each DataBean is
 * one device. nickName, productName and image are for display, while iotId, productKey and
 * deviceName are the ids. All fields are kept as received, with 0 or null where absent.
 */
package com.veldevan.automationmodule.model.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Devices that can take part in an automation (as condition or action), one page of them: the
 * outer data holds the page, each DataBean one device with the names shown and the ids sent.
 */
public class SupportACTDeviceBean implements Serializable {
    private int code;
    /**
     * Text that comes with code; may be null.
     */
    private String message;
    /**
     * Null until set; check it before calling getData() on it.
     */
    private DataBeanX data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public DataBeanX getData() {
        return data;
    }

    public void setData(DataBeanX data) {
        this.data = data;
    }

    public static class DataBeanX implements Serializable {
        private int total;
        private int pageNo;
        private int pageSize;
        /**
         * Unlike the lists in SceneBean and SleepTimingList, this one has no default, so a page
         * with the list missing leaves it null.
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

        /**
         * Has the same three id fields as ActionBean.ParamsBean: iotId, productKey and deviceName.
         */
        public static class DataBean implements Serializable {
            private String iotId;
            private String productKey;
            private String deviceName;
            private String nickName;
            private String productName;
            private String image;
            /**
             * Plain int as received; 0 when absent.
             */
            private int status;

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

            public String getDeviceName() {
                return deviceName;
            }

            public void setDeviceName(String deviceName) {
                this.deviceName = deviceName;
            }

            public String getNickName() {
                return nickName;
            }

            public void setNickName(String nickName) {
                this.nickName = nickName;
            }

            public String getProductName() {
                return productName;
            }

            public void setProductName(String productName) {
                this.productName = productName;
            }

            public String getImage() {
                return image;
            }

            public void setImage(String image) {
                this.image = image;
            }

            public int getStatus() {
                return status;
            }

            public void setStatus(int status) {
                this.status = status;
            }

            @Override
            public String toString() {
                // Leaves out productName, image and status.
                return "DataBean{" +
                        "iotId='" + iotId + '\'' +
                        ", productKey='" + productKey + '\'' +
                        ", deviceName='" + deviceName + '\'' +
                        ", nickName='" + nickName + '\'' +
                        '}';
            }
        }
    }
}
