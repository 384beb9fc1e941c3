/*
 * Holds, as one boolean, whether an unlink was carried out.
 */
package com.veldevan.iot.model;

import com.veldevan.common.model.BaseBean;

/**
 * Answer of unlinking a third-party account.
 */
public class UnbindResult extends BaseBean {

    /**
     * False until set, so an answer with no value reads as not unbound.
     */
    private boolean unbind;

    public boolean isUnbind() {
        return unbind;
    }

    public void setUnbind(boolean unbind) {
        this.unbind = unbind;
    }

    @Override
    public String toString() {
        return "UnbindResult{" + "unbind=" + unbind + "}";
    }

    @Override
    public void transformBeanInfo(Object data) {

    }
}
