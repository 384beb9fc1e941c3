/*
 * Holds the answer to linking a third-party account: whether it is linked, plus that account's
 * name and nickname, set through setters.
 */
package com.veldevan.iot.model;

import com.veldevan.common.model.BaseBean;

/**
 * Answer of linking a third-party account: whether it is linked and the account's name there.
 */
public class BindThirdResult extends BaseBean {

    private boolean bind;
    private String account;
    private String nickName;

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

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    @Override
    public String toString() {
        // Prints every field, so null values appear as "null".
        return "BindThirdResult{" + "bind=" + bind + ", account=" + account + ", nickName=" + nickName + "}";
    }

    /**
     * Does nothing, so data passed here is ignored and the fields are filled only through the
     * setters.
     */
    @Override
    public void transformBeanInfo(Object data) {

    }
}
