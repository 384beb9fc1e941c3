/*
 * Holds the answer to a verification code check: whether it passed, the account checked and the
 * code returned with it.
 */
package com.veldevan.iot.model;

import com.veldevan.common.model.BaseBean;

/**
 * Answer of a verification code check.
 */
public class CodeCheckResult extends BaseBean {

    /**
     * False by default, so a result whose setter was never called reads as not passed.
     */
    private boolean pass;
    private String account;
    private String authCode;

    public boolean isPass() {
        return pass;
    }

    public void setPass(boolean pass) {
        this.pass = pass;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    @Override
    public String toString() {
        return "CodeCheckResult{" + "pass=" + pass + ", account=" + account + ", authCode=" + authCode + "}";
    }

    /**
     * Does nothing, so data passed here is ignored and the fields come only from the setters.
     */
    @Override
    public void transformBeanInfo(Object data) {

    }
}
