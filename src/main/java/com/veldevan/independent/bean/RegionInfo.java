/*
 * Plain holder for a SIM area code and a network domain abbreviation, with a readable toString for
 * logging.
 */
package com.veldevan.independent.bean;

public class RegionInfo {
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

    /**
     * Each value is wrapped in single quotes, and an unset field prints as 'null', for example
     * RegionInfo{simAreaCode='null', netWorkDomainAbbreviation='null'}.
     */
    @Override
    public String toString() {
        return "RegionInfo{" +
                "simAreaCode='" + simAreaCode + '\'' +
                ", netWorkDomainAbbreviation='" + netWorkDomainAbbreviation + '\'' +
                '}';
    }
}
