/*
 * Holds another account's uid, avatar and nickname as the server returns them, with plain getters
 * and setters.
 */
package com.veldevan.iot.model;

import com.veldevan.common.model.BaseBean;

/**
 * Another account as the server describes it (api/app/account/target_user).
 */
public class ILUserResult extends BaseBean {

    private String aliIotUid;
    private String avatar;
    private String nickName;

    public String getAliIotUid() {
        return aliIotUid;
    }

    public void setAliIotUid(String aliIotUid) {
        this.aliIotUid = aliIotUid;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    @Override
    public String toString() {
        // Prints all three fields, with null values written as "null".
        return "ILUserResult{" + "aliIotUid=" + aliIotUid + ", avatar=" + avatar + ", nickName=" + nickName + "}";
    }

    /**
     * Does nothing, so data passed here is ignored and the fields come only from the setters.
     */
    @Override
    public void transformBeanInfo(Object data) {

    }
}
