/*
 * Carries the account profile as seven text fields with plain getters and setters; no field is
 * checked, trimmed or derived.
 */
package com.veldevan.iotplan.aliyun.iot.bean;

/**
 * The account's profile as the server returns it.
 */
public class AlUserInfo {
    /**
     * Every field is a String, so any value that was never set stays null; callers need their own
     * null checks before using one.
     */
    private String loginId;
    private String loginName;
    private String nickName;
    private String avatarUrl;
    private String phone;
    private String email;
    private String identityId;

    public String getLoginId() {
        return loginId;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * identityId and loginId are separate fields; nothing here links or compares them.
     */
    public String getIdentityId() {
        return identityId;
    }

    public void setIdentityId(String identityId) {
        this.identityId = identityId;
    }

    @Override
    public String toString() {
        // Prints every field, phone and email included, so logging this object writes them out in
        // full; null fields appear as 'null' in quotes.
        return "AlUserInfo{" +
            "loginId='" + loginId + '\'' +
            ", loginName='" + loginName + '\'' +
            ", nickName='" + nickName + '\'' +
            ", avatarUrl='" + avatarUrl + '\'' +
            ", phone='" + phone + '\'' +
            ", email='" + email + '\'' +
            ", identityId='" + identityId + '\'' +
            '}';
    }
}
