/*
 * Holds the single tick string returned by the server, with a toString that prints it as is.
 */
package com.veldevan.iot.model;

import com.veldevan.common.model.BaseBean;

/**
 * One-time value the server hands out (oauth/login/tick) to encrypt the next login or password request with.
 */
public class TickResult extends BaseBean {

    private String tick;

    public String getTick() {
        return tick;
    }

    public void setTick(String tick) {
        this.tick = tick;
    }

    @Override
    public String toString() {
        return "TickResult{" + "tick=" + tick + "}";
    }

    @Override
    public void transformBeanInfo(Object data) {

    }
}
