/*
 * Maps one page of the home's scene list. The outer bean carries the paging numbers, and each
 * ScenesDTO is one listed scene without its conditions or actions. Automations and scenes arrive
 * together in this list, and only sceneType tells them apart.
 */
package com.veldevan.automationmodule.model.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One page of the home's scenes (the automation list): each ScenesDTO a scene with its name,
 * icon, catalog and whether it is switched on.
 */
public class SceneBean implements Serializable {
    /**
     * Paging numbers are stored as received; nothing here checks that scenes.size() agrees with
     * pageSize or total.
     */
    private int total;
    private int pageNo;
    private int pageSize;
    /**
     * Starts empty, so getScenes returns null only after setScenes(null). The getter hands out the
     * live list, not a copy.
     */
    private List<ScenesDTO> scenes = new ArrayList<>();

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

    public List<ScenesDTO> getScenes() {
        return scenes;
    }

    public void setScenes(List<ScenesDTO> scenes) {
        this.scenes = scenes;
    }

    /**
     * One scene row; every field is a plain copy of the received value, with no checks.
     */
    public static class ScenesDTO implements Serializable {
        private String id;
        private String name;
        private String icon;
        private String iconColor;
        private String catalogId;
        private String description;
        private String sceneType;
        /**
         * enable, valid and status are three separate fields kept as received; only enable is the
         * on/off switch.
         */
        private boolean enable;
        private boolean valid;
        /**
         * 0 when the field is absent.
         */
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

        public String getIconColor() {
            return iconColor;
        }

        public void setIconColor(String iconColor) {
            this.iconColor = iconColor;
        }

        public String getCatalogId() {
            return catalogId;
        }

        public void setCatalogId(String catalogId) {
            this.catalogId = catalogId;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getSceneType() {
            return sceneType;
        }

        public void setSceneType(String sceneType) {
            this.sceneType = sceneType;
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

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }
}
