/*
 * Compares the domain abbreviation of the country held by the SDK manager with a fixed code,
 * ignoring case. While no country is set, every check returns false.
 */
package com.veldevan.third_base.country;

import com.veldevan.sdk.ImiSDKManager;
import com.veldevan.third_base.model.ILIotCountry;

/**
 * Region checks on the country the app currently uses.
 */
public class CountryUtils {

    public static boolean isChina() {
        return isRegion("CN");
    }

    public static boolean isGermany() {
        return isRegion("DE");
    }

    private static boolean isRegion(String abbreviation) {
        ILIotCountry country = ImiSDKManager.getInstance().getAppCountry();
        return null != country && abbreviation.equalsIgnoreCase(country.getDomainAbbreviation());
    }
}
