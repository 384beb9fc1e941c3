/*
 * Carries a single string flag with a plain getter and setter.
 */
package com.veldevan.independent.auth;

public class ValidateResult {

    /**
     * 是否需要刷新
     */
    private String needRefresh;

    public String getNeedRefresh() {
        return needRefresh;
    }

    public void setNeedRefresh(String needRefresh) {
        this.needRefresh = needRefresh;
    }
}
