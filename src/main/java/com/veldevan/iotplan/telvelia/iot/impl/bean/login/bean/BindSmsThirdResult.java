/*
 * Holds whether the phone is now bound to the third-party account (bind), that account's uniqueId
 * and the mobile number, as plain fields with no checks. toString prints the full mobile number
 * and id, so any log that prints the object shows them.
 */
package com.veldevan.iotplan.telvelia.iot.impl.bean.login.bean;

import com.veldevan.common.model.BaseBean;

/**
 * Answer of binding a phone to a third-party account by SMS code.
 */
public class BindSmsThirdResult extends BaseBean {

    private boolean bind;
    private String uniqueId;
    private String mobile;

    public boolean isBind() {
        return bind;
    }

    public void setBind(boolean bind) {
        this.bind = bind;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    @Override
    public String toString() {
        return "BindSmsThirdResult{" + "bind=" + bind + ", uniqueId=" + uniqueId + ", mobile=" + mobile + "}";
    }

    @Override
    public void transformBeanInfo(Object data) {

    }
}
