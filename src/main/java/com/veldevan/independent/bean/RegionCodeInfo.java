/*
 * Plain holder of the two region values, with a toString that prints both of them in quotes.
 */
package com.veldevan.independent.bean;

/**
 * The region the central server picks for the phone from its SIM and network
 * (api/app_init/region): the SIM's dialling area code and the abbreviation of the network's region.
 */
public class RegionCodeInfo {

    /**
     * Both fields are null until set; nothing here checks their form.
     */
    private String simAreaCode;
    private String netWorkDomainAbbreviation;

    public String getSimAreaCode() {
        return simAreaCode;
    }

    public void setSimAreaCode(String simAreaCode) {
        this.simAreaCode = simAreaCode;
    }

    public String getNetWorkDomainAbbreviation() {
        return netWorkDomainAbbreviation;
    }

    public void setNetWorkDomainAbbreviation(String netWorkDomainAbbreviation) {
        this.netWorkDomainAbbreviation = netWorkDomainAbbreviation;
    }

    @Override
    public String toString() {
        // The quotes show a missing value as 'null' and an empty one as ''.
        return "RegionCodeInfo{simAreaCode='" + simAreaCode + "', netWorkDomainAbbreviation='" + netWorkDomainAbbreviation + "'}";
    }
}
