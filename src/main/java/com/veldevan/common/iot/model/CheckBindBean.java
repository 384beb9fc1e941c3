/*
 * A reply bean built with the no-arg constructor and filled through setters. Unset numbers stay 0,
 * so a reply without ret reads as still binding with checkAfter 0. bindDid stays null until it is
 * set.
 */
package com.veldevan.common.iot.model;

/**
 * Reply to a bind-state query: ret 0 still binding (ask again after checkAfter seconds), 1 bound (bindDid is the new device id), other values failed.
 */
public class CheckBindBean {

    private int ret;
    private String bindDid;
    private int checkAfter;

    public CheckBindBean() {
    }

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public String getBindDid() {
        return bindDid;
    }

    public void setBindDid(String bindDid) {
        this.bindDid = bindDid;
    }

    public int getCheckAfter() {
        return checkAfter;
    }

    public void setCheckAfter(int checkAfter) {
        this.checkAfter = checkAfter;
    }

    @Override
    public String toString() {
        return "CheckBindBean{" +
                "ret=" + ret +
                ", bindDid=" + bindDid +
                ", checkAfter=" + checkAfter +
                '}';
    }
}
