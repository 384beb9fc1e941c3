/*
 * Plain holder of one region's server addresses and abbreviations. It only stores and prints them;
 * choosing between the release and debug cloud addresses is left to the code that reads it.
 */
package com.veldevan.independent.bean;

/**
 * The servers of one region as the central server hands them out (api/app_init/region/new,
 * oauth accredit check): the API gateway, the web (cloud) pages, and the region's abbreviations.
 */
public class RegionHostInfo {

    /** abbreviation of the server region (CN, SG, US, DE, ...) */
    private String abbreviation;
    /** country of the account */
    private String countryAbbreviation;
    /** region the account's domain belongs to */
    private String domainAbbreviation;
    /**
     * Base address of the region's API gateway. Like every field here, it is null until set.
     */
    private String gatewayUrl;
    /**
     * Cloud web address for release mode; the next field holds the one for debug mode.
     */
    private String cloudReleaseUrl;
    private String cloudDebugUrl;

    public String getAbbreviation() {
        return abbreviation;
    }

    public void setAbbreviation(String abbreviation) {
        this.abbreviation = abbreviation;
    }

    public String getCountryAbbreviation() {
        return countryAbbreviation;
    }

    public void setCountryAbbreviation(String countryAbbreviation) {
        this.countryAbbreviation = countryAbbreviation;
    }

    public String getDomainAbbreviation() {
        return domainAbbreviation;
    }

    public void setDomainAbbreviation(String domainAbbreviation) {
        this.domainAbbreviation = domainAbbreviation;
    }

    public String getGatewayUrl() {
        return gatewayUrl;
    }

    public void setGatewayUrl(String gatewayUrl) {
        this.gatewayUrl = gatewayUrl;
    }

    public String getCloudReleaseUrl() {
        return cloudReleaseUrl;
    }

    public void setCloudReleaseUrl(String cloudReleaseUrl) {
        this.cloudReleaseUrl = cloudReleaseUrl;
    }

    public String getCloudDebugUrl() {
        return cloudDebugUrl;
    }

    public void setCloudDebugUrl(String cloudDebugUrl) {
        this.cloudDebugUrl = cloudDebugUrl;
    }

    @Override
    public String toString() {
        // Lists all six fields in quotes, so a null value shows as 'null' and an empty one as ''.
        return "RegionHostInfo{abbreviation='" + abbreviation + "', countryAbbreviation='" + countryAbbreviation
                + "', domainAbbreviation='" + domainAbbreviation + "', gatewayUrl='" + gatewayUrl
                + "', cloudReleaseUrl='" + cloudReleaseUrl + "', cloudDebugUrl='" + cloudDebugUrl + "'}";
    }
}
