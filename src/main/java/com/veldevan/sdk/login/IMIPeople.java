/*
 * Mutable user profile that login components return from getIMIPeople. The account object carries
 * identity, and this class adds phone, email, region codes, token, a whitelist flag and a
 * ThirdUserInfo list.
 */
package com.veldevan.sdk.login;

import com.veldevan.common.iot.model.ThirdUserInfo;

import java.util.List;

/**
 * The logged-in user as a login component reports it: the account plus contact and region data.
 * Name, id and icon are read through the account.
 */
public class IMIPeople {

    /**
     * May be null; the name and icon getters then return null rather than throwing.
     */
    private IMIAccount imiAccount;
    private String userPhone;
    private String userEmail;
    private String countryCode;
    private String domainAbbreviation;
    private String abbreviation;
    /**
     * Held as set. toString leaves it out, along with the abbreviation, the whitelist flag and the
     * ThirdUserInfo list.
     */
    private String accessToken;
    /**
     * False until a login component sets it.
     */
    private boolean whitelist;
    private List<ThirdUserInfo> thirdUserInfos;

    public IMIAccount getImiAccount() {
        return imiAccount;
    }

    public void setImiAccount(IMIAccount imiAccount) {
        this.imiAccount = imiAccount;
    }

    public String getUserName() {
        // Read through the account on each call, so replacing the account changes what this
        // returns.
        return imiAccount == null ? null : imiAccount.getUserName();
    }

    public String getIcon() {
        return imiAccount == null ? null : imiAccount.getIcon();
    }

    public String getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getDomainAbbreviation() {
        return domainAbbreviation;
    }

    public void setDomainAbbreviation(String domainAbbreviation) {
        this.domainAbbreviation = domainAbbreviation;
    }

    public String getAbbreviation() {
        return abbreviation;
    }

    public void setAbbreviation(String abbreviation) {
        this.abbreviation = abbreviation;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public boolean isWhitelist() {
        return whitelist;
    }

    public void setWhitelist(boolean whitelist) {
        this.whitelist = whitelist;
    }

    public List<ThirdUserInfo> getThirdUserInfos() {
        return thirdUserInfos;
    }

    public void setThirdUserInfos(List<ThirdUserInfo> thirdUserInfos) {
        // The list is stored as passed, so later changes made by the caller show here.
        this.thirdUserInfos = thirdUserInfos;
    }

    @Override
    public String toString() {
        return "IMIPeople{imiAccount=" + imiAccount + ", userPhone='" + userPhone + "', userEmail='" + userEmail
                + "', countryCode='" + countryCode + "', domainAbbreviation='" + domainAbbreviation + "'}";
    }
}
