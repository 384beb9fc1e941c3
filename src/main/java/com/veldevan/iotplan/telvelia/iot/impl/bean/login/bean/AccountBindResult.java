/*
 * Holds the server's answer to linking an account: whether the link holds (bind), which account
 * was linked, and its type as a raw string. It is plain storage, and toString prints all three
 * fields with nulls shown as null.
 */
package com.veldevan.iotplan.telvelia.iot.impl.bean.login.bean;

import com.veldevan.common.model.BaseBean;

/**
 * Answer of linking an account to the logged-in user.
 */
public class AccountBindResult extends BaseBean {

    private boolean bind;
    private String account;
    private String type;

    public boolean isBind() {
        return bind;
    }

    public void setBind(boolean bind) {
        this.bind = bind;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "AccountBindResult{" + "bind=" + bind + ", account=" + account + ", type=" + type + "}";
    }

    @Override
    public void transformBeanInfo(Object data) {

    }
}
