/*
 * Holds, as one boolean, whether a profile change was applied.
 */
package com.veldevan.iot.model;

import com.veldevan.common.model.BaseBean;

/**
 * Answer of a profile change.
 */
public class UpdateResult extends BaseBean {

    /**
     * False until set, so an answer without the flag reads as not updated.
     */
    private boolean updated;

    public boolean isUpdated() {
        return updated;
    }

    public void setUpdated(boolean updated) {
        this.updated = updated;
    }

    @Override
    public String toString() {
        return "UpdateResult{" + "updated=" + updated + "}";
    }

    @Override
    public void transformBeanInfo(Object data) {

    }
}
