/*
 * Describes a third-party account, with its type name, nickname and an integer bind state that
 * isBind turns into a boolean.
 */
package com.veldevan.independent.bean;

public class ThirdUserInfo {
    private String typeName;
    private String nickName;
    private int bind;

    /**
     * Returns "" in place of null, so callers can use the result without a null check.
     */
    public String getTypeName() {
        return typeName == null ? "" : typeName;
    }

    public String getNickName() {
        return nickName == null ? "" : nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public int getBind() {
        return bind;
    }

    public void setBind(int bind) {
        this.bind = bind;
    }

    /**
     * 是否绑定
     */
    public boolean isBind() {
        // Only the value 1 counts as bound, so 0, 2 and -1 all give false.
        return getBind() == 1;
    }
}
