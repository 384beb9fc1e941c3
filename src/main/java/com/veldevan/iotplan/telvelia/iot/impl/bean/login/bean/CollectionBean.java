/*
 * Wraps the server's answer about a camera's collection points. code and message describe the
 * outcome, and result holds the saved points in records plus the upload target for a new point's
 * picture. Everything is plain storage, so result is null until set and must be checked before
 * reading records or the upload fields.
 */
package com.veldevan.iotplan.telvelia.iot.impl.bean.login.bean;

import java.util.List;

/**
 * The camera's saved viewing positions ("collection points") and, for saving a new one, where its
 * picture is uploaded.
 */
public class CollectionBean {

    /**
     * code and message are kept as sent; this class decides nothing from them, and a missing code
     * reads as 0.
     */
    private int code;
    private String message;
    private ResultBean result;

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

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    public static class ResultBean {
        /** storage path the picture of a new point goes to */
        private String uploadPath;
        /** address the picture is uploaded to */
        private String uploadUri;
        private List<RecordsBean> records;

        public String getUploadPath() {
            return uploadPath;
        }

        public void setUploadPath(String uploadPath) {
            this.uploadPath = uploadPath;
        }

        public String getUploadUri() {
            return uploadUri;
        }

        public void setUploadUri(String uploadUri) {
            this.uploadUri = uploadUri;
        }

        public List<RecordsBean> getRecords() {
            return records;
        }

        public void setRecords(List<RecordsBean> records) {
            this.records = records;
        }

        /**
         * One saved position: its id, its picture and where the camera points.
         */
        public static class RecordsBean {
            /**
             * Starts at -1 rather than Java's default 0, so a RecordsBean whose id was never set
             * reads -1; a point built with new reports -1 until setId gives it one.
             */
            private int id = -1;
            private String url;
            /**
             * Kept as an opaque string; nothing here parses it into coordinates.
             */
            private String position;
            private String name;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public String getPosition() {
                return position;
            }

            public void setPosition(String position) {
                this.position = position;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }
        }
    }
}
