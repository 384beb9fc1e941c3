/*
 * Static helpers that derive locale and region values. It maps the chosen server region to a
 * statistics region code and reads the phone's country and language tag. The statistics code comes
 * from the ServerIndex abbreviation and falls back to STATISTICS_DEFAULT whenever it can't be
 * found or isn't recognised. The locale helpers read the app context's configuration and fall back
 * to the JVM default locale.
 */
package com.veldevan.independent.iot.api.req;

import android.text.TextUtils;

import com.veldevan.common.application.BaseApp;
import com.veldevan.sdk.ImiSDKManager;
import com.veldevan.third_base.country.ServerIndex;

import java.util.Locale;

/**
 * What the app needs to know about the server region and the phone's locale.
 */
public class ServerUtils {

    /** statistics regions, as StatisticsSDK.setServerRegion takes them */
    public static final int STATISTICS_CN = 0;
    public static final int STATISTICS_SG = 1;
    public static final int STATISTICS_DEFAULT = 2;
    public static final int STATISTICS_US = 3;
    /**
     * These values are not ordered by region; DEFAULT sits between SG and US.
     */
    public static final int STATISTICS_EU = 4;

    private ServerUtils() {
    }

    /**
     * The statistics region that belongs to the server region in use.
     */
    public static int getStatisticsServerCode() {
        ServerIndex serverIndex = null;
        try {
            // Any RuntimeException from the lookup is swallowed and treated like a missing index.
            serverIndex = ImiSDKManager.getInstance().getAppCountryMgr().getServerIndex();
        } catch (RuntimeException ignored) {
        }
        String abbreviation = serverIndex == null ? null : serverIndex.getAbbreviation();
        // A missing index or abbreviation gives STATISTICS_DEFAULT.
        if (TextUtils.isEmpty(abbreviation)) {
            return STATISTICS_DEFAULT;
        }
        // Locale.ROOT keeps upper-casing independent of the phone's language. For example, "de"
        // becomes "DE" and returns 4.
        switch (abbreviation.toUpperCase(Locale.ROOT)) {
            case "CN":
                return STATISTICS_CN;
            case "SG":
                return STATISTICS_SG;
            case "US":
                return STATISTICS_US;
            case "DE":
            // Both "DE" and "EU" map to the EU region.
            case "EU":
                return STATISTICS_EU;
            default:
                return STATISTICS_DEFAULT;
        }
    }

    /**
     * The country the phone is set to (ISO 3166 code, e.g. "CN", "US").
     */
    public static String getCountry() {
        Locale locale = null;
        if (BaseApp.getContext() != null) {
            // The configuration locale follows the app's resources, which can differ from the JVM
            // default.
            locale = BaseApp.getContext().getResources().getConfiguration().locale;
        }
        if (locale == null) {
            // Used when there is no app context or no configuration locale.
            locale = Locale.getDefault();
        }
        // Can be empty when the locale carries no country.
        return locale.getCountry();
    }

    /**
     * The phone's language as a BCP 47 tag (e.g. "zh-CN", "en-US").
     */
    public static String toLanguageTag() {
        Locale locale = null;
        if (BaseApp.getContext() != null) {
            locale = BaseApp.getContext().getResources().getConfiguration().locale;
        }
        if (locale == null) {
            locale = Locale.getDefault();
        }
        // Built from the same locale choice as getCountry, so the two always agree on the region
        // part.
        return locale.toLanguageTag();
    }
}
