/*
 * Holds an avatar upload answer as a success flag plus the picture's URL.
 */
package com.veldevan.iot.model;

import com.veldevan.common.model.BaseBean;

/**
 * Answer of an avatar upload: whether it was taken and where the picture now is.
 */
public class UpdateAvatarResult extends BaseBean {

    /**
     * False until set, so a missing flag reads as not updated.
     */
    private boolean updated;
    /**
     * Null until set; nothing here checks it against updated.
     */
    private String avatarUrl;

    public boolean isUpdated() {
        return updated;
    }

    public void setUpdated(boolean updated) {
        this.updated = updated;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    @Override
    public String toString() {
        return "UpdateAvatarResult{" + "updated=" + updated + ", avatarUrl=" + avatarUrl + "}";
    }

    @Override
    public void transformBeanInfo(Object data) {

    }
}
