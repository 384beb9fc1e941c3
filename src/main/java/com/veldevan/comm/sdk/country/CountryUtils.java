package com.veldevan.comm.sdk.country;

import com.veldevan.comm.sdk.ImiSDKManager;

public class CountryUtils {


    /**
     * 是否是中国区
     */
    public static boolean isChina(IAPPCountry.AppCountry appCountry) {
        // Reads getDomainAbbreviation(), not the raw domainAbbreviation field, so a country filled
        // only through domain_abbreviation also counts as China.
        return null != appCountry && "CN".equalsIgnoreCase(appCountry.getDomainAbbreviation());
    }

    /**
     * 是否是中国区
     */
    public static boolean isChina() {
        IAPPCountry.AppCountry appCountry = ImiSDKManager.getInstance().getAppCountry();
        return null != appCountry && "CN".equalsIgnoreCase(appCountry.getDomainAbbreviation());
    }

    /**
     * Same rule as isChina() with "DE": null country or null abbreviation gives false, and case is
     * ignored.
     */
    public static boolean isGermany() {
        IAPPCountry.AppCountry appCountry = ImiSDKManager.getInstance().getAppCountry();
        return null != appCountry && "DE".equalsIgnoreCase(appCountry.getDomainAbbreviation());
    }
}
