/*
 * Maps a reply holding a device's sleep timers: code is the reply's status and data is one page of
 * timer scenes. Each ScenesBean lists only a timer's id, name, icon and flags, and the id is what
 * later fetches the full timer. The beans do no checking, so every value is as received, with 0,
 * false or null where a field is absent.
 */
package com.veldevan.automationmodule.model.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The sleep timers of a device (scenes whose action is the device's sleep switch), one page of
 * them; the details of each are fetched by its id.
 */
public class SleepTimingList implements Serializable {
    /**
     * Stored as received; nothing in this class compares it with a success value.
     */
    private int code;
    /**
     * Null until set, so callers must check it before reading scenes.
     */
    private DataBean data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean implements Serializable {
        private int total;
        private int pageNo;
        private int pageSize;
        /**
         * Starts empty, so a page without scenes still gives an empty list rather than null.
         */
        private List<ScenesBean> scenes = new ArrayList<>();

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

        public List<ScenesBean> getScenes() {
            return scenes;
        }

        public void setScenes(List<ScenesBean> scenes) {
            this.scenes = scenes;
        }

        /**
         * One timer. Its id is the scene id used to fetch the timer's details; the other fields
         * carry no rules of their own.
         */
        public static class ScenesBean implements Serializable {
            private String id;
            private String name;
            private String icon;
            /**
             * enable and valid are separate flags, each kept as received.
             */
            private boolean enable;
            private boolean valid;
            private String sceneType;
            private int status;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getIcon() {
                return icon;
            }

            public void setIcon(String icon) {
                this.icon = icon;
            }

            public boolean isEnable() {
                return enable;
            }

            public void setEnable(boolean enable) {
                this.enable = enable;
            }

            public boolean isValid() {
                return valid;
            }

            public void setValid(boolean valid) {
                this.valid = valid;
            }

            public String getSceneType() {
                return sceneType;
            }

            public void setSceneType(String sceneType) {
                this.sceneType = sceneType;
            }

            public int getStatus() {
                return status;
            }

            public void setStatus(int status) {
                this.status = status;
            }
        }
    }
}
