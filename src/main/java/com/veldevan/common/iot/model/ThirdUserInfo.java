/*
 * A bean filled through setters. bind is kept as the raw int, and getBind and isBind read that one
 * field in two ways.
 */
package com.veldevan.common.iot.model;

/**
 * One third-party account (Taobao, WeChat, Alipay, Xiaomi, Google) and whether it is bound to the user (bind: 1 bound, 0 not).
 */
public class ThirdUserInfo {

    /**
     * typeName is free text; nothing here limits it to the platforms listed above.
     */
    private String typeName;
    private String nickName;
    private int bind;

    public ThirdUserInfo() {
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getBind() {
        return bind;
    }

    /** True when the third-party account is bound (bind == 1). */
    public boolean isBind() {
        // Any value other than exactly 1 counts as not bound, including unexpected codes; bind = 2
        // gives false.
        return bind == 1;
    }

    public void setBind(int bind) {
        this.bind = bind;
    }

    @Override
    public String toString() {
        return "ThirdUserInfo{" +
                "typeName=" + typeName +
                ", nickName=" + nickName +
                ", bind=" + bind +
                '}';
    }
}
