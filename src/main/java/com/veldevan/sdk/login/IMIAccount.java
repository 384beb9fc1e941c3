/*
 * Plain mutable holder of a user's account fields, filled by login components and read through
 * IMIPeople.
 */
package com.veldevan.sdk.login;

/**
 * Account part of a logged-in user: id, display name, avatar and whether a password is set.
 */
public class IMIAccount {

    /**
     * Each string stays null until set.
     */
    private String userID;
    private String userName;
    private String icon;
    /**
     * Only a flag that a password exists; no password text is held.
     */
    private boolean password;

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public boolean isPassword() {
        return password;
    }

    public void setPassword(boolean password) {
        this.password = password;
    }

    @Override
    public String toString() {
        return "IMIAccount{userID='" + userID + "', userName='" + userName + "', icon='" + icon
                + "', password=" + password + '}';
    }
}
